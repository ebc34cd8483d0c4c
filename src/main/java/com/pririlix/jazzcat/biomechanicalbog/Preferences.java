/*
 * Settings screen, opened by SettingsClickListener and by the wallpaper chooser's settings button.
 * It keeps its values in the private preferences file that BogWallpaperEngine listens on, so each
 * change reaches a running wallpaper.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("biomechanicalbogpreferences");
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
		addPreferencesFromResource(R.xml.preferences);
	}
}
