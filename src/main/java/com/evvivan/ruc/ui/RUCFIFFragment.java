package com.evvivan.ruc.ui;

/**
 * The "Find it forward" screen opened from the home tiles.
 */
public class RUCFIFFragment extends BaseFragment {

	@Override
	protected String getFragmentDisplayName() {
		return "Find it forward";
	}

	@Override
	public void refreshData() {
	}
}
