package com.evvivan.ruc.ui;

import com.evvivan.ruc.R;

/**
 * The "Specials" screen opened from the home tiles: the "Find it forward" map and list, with its
 * own title and empty text.
 */
public class RUCFIFSpecialFragment extends RUCFIFFragment {

	@Override
	protected String getFragmentDisplayName() {
		return getString(R.string.specials);
	}

	@Override
	protected int getEmptyTextId() {
		return R.string.fif_no_specials;
	}
}
