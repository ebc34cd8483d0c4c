/*
 * Background task that writes the renderer's current rain speed, rain amount and background into
 * the private preferences file as display strings. BogWallpaperEngine listens on the same file, so
 * a successful commit feeds the values back to the renderer through its change listener.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

final class SavePreferencesTask extends AsyncTask {
	private BogRendererDelegate renderer;
	
	SavePreferencesTask(final BogRendererDelegate newRenderer) {
		this.renderer = newRenderer;
	}
	
	@Override
	protected final Object doInBackground(final Object... noparams) {
		final SharedPreferences sharedPreferences = renderer.context.getSharedPreferences("biomechanicalbogpreferences", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		
		// Each enum constant maps to a fixed label. A null field makes the switch throw
		// NullPointerException, so all three renderer fields must be set before the task runs.
		switch (renderer.rainSpeed) {
		case SLOW:
			editor.putString("rain_speed", "Slow");
			break;
		case MEDIUM:
			editor.putString("rain_speed", "Medium");
			break;
		case FAST:
			editor.putString("rain_speed", "Fast");
			break;
		case FASTER:
			editor.putString("rain_speed", "Faster");
			break;
		case FASTEST:
			editor.putString("rain_speed", "Fastest");
			break;
		case INTENSE:
			editor.putString("rain_speed", "Intense");
			break;
		}
		
		switch (renderer.rainAmount) {
		case NONE:
			editor.putString("rain_amount", "None");
			break;
		case DROPS:
			editor.putString("rain_amount", "Drops");
			break;
		case DRIZZLE:
			editor.putString("rain_amount", "Drizzle");
			break;
		case LOTS:
			editor.putString("rain_amount", "Lots");
			break;
		case DOWNPOUR:
			editor.putString("rain_amount", "Downpour");
			break;
		case TORRENTIAL:
			editor.putString("rain_amount", "Torrential");
			break;
		case HURRICANE:
			editor.putString("rain_amount", "Hurricane");
			break;
		}
		
		switch (renderer.background) {
		case BOG_DAY:
			editor.putString("background", "Bog Day");
			break;
		case BOG_NIGHT:
			editor.putString("background", "Bog Night");
			break;
		case FOREST:
			editor.putString("background", "Forest");
			break;
		case MARSH:
			editor.putString("background", "Marsh");
			break;
		}
		
		// commit writes synchronously, which does not block the UI because doInBackground runs off
		// the main thread.
		editor.commit();
		return null;
	}
}
