/*
 * Tiling modes for TiledScroller.drawTiles: four moving directions, two static fills.
 */
package com.pririlix.wallpaper;

public enum ScrollDirection {
    LEFT, RIGHT, UP, DOWN, NONE_FILL_RIGHT, NONE_FILL_UP
}
