/*
 * Gesture callbacks that let vertical flings change the rain level on the shared
 * BogRendererDelegate. Every other gesture is ignored, and every method returns false, so no event
 * is marked as consumed.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingGestureListener implements GestureDetector.OnGestureListener {
	private BogRendererDelegate renderer;
	
	FlingGestureListener(final BogRendererDelegate newRenderer) {
		renderer = newRenderer;
	}
	
	@Override
	public final boolean onDown(final MotionEvent event) {
		return false;
	}
	
	@Override
	public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		// A fling counts as vertical when its vertical speed is larger. For example, velocityX 200
		// and velocityY -900 is vertical, and because it is negative (upward) it raises the rain with
		// nextRainAmount.
		if (renderer.swipeRain && Math.abs(velocityX) < Math.abs(velocityY)) {
			if (velocityY > 0f) {
				if (renderer.rainEnabled) {
					renderer.decreaseRain();
				}
			}
			else {
				BogRendererDelegate.nextRainAmount(renderer);
			}
		}
		
		return false;
	}
	
	@Override
	public final void onLongPress(final MotionEvent event) {
		// Do nothing
	}
	
	@Override
	public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
		return false;
	}
	
	@Override
	public final void onShowPress(final MotionEvent event) {
		// Do nothing
	}
	
	@Override
	public final boolean onSingleTapUp(final MotionEvent event) {
		return false;
	}
}
