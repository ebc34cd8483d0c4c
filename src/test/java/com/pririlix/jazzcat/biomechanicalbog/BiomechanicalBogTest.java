/*
 * The launcher job: the dialog's Continue, Settings and cancel paths.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs the activity, its dialog and its toasts on the JVM. The tests idle the main
 * looper themselves, so that work posted by a click or a cancel has run before they assert.
 */
@RunWith(RobolectricTestRunner.class)
public class BiomechanicalBogTest {
	private BiomechanicalBog activity;
	private AlertDialog dialog;

	/**
	 * Each test starts from a newly created activity whose dialog is already showing. These checks
	 * fix which button is Settings (negative) and which is Continue (positive), so the clicks
	 * below land on the intended button.
	 */
	@Before
	public void launch() {
		activity = Robolectric.setupActivity(BiomechanicalBog.class);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Biomechanical Bog", shadowOf(dialog).getTitle());
		assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertEquals("Continue", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	/**
	 * Clicks one dialog button, runs whatever the click posted to the main looper, and returns the
	 * next activity that BiomechanicalBog started for a result.
	 */
	private ShadowActivity.IntentForResult click(final int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void continueOpensTheChooserAndFinishesOnReturn() {
		final ShadowActivity.IntentForResult started = click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.select_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, started.intent.getAction());
		assertEquals(1, started.requestCode);
		// The activity must outlive the chooser: it finishes only once the chooser's result comes
		// back, and a RESULT_CANCELED result is enough.
		assertFalse(activity.isFinishing());
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsOpensPreferencesAndShowsTheDialogAgainOnReturn() {
		final ShadowActivity.IntentForResult started = click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Preferences.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(2, started.requestCode);
		// Settings dismisses the dialog while Preferences is open, and the result that comes back
		// brings a dialog up again instead of finishing.
		assertFalse(dialog.isShowing());
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cancellingFinishes() {
		// A cancel, such as the back key, dismisses the dialog and finishes the activity without
		// starting anything.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}
}
