package com.evvivan.ruc.geofence;

import android.app.Fragment;
import android.os.Bundle;

import com.evvivan.ruc.BaseActivity;
import com.evvivan.ruc.R;

/**
 * Hosts the geofence screens: the fence_map map above, the fence list and a fence's vehicles in
 * fence_content_frame.
 */
public class GeofenceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geofence_activity_layout);

		if (savedInstanceState == null) {
			Fragment f = new FenceMapFragment();
			showFragment(R.id.fence_content_frame, f, f.toString(), false);
		}
	}
}
