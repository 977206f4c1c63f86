/*
 * Shows a list of DeqDataLog entries in a dialog, or a "no logs" message when the list is empty.
 * The list comes in through the constructor and is kept in a field. onViewCreated picks which view
 * is visible and hands the list to a DeqDataLogAdapter. onResume stretches the window to full
 * width, and the dismiss button goes through onClick.
 */
package com.evvivan.ruc.deq;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.ui.TextViewWithCustomFont;

import java.util.ArrayList;

/**
 * Dialog fragment class which shows transmission logs for a DEQ device
 */

@SuppressLint("ValidFragment")
public class DeqDataLogsDialog extends DialogFragment implements View.OnClickListener {

	ListView logsList;
	TextViewWithCustomFont dismissButton;
	private ArrayList<DeqDataLog> logs;

	/**
	 * Starts with an empty list, which makes onViewCreated show the no-logs message. The system
	 * also uses this no-argument constructor when it recreates the fragment, so a list passed
	 * earlier is not kept then.
	 */
	public DeqDataLogsDialog() {
		this(new ArrayList<DeqDataLog>());
	}

/**
 * Constructor
 *
 * @param logs The ArrayList of the <code>logs</code>
 */
	public DeqDataLogsDialog(ArrayList<DeqDataLog> logs) {
		// The caller's list is kept by reference and later shared as-is with the adapter.
		this.logs = logs;
	}


	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.dismiss_btn:
				getDialog().dismiss();
				break;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.deq_data_logs_dialog, container);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getDialog().getWindow() != null) {
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
					.WRAP_CONTENT);
		}
	}

	@Override
	public void onViewCreated(final View view, final Bundle icicle) {
		super.onViewCreated(view, icicle);
		ActivityUiManager.getInstance().hideProgress();
		dismissButton = (TextViewWithCustomFont) view.findViewById(R.id.dismiss_btn);
		dismissButton.setOnClickListener(this);
		if (getDialog().getWindow() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		TextView nologsView = (TextViewWithCustomFont) view.findViewById(R.id.no_logs_found);
		TextViewWithCustomFont transmissionLogText = (TextViewWithCustomFont) view.findViewById(R.id
				.transmission_log_text);
		logsList = (ListView) view.findViewById(R.id.deq_logs_list);
		// Only one of the list and the no-logs text is visible at a time; each branch sets both
		// views, so the layout's default visibility does not matter.
		if (logs.isEmpty()) {
			logsList.setVisibility(View.GONE);
			nologsView.setVisibility(View.VISIBLE);
		}
		else {
			nologsView.setVisibility(View.GONE);
			logsList.setVisibility(View.VISIBLE);
			DeqDataLogAdapter adapter = new DeqDataLogAdapter(getActivity(), logs);
			logsList.setAdapter(adapter);

		}
	}
}
