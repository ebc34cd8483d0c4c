/*
 * How Sprite.computeLayout sizes a placement relative to the screen.
 */
package com.pririlix.wallpaper;

public enum SizeMode {
    MATCH_HEIGHT, MATCH_WIDTH, FILL, NATIVE, MATCH_HALF_WIDTH;
}
