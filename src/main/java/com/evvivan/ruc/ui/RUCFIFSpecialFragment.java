package com.evvivan.ruc.ui;

/**
 * The "Specials" screen opened from the home tiles.
 */
public class RUCFIFSpecialFragment extends BaseFragment {

	@Override
	protected String getFragmentDisplayName() {
		return "Specials";
	}

	@Override
	public void refreshData() {
	}
}
