/*
 * When the launcher dialog is cancelled, this dismisses it and finishes BiomechanicalBog, so the
 * activity does not stay open without its dialog.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	private BiomechanicalBog activity;
	
	DialogCancelListener(final BiomechanicalBog newActivity) {
		this.activity = newActivity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		dialog.dismiss();
		activity.finish();
	}
}
