/*
 * Stores a label, creation time from System.nanoTime, and a counter.
 */
package com.pririlix.wallpaper;

public final class Ticker {
    private String label;
    private long startNanos = System.nanoTime();
    private int counter = 0;

    public Ticker(String label) {
        this.label = label;
    }
}
