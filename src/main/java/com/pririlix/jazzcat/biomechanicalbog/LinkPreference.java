/*
 * Preference that opens the market link in R.string.link_market_more when clicked. Both
 * constructors bind the click listener, so it works whether the preference is built with or
 * without a style.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class LinkPreference extends Preference {
	public LinkPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		bindClickListener(context);
	}
	
	public LinkPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        bindClickListener(context);
    }
       
    private void bindClickListener(final Context context) {
    	setOnPreferenceClickListener(new LinkPreferenceClickListener(this, context));
    }
}
