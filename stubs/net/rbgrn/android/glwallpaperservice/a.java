/*
 * Stand-in for the GL wallpaper library's renderer type: what an engine g draws with.
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;

public interface a extends GLSurfaceView.Renderer {
}
