package com.pririlix.wallpaper;

import android.opengl.GLSurfaceView;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * GL wallpaper renderer whose touch handling can be switched on and off.
 */
public interface WallpaperRenderer extends GLSurfaceView.Renderer, GLWallpaperService.Renderer {
    void setTouchEnabled(boolean touchEnabled);
}
