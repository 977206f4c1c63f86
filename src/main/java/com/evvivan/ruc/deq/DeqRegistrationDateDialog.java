package com.evvivan.ruc.deq;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evvivan.ruc.R;
import com.evvivan.ruc.ui.TextViewWithCustomFont;

/**
 * Shows the regdate drawable full screen in a ZoomImageview, with a button that dismisses the
 * dialog.
 */
public class DeqRegistrationDateDialog extends DialogFragment
{
	private ZoomImageview image;
	private TextViewWithCustomFont dismissButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The title feature has to be requested before the layout becomes the dialog's content, so
		// it is done here, before inflating, rather than in onViewCreated.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return inflater.inflate(R.layout.deq_registration_date_dialog, container);
	}

	@Override
	public void onResume()
	{
		// Sets both width and height to MATCH_PARENT before super.onResume, so the dialog fills
		// the screen.
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{

		image = (ZoomImageview) view.findViewById(R.id.registration_date_img);

		// The bitmap is decoded from resources again each time the view is created; decodeResource
		// returns null if the resource cannot be decoded.
		Bitmap regDateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.regdate);
		image.setImageBitmap(regDateBitmap);
		dismissButton = (TextViewWithCustomFont) view.findViewById(R.id.btn_registation_frag_dismiss);
		dismissButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DeqRegistrationDateDialog.this.getDialog().dismiss();
			}

		});
	}

}
