/*
 * Double-tap handler that moves the renderer to its next background when doubleTapBackground is
 * on. Returning false leaves the events unconsumed.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapGestureListener implements GestureDetector.OnDoubleTapListener {
	private BogRendererDelegate renderer;
	
	DoubleTapGestureListener(final BogRendererDelegate newRenderer) {
		renderer = newRenderer;
	}
	
	@Override
	public final boolean onDoubleTap(final MotionEvent event) {
		// The flag is read on every double tap, so changing it in the renderer takes effect at
		// once.
		if (renderer.doubleTapBackground) {
			BogRendererDelegate.nextBackground(renderer);
		}
		
		return false;
	}
	
	@Override
	public final boolean onDoubleTapEvent(final MotionEvent event) {
		return false;
	}
	
	@Override
	public final boolean onSingleTapConfirmed(final MotionEvent event) {
		return false;
	}
}
