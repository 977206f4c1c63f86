/*
 * Shows a list of resolved apps, one row each, with the app's label and icon loaded through the
 * given PackageManager. getView reuses a recycled row when the list passes one in and inflates the
 * row layout only otherwise, then bindView fills that row from the item at the given position.
 */
package com.evvivan.ruc.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivan.ruc.R;

import java.util.List;

final class AppAdapter extends ArrayAdapter<ResolveInfo> {

	private PackageManager pm = null;
	private Context context;

	AppAdapter(Context context, PackageManager pm, List<ResolveInfo> apps) {
		super(context, R.layout.row, apps);
		this.pm = pm;
		this.context = context;
	}

	private void bindView(int position, View row) {

		TextView label = (TextView) row.findViewById(R.id.label);

		label.setText(getItem(position).loadLabel(pm));
		ImageView icon = (ImageView) row.findViewById(R.id.icon);

		icon.setImageDrawable(getItem(position).loadIcon(pm));

	}

	/**
	 * attachToRoot is false, so the list adds the row itself; the parent is passed only so the
	 * row's layout params fit it.
	 */
	private View newView(ViewGroup parent) {

		return (LayoutInflater.from(context).inflate(R.layout.row, parent, false));

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		if(row == null) {

			row = newView(parent);

		}

		bindView(position, row);

		return(row);
	}
}
