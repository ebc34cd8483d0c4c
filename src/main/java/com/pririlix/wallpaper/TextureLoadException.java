package com.pririlix.wallpaper;

/**
 * Thrown when a texture load fails.
 */
public final class TextureLoadException extends Exception {
    public TextureLoadException(String message) {
        super(message);
    }
}
