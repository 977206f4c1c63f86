/*
 * Adapts a list of geofence details for a ListView, showing each fence's radius and name in a
 * fence_item_layout row. The expand image on a row opens a VehicleDetailFragment for that fence in
 * the fence_content_frame of the hosting BaseActivity, passing the fence id under "fenceId".
 */
package com.evvivan.ruc.geofence;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivan.ruc.BaseActivity;
import com.evvivan.ruc.R;
import com.evvivan.ruc.geofence.model.GeofenceDetail;

import java.util.List;

class FenceAdapter extends BaseAdapter {

  /**
   * Kept by reference, so the adapter sees the caller's list as it is at each redraw.
   */
  private List<GeofenceDetail> fences;
  private Context context;

  public FenceAdapter(final Context context, final List<GeofenceDetail> fences) {
    this.context = context;
    this.fences = fences;
  }

  @Override
  public int getCount() {
    return fences.size();
  }

  @Override
  public Object getItem(final int position) {
    return fences.get(position);
  }

  @Override
  public long getItemId(final int position) {
    // Every row reports id 0, so ids cannot tell rows apart.
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A recycled row is reused, and only its contents are bound again below.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.fence_item_layout, null);
    }
    TextView radius;
    TextView title;
    ImageView status;
    ImageView expand;

    radius = (TextView) convertView.findViewById(R.id.fence_radius);
    title = (TextView) convertView.findViewById(R.id.fence_name);
    status = (ImageView) convertView.findViewById(R.id.fence_status);
    expand = (ImageView) convertView.findViewById(R.id.fence_expand_image);

    final GeofenceDetail fence = (GeofenceDetail) getItem(position);

    // Adding the radius to an empty string turns the number into text.
    radius.setText("" + fence.radius);
    title.setText(fence.fenceName);

    final String fenceId = fence.fenceId;
    // A new listener is set every time the row is bound, so a recycled row opens the fence it now
    // shows.
    expand.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(final View view) {
        final Fragment newFrag = new VehicleDetailFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("fenceId", fenceId);

        newFrag.setArguments(bundle);
        // The context given to the constructor has to be a BaseActivity for this cast to work when
        // the row is clicked.
        final BaseActivity act = (BaseActivity) context;
        act.showFragment(R.id.fence_content_frame, newFrag, newFrag.toString(), true);

      }
    });

    return convertView;

  }
}
