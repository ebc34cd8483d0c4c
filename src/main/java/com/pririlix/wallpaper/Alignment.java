/*
 * Horizontal and vertical position choices that Sprite.computeLayout turns into screen offsets.
 */
package com.pririlix.wallpaper;

public enum Alignment {
    FILL,

    CENTER,
    LEFT, RIGHT, TOP, BOTTOM,
    RIGHT_EDGE_TO_CENTER,
}
