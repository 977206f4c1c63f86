/*
 * Shows three collapsible health cards (tracker device, engine and battery) for the vehicle
 * selected in the parent activity. Each card is filled from a local database table queried by that
 * vehicle's ID. onViewCreated binds every view and then fills the device card first, because that
 * step sets deviceActive. The engine and battery steps then read deviceActive and show a Caution
 * state whenever the device is not reporting. Tapping a card toggles its detail rows. The
 * notifications switch sends the new battery-alert flag to the server and snaps back if the
 * request fails.
 */
package com.evvivan.ruc.dtc;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.database.DatabaseTablesEnum;
import com.evvivan.ruc.R;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.feed.DtcBatteryFlagRequest;
import com.evvivan.ruc.rucdbobjects.VehicleHealthBattery;
import com.evvivan.ruc.rucdbobjects.VehicleHealthDevice;
import com.evvivan.ruc.rucdbobjects.VehicleHealthEngine;
import com.evvivan.ruc.ui.BaseFragment;
import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.github.anastr.speedviewlib.SpeedView;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;

/**
 * One instance acts as both the click listener for the three cards and the change listener for the
 * notifications switch, so all UI callbacks land in this class and share its fields.
 */
public class VehicleHealthFragment extends BaseFragment implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {
    ImageView batteryUpArrow;
    ImageView batteryImageView;
    /**
     * Gauge for battery voltage; onViewCreated fixes its scale to 11–13, and the battery update
     * either moves the needle to the reading or gives the needle zero width when no reading is
     * available.
     */
    SpeedView speedView;   
    LinearLayout batteryDetailsLayout;
    FrameLayout speedFrameLayout;
    /**
     * Rebuilt over the whole engine row list each time the engine update finds a diagnostic code
     * on the first row.
     */
    DtcAdapter dtcAdapter;
    CardView deviceHealthCardView;
    ImageView deviceImageView;
    ImageView deviceUpArrow;
    TextView deviceStatus , deviceMainStatus , deviceIdLabel , deviceTypeLabel
            , deviceFirmwareLabel , deviceConfigLabel , deviceLastReadingLabel , deviceStatusLabel , deviceDaysActiveLabel
            , deviceTypeValue , deviceFirmwareValue , deviceConfigValue
            , deviceLastReadingValue , deviceStatusValue , deviceDaysActiveValue , deviceIdValue;
    View deviceView;
    CardView engineHealthCardView;
    /**
     * Set only by updateDeviceDashBoardView, which must run before the engine and battery updates
     * read it; on a new instance it starts false, so a vehicle with no device row gets Caution on
     * both of the other cards.
     */
    boolean deviceActive;
    TextView engineLastReadingLabel;
    TextView engineLastReadingValue;
    SwitchButton notificationsSwitch;
    /**
     * Made visible only when a battery row has no voltage, and hidden in the Warning and Good
     * bands, so it covers the gauge area when there is nothing to plot.
     */
    View backgroundView;
    /**
     * Read from the fragment arguments in onViewCreated and pushed to the activity title bar on
     * every onResume.
     */
    String title;
    TextView engineStatus;
    TextView engineStatusLabel;
    TextView engineDetailStatus;
    View engineDetailsView;
    ImageView engineUpArrow;
    ImageView engineImageView;
    TextView dtcLabel;
    TextView dtcDescriptionLabel;
    TextView dtcDateLabel;
    ListView dtcList;
    LinearLayout dtcLayout;
    LinearLayout lastReadingLayout;
    /**
     * Written by updateEngineDashBoardView; onClick reads it when the engine card opens to decide
     * whether the diagnostic code list is shown, so it must reflect the last engine update.
     */
    private boolean engineHealthy;
    LinearLayout engineDetailsLayout;
    CardView batteryHealthCardView;
    TextView batteryLastReadingLabel;
    TextView batteryLastReadingValue;    
    TextView batteryVoltageValue;
    TextView lowBatteryEventValue;
    TextView batteryStatus, batteryStatusLabel, voltageStatusMeter, volt11Label, volt13Label;   

