/*
 * The settings screen: its defaults, a list choice and a check box landing in the preferences file,
 * and the rate preference opening the market.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private Preferences activity;

	/**
	 * Finds the row of the root adapter that holds this exact preference object and clicks that
	 * row in the list view, as a user would. A preference that is not on the root screen matches
	 * no row, so nothing is clicked. Idling afterwards lets any dialog or write that the click
	 * posted take place.
	 */
	private void click(final Preference preference) {
		final PreferenceScreen screen = activity.getPreferenceScreen();
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == preference) {
				activity.getListView().performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void choicesLandInThePreferencesFileAndRateOpensTheMarket() {
		activity = Robolectric.setupActivity(Preferences.class);
		final SharedPreferences stored = activity.getSharedPreferences("biomechanicalbogpreferences", Context.MODE_PRIVATE);
		// The test expects that opening the screen alone has written every default into the file.
		// Copying into a TreeMap sorts the keys, which keeps the string stable. Adding a
		// preference or changing a default in R.xml.preferences means updating this string.
		assertEquals("{background=Bog Day, doubletap_background=false, draw_bottom_mist=true, draw_top_mist=true,"
				+ " draw_wisps=true, fps_setting=Smooth (24 FPS), mist_bottom_scroll_direction=Right,"
				+ " mist_bottom_scroll_speed=Slow, mist_top_scroll_direction=Left, mist_top_scroll_speed=Slow,"
				+ " rain_amount=Drizzle, rain_speed=Medium, swipe_rain=false, track_wisps=true, wisp_amount=Medium,"
				+ " wisp_color=Green}", new TreeMap<String, Object>(stored.getAll()).toString());

		click(activity.findPreference("background"));
		// Item 3 of the background list dialog is expected to be "Marsh", so reordering that
		// list's entries breaks this check.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Marsh", stored.getString("background", null));

		click(activity.findPreference("draw_wisps"));
		// A single click flips the check box from its default of true and stores false at once.
		assertEquals(false, stored.getBoolean("draw_wisps", true));

		final PreferenceScreen screen = activity.getPreferenceScreen();
		// The rate preference is found by position, as the last one on the root screen. A
		// preference added after it would be clicked here instead.
		click(screen.getPreference(screen.getPreferenceCount() - 1));
		final Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(activity.getString(R.string.link_market_full), started.getDataString());
	}
}
