/*
 * Launcher activity that shows one dialog offering either settings or the live wallpaper chooser.
 * Continue opens the chooser with request code 1, and the activity finishes when it returns.
 * Settings opens Preferences with request code 2, and the dialog is shown again on return.
 * Cancelling the dialog finishes the activity.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class BiomechanicalBog extends Activity {
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request codes match the listeners: 1 comes from ContinueClickListener and 2 from
		// SettingsClickListener. Any other code is ignored.
		if (requestCode == 1) {
			finish();
		}
		else if (requestCode == 2) {
			showDialog(0);
		}
	}
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Display dialog
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        showDialog(0);
    }
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
	    AlertDialog.Builder builder = null;
	    
	    switch (id) {
	    case 0:
	        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	        View layout = inflater.inflate(R.layout.dialog_main,
	                (ViewGroup)findViewById(R.id.dialog_main));
	    	
	        builder = new AlertDialog.Builder(this)
	        		.setTitle(R.string.app_name)
	        		.setView(layout)
	        		.setCancelable(true)
	        		.setNegativeButton(R.string.button_settings, new SettingsClickListener(this))
	        		.setPositiveButton(R.string.button_continue, new ContinueClickListener(this))
	        		.setOnCancelListener(new DialogCancelListener(this));
	        dialog = builder.create();
	        break;
	        
	    // Any id other than 0 yields null, so only showDialog(0) produces a dialog.
	    default:
	        break;
	    }
	    
	    return dialog;
	}
}
