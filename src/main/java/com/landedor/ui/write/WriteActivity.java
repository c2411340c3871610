/*
 * Gives composer screens one shared field for the dialog that getAlertDialog returns.
 */
package com.landedor.ui.write;

import android.app.AlertDialog;

import com.landedor.ui.base.BaseActivity;

/**
 * Base of the composers: one progress dialog, opened by alertDialogShow and cancelled by the
 * subclass when its reply arrives.
 */
public abstract class WriteActivity extends BaseActivity {

	protected AlertDialog alertDialog;

	/**
	 * Each call replaces the reference, so only the latest dialog can be reached for cancelling.
	 */
	protected void alertDialogShow() {
		alertDialog = getAlertDialog();
	}
}
