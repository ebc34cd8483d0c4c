/*
 * Wallpaper engine that owns one BogRenderer and forwards lifecycle, touch, scroll-offset and
 * preference-change events to it. The constructor registers the engine as a listener on the
 * private preferences file. It then applies the stored values once by calling its own change
 * handler with a null key. onDestroy unregisters it.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

final class BogWallpaperEngine extends GLWallpaperService.GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {
	private BogRenderer renderer;
	private BiomechanicalBogWallpaperService service;
	
	public BogWallpaperEngine(final BiomechanicalBogWallpaperService newService, final Context context) {
		super(newService);
		this.service = newService;
		
		renderer = new BogRenderer(context, this);
		
		setRenderer(renderer);
		setRenderMode(RENDERMODE_CONTINUOUSLY);
		
		// Get preferences and register listener
		final SharedPreferences sharedPreferences = service.getSharedPreferences("biomechanicalbogpreferences", Context.MODE_PRIVATE);
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		
		// Simulate preferences changed with shared preferences
		onSharedPreferenceChanged(sharedPreferences, null);
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		service.getSharedPreferences("biomechanicalbogpreferences", Context.MODE_PRIVATE)
				.unregisterOnSharedPreferenceChangeListener(this);
		renderer.onDestroy();
	}
	
	@Override
	public final void onOffsetsChanged(final float xOffset, final float yOffset, final float xOffsetStep, final float yOffsetStep, final int xPixelOffset, final int yPixelOffset) {
		// xOffset is the launcher's horizontal scroll position, passed straight to setHorizon on
		// the inner BogRendererDelegate.
		renderer.renderer.setHorizon(xOffset);
	}
	
	@Override
	public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		renderer.onPreferenceChanged(sharedPreferences, key);
	}
	
	@Override
	public final void onSurfaceDestroyed(final SurfaceHolder holder) {
		// The renderer is released before the superclass tears down the surface. The engine's
		// onDestroy releases it too, so both paths can reach it for one engine.
		renderer.onDestroy();
		
		super.onSurfaceDestroyed(holder);
	}
	
	@Override
	public final void onTouchEvent(final MotionEvent event) {
		super.onTouchEvent(event);
		renderer.onTouchEvent(event);
	}
}
