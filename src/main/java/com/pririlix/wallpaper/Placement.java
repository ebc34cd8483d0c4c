/*
 * Public layout record read by Sprite.computeLayout: source crop rectangle, size mode per
 * orientation, alignment, flip and repeat flags, and scale per orientation.
 */
package com.pririlix.wallpaper;

public final class Placement {

    public int sourceWidth;
    public int sourceHeight;
    public int offsetX;
    public int offsetY;

    /**
     * widthMode applies on landscape screens, heightMode on portrait and square ones.
     */
    public SizeMode widthMode = SizeMode.NATIVE;
    public SizeMode heightMode = SizeMode.NATIVE;

    private Anchor anchorX = Anchor.ANCHOR_CENTER;
    private Anchor anchorY = Anchor.ANCHOR_CENTER;

    public Alignment horizontalAlign = Alignment.LEFT;
    public Alignment verticalAlign = Alignment.BOTTOM;
    public boolean invertY = false;
    public boolean repeatX = false;

    private boolean enabled = false;
    public float portraitScale = 1.0F;
    public float landscapeScale = 1.0F;
}
