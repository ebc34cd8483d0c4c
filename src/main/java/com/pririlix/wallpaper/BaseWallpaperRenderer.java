/*
 * Adapts GL wallpaper renderer callbacks to a RendererCallbacks delegate, forwarding preference
 * changes, touches, destruction, frames and surface changes. It keeps the last nonzero surface
 * size so each frame reaches the delegate with a width and height. When an engine is present,
 * surface changes travel through its event queue as a SurfaceChangeTask, and turning touch on or
 * off is also passed to the engine.
 */
package com.pririlix.wallpaper;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

public abstract class BaseWallpaperRenderer implements WallpaperRenderer {

    private static final String logTag = "AbstractWallpaperRenderer";

    RendererCallbacks delegate;
    private boolean debugEnabled;
    private boolean touchEnabled;
    private int surfaceWidth;
    private int surfaceHeight;
    private GLWallpaperService.GLEngine engine;

    public BaseWallpaperRenderer(GLWallpaperService.GLEngine engine) {
        this.debugEnabled = false;
        this.touchEnabled = true;
        System.gc();
        this.engine = engine;
    }

    private void log(String tag, String message) {
        if (debugEnabled) {
            Log.e(tag, message);
        }
    }

    public final void disableLogging() {
        debugEnabled = false;
    }

    public final void onPreferenceChanged(SharedPreferences prefs, String key) {
        log(logTag, "onSharedPreferenceChanged() key: " + key);
        delegate.onPreferenceChanged(prefs, key);
    }

    public final void onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            delegate.onTouchEvent(event);
        }
    }

    /**
     * Must run before any event is forwarded, since every forwarder dereferences delegate without
     * a null check.
     */
    protected final void setDelegate(RendererCallbacks delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        if (engine != null) {
            engine.setTouchEventsEnabled(touchEnabled);
        }
    }

    public final void onDestroy() {
        log(logTag, "onDestroy()");
        delegate.onDestroy();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        delegate.onDrawFrame(gl, surfaceWidth, surfaceHeight);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // A zero dimension is dropped entirely, so neither the delegate nor the stored size
        // changes.
        if (w == 0 || h == 0) {
            return;
        }
        if (engine != null) {
            // With an engine the delegate sees the change later, from the engine's queue, while
            // the stored size below updates at once for the next onDrawFrame.
            engine.queueEvent(new SurfaceChangeTask(this, w, h, gl));
        } else {
            delegate.onSurfaceChanged(w, h, gl);
        }
        log(logTag, "onSurfaceChanged(): w:" + w + " h:" + h);
        surfaceWidth = w;
        surfaceHeight = h;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Drawing code casts to GL11Ext for glDrawTexfOES and crop rectangles, so a context
        // without it fails here at creation.
        if (!(gl instanceof GL11Ext)) {
            throw new RuntimeException("GL11Ext not supported");
        }

        log(logTag, "onSurfaceCreated()");
    }
}
