/*
 * Covers the view with copies of a sprite's selected placement, shifting the copies with elapsed
 * time so the image scrolls in a loop. setViewSize bounds how far tiles extend and the offsets
 * move all of them. drawTiles reads the sprite's scaledWidth, scaledHeight, offsetX and offsetY,
 * so a placement must already be selected, and a zero tile size never advances its loops.
 */
package com.pririlix.wallpaper;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws tiled scrolling textures.
 */
public final class TiledScroller {
    private int viewWidth;
    private int viewHeight;
    private float offsetX;
    private float offsetY;

    public final TiledScroller resetOffset() {
        this.offsetX = 0.0F;
        this.offsetY = 0.0F;
        return this;
    }

    /**
     * Also resets offsetX to 0.
     */
    public final TiledScroller setOffsetY(float offsetY) {
        this.offsetX = 0.0F;
        this.offsetY = offsetY;
        return this;
    }

    public final void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public final void drawTiles(GL10 gl, Sprite sprite, ScrollDirection direction,
                                int period, long time, long startTime) {
        // Fraction of the period elapsed: period 4000 with 5000 elapsed gives 0.25.
        float progress = ((float) (time - startTime) % period) / period;
        float shift;
        switch (direction) {
            case LEFT:
                // The start grows with progress, moving tiles toward larger x; a 1024 tile at 0.25
                // puts the first tile at 256. Positions are truncated to whole pixels.
                shift = (int) (sprite.scaledWidth * progress);
                while (shift < this.viewWidth) {
                    Sprite.drawTexture(gl, sprite.offsetX + shift + this.offsetX,
                            sprite.offsetY + this.offsetY,
                            sprite.scaledWidth, sprite.scaledHeight);
                    shift += sprite.scaledWidth;
                }
                break;
            case RIGHT:
                // Starts one tile left of the progress shift, at -1280 for the same numbers, and
                // moves toward smaller x, so the left edge stays covered.
                shift = (int) (-progress * sprite.scaledWidth) - sprite.scaledWidth;
                while (shift < this.viewWidth) {
                    Sprite.drawTexture(gl, sprite.offsetX + shift + this.offsetX,
                            sprite.offsetY + this.offsetY,
                            sprite.scaledWidth, sprite.scaledHeight);
                    shift += sprite.scaledWidth;
                }
                break;
            case UP:
                // Vertical modes keep fractional positions; UP starts one tile below and moves
                // toward smaller y, drawing until one tile past the view height.
                shift = -progress * sprite.scaledHeight - sprite.scaledHeight;
                for (float pos = shift; pos < this.viewHeight + sprite.scaledHeight;
                     pos += sprite.scaledHeight) {
                    Sprite.drawTexture(gl, sprite.offsetX + this.offsetX,
                            sprite.offsetY + pos + this.offsetY,
                            sprite.scaledWidth, sprite.scaledHeight);
                }
                break;
            case DOWN:
                // Starts at progress times the tile height and moves toward larger y.
                shift = progress * sprite.scaledHeight;
                for (float pos = shift; pos < this.viewHeight + sprite.scaledHeight;
                     pos += sprite.scaledHeight) {
                    Sprite.drawTexture(gl, sprite.offsetX + this.offsetX,
                            sprite.offsetY + pos + this.offsetY,
                            sprite.scaledWidth, sprite.scaledHeight);
                }
                break;
            case NONE_FILL_RIGHT:
                shift = 0.0F;
                while (shift < this.viewWidth) {
                    Sprite.drawTexture(gl, sprite.offsetX + shift + this.offsetX,
                            sprite.offsetY + this.offsetY,
                            sprite.scaledWidth, sprite.scaledHeight);
                    shift += sprite.scaledWidth;
                }
                break;
            case NONE_FILL_UP:
                // Static column from 0, extending one tile beyond the view height.
                shift = 0.0F;
                while (shift < this.viewHeight + sprite.scaledHeight) {
                    Sprite.drawTexture(gl, sprite.offsetX + this.offsetX,
                            sprite.offsetY + shift + this.offsetY,
                            sprite.scaledWidth, sprite.scaledHeight);
                    shift += sprite.scaledHeight;
                }
        }
    }
}
