/*
 * Settings button handler that opens the Preferences activity with request code 2.
 * BiomechanicalBog.onActivityResult responds to that code by showing the dialog again.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import android.content.DialogInterface;
import android.content.Intent;

final class SettingsClickListener implements DialogInterface.OnClickListener {
	private BiomechanicalBog activity;
	
	SettingsClickListener(final BiomechanicalBog newActivity) {
		this.activity = newActivity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.startActivityForResult(new Intent(activity.getBaseContext(), Preferences.class), 2);
	}
}
