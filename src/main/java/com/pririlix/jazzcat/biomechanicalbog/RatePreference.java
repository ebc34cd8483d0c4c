/*
 * Preference that opens the market link in R.string.link_market_full when clicked. Both
 * constructors bind the click listener, so it works whether the preference is built with or
 * without a style.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class RatePreference extends Preference {
	public RatePreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		bindClickListener(context);
	}
	
	public RatePreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        bindClickListener(context);
    }
       
    private void bindClickListener(final Context context) {
    	setOnPreferenceClickListener(new RatePreferenceClickListener(this, context));
    }
}
