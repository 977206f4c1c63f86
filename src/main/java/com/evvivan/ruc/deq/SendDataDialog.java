package com.evvivan.ruc.deq;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shown while a send-data request for a vehicle is on its way; the caller dismisses it.
 */
public class SendDataDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage("Sending data...");
		setCancelable(false);
		return dialog;
	}
}
