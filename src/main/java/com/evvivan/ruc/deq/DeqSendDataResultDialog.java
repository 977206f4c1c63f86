/*
 * Reports the outcome of sending DEQ data for one vehicle in an AlertDialog. newInstance stores
 * the result code, message and DeqVehicle in the arguments, and onCreate reads them into fields.
 * onCreateDialog builds the view from those fields, so onCreate must run before it. A result of 0
 * shows FAILED with the raw message, any other value shows SUCCESS with the message trimmed, and
 * onResume sizes the window to 90% of the screen width.
 */
package com.evvivan.ruc.deq;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evvivan.ruc.R;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.evvivan.ruc.ui.TextViewWithCustomFont;

public class DeqSendDataResultDialog extends DialogFragment implements OnClickListener {

	TextViewWithCustomFont titleView;
	TextViewWithCustomFont vehicleNameView;
	TextViewWithCustomFont vinView;
	TextViewWithCustomFont licensePlateView;
	TextViewWithCustomFont errorMessageView;
	TextViewWithCustomFont okButton;
	ImageView errorIcon;
	String errorText;
	DeqVehicle vehicle;
	int result;

	/**
	 * The vehicle must be non-null, because both branches of onCreateDialog read its name,
	 * licensePlateNo and vin.
	 */
	public static DeqSendDataResultDialog newInstance(int result, String errMsg, DeqVehicle vehicle)
	{
		DeqSendDataResultDialog df = new DeqSendDataResultDialog();
		Bundle b = new Bundle();
		b.putInt("RESULT", result);
		b.putString("ERROR_MESSAGE", errMsg);
		b.putParcelable("VEHICLE_DEQ", vehicle);
		df.setArguments(b);
		return df;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.send_data_ok_btn:
				// Only the OK button is wired to this listener, so any other id falls through the
				// switch with no effect.
				dismiss();
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		result = getArguments().getInt("RESULT");
		errorText = getArguments().getString("ERROR_MESSAGE");
		vehicle = getArguments().getParcelable("VEHICLE_DEQ");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View dialogView = inflater.inflate(R.layout.deq_send_data_result_dialog, null);

		titleView = (TextViewWithCustomFont) dialogView.findViewById(R.id.send_data_title);
		errorMessageView = (TextViewWithCustomFont) dialogView.findViewById(R.id.send_data_error_message);
		licensePlateView = (TextViewWithCustomFont) dialogView.findViewById(R.id.send_data_license_no);
		vinView = (TextViewWithCustomFont) dialogView.findViewById(R.id.send_data_vehicle_vin);
		vehicleNameView = (TextViewWithCustomFont) dialogView.findViewById(R.id.send_data_vehicle_name);

		okButton = (TextViewWithCustomFont) dialogView.findViewById(R.id.send_data_ok_btn);
		okButton.setOnClickListener(this);
		errorIcon = (ImageView) dialogView.findViewById(R.id.send_data_error_icon);

		// Any nonzero result, positive or negative, takes the success branch.
		if (result == 0) {
			titleView.setText("FAILED");
			vehicleNameView.setText("Vehicle : " + vehicle.name);
			licensePlateView.setText("License Plate No. : " + vehicle.licensePlateNo);
			vinView.setText("VIN : " + vehicle.vin);
			errorMessageView.setText(errorText);
			errorIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fill_1));
		} else {
			// errMsg must be non-null on this path. Every "Success! " occurrence is removed, so
			// "Success! Data sent" becomes "Data sent"; the failure branch shows the message
			// unchanged.
			errorText = errorText.replaceAll("Success! ", "");
			errorMessageView.setText(errorText);
			titleView.setText("SUCCESS");
			vehicleNameView.setText("Vehicle : " + vehicle.name);
			licensePlateView.setText("License Plate No. : " + vehicle.licensePlateNo);
			vinView.setText("VIN : " + vehicle.vin);
			errorIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.done));
		}


		// The view was inflated with a null parent and is handed to the builder here, which makes
		// it the dialog's content.
		builder.setView(dialogView);
		return builder.create();
	}

	@Override
	public void onResume()
	{
		// The window layout and gravity are applied before super.onResume is called.
		Window window = getDialog().getWindow();
		Point size = new Point();

		// Store dimensions of the screen in `size`
		Display display = window.getWindowManager().getDefaultDisplay();
		// The size is in pixels. For a display 1080 pixels wide the dialog width below becomes
		// 972, and the cast truncates, so 1081 also gives 972.
		display.getSize(size);

		// Set the width of the dialog proportional to 90% of the screen width
		window.setLayout((int) (size.x * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Only defers to the superclass; all view setup happens in onCreateDialog.
		super.onViewCreated(view, savedInstanceState);
	}
}
