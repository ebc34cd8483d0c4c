/*
 * Continue button handler that shows a long toast and then opens the system live wallpaper chooser
 * with request code 1. BiomechanicalBog finishes once the chooser returns, whatever its result.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

final class ContinueClickListener implements DialogInterface.OnClickListener {
	private BiomechanicalBog activity;
	
	ContinueClickListener(final BiomechanicalBog newActivity) {
		this.activity = newActivity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		Toast.makeText(activity.getApplicationContext(), R.string.select_toast, Toast.LENGTH_LONG).show();
		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		activity.startActivityForResult(intent, 1);
	}
}
