/*
 * Click handler that opens the URI in R.string.link_market_full with an ACTION_VIEW intent,
 * started from the context the preference was built with. Returning true marks the click as
 * handled.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

final class RatePreferenceClickListener implements Preference.OnPreferenceClickListener {
	private RatePreference preference;
	private final Context context;
	
	RatePreferenceClickListener(final RatePreference preference, final Context newContext) {
		this.preference = preference;
		this.context = newContext;
	}
	
	@Override
	public final boolean onPreferenceClick(final Preference readPreference) {
    	final Intent i = new Intent(Intent.ACTION_VIEW);
    	i.setData(Uri.parse(context.getResources().getString(R.string.link_market_full)));
    	context.startActivity(i);
    	return true;
	}
}
