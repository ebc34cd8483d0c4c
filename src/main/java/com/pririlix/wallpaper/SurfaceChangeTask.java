/*
 * Carries one surface size and GL handle so the change can wait in the engine's event queue; run
 * then passes them to whatever delegate the renderer holds at that time.
 */
package com.pririlix.wallpaper;

import javax.microedition.khronos.opengles.GL10;

final class SurfaceChangeTask implements Runnable {
    private final int width;
    private final int height;
    private final GL10 gl;
    private BaseWallpaperRenderer renderer;

    SurfaceChangeTask(BaseWallpaperRenderer renderer, int w, int h, GL10 gl) {
        this.renderer = renderer;
        this.width = w;
        this.height = h;
        this.gl = gl;
    }

    @Override
    public final void run() {
        this.renderer.delegate.onSurfaceChanged(this.width, this.height, this.gl);
    }
}