    /**
     * Stores the title under the "title" key that onViewCreated reads back; keeping it in the
     * arguments Bundle lets it survive the fragment being recreated by the system.
     */
    public static VehicleHealthFragment newInstance(String title){
            VehicleHealthFragment fragment = new VehicleHealthFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    public static boolean isDataLoaded;     

    /**
     * Three outcomes: device inactive gives Caution with no needle; a first battery row with a
     * null voltage gives Caution and a "-" value; otherwise the parsed voltage picks Warning,
     * Caution or Good. An active device with no battery row leaves the card as inflated.
     */
    private void updateBatteryDashBoardView(){
        // The filter string puts the ID in double quotes, so an ID of 42 gives VehicleID ="42";
        // the same form is used for the device and engine tables.
        final String vehicleId = parentActivity.getSelectedVehicle().vehicleId.toString();
        ArrayList vehicleBatteryDetails = RucUtils.queryTable(VehicleHealthBattery.class,
                DatabaseTablesEnum.VEHICHLE_HEALTH_BATTERY,"VehicleID =" + "\"" + vehicleId + "\"");
        // Device state takes precedence: any stored battery reading is ignored while the device is
        // not reporting.
        if (!deviceActive){
            batteryStatus.setText("Caution");
            batteryStatus.setTextColor(Color.parseColor("#F39C12"));
            // A zero-width indicator means the gauge points at no value while the 11 and 13 labels
            // stay visible as the scale.
            speedView.setIndicatorWidth(0);
            batteryStatusLabel.setText("Cannot obtain battery voltage reading");
            batteryStatusLabel.setTextColor(Color.parseColor("#cccccc"));
            speedView.setVisibility(View.VISIBLE);
            // Unit and tick text are shrunk to near nothing so the gauge draws only its arc; the
            // volt11 and volt13 TextViews show the scale instead.
            speedView.setUnitTextSize(0);
            speedView.setTextSize(1);
            volt11Label.setVisibility(View.VISIBLE);
            batteryLastReadingLabel.setVisibility(View.VISIBLE);
            batteryLastReadingValue.setVisibility(View.VISIBLE);
            volt13Label.setVisibility(View.VISIBLE);
            speedView.setSpeedTextSize(1);
            voltageStatusMeter.setVisibility(View.VISIBLE);
            voltageStatusMeter.setText("Voltage status is not known");
            batteryImageView.setImageDrawable(ContextCompat.getDrawable(parentActivity,R.drawable.battery_icon_caution));
        }else {
            // Only the first row is used, so a vehicle with several battery rows shows whichever
            // the query returns first.
            if (vehicleBatteryDetails!=null && vehicleBatteryDetails.size()>0){
                VehicleHealthBattery vehicleHealthBattery = (VehicleHealthBattery) vehicleBatteryDetails.get(0);
                if (vehicleHealthBattery!=null){
                    String volt = vehicleHealthBattery.batteryVoltageVal;
                    System.out.println("battery volt is :" + volt);
                    // Same Caution look as an inactive device, plus a "-" voltage and the
                    // background view; it returns early so the parsing below never sees null.
                    if (volt == null){
                        batteryStatus.setText("Caution");
                        batteryStatus.setTextColor(Color.parseColor("#F39C12"));
                        speedView.setIndicatorWidth(0);
                        batteryVoltageValue.setText("-");
                        batteryStatusLabel.setText("Cannot obtain battery voltage reading");
                        batteryStatusLabel.setTextColor(Color.parseColor("#cccccc"));
                        speedView.setVisibility(View.VISIBLE);
                        speedView.setUnitTextSize(0);
                        speedView.setTextSize(1);
                        backgroundView.setVisibility(View.VISIBLE);
                        speedView.setSpeedTextSize(1);
                        volt11Label.setVisibility(View.VISIBLE);
                        batteryLastReadingLabel.setVisibility(View.VISIBLE);
                        batteryLastReadingValue.setVisibility(View.VISIBLE);
                        volt13Label.setVisibility(View.VISIBLE);
                        voltageStatusMeter.setVisibility(View.VISIBLE);
                        voltageStatusMeter.setVisibility(View.VISIBLE);
                        voltageStatusMeter.setText("Voltage status is not known");
                        batteryImageView.setImageDrawable(ContextCompat.getDrawable(parentActivity,R.drawable.battery_icon_caution));
                        return;
                    }
                    // The stored text must parse as a float, or Float.valueOf throws
                    // NumberFormatException. The float is widened to double for the band checks,
                    // so "11.4" becomes 11.3999996…, still at or below 11.4, and it lands in
                    // Warning.
                    float batteryVolt = Float.valueOf(volt);

                    // Voltage bands: at or below 11.4 is Warning, above 11.4 up to 11.9 is Caution, above
                    // 11.9 is Good. For example, 11.2 gives Warning, 11.7 gives Caution and 12.4
                    // gives Good.
                    if (batteryVolt <=11.4){
                        Drawable batteryWarning = ContextCompat.getDrawable(parentActivity,R.drawable.battery_icon_warning);
                        speedView.setVisibility(View.VISIBLE);
                        // Five density-independent pixels converted with the screen's display
                        // metrics, so the needle keeps the same physical width: at density 2.0
                        // this gives 10 pixels.
                        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                                getContext().getResources().getDisplayMetrics());
                        speedView.setIndicatorWidth(width);
                        // The needle goes to the parsed reading on the 11–13 scale; for example,
                        // 12.4 sits at (12.4 − 11) / 2 = 70% of the arc.
                        speedView.speedTo(vehicleHealthBattery.batteryVoltageVal==null?11 : Float.valueOf(vehicleHealthBattery.batteryVoltageVal));
                        speedView.setUnitTextSize(0);
                        speedView.setTextSize(1);
                        backgroundView.setVisibility(View.GONE);
                        speedView.setSpeedTextSize(1);
                        voltageStatusMeter.setText("Check your battery");
                        // Red status text marks the lowest band; Caution uses amber and Good uses
                        // green, matching the icons chosen in each branch.
                        batteryStatus.setTextColor(Color.parseColor("#ff0000"));
                        batteryStatus.setText("Warning");
                        batteryStatusLabel.setText("Battery has a crictially low charge");
                        batteryStatusLabel.setTextColor(Color.parseColor("#cccccc"));
                        batteryImageView.setImageDrawable(batteryWarning);
                        volt11Label.setVisibility(View.VISIBLE);
                        volt13Label.setVisibility(View.VISIBLE);
                        batteryLastReadingLabel.setVisibility(View.VISIBLE);
                        batteryLastReadingValue.setVisibility(View.VISIBLE);
                        voltageStatusMeter.setVisibility(View.VISIBLE);
                        // The voltage is shown as the stored string, so it keeps whatever decimal
                        // places the row holds instead of the parsed float's form.
                        batteryVoltageValue.setText(vehicleHealthBattery.batteryVoltageVal==null? "-" : String.valueOf(vehicleHealthBattery.batteryVoltageVal));
                        // The last battery event time is a millisecond value, turned into display
                        // text by RucUtils.formatMillis.
                        batteryLastReadingValue.setText(Long.valueOf(vehicleHealthBattery.lastBatteryEventTime)==null? "-" : RucUtils.formatMillis(vehicleHealthBattery.lastBatteryEventTime));
                        // The count of low-battery events for the current month is shown as stored
                        // text, with "-" when the row has none.
                        lowBatteryEventValue.setText(vehicleHealthBattery.noOfObdEventsCurMonth==null ? "-" : vehicleHealthBattery.noOfObdEventsCurMonth);

                    }else if (batteryVolt>11.4 && batteryVolt<=11.9){
                        batteryStatus.setText("Caution");
                        batteryStatus.setTextColor(Color.parseColor("#F39C12"));
                        batteryStatusLabel.setText("Battery has a moderately low charge.");
                        batteryStatusLabel.setTextColor(Color.parseColor("#cccccc"));
                        speedView.setVisibility(View.VISIBLE);
                        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                                getContext().getResources().getDisplayMetrics());
                        speedView.setIndicatorWidth(width);
                        speedView.speedTo(vehicleHealthBattery.batteryVoltageVal==null?11 : Float.valueOf(vehicleHealthBattery.batteryVoltageVal));
                        speedView.setUnitTextSize(0);
                        speedView.setTextSize(1);
                        speedView.setSpeedTextSize(1);
                        backgroundView.setVisibility(View.VISIBLE);
                        voltageStatusMeter.setText("Check your battery.");
                        volt11Label.setVisibility(View.VISIBLE);
                        volt13Label.setVisibility(View.VISIBLE);
                        voltageStatusMeter.setVisibility(View.VISIBLE);
                        batteryImageView.setImageDrawable(ContextCompat.getDrawable(parentActivity,R.drawable.battery_icon_caution));
                        backgroundView.setVisibility(View.GONE);
                        batteryLastReadingLabel.setVisibility(View.VISIBLE);
                        batteryLastReadingValue.setVisibility(View.VISIBLE);                        
                        batteryVoltageValue.setText(vehicleHealthBattery.batteryVoltageVal==null? "-" : String.valueOf(vehicleHealthBattery.batteryVoltageVal));
                        batteryLastReadingValue.setText(Long.valueOf(vehicleHealthBattery.lastBatteryEventTime)==null? "-" : RucUtils.formatMillis(vehicleHealthBattery.lastBatteryEventTime));
                        lowBatteryEventValue.setText(vehicleHealthBattery.noOfObdEventsCurMonth==null ? "-" : vehicleHealthBattery.noOfObdEventsCurMonth);


                    }else if (batteryVolt>11.9){
                        Drawable batteryGood = ContextCompat.getDrawable(parentActivity,R.drawable.battery_icon_good);
                        speedView.setVisibility(View.VISIBLE);
                        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                                getContext().getResources().getDisplayMetrics());
                        speedView.setIndicatorWidth(width);
                        speedView.speedTo(vehicleHealthBattery.batteryVoltageVal==null?11 : Float.valueOf(vehicleHealthBattery.batteryVoltageVal));
                        speedView.setUnitTextSize(0);
                        speedView.setTextSize(1);
                        speedView.setSpeedTextSize(1);
                        backgroundView.setVisibility(View.GONE);
                        voltageStatusMeter.setText("Voltage level is OK");
                        batteryStatus.setTextColor(Color.parseColor("#6CC049"));
                        batteryStatus.setText("Good");
                        batteryStatusLabel.setText("Battery is fully charged");
                        volt11Label.setVisibility(View.VISIBLE);
                        volt13Label.setVisibility(View.VISIBLE);
                        voltageStatusMeter.setVisibility(View.VISIBLE);
                        batteryStatusLabel.setTextColor(Color.parseColor("#cccccc"));
                        batteryImageView.setImageDrawable(batteryGood);
                        batteryLastReadingLabel.setVisibility(View.VISIBLE);
                        batteryLastReadingValue.setVisibility(View.VISIBLE);
                        batteryVoltageValue.setText(vehicleHealthBattery.batteryVoltageVal==null? "-" : String.valueOf(vehicleHealthBattery.batteryVoltageVal));
                        batteryLastReadingValue.setText(Long.valueOf(vehicleHealthBattery.lastBatteryEventTime)==null? "-" : RucUtils.formatMillis(vehicleHealthBattery.lastBatteryEventTime));
                        lowBatteryEventValue.setText(vehicleHealthBattery.noOfObdEventsCurMonth==null ? "-" : vehicleHealthBattery.noOfObdEventsCurMonth);

                    }

                }
            }
        }
    }
    /**
     * Fills the device card from the first device row for the selected vehicle and sets
     * deviceActive and the notifications switch from it. With no rows nothing changes, and
     * deviceActive keeps its earlier value.
     */
    private void updateDeviceDashBoardView(){
        final String vehicleId = parentActivity.getSelectedVehicle().vehicleId.toString();
        ArrayList vehicleDeviceDetails = RucUtils.queryTable(VehicleHealthDevice.class,
                DatabaseTablesEnum.VEHICHLE_HEALTH_DEVICE,"VehicleID =" + "\"" + vehicleId + "\"");
        if (vehicleDeviceDetails!=null && vehicleDeviceDetails.size()!=0){
            VehicleHealthDevice vehicleHealthDevice = (VehicleHealthDevice) vehicleDeviceDetails.get(0);
                    if(vehicleHealthDevice!=null){
                        // Boolean.parseBoolean gives true only for "true" in any letter case;
                        // "yes", "1" or null all give false, and false leads to the Warning layout
                        // below.
                        deviceActive = Boolean.parseBoolean(vehicleHealthDevice.deviceCurrentlyActive);
            }
                    // The switch is set here from stored data before onViewCreated attaches the
                    // change listener, so this initial setChecked does not send a request to the
                    // server.
                    if ("true".equalsIgnoreCase(vehicleHealthDevice.dtcBatteryAlert)){
                        notificationsSwitch.setChecked(true);
            } else{
                        notificationsSwitch.setChecked(false);
            }
                    // The active and inactive branches fill the same detail values; they differ in
                    // status colour, icon, main message and the last row, which shows days active
                    // or days inactive.
                    if (deviceActive ){
                deviceStatus.setTextColor(Color.parseColor("#6CC049"));
                deviceStatus.setText("Good");
                deviceMainStatus.setText("Evvivan Device is up and running well");
                deviceMainStatus.setTextColor(Color.parseColor("#cccccc"));

                deviceImageView.setImageDrawable(ContextCompat.getDrawable(parentActivity, R.drawable.obd_2_good));
                deviceIdValue.setText(vehicleHealthDevice.serialNum==null ? "null" : vehicleHealthDevice.serialNum);
                // A present deviceType must parse as an integer: 1 shows "Advanced", and any other
                // number such as 0 or 2 shows "Basic"; text that is not a number throws
                // NumberFormatException.
                deviceTypeValue.setText(vehicleHealthDevice.deviceType==null ? "null" : Integer.valueOf(vehicleHealthDevice.deviceType) == 1 ? "Advanced" : "Basic");
                deviceFirmwareValue.setText(vehicleHealthDevice.firmwareVersion==null ? "null" : vehicleHealthDevice.firmwareVersion);
                deviceConfigValue.setText(vehicleHealthDevice.configVersion==null ? "null" : vehicleHealthDevice.configVersion);
                deviceLastReadingValue.setText(Long.valueOf(vehicleHealthDevice.lastContactDate)==null ? "null" : RucUtils.formatMillis(vehicleHealthDevice.lastContactDate));
                // In this branch the status value is "Active" whenever the field is present, since
                // deviceActive was derived from the same field.
                deviceStatusValue.setText(vehicleHealthDevice.deviceCurrentlyActive==null ? "null" : "Active");
                deviceStatusValue.setTextColor(Color.parseColor("#6cc049"));
                deviceDaysActiveValue.setText(vehicleHealthDevice.noOfActiveDays==null ? "null" : vehicleHealthDevice.noOfActiveDays);

            }else {
                deviceStatus.setTextColor(Color.parseColor("#FF0000"));
                deviceStatus.setText("Warning");
                deviceMainStatus.setText("Evvivan device is not reporting");
                deviceMainStatus.setTextColor(Color.parseColor("#cccccc"));
                deviceImageView.setImageDrawable(ContextCompat.getDrawable(parentActivity,R.drawable.obd_2_warning));
                deviceIdValue.setText(vehicleHealthDevice.serialNum==null ? "null" : vehicleHealthDevice.serialNum);
                deviceTypeValue.setText(vehicleHealthDevice.deviceType==null ? "null" : Integer.valueOf(vehicleHealthDevice.deviceType) == 1 ? "Advanced" : "Basic");
                deviceFirmwareValue.setText(vehicleHealthDevice.firmwareVersion==null ? "null" : vehicleHealthDevice.firmwareVersion);
                deviceConfigValue.setText(vehicleHealthDevice.configVersion==null ? "null" : vehicleHealthDevice.configVersion);
                deviceLastReadingValue.setText(Long.valueOf(vehicleHealthDevice.lastContactDate)==null ? "null" : RucUtils.formatMillis(vehicleHealthDevice.lastContactDate));
                deviceStatusValue.setText(vehicleHealthDevice.deviceCurrentlyActive==null ? "null" : "Inactive");
                deviceStatusValue.setTextColor(Color.parseColor("#c93e2c"));
                deviceDaysActiveValue.setTextColor(Color.parseColor("#c93e2c"));
                deviceDaysActiveLabel.setText("Days Inactive");
                deviceDaysActiveValue.setText(vehicleHealthDevice.noOfInActiveDays==null ? "null" : vehicleHealthDevice.noOfInActiveDays);
            }
        }
    }
    /**
     * Chooses the engine card state in order: device inactive gives Caution; the stored "no DTC
     * code" preference gives Good; otherwise the first engine row's dtcCode gives Warning when
     * present and Good when null. Codes expected but no engine rows leaves the card unchanged.
     */
    private void updateEngineDashBoardView(){
        final String vehicleId = parentActivity.getSelectedVehicle().vehicleId.toString();
        ArrayList vehicleEngineDetails = RucUtils.queryTable(VehicleHealthEngine.class
                ,DatabaseTablesEnum.VEHICHLE_HEALTH_ENGINE ,"VehicleID =" + "\"" + vehicleId + "\"");

        // With no live device, every DTC widget is hidden and the last-reading value becomes "-",
        // so stale codes are not shown as current.
        if (!deviceActive){
            engineStatus.setText("Caution");
            engineStatus.setTextColor(Color.parseColor("#F39C12"));
            engineStatusLabel.setText("Cannot obtain engine health \nreading");
            engineStatusLabel.setTextColor(Color.parseColor("#cccccc"));
            engineImageView.setImageDrawable(ContextCompat.getDrawable(parentActivity,R.drawable.engine_icon_caution));
            engineLastReadingValue.setText("-");
            engineDetailStatus.setVisibility(View.GONE);
            dtcDateLabel.setVisibility(View.GONE);
            dtcLabel.setVisibility(View.GONE);
            dtcDescriptionLabel.setVisibility(View.GONE);
            dtcList.setVisibility(View.GONE);
            lastReadingLayout.setVisibility(View.VISIBLE);
            return;
        }else {
            // The preference flag is checked before the table, so when it reports no codes the
            // card is Good even if engine rows hold a dtcCode.
            final PreferencesStore prefs = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext());
            boolean noDtcCode = prefs.isDtcCodeEmpty();
            if (noDtcCode){
                engineHealthy = true;
                engineStatus.setText("Good");
                engineStatus.setTextColor(Color.parseColor("#6CC049"));
                engineStatusLabel.setText("Engine is healthy");
                engineStatusLabel.setTextColor(Color.parseColor("#cccccc"));
                engineImageView.setImageDrawable(ContextCompat.getDrawable(parentActivity, R.drawable.engine_icon_good));
                engineLastReadingLabel.setVisibility(View.VISIBLE);
                if (vehicleEngineDetails==null){
                    engineLastReadingValue.setText("-");
                }else {
                    // The last reading comes from the first engine row's time, or "-" when the
                    // query returned no rows.
                    engineLastReadingValue.setText(vehicleEngineDetails .size()==0? "-" : RucUtils.formatMillis(((VehicleHealthEngine)vehicleEngineDetails.get(0)).time));
                }
                dtcLayout.setVisibility(View.GONE);
                engineDetailStatus.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the header labels' space in the layout while the list itself is
                // removed with GONE, so the card height stays steady.
                dtcDateLabel.setVisibility(View.INVISIBLE);
                dtcLabel.setVisibility(View.INVISIBLE);
                dtcDescriptionLabel.setVisibility(View.INVISIBLE);
                dtcList.setVisibility(View.GONE);
                lastReadingLayout.setVisibility(View.VISIBLE);
                return;
            } else {
                if (vehicleEngineDetails != null && vehicleEngineDetails.size() > 0) {
                    // Only the first row's dtcCode decides the state, but the adapter below
                    // receives every row, so the list can show several codes.
                    if (((VehicleHealthEngine) vehicleEngineDetails.get(0)).dtcCode != null) {
                        engineStatus.setText("Warning");
                        engineStatus.setTextColor(Color.parseColor("#ff0000"));
                        if (vehicleEngineDetails!=null && vehicleEngineDetails.size()>0){
                            engineLastReadingValue.setText(RucUtils.formatMillis(((VehicleHealthEngine)vehicleEngineDetails.get(0)).time));
                        }else {
                            engineLastReadingValue.setText("--");
                        }
                        engineStatusLabel.setText("A diagnostic trouble code \n(DTC) has been set");
                        engineStatusLabel.setTextColor(Color.parseColor("#cccccc"));
                        engineImageView.setImageDrawable(ContextCompat.getDrawable(parentActivity, R.drawable.engine_icon_warning));
                        lastReadingLayout.setVisibility(View.VISIBLE);
                        // Cleared so that opening the engine card in onClick shows the code list.
                        engineHealthy = false;
                        dtcLayout.setVisibility(View.VISIBLE);
                        dtcList.setVisibility(View.VISIBLE);
                        engineDetailStatus.setVisibility(View.GONE);
                        dtcDateLabel.setVisibility(View.VISIBLE);
                        dtcLabel.setVisibility(View.VISIBLE);
                        dtcDescriptionLabel.setVisibility(View.VISIBLE);
                        // A new adapter is set on each warning update, replacing any list from an
                        // earlier call.
                        dtcAdapter = new DtcAdapter(getActivity(),vehicleEngineDetails,1,"More info",1);
                        dtcList.setAdapter(dtcAdapter);
                        return;

                    } else {
                        // A first row without a code is treated exactly like the preference path:
                        // Good status, last reading shown and the DTC widgets hidden.
                        engineHealthy = true;
                        engineStatus.setText("Good");
                        engineStatus.setTextColor(Color.parseColor("#6CC049"));
                        engineStatusLabel.setText("Engine is healthy");
                        engineStatusLabel.setTextColor(Color.parseColor("#cccccc"));
                        engineImageView.setImageDrawable(ContextCompat.getDrawable(parentActivity, R.drawable.engine_icon_good));
                        engineLastReadingLabel.setVisibility(View.VISIBLE);
                        if (vehicleEngineDetails == null) {
                            engineLastReadingValue.setText("-");
                        } else {
                            engineLastReadingValue.setText(vehicleEngineDetails.size() == 0 ? "-" : RucUtils.formatMillis(((VehicleHealthEngine) vehicleEngineDetails.get(0)).time));
                        }
                        dtcLayout.setVisibility(View.GONE);
                        engineDetailStatus.setVisibility(View.VISIBLE);
                        dtcDateLabel.setVisibility(View.INVISIBLE);
                        dtcLabel.setVisibility(View.INVISIBLE);
                        dtcDescriptionLabel.setVisibility(View.INVISIBLE);
                        dtcList.setVisibility(View.GONE);
                        lastReadingLayout.setVisibility(View.VISIBLE);
                        return;
                    }

                }
            }
        }              
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Sends the new switch state as "true" or "false" for the selected vehicle; the server's
        // reply arrives later in handleMessage, so the switch already shows the new position while
        // waiting.
        DtcBatteryFlagRequest dtcBatteryFlagRequest = new DtcBatteryFlagRequest(getSelectedVehicle().vehicleId, String.valueOf(isChecked), new ResponseHandler() {
            @Override
            public void handleMessage(Message message) {
                // The progress indicator is hidden for both success and failure before the outcome
                // is examined.
                ActivityUiManager.getInstance().hideProgress();

                switch (message.what) {
                    case ResponseHandler.SUCCESS:
                        // On success the switch already shows the confirmed state, so no further
                        // UI change is needed.
                        if (!isResumed() || isDetached()){
                            return;
                        }

                        break;
                    case ResponseHandler.FAIL:
                        // The switch goes back to its previous position without sending again.
                        notificationsSwitch.setOnCheckedChangeListener(null);
                        notificationsSwitch.setChecked(!isChecked);
                        notificationsSwitch.setOnCheckedChangeListener(VehicleHealthFragment.this);

                        // Network errors show no message here. Other failures show the server's
                        // error text, or the generic unexpected-error string when that text is
                        // blank.
                        if (!isNetworkError(message)) {
                            String errorMsg = DriverInsightUtils.getMessageError(message);
                            if (RucUtils.isBlank(errorMsg)) {
                                ActivityUiManager.getInstance().showMessage(R.string.unexpected_error_msg);
                            } else {
                                ActivityUiManager.getInstance().showMessage(errorMsg);
                            }
                        }
                        break;

                }

            }
        });
        // The request is queued on the shared communication service and not run inline, which is
        // why the result is handled in the callback above.
        CommunicationService.getInstance().enqueue(dtcBatteryFlagRequest);

    }
    /**
     * Each card toggles open or closed, using the current visibility of one of its own views as
     * the open flag, so no separate state field has to be kept in step.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.engine_health_Cardview:
                // The engine card counts as closed while engineDetailsLayout is GONE; opening it
                // swaps the arrow to point up and shows the divider view.
                if (engineDetailsLayout.getVisibility() == View.GONE){
                    engineDetailsView.setVisibility(View.VISIBLE);
                    engineUpArrow.setImageDrawable(ContextCompat.getDrawable(parentActivity,R.drawable.up_arrow));
                    engineDetailsLayout.setVisibility(View.VISIBLE);
                    // The code list appears only if the last engine update found a diagnostic
                    // code.
                    if (engineHealthy){
                        dtcList.setVisibility(View.GONE);
                    }else{
                    dtcList.setVisibility(View.VISIBLE);
                 }
                }else {
                    engineUpArrow.setImageDrawable(ContextCompat.getDrawable(parentActivity,R.drawable.down_arrow));
                    engineDetailsView.setVisibility(View.INVISIBLE);
                    engineDetailsLayout.setVisibility(View.GONE);
                    dtcList.setVisibility(View.GONE);
                }
                break;
            case R.id.device_health_CardView:
                // deviceLastReadingLabel's visibility is the device card's open flag; both
                // branches toggle the same fourteen label and value views, so a new detail row
                // must be added to both.
                if (deviceLastReadingLabel.getVisibility() == View.GONE){
                    deviceView.setVisibility(View.VISIBLE);
                    deviceUpArrow.setImageDrawable(ContextCompat.getDrawable(parentActivity,R.drawable.up_arrow));
                    deviceIdLabel.setVisibility(View.VISIBLE);
                    deviceIdValue.setVisibility(View.VISIBLE);
                    deviceTypeLabel.setVisibility(View.VISIBLE);
                    deviceFirmwareLabel.setVisibility(View.VISIBLE);
                    deviceConfigLabel.setVisibility(View.VISIBLE);
                    deviceLastReadingLabel.setVisibility(View.VISIBLE);
                    deviceStatusLabel.setVisibility(View.VISIBLE);
                    deviceDaysActiveLabel.setVisibility(View.VISIBLE);
                    deviceTypeValue.setVisibility(View.VISIBLE);
                    deviceFirmwareValue.setVisibility(View.VISIBLE);
                    deviceConfigValue.setVisibility(View.VISIBLE);
                    deviceLastReadingValue.setVisibility(View.VISIBLE);
                    deviceStatusValue.setVisibility(View.VISIBLE);
                    deviceDaysActiveValue.setVisibility(View.VISIBLE);
                }else {
                    deviceView.setVisibility(View.INVISIBLE);
                    deviceUpArrow.setImageDrawable(ContextCompat.getDrawable(parentActivity,R.drawable.down_arrow));
                    deviceIdLabel.setVisibility(View.GONE);
                    deviceIdValue.setVisibility(View.GONE);
                    deviceTypeLabel.setVisibility(View.GONE);
                    deviceFirmwareLabel.setVisibility(View.GONE);
                    deviceConfigLabel.setVisibility(View.GONE);
                    deviceLastReadingLabel.setVisibility(View.GONE);
                    deviceStatusLabel.setVisibility(View.GONE);
                    deviceDaysActiveLabel.setVisibility(View.GONE);
                    deviceTypeValue.setVisibility(View.GONE);
                    deviceFirmwareValue.setVisibility(View.GONE);
                    deviceConfigValue.setVisibility(View.GONE);
                    deviceLastReadingValue.setVisibility(View.GONE);
                    deviceStatusValue.setVisibility(View.GONE);
                    deviceDaysActiveValue.setVisibility(View.GONE);
                }
                break;
            case R.id.battery_health_Cardview:
                // batteryDetailsLayout's visibility is the open flag, and the gauge frame opens
                // and closes with it.
                if (batteryDetailsLayout.getVisibility() == View.GONE){
                    batteryUpArrow.setImageDrawable(ContextCompat.getDrawable(parentActivity,R.drawable.up_arrow));
                    batteryDetailsLayout.setVisibility(View.VISIBLE);
                    speedFrameLayout.setVisibility(View.VISIBLE);
                }else {
                    batteryUpArrow.setImageDrawable(ContextCompat.getDrawable(parentActivity,R.drawable.down_arrow));
                    batteryDetailsLayout.setVisibility(View.GONE);
                    speedFrameLayout.setVisibility(View.GONE);
                }
                break;
        }       

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.vehicle_health_frag, container, false);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The title, nav bar, back button, menu button and drawer icon are reapplied on each resume,
     * since the parent activity's toolbar is shared and another screen may have changed it.
     */
    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setTitleText(title);
        parentActivity.showNavBar();
        parentActivity.showBackButton();
        parentActivity.hideMenuButton();
        parentActivity.hideDrawerIcon();
        refreshEnabled=false;


    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Reads the title, binds every view, fixes the gauge scale, then fills the cards in the order
     * device, engine, battery so deviceActive is set before the other two read it, and only then
     * attaches listeners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (this.getArguments() != null)
        {
            title = this.getArguments().getString("title");
        }
        notificationsSwitch = (SwitchButton) view.findViewById(R.id.notifications);
        dtcLayout=(LinearLayout)view.findViewById(R.id.dtc_linearLayout);
        lastReadingLayout = (LinearLayout) view.findViewById(R.id.last_reading_layout);
        engineHealthCardView = (CardView) view.findViewById(R.id.engine_health_Cardview);
        engineDetailsLayout = (LinearLayout) view.findViewById(R.id.engine_details_layout);
        engineStatus = (TextView) view.findViewById(R.id.engine_status);
        engineStatusLabel = (TextView) view.findViewById(R.id.engine_status_label);
        engineLastReadingLabel = (TextView) view.findViewById(R.id.engine_last_reading_label);
        engineLastReadingValue = (TextView) view.findViewById(R.id.engine_last_reading_value);
        engineDetailStatus = (TextView) view.findViewById(R.id.engine_detail_status);
        engineDetailsView = (View) view.findViewById(R.id.view_engine);
        engineUpArrow = (ImageView) view.findViewById(R.id.engine_up_arrow);
        engineImageView = (ImageView) view.findViewById(R.id.engine_image_view);
        dtcLabel = (TextView) view.findViewById(R.id.dtc_label);
        dtcDescriptionLabel = (TextView) view.findViewById(R.id.dtc_description_label);
        dtcDateLabel = (TextView) view.findViewById(R.id.dtc_date);
        dtcList = (ListView) view.findViewById(R.id.dtc_list);
        batteryDetailsLayout = (LinearLayout) view.findViewById(R.id.battery_details_layout);
        batteryHealthCardView = (CardView) view.findViewById(R.id.battery_health_Cardview);
        batteryLastReadingLabel = (TextView) view.findViewById(R.id.batery_last_reading_label);
        batteryLastReadingValue = (TextView) view.findViewById(R.id.battery_last_reading_value);
        batteryVoltageValue = (TextView) view.findViewById(R.id.battery_voltage_value);
        lowBatteryEventValue = (TextView) view.findViewById(R.id.low_battery_event_val);
        batteryUpArrow = (ImageView) view.findViewById(R.id.battery_up_arrow);
        batteryStatus = (TextView) view.findViewById(R.id.battery_status);
        batteryStatusLabel = (TextView) view.findViewById(R.id.battery_status_label);
        batteryImageView = (ImageView) view.findViewById(R.id.battery_image_view);
        speedView=(SpeedView) view.findViewById(R.id.speedView);
        // All voltage readings are plotted against this 11–13 scale, the same range the volt11 and
        // volt13 labels show.
        speedView.setMinMaxSpeed(11,13);
        voltageStatusMeter = (TextView) view.findViewById(R.id.voltage_status_meter);
        volt11Label = (TextView) view.findViewById(R.id.volt11);
        volt13Label = (TextView) view.findViewById(R.id.volt13);
        speedFrameLayout = (FrameLayout) view.findViewById(R.id.speed_frame_layout);
        backgroundView = (View) view.findViewById(R.id.backgroud);
        deviceStatus = (TextView) view.findViewById(R.id.device_status);
        deviceMainStatus = (TextView) view.findViewById(R.id.device_main_status);
        deviceIdLabel = (TextView) view.findViewById(R.id.device_id);
        deviceIdValue = (TextView) view.findViewById(R.id.device_id_value);
        deviceTypeLabel = (TextView) view.findViewById(R.id.device_device_Type);
        deviceFirmwareLabel = (TextView) view.findViewById(R.id.device_firmware);
        deviceConfigLabel = (TextView) view.findViewById(R.id.device_congif);
        deviceLastReadingLabel = (TextView) view.findViewById(R.id.device_last_reading);
        deviceStatusLabel = (TextView) view.findViewById(R.id.device_status1);
        deviceDaysActiveLabel = (TextView) view.findViewById(R.id.device_days_active);
        deviceTypeValue = (TextView) view.findViewById(R.id.device_device_Type_val);
        deviceFirmwareValue = (TextView) view.findViewById(R.id.device_firmware_value);
        deviceConfigValue = (TextView) view.findViewById(R.id.devocie_congif_value);
        deviceLastReadingValue = (TextView) view.findViewById(R.id.device_last_reading_value);
        deviceStatusValue = (TextView) view.findViewById(R.id.device_status_val);
        deviceDaysActiveValue = (TextView) view.findViewById(R.id.device_days_active_val);
        deviceImageView = (ImageView) view.findViewById(R.id.device_image_view);
        deviceUpArrow = (ImageView) view.findViewById(R.id.device_up_arrow);
        deviceHealthCardView = (CardView) view.findViewById(R.id.device_health_CardView);
        deviceView = (View) view.findViewById(R.id.view_device);       

        /**
         * initialise device view
         */
        updateDeviceDashBoardView();

        /**
         * initialise engine view.
         */
        updateEngineDashBoardView();

        /**
         *initialise battery
         */
        updateBatteryDashBoardView();
        // Attached only after the device update has set the switch from stored data, so loading
        // the screen does not send a flag request.
        notificationsSwitch.setOnCheckedChangeListener(this);

        /**
         * set onclick listeners
         */
        deviceHealthCardView.setOnClickListener(this);
        engineHealthCardView.setOnClickListener(this);
        batteryHealthCardView.setOnClickListener(this);


    }
    /**
     * No display name is supplied here; the visible title comes from the title field set in
     * onResume.
     */
    @Override
    protected String getFragmentDisplayName() {
        return null;
    }

    /**
     * Left empty: the cards are filled once, in onViewCreated, and onResume sets refreshEnabled to
     * false.
     */
    @Override
    public void refreshData() {

    }

    }
