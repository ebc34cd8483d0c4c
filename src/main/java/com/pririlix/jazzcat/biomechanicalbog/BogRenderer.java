/*
 * Wraps a BogRendererDelegate as the delegate of BaseWallpaperRenderer. The renderer field stays
 * package-visible so BogWallpaperEngine can reach it directly.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import android.content.Context;

import com.pririlix.wallpaper.BaseWallpaperRenderer;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public final class BogRenderer extends BaseWallpaperRenderer {
	BogRendererDelegate renderer;
	
	public BogRenderer(final Context context, final GLWallpaperService.GLEngine engine) {
		super(engine);
		renderer = new BogRendererDelegate(context, this);
		setDelegate(renderer);
	}
}
