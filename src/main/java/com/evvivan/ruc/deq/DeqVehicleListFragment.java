/*
 * Lists the signed-in user's vehicles for emissions testing. When the view is created, it empties
 * the local DeqVehicle table, shows a loading indicator and enqueues a DeqVehicleListRequest for
 * the email stored in preferences. On success, populateVehicleList reads DEQ_VEHICLE_LIST back,
 * binds it to a DeqVehicleAdapter2, and shows a message when none of the vehicles is eligible.
 * onRefresh repeats the clear-and-fetch cycle. Row taps come back through onVehicleSelected, which
 * opens the expiry-date screen for an unenrolled vehicle or the detail screen for an enrolled one.
 */
package com.evvivan.ruc.deq;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.NetworkUtils;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseManager;
import com.evvivan.framework.database.DatabaseTablesEnum;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.feed.DeqVehicleListRequest;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.evvivan.ruc.ui.BaseFragment;
import com.evvivan.ruc.ui.TextViewWithCustomFont;

import java.util.ArrayList;

public class DeqVehicleListFragment extends BaseFragment implements DeqVehicleAdapter2.OnVehicleActionListener
{
    ListView vehicleListView;
    /**
     * Holds the same list instance given to the adapter, so a position reported by
     * onVehicleSelected indexes the row the user saw.
     */
    ArrayList<DeqVehicle> vehicles;
    DeqVehicleAdapter2 adapter;
    View rootView;
    TextViewWithCustomFont emptyMessage;

    @Override protected String getFragmentDisplayName()
    {
        return "EMISSIONS TESTING";
    }

