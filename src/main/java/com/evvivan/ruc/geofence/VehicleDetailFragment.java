/*
 * Lists the vehicles assigned to one geofence, whose id arrives in the "fenceId" argument. The
 * first call to onCreateView inflates the view, links the back image to the activity's back
 * handling and enqueues a detail feed. Its handler passes the vehicle list to showVehicles, which
 * fills the list or shows the empty text. The inflated view is kept in rootView and returned on
 * later calls, so the load runs once per fragment instance.
 */
package com.evvivan.ruc.geofence;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.geofence.feed.GeofenceDetailFeed;
import com.evvivan.ruc.geofence.model.GeofenceVehicleMapping;

import java.util.List;

public class VehicleDetailFragment extends Fragment {

  private View rootView;
  private ListView listView;
  private TextView emptyView;
  private ImageView backButton;

  /**
   * Binds GeofenceVehicleMapping items to geofence_vehicle_list rows that show only the vehicle
   * name.
   */
  class VehicleAdapter extends BaseAdapter {


    /**
     * Kept by reference; the list is not copied.
     */
    private List<GeofenceVehicleMapping> vehicles;
    private Context context;

    public VehicleAdapter(final Context context, final List<GeofenceVehicleMapping> vehicles) {
      this.context = context;
      this.vehicles = vehicles;
    }

    @Override
    public int getCount() {
      return vehicles.size();
    }

    @Override
    public Object getItem(final int position) {
      return vehicles.get(position);
    }

    @Override
    public long getItemId(final int position) {
      // Every row reports id 0.
      return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
      final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // A recycled row is reused, and only its name text is set again.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.geofence_vehicle_list, null);
      }
      final TextView vehicleName = (TextView) convertView.findViewById(R.id.geofence_vehicle_name);
      final GeofenceVehicleMapping vehicle = (GeofenceVehicleMapping) getItem(position);
      vehicleName.setText(vehicle.vehicleName);
      return convertView;
    }
  }

  private void loadVehicles(final String fenceId) {
    ActivityUiManager.getInstance().showProgressDialog("Loading....");
    final String userName = PreferencesStore.getInstance(getActivity()).getUserName();
    // The feed is built from both the user name and the fence id; its handler runs when the
    // response arrives.
    final GeofenceDetailFeed feed = new GeofenceDetailFeed(userName, fenceId, new ResponseHandler() {
      @Override
      public void handleMessage(final Message msg) {
        // The dialog is closed first, so it goes away on both success and failure.
        ActivityUiManager.getInstance().dismissProgressDialog();
        if (msg.what != ResponseHandler.SUCCESS) {
          super.handleMessage(msg);
        } else {
          // On success the message object is taken as the vehicle list; the element type is not
          // checked by this cast.
          final List<GeofenceVehicleMapping> vehicles = (List<GeofenceVehicleMapping>) msg.obj;
          showVehicles(vehicles);
        }
      }
    });
    CommunicationService.getInstance().enqueue(feed);

  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    // Building the view only once keeps the loaded list and avoids a second request when the view
    // is asked for again.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.geofence_vehicle_detail_fragmentt, container, false);
      listView = (ListView) rootView.findViewById(R.id.geofence_vehicle_list);
      emptyView = (TextView) rootView.findViewById(R.id.fence_no_vehicle);

      backButton = (ImageView) rootView.findViewById(R.id.geofence_vehicle_back_img);
      backButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
          // Makes the back image behave like the device's back key.
          getActivity().onBackPressed();

        }
      });
      // Reads the fence id stored in the arguments under "fenceId", as FenceAdapter supplies it.
      final String fenceId = getArguments().getString("fenceId");

      loadVehicles(fenceId);
    }

    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

  }

  public void showVehicles(final List<GeofenceVehicleMapping> vehicles) {
    // A null list and an empty list both show the empty text and leave the list without an
    // adapter.
    if (vehicles == null || vehicles.size() == 0) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      // The hosting activity is the context the adapter uses to inflate rows.
      final VehicleAdapter adapter = new VehicleAdapter(getActivity(), vehicles);
      listView.setAdapter(adapter);
    }

  }

}
