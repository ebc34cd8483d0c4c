package com.pririlix.wallpaper;

import android.opengl.GLSurfaceView;

/**
 * GL wallpaper renderer whose touch handling can be switched on and off.
 */
public interface WallpaperRenderer extends GLSurfaceView.Renderer, net.rbgrn.android.glwallpaperservice.a {
    void setTouchEnabled(boolean touchEnabled);
}
