/*
 * Times a looping animation of a fixed 15 frames, each pointing at a Sprite placement index with
 * its own duration. Callers fill frames with setFrame, then call computeTimes to build cumulative
 * end times and the total. draw takes elapsed time modulo the total, picks the matching frame,
 * selects that placement on the sprite and draws it at the given position.
 */
package com.pririlix.wallpaper;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

public final class FrameSequence {
    private final int frameCount; // number of frames in animation
    private int[] frameIndices;
    private long totalDuration;
    private long[] frameDurations;
    private long[] frameEndTimes;

    public FrameSequence() {
        frameCount = 15;
        frameIndices = new int[frameCount];
        frameDurations = new long[frameCount];
        frameEndTimes = new long[frameCount];
    }

    public final void computeTimes() {
        totalDuration = 0L;
        int i = 0;

        while (i < frameDurations.length) {
            if (i == 0) {
                frameEndTimes[i] = frameDurations[i];
            } else {
                frameEndTimes[i] = (frameEndTimes[i - 1] + frameDurations[i]);
            }

            totalDuration += frameDurations[i];
            ++i;
        }

    }

    public final void setFrame(int n, int placementIndex, int duration) {
        this.frameIndices[n] = placementIndex;
        this.frameDurations[n] = duration;
    }

    public final void draw(GL10 gl, Sprite sprite, float x, float y, float width, float height,
                           long startTime, long currentTime, float scale) {
        int i = 0;

        // totalDuration must be nonzero, so computeTimes must run first; a zero total throws
        // ArithmeticException. The chosen frame is the first whose end time is at least now:
        // durations 100 and 200 with the rest unset give ends 100, 300, 300 and so on, so now 250
        // picks frame 1, and the loop stops by the last frame because now stays below the final
        // end.
        long now = ((currentTime - startTime) % totalDuration);
        while (now > frameEndTimes[i]) {
            i++;
        }
        sprite.selectPlacementScaled(gl, frameIndices[i % frameCount], (int) width, (int) height, scale);
        ((GL11Ext) gl).glDrawTexfOES((sprite.offsetX + x), (sprite.offsetY + y), 0.0F,
                sprite.scaledWidth, sprite.scaledHeight);
    }

    public final long getTotalDuration() {
        return totalDuration;
    }
}
