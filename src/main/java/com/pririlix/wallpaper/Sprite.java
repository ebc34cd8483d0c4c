/*
 * Holds one GL texture decoded from a drawable resource, a list of Placements describing crop
 * rectangles and screen layouts within it, and a list of FrameSequences that animate those
 * placements. loadTexture must run on a current GL context before drawing; it uploads the bitmap
 * and marks the layout dirty. Selecting a placement computes the crop rectangle and the drawn size
 * and offset, sets the crop on the bound texture, and caches the result until the index, scale or
 * dirty flag changes. Callers then draw from the public scaledWidth, scaledHeight, offsetX and
 * offsetY, directly or through FrameSequence and TiledScroller.
 */
package com.pririlix.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class Sprite {
    /**
     * RGB_565 uses two bytes per pixel and has no alpha; inScaled false stops density scaling, so
     * the decoded bitmap keeps the resource's own pixel size, which the placements' crop
     * rectangles are measured against.
     */
    private static BitmapFactory.Options decodeOptions;

    static {
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inScaled = false;
    }

    private GL10 glContext;
    /**
     * When set, the next placement selection recomputes the layout even if index and scale match;
     * the constructor, loadTexture and invalidate set it.
     */
    private boolean dirty;
    /**
     * One-element buffer that glGenTextures fills and glDeleteTextures reads.
     */
    private int[] textureNames = new int[1];
    private int textureId;
    private int resourceId;
    private ArrayList<FrameSequence> frames;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Results of the last layout: drawn size and the window position of its lower-left corner,
     * read by FrameSequence and TiledScroller to draw.
     */
    public int scaledWidth;
    public int scaledHeight;
    public int offsetX;
    public int offsetY;
    private int capacity;
    private ArrayList<Placement> placements;

    /**
     * Crop rectangle as x, y, width and height in texels, passed to GL_TEXTURE_CROP_RECT_OES.
     */
    private int[] texParams;
    /**
     * -1 means no layout is cached, so the first selection always computes one.
     */
    private int currentFrameIndex;

    public boolean loaded;
    /**
     * Scale of the cached layout; selectPlacement always passes 0, so through it only a new index
     * or the dirty flag triggers a recompute.
     */
    private float lastScale;

    private FrameSequence currentFrame;
    private int selectedFrameIndex;
    private int sourceWidth;
    private int sourceHeight;

    private Sprite() {
        texParams = new int[4];
        currentFrameIndex = -1;
        dirty = true;
        loaded = false;
        lastScale = 0.0F;
        frames = new ArrayList<FrameSequence>();
        currentFrame = null;
        selectedFrameIndex = -1;
        capacity = 0;
    }

    public Sprite(int capacity) {
        texParams = new int[4];
        currentFrameIndex = -1;
        dirty = true;
        loaded = false;
        lastScale = 0.0F;
        frames = new ArrayList<FrameSequence>();
        this.currentFrame = null;
        this.selectedFrameIndex = -1;
        this.capacity = capacity;
        this.placements = new ArrayList<Placement>(capacity);
    }

    /**
     * Fills texParams and the drawn size and offset for one placement in four steps: crop from the
     * source rectangle, optional repeat along x, sizing by the orientation's SizeMode, then
     * alignment offsets.
     */
    private void computeLayout(Placement placement, int screenWidth, int screenHeight,
                               float scaleFactor) {
        sourceWidth = placement.sourceWidth;
        sourceHeight = placement.sourceHeight;
        int absWidth = Math.abs(sourceWidth);
        int absHeight = Math.abs(sourceHeight);

        this.texParams[0] = placement.offsetX;
        this.texParams[1] = placement.offsetY;
        this.texParams[2] = placement.sourceWidth;
        // Widens the crop by whole source widths until it reaches the screen width: source 256 on
        // a 600 wide screen goes 256, 512, 768. A source width of zero or less never advances this
        // loop.
        if (placement.repeatX) {
            while (this.texParams[2] < screenWidth) {
                this.texParams[2] += placement.sourceWidth;
            }
        }
        // With invertY the crop height is sourceHeight minus screenHeight, so 100 and 480 give
        // -380; the drawn height below takes the absolute value, 380.
        this.texParams[3] = (placement.invertY ? placement.sourceHeight - screenHeight
                : placement.sourceHeight);

        this.scaledWidth = Math.abs(this.texParams[2]);
        this.scaledHeight = Math.abs(this.texParams[3]);
        this.offsetX = 0;
        this.offsetY = 0;

        // Landscape, meaning width greater than height, uses widthMode; portrait and square
        // screens use heightMode.
        SizeMode widthMode = (screenWidth > screenHeight ? placement.widthMode
                : placement.heightMode);
        // NATIVE multiplies the crop size by scaleFactor. With repeatX it then adds one scaled
        // source width to the drawn width, and one source width to the crop, until the drawn width
        // covers one tile past the screen: at scale 1, source 256 on a 600 screen starts at 768,
        // which is below 856, so both grow to 1024.
        if (widthMode == SizeMode.NATIVE) {
            this.scaledWidth = ((int) (this.scaledWidth * scaleFactor));
            this.scaledHeight = ((int) (this.scaledHeight * scaleFactor));
            absWidth = ((int) (absWidth * scaleFactor));
            absHeight = ((int) (absHeight * scaleFactor));
            if (placement.repeatX) {
                while (this.scaledWidth < absWidth + screenWidth) {
                    this.scaledWidth += absWidth;
                    this.texParams[2] += placement.sourceWidth;
                }
            }
        } else {
            // FILL stretches to the exact screen size, ignoring scaleFactor and aspect ratio.
            if (widthMode == SizeMode.FILL) {
                this.scaledWidth = screenWidth;
                this.scaledHeight = screenHeight;
            } else {
                // MATCH_HEIGHT makes the height screenHeight times scaleFactor and scales width by
                // the same ratio: a 200 by 100 crop on a 480 high screen at factor 1 gets ratio
                // 4.8 and becomes 960 by 480. Repeat tiles are one source width at that ratio.
                if (widthMode == SizeMode.MATCH_HEIGHT) {
                    float scale = (float) screenHeight / this.scaledHeight;
                    this.scaledHeight = ((int) (screenHeight * scaleFactor));
                    this.scaledWidth = ((int) (this.scaledWidth * scale * scaleFactor));
                    if (placement.repeatX) {
                        absWidth = ((int) (scale * scaleFactor * sourceWidth));
                        while (this.scaledWidth < absWidth + screenWidth) {
                            this.scaledWidth += absWidth;
                            this.texParams[2] += placement.sourceWidth;
                        }
                    }
                } else if (widthMode == SizeMode.MATCH_WIDTH) {
                    // MATCH_WIDTH makes the width screenWidth times scaleFactor and scales height
                    // by the same ratio. Repeat uses the whole drawn width as its tile, so at
                    // factor 1 on a 600 screen it runs once, giving 1200 wide with one more source
                    // width of crop.
                    float scale = (float) screenWidth / this.scaledWidth;
                    this.scaledHeight = ((int) (this.scaledHeight * scale * scaleFactor));
                    this.scaledWidth = ((int) (screenWidth * scaleFactor));
                    if (placement.repeatX) {
                        absWidth = this.scaledWidth;
                        while (this.scaledWidth < absWidth + screenWidth) {
                            this.scaledWidth += absWidth;
                            this.texParams[2] += placement.sourceWidth;
                        }
                    }
                } else if (widthMode == SizeMode.MATCH_HALF_WIDTH) {
                    float scale = screenWidth / 2.0F / this.scaledWidth;
                    this.scaledHeight = ((int) (this.scaledHeight * scale * scaleFactor));
                    this.scaledWidth = ((int) (screenWidth / 2.0F * scaleFactor));
                }
            }
        }

        Alignment horizontalAlign = placement.horizontalAlign;
        Alignment verticalAlign = placement.verticalAlign;
        // RIGHT_EDGE_TO_CENTER puts the right edge at mid-screen, so 1024 wide on a 600 screen
        // gives -724. FILL, TOP, BOTTOM and null leave offsetX at 0.
        if (horizontalAlign != null) {
            switch (horizontalAlign) {
                case CENTER:
                    this.offsetX = ((screenWidth - this.scaledWidth) / 2);
                    break;
                case LEFT:
                    this.offsetX = 0;
                    break;
                case RIGHT:
                    this.offsetX = (screenWidth - this.scaledWidth);
                    break;
                case RIGHT_EDGE_TO_CENTER:
                    this.offsetX = (-(this.scaledWidth - (int) (screenWidth / 2.0F)));
            }
        }

        // y counts up from the bottom, as glDrawTexfOES window coordinates do, so BOTTOM is 0 and
        // TOP lines up the top edges; other values keep 0.
        if (verticalAlign != null) {
            switch (verticalAlign) {
                case CENTER:
                    this.offsetY = ((screenHeight - this.scaledHeight) / 2);
                    break;
                case TOP:
                    this.offsetY = (screenHeight - this.scaledHeight);
                    break;
                case BOTTOM:
                    this.offsetY = 0;
            }
        }
    }

    public static void drawTexture(GL10 gl, float x, float y, float width, float height) {
        ((GL11Ext) gl).glDrawTexfOES(x, y, 0.0F, width, height);
    }

    /**
     * Recomputes only when the index, the scale or the dirty flag differ from the cached layout;
     * screen size is not compared, so after a resize callers call invalidate. The crop goes to
     * whatever texture is bound on GL_TEXTURE_2D, so bind this sprite first.
     */
    private void applyPlacement(GL10 gl, int index, int screenWidth, int screenHeight,
                                boolean useProvidedScale, float scale) {
        if (index != currentFrameIndex || dirty || scale != lastScale) {
            lastScale = scale;
            if (useProvidedScale) {
                computeLayout(placements.get(index), screenWidth, screenHeight, scale);
            } else {
                Placement placement = placements.get(index);
                // Without an explicit scale, the placement's landscapeScale or portraitScale
                // applies, chosen by the same width-greater-than-height test.
                float dynamicScale = screenWidth > screenHeight ? placement.landscapeScale
                        : placement.portraitScale;
                computeLayout(placement, screenWidth, screenHeight, dynamicScale);
            }
            // Reapply texture params after recomputation.
            ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, texParams, 0);
            this.currentFrameIndex = index;
            dirty = false;
        }
    }

    /**
     * Deletes the texture only when glGetError reports no pending error; any Throwable is printed
     * and swallowed, and loaded becomes false either way.
     */
    private void releaseTexture(GL10 gl, boolean clearGlContext) {
        try {
            if (gl != null) {
                if (gl.glGetError() == GL10.GL_NO_ERROR) {
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
                    gl.glDeleteTextures(1, this.textureNames, 0);
                }
            }
        } catch (final Throwable th) {
            th.printStackTrace();
        }
        loaded = false;
        // Only destroy drops the context, so a later deleteTexture gets null and skips the GL
        // calls.
        if (clearGlContext) {
            this.glContext = null;
        }
    }

    public static void unbindTexture(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
    }

    /**
     * Keeps the context and resource id for reload and releaseTexture, uploads the decoded bitmap
     * as a new 2D texture and returns its name.
     */
    public final int loadTexture(GL10 glContext, Context context, int resourceId) throws TextureLoadException {
        this.glContext = glContext;
        this.resourceId = resourceId;

        // Load the texture.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, decodeOptions);

        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();

        // Create a texture.
        glContext.glGenTextures(1, this.textureNames, 0);
        this.textureId = this.textureNames[0];
        glContext.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);

        // Set up texture filters.
        glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);

        // Set up texture wrapping.
        glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_REPEAT);
        glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_REPEAT);

        // glTexImage2D(int target, int level, Bitmap bitmap, int border)
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        // Check for errors.
        int error = glContext.glGetError();
        // Any pending GL error, including one left by an earlier call, fails the load.
        if (error != GL10.GL_NO_ERROR) {
            bitmap.recycle();
            loaded = false;
            throw new TextureLoadException("Unable to Load Texture");
        }

        // Unbind texture and recycle bitmap.
        glContext.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        bitmap.recycle();
        loaded = true;
        // A new texture has no crop rectangle yet, so dirty makes the next selection set one.
        dirty = true;

        return this.textureId;
    }

    public final FrameSequence getFrame(int index) {
        if (this.selectedFrameIndex != index) {
            currentFrame = frames.get(index);
        }
        return currentFrame;
    }

    /**
     * Marks the sprite's placement cache as dirty, forcing recomputation next draw.
     */
    public final void invalidate() {
        dirty = true;
    }

    /**
     * width and height act as the screen size for the frame's placement layout; x and y shift
     * where it is drawn.
     */
    public final void drawFrame(int index, GL10 gl, long startTime, long currentTime, float x, float y, float width, float height, float scale) {
        if (this.selectedFrameIndex != index) {
            currentFrame = frames.get(index);
        }
        currentFrame.draw(gl, this, x, y, width, height, startTime, currentTime, scale);
    }

    public final void addFrame(FrameSequence frame) {
        frames.add(frame);
    }

    public final void addPlacement(Placement placement) {
        placements.add(placement);
    }


    /**
     * Binds the sprite's texture for use.
     *
     * @param gl the GL context to bind with.
     */
    public final void bind(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
    }

    /**
     * Selects and applies a placement based on current screen size, without scaling.
     *
     * @param gl           GL context.
     * @param index        placement index.
     * @param screenWidth  current view width.
     * @param screenHeight current view height.
     */
    public final void selectPlacement(GL10 gl, int index, int screenWidth, int screenHeight) {
        // false makes applyPlacement use the placement's orientation scale; the 0 only ends up in
        // lastScale.
        applyPlacement(gl, index, screenWidth, screenHeight, false, 0.0F);
    }

    /**
     * Selects and applies a placement with an explicit scale factor.
     *
     * @param gl           GL context.
     * @param index        placement index.
     * @param screenWidth  current view width.
     * @param screenHeight current view height.
     * @param scaleFactor  multiplier applied to computed layout.
     */
    public final void selectPlacementScaled(GL10 gl, int index, int screenWidth, int screenHeight, float scaleFactor) {
        applyPlacement(gl, index, screenWidth, screenHeight, true, scaleFactor);
    }

    /**
     * Uploads again from the resource id stored by loadTexture or setResourceId.
     */
    public final void reload(GL10 glContext, Context context) throws TextureLoadException {
        this.glContext = glContext;
        loadTexture(this.glContext, context, this.resourceId);
    }

    public final void destroy() {
        releaseTexture(glContext, true);
    }

    public final void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public final void deleteTexture() {
        releaseTexture(glContext, false);
    }
}
