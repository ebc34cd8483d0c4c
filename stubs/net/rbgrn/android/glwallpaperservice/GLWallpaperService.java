/*
 * Stand-in for the GL wallpaper library's service, which no registry serves: a WallpaperService
 * whose engines are g, each drawing its renderer on a GL thread of its own.
 */
package net.rbgrn.android.glwallpaperservice;

import android.service.wallpaper.WallpaperService;

public abstract class GLWallpaperService extends WallpaperService {
}
