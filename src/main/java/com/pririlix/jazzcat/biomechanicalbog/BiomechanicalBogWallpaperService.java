/*
 * Wallpaper service that builds a fresh BogWallpaperEngine for every engine request, passing it
 * the application context, which the engine hands on to its renderer.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import android.service.wallpaper.WallpaperService;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class BiomechanicalBogWallpaperService extends GLWallpaperService {
	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new BogWallpaperEngine(this, getApplicationContext());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
