/*
 * Shows the user's geofences on a map next to a list. onCreateView requests the map
 * asynchronously. When it is ready, onMapReady sets up the map and calls loadFences, which
 * enqueues a network feed and, on success, reads the current user's fences from the local
 * database. showFenceList then fills the list and draws the first fence, and each list click
 * redraws the map with the chosen fence as a colored circle. The map field is set only in
 * onMapReady, so drawFence must not run before it.
 */
package com.evvivan.ruc.geofence;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.geofence.feed.GeofenceListFeed;
import com.evvivan.ruc.geofence.model.GeofenceDetail;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class FenceMapFragment extends Fragment implements AdapterView.OnItemClickListener, OnMapReadyCallback {

  private ListView listView;
  private FenceAdapter adapter;
  private View rootView;
  GoogleMap map;
  private List<GeofenceDetail> fences;

  /**
   * Hides the zoom buttons and turns on the user's location dot, its button and the map toolbar.
   */
  private void setupMap() {
    map.getUiSettings().setZoomControlsEnabled(false);
    map.setMyLocationEnabled(true);

    map.getUiSettings().setMyLocationButtonEnabled(true);
    map.getUiSettings().setMapToolbarEnabled(true);

  }

  protected void showFenceList() {

    // A null or empty result only shows a toast; the list and the map stay as they were.
    if (fences == null || fences.size() == 0) {
      Toast.makeText(getActivity(), "No fences defined yet", Toast.LENGTH_LONG).show();
    } else {
      adapter = new FenceAdapter(getActivity(), fences);
      listView.setAdapter(adapter);
      // The first fence is drawn right away, so the map opens centered on it.
      final GeofenceDetail zeroSelected = (GeofenceDetail) listView.getItemAtPosition(0);
      drawFence(zeroSelected);

    }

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

    rootView = inflater.inflate(R.layout.geofence_main_fragment, container, false);

    // The map fragment is looked up in the activity's fragment manager, so it has to be found
    // there for getMapAsync to be called.
    final MapFragment mapFrag = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.fence_map);
    mapFrag.getMapAsync(this);

    listView = (ListView) rootView.findViewById(R.id.fence_list);

    // An adapter from an earlier load is attached again when the view is recreated.
    if (adapter != null) {
      listView.setAdapter(adapter);
    }
    listView.setOnItemClickListener(this);
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    // The fence is taken from the list view, so it is the one shown at the clicked position.
    final GeofenceDetail fenceSelected = (GeofenceDetail) listView.getItemAtPosition(position);
    drawFence(fenceSelected);

  }

  @Override
  public void onMapReady(final GoogleMap googleMap) {
    // The map is stored before setup and loading, because both of them, and drawFence later, use
    // this field.
    map = googleMap;
    setupMap();
    loadFences();

  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

  }

  public void loadFences() {
    // The handler closes the dialog whether the request succeeds or fails.
    ActivityUiManager.getInstance().showProgressDialog("Loading.....");
    final String userName = PreferencesStore.getInstance(getActivity()).getUserName();

    final GeofenceListFeed feed = new GeofenceListFeed(userName, new ResponseHandler() {

      @Override
      public void handleMessage(final Message msg) {
        ActivityUiManager.getInstance().dismissProgressDialog();
        // Failures go to the base handler; only success reads the fences and fills the list.
        if (msg.what != ResponseHandler.SUCCESS) {
          super.handleMessage(msg);
        } else {
          // quotes are doubled so the name stays a single SQL literal
          final String escapedUserName = userName == null ? null : userName.replace("'", "''");
          // On success the fences are read from the local database, filtered on the USER_NAME
          // column, and not taken from the message.
          fences = DatabaseManager.getInstance()
              .query(GeofenceDetail.class, "USER_NAME='" + escapedUserName + "'");
          showFenceList();
        }
      }
    });
    CommunicationService.getInstance().enqueue(feed);

  }

  private void drawFence(final GeofenceDetail nFence) {
    // Removes earlier shapes, so the map shows one fence at a time.
    map.clear();

    final LatLng fenceLocation1 = new LatLng(nFence.lat, nFence.lon);
    final int redColor = getActivity().getResources().getColor(R.color.red_active);
    int color = redColor;
    // The active flag is compared as text: "true" in any letter case gives green, and any other
    // value gives red.
    if (nFence.active.equalsIgnoreCase("true")) {
      color = getActivity().getResources().getColor(R.color.green_active);
    }
    final CircleOptions circle1 = new CircleOptions();
    circle1.fillColor(color);
    circle1.strokeWidth(0F);
    circle1.center(fenceLocation1);

    // CircleOptions takes the radius in meters, so the stored radius is drawn as meters.
    circle1.radius((float) nFence.radius);

    map.addCircle(circle1);
    moveCamera(fenceLocation1);

  }


  private void moveCamera(final LatLng location) {
    MapsInitializer.initialize(getActivity());
    // Centers on the fence at zoom level 12 and moves there without animation.
    final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(location, 12.0f);

    map.moveCamera(update);

  }

}
