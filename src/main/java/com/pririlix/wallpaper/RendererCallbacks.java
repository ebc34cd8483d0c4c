package com.pririlix.wallpaper;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base interface that defines behavior for a wallpaper rendering delegate.
 */
public interface RendererCallbacks {
    /** Called when the renderer is destroyed. */
    void onDestroy();

    /** Reacts to a surface size change. */
    void onSurfaceChanged(int w, int h, GL10 gl);

    /** Notifies the renderer of preference changes. */
    void onPreferenceChanged(SharedPreferences preferences, String key);

    /** Handles touch-related events in renderer-specific ways. */
    void onTouchEvent(MotionEvent event);

    /** Renders the current frame to the provided GL context. */
    void onDrawFrame(GL10 gl, int w, int h);
}