    @Override public void refreshData()
    {

    }

    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.deq_vehicle_list_page, container, false);
        vehicleListView = (ListView) rootView.findViewById(R.id.deq_vehicle_list);
        parentActivity.setListView(vehicleListView);
        return rootView;
    }

    @Override public void onRefresh()
    {
        super.onRefresh();
        // The table is cleared before each fetch, here and in onViewCreated, so
        // populateVehicleList only reads rows present after the clear.
        DatabaseManager.getInstance().delete(DeqVehicle.class, null);
        loadVehiclesFromServer();
    }

    @Override public void onResume()
    {
        super.onResume();
        parentActivity.hideAddButton();
        parentActivity.hideFilterButton();
        parentActivity.hideSortButton();
        parentActivity.hideNotificationIcon();
        parentActivity.restoreLeftNavIcon(R.drawable.ic_generic_white_back);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        emptyMessage = (TextViewWithCustomFont) view.findViewById(R.id.deq_message);
        DatabaseManager.getInstance().delete(DeqVehicle.class, null);
        // The indicator is shown here rather than in loadVehiclesFromServer. Every exit of that
        // load, whether offline, success, failure or either outcome of populateVehicleList, calls
        // hideLoading.
        ActivityUiManager.getInstance().showLoading("Loading");
        parentActivity.hideDrawerIcon();
        loadVehiclesFromServer();
    }

    public void loadVehiclesFromServer()
    {
        // When offline, no request is sent and the current list, if any, stays as it was.
        if(!NetworkUtils.isNetworkAvailable())
        {

            ActivityUiManager.getInstance().hideLoading();
            Toast.makeText(getContext(), "Cannot connect to the server, Please try again",
                Toast.LENGTH_SHORT).show();

            return;
        }

        // The stored user email is the only value the request receives besides its handler.
        PreferencesStore store = PreferencesStore.getInstance(ActivityUiManager.getInstance().getCurrentContext());
        String emailId = store.getUserEmail();

        DeqVehicleListRequest request =
            new DeqVehicleListRequest(emailId, new ResponseHandler()
            {
                @Override public void handleMessage(Message message)
                {
                    switch(message.what)
                    {
                        case ResponseHandler.SUCCESS:
                        {
                            // If the user has left the page before the reply arrives, the list and
                            // empty-message views are not touched, but the indicator is still
                            // hidden.
                            if(isDetached() || !isResumed())
                            {
                                ActivityUiManager.getInstance().hideLoading();
                                return;
                            }

                            populateVehicleList();
                            break;
                        }

                        case ResponseHandler.FAIL:
                        {
                            ActivityUiManager.getInstance().hideLoading();
                            if(isNetworkError(message))
                            {
                                return;
                            }

                            String msg = DriverInsightUtils.getMessageError(message);
                            if(DriverInsightUtils.isBlank(msg))
                            {
                                ActivityUiManager.getInstance().showError(R.string.unexpected_error_msg);
                            }
                            else
                            {
                                ActivityUiManager.getInstance().showError(msg);
                            }
                            break;
                        }
                    }
                }
            });

        CommunicationService.getInstance().enqueue(request);
    }

    private void populateVehicleList()
    {
        ArrayList<DeqVehicle> vehicles = RucUtils.queryTable(DeqVehicle.class, DatabaseTablesEnum.DEQ_VEHICLE_LIST, null);
        // A null query result ends with a toast asking the user to refresh, and no adapter is
        // bound.
        if(vehicles == null)
        {
            ActivityUiManager.getInstance().hideLoading();
            Toast.makeText(getContext(), "Refresh list", Toast.LENGTH_SHORT).show();
            return;
        }

        // The empty-eligible message is shown only when filterEligible returns an empty list; a
        // null result shows nothing. The full list is bound below in either case, so ineligible
        // vehicles still appear, drawn in red by the adapter.
        ArrayList<DeqVehicle> eligible = RucUtils.filterEligible(vehicles);
        if(eligible != null && eligible.size() == 0)
        {
            ActivityUiManager.getInstance().hideLoading();
            emptyMessage.setVisibility(View.VISIBLE);
            emptyMessage.setText("None of your registered vehicles are eligible for Fleetvendor's Remote Emissions Service (ARES).");
        }

        this.vehicles = vehicles;

        // getContext() must return an Activity here, because the adapter casts its context to
        // inflate rows.
        adapter = new DeqVehicleAdapter2(getContext(), vehicles);
        adapter.setVehicleActionListener(this);
        vehicleListView.setAdapter(adapter);
        vehicleListView.setVisibility(View.VISIBLE);
        ActivityUiManager.getInstance().hideLoading();
    }

    @Override
    public void onVehicleSelected(int position, View view)
    {
        // The position comes from the adapter, which was built over this same field, so the two
        // always refer to the same list.
        DeqVehicle vehicle = vehicles.get(position);

        switch(vehicle.vehicleProtocolId)
        {
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            {

                // An unreported VIN makes the row tap do nothing. Only the adapter's info icon
                // explains why the vehicle is unavailable.
                if("false".equals(vehicle.vinReported.toLowerCase()))
                {
                    return;
                }

                // For example, protocol "3" with VIN "true" and enrolled "false" opens the
                // expiry-date screen with a one-item list. Enrolled "true", or any value other
                // than false, opens the detail page for that vehicleId.
                if("false".equals(vehicle.deqEnrolled.toLowerCase()))
                {
                    ArrayList<DeqVehicle> v = new ArrayList<>();
                    v.add(vehicle);
                    DeqVehicleExpiryDateFragment dateFragment = DeqVehicleExpiryDateFragment.createWithVehicles(v);
                    ActivityUiManager.getInstance().showFragment(dateFragment, true);
                }
                else
                {
                    DeqVehicleDetailFragment detailFragment =
                        DeqVehicleDetailFragment.newInstance(vehicle.vehicleId);
                    ActivityUiManager.getInstance().showFragment(detailFragment, true);
                }
                break;
            }

            // Protocol "0" and any id outside "0" to "7" ignore the tap.
            case "0":
            default:
            {
                break;
            }
        }
    }
}
