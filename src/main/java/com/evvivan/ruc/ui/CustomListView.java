/*
 * Displays a vertical list of vehicle profile rows that each expand to show a details panel when
 * tapped. setCollection stores the list, resets the row-to-index map and calls fill, which
 * inflates one title row per profile and registers this view as the row's click listener. onClick
 * looks up the row's index and hands it to onItemClicked, which toggles the row's expanded flag
 * (kept in the view tag). On first expand it inflates the details layout and fills it through
 * populateView, which reads account type, state id and device type from PreferencesStore to choose
 * labels and visibility.
 */
package com.evvivan.ruc.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.rucdbobjects.ProfileInfo;

import java.util.List;
import java.util.WeakHashMap;

public class CustomListView extends LinearLayout
    implements View.OnClickListener
{

    /**
     * Maps each inflated row to its position in collection so a click can find its profile. Keys
     * are held weakly, so rows dropped by removeAllViews are not kept alive by this map. It stays
     * null until setCollection runs.
     */
    WeakHashMap<LinearLayout, Integer> rowIndexByView = null;
    private Context context;

    /**
     * Each entry is cast to ProfileInfo when a row is filled or expanded, so any other type throws
     * ClassCastException.
     */
    private List<Object> collection;

    /**
     * Starts true and is set to false by populateView whenever the stored state id is not 5.
     */
    private boolean californiaState = true;
    
    /**
     * Only this constructor sets vertical orientation in code; the XML constructors leave
     * orientation to the layout attributes.
     */
    public CustomListView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    /**
     * Maps the profile's source code to a display label, ignoring case. Any value other than the
     * two codes checked gets the last label, and a null argument throws NullPointerException.
     */
    private String getManagerName(String mileageCollectionSource) {
        if(mileageCollectionSource.equalsIgnoreCase("VEHCON"))
            return "MVerity";
        else if(mileageCollectionSource.equalsIgnoreCase("SMARTCAR"))
            return "Onboard Vehicle Telematics";
        else
            return "Driveway";
    }
    
    /**
     * Toggles the row between collapsed and expanded using the Boolean in its tag. The details
     * panel is built only on the first expand; later expands just make it visible again.
     */
    private void onItemClicked(int itemIndex, View itemView) {
        // The tag must already be set; fill stores false, so a row with no tag would fail here.
        boolean expanded = (Boolean) itemView.getTag();
        Object object = collection.get(itemIndex);

        if(expanded) {
            ((LinearLayout) itemView.findViewById(R.id.vehicle_details))
                .setVisibility(View.GONE);
            itemView.setTag(false);
        }
        else {
            itemView.setTag(true);

            LinearLayout layoutHolder = (LinearLayout) itemView
                .findViewById(R.id.vehicle_details);
            // An empty holder means this row has never been expanded, so its details are inflated
            // and populated once here.
            if(layoutHolder.getChildCount() == 0) {
                LinearLayout itemDetailsView = (LinearLayout) View.inflate(
                    context, R.layout.vehicle_details_name_value_pairs, null);
                layoutHolder.addView(itemDetailsView);
                // Filled after being attached; every find-by-id call in populateView searches
                // inside itemDetailsView.
                populateView((ProfileInfo) object, itemDetailsView);
            }
            else {
                layoutHolder.setVisibility(View.VISIBLE);
            }
        }
    }

	/**
	 * Sets the row title to year, make and model joined by single spaces. A null field is written
	 * as the text "null" by string concatenation.
	 */
	private void populateData(ProfileInfo profile, LinearLayout itemView) {
        TextView vehicleName = (TextView) itemView.findViewById(
            R.id.vehicle_name_setting_row);

        vehicleName.setText(profile.MYRYear + " " + profile.make + " " + profile.model);
    }
    
    /**
     * Fills every detail field of one expanded row, then lets state id, device type and account
     * type rearrange the GPS, device type, serial number and method rows. The order matters: the
     * two switches run last because they overwrite text and visibility set earlier.
     */
    private void populateView(ProfileInfo profile, LinearLayout itemView) {

    	int accountType = PreferencesStore.getInstance(context).getAccountTypeId();
        int stateId = PreferencesStore.getInstance(context).getStateId();
        if (stateId != 5) {
            californiaState = false;
        }
        
        TextView textView = (TextView) itemView.findViewById(R.id.vpi_make);
        // Each text field below shows a single space when the field is null or holds the literal
        // string "null", so the row keeps its height; for example a null model shows " ".
        String name = " ";
        if(profile.make != null && !profile.make.equals("null")) {
            name = "" + profile.make;
        }
        textView.setText(name);


        textView = (TextView) itemView.findViewById(R.id.vpi_model);
        name = " ";
        if(profile.model != null && !profile.model.equals("null")) {
            name = "" + profile.model;
        }
        textView.setText(name);

        textView = (TextView) itemView.findViewById(R.id.vpi_cylinders);
        name = " ";
        if(profile.cylinders != null && !profile.cylinders.equals("null")) {
            name = "" + profile.cylinders;
        }
        textView.setText(name);

        textView = (TextView) itemView.findViewById(R.id.vpi_transmission);
        name = " ";
        if(profile.transmType != null && !profile.transmType.equals("null")) {
            name = "" + profile.transmType;
        }
        textView.setText(name);

        textView = (TextView) itemView.findViewById(R.id.vpi_fuel_type);
        name = " ";
        if(profile.fuelType != null && !profile.fuelType.equals("null")) {
            name = "" + profile.fuelType;
        }
        textView.setText(name);

        textView = (TextView) itemView.findViewById(R.id.vpi_epa_avg_mpg);
        name = " ";
        if(profile.mpg != null && !profile.mpg.equals("null")) {
            name = "" + profile.mpg;
        }
        textView.setText(name);

        textView = (TextView) itemView.findViewById(R.id.vpi_gross_vehicle_weight);
        // Grouping separators follow the default locale, e.g. 4500 becomes "4,500 lbs" with a US
        // locale.
        name = String.format("%,d", profile.vehicleWeight);

        textView.setText(name + " lbs");

        textView = (TextView) itemView.findViewById(R.id.vpi_vehicle_reported_odometer);
        Float odo = null;
        // A null or non-numeric mileage throws, and the empty catch leaves odo null so a blank is
        // shown.
        try {
            odo = Float.parseFloat(profile.mileage);
        }
        catch(Exception ex) {}
        name = " ";
        // Math.round on the float rounds half up, e.g. "12345.5" shows 12346 and "99.4" shows 99.
        if(odo != null && !profile.mileage.equals("null")) {
            name = "" + Math.round(odo);
        }

        textView.setText(name);

        textView = (TextView) itemView.findViewById(R.id.vpi_year);
        name = " ";
        if(profile.MYRYear != null && !profile.MYRYear.equals("null")) {
            name = "" + profile.MYRYear;
        }
        textView.setText(name);

        textView = (TextView) itemView.findViewById(R.id.vpi_vin);
        name = " ";
        if(profile.VIN != null && !profile.VIN.equals("null")) {
            name = "" + profile.VIN;
        }
        textView.setText(name);
        
        textView = (TextView) itemView.findViewById(R.id.vpi_enrolled_date);
        // Enrolled date is shown in month/day/year form, e.g. 03/07/2021.
        name = DriverInsightUtils.formatLocalDate(profile.enrolledDate, "MM/dd/yyyy");
        textView.setText(name);

        textView = (TextView) itemView.findViewById(R.id.vpi_serial_number);
        name = " ";
        if(profile.serialNumber != null && !profile.serialNumber.equals("null")) {
            name = "" + profile.serialNumber;
        }
        textView.setText(name);
        
        /*
         * display Odometer type details
         */
        int deviceType = PreferencesStore.getInstance(context).getDeviceType();  
        
        // Only state ids 38 and 999 change the GPS row here. Other state ids keep it as laid out
        // or as the next switch sets it.
        switch (stateId) {
            case 38:
                if(deviceType == 1) {
                    itemView.findViewById(R.id.gps_collection_layout).setVisibility(View.VISIBLE);
                    ((TextView)itemView.findViewById(R.id.manual_odomenter_type)).setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    ((TextView)itemView.findViewById(R.id.vpi_gps_collections)).setText("GPS Enabled");

                } else {
                    itemView.findViewById(R.id.gps_collection_layout).setVisibility(View.INVISIBLE);
                    ((TextView)itemView.findViewById(R.id.manual_odomenter_type)).setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    ((TextView)itemView.findViewById(R.id.vpi_gps_collections)).setText("NO GPS");
                }
                break;

            case 999:
                if(deviceType == 1) {
                    itemView.findViewById(R.id.gps_collection_layout).setVisibility(View.VISIBLE);
                    ((TextView)itemView.findViewById(R.id.manual_odomenter_type)).setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

                    ((TextView)itemView.findViewById(R.id.vpi_gps_collections)).setText("Plug-In Device with Location");

                } else if(deviceType == 0) {
                    itemView.findViewById(R.id.gps_collection_layout).setVisibility(View.INVISIBLE);
                    ((TextView)itemView.findViewById(R.id.manual_odomenter_type)).setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    ((TextView)itemView.findViewById(R.id.vpi_gps_collections)).setText("Plug-In Device without Location");
                }
                else {
                    // Any device type other than 0 or 1 turns the serial row into a beacon row and
                    // overwrites the serial number set above. This switch must therefore stay
                    // after the serial number block.
                    itemView.findViewById(R.id.gps_collection_layout).setVisibility(View.INVISIBLE);
                    ((TextView)itemView.findViewById(R.id.manual_odomenter_type)).setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    ((TextView)itemView.findViewById(R.id.vpi_serial_number_label)).setText("Beacon Id");
                    ((TextView)itemView.findViewById(R.id.vpi_serial_number)).setText(profile.macId);
                    ((TextView)itemView.findViewById(R.id.vpi_gps_collections)).setText("Smartphone with In-Vehicle Beacon");

                }
                break;
        }

        // Only state ids 5 and 6 are handled here; for any other id the layout keeps whatever the
        // earlier switch or the XML set.
        switch (stateId) {
            case 5:
                itemView.findViewById(R.id.device_type_layout).setVisibility(View.GONE);
                itemView.findViewById(R.id.gps_collection_layout).setVisibility(View.VISIBLE);

                if(accountType != 1 && accountType != 2) {
                    ((TextView)itemView.findViewById(R.id.account_type)).setText("MILEAGE COLLECTION");

                    TextView methodTextView = (TextView)itemView.findViewById(R.id.method);
                    String methodString =  getManagerName(profile.managerName);
                    // Five trailing spaces leave room for an icon. For a 10-character label the
                    // span covers indexes 12 to 13, so the third space is drawn as the icon with
                    // two spaces on each side.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(methodString + "     ");

                    Drawable drawable = getResources().getDrawable(R.drawable.icon_setting_wifi);
                    // An ImageSpan draws nothing sensible without bounds, so the drawable is sized
                    // to its own intrinsic dimensions.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan is = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
                    ssb.setSpan(is,methodString.length() + 2,methodString.length() + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    methodTextView.setText(ssb, TextView.BufferType.SPANNABLE);
                    itemView.findViewById(R.id.serial_number_layout).setVisibility(View.GONE);
                    itemView.findViewById(R.id.method_layout).setVisibility(View.VISIBLE);
                    ((TextView)itemView.findViewById(R.id.vpi_gps_collection)).setText("N/A");
                } else if(accountType == 1) {
                    ((TextView)itemView.findViewById(R.id.vpi_gps_collection)).setText("Enabled");
                }
                // Separate from the chain above, but account type 2 is already excluded by the
                // first branch, so it only sets the GPS text to N/A for that account type.
                if(accountType == 2) {
                    ((TextView)itemView.findViewById(R.id.vpi_gps_collection)).setText("N/A");
                }
                break;

            case 6:
                itemView.findViewById(R.id.device_type_layout).setVisibility(View.GONE);
                itemView.findViewById(R.id.gps_collection_layout).setVisibility(View.VISIBLE);

                // For account types other than 1 or 2 the two rows just set are swapped back: the
                // device type row is shown and the GPS row hidden, and the large 30sp text marks a
                // manual odometer account.
                if(accountType != 1 && accountType != 2) {
                    itemView.findViewById(R.id.device_type_layout).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.gps_collection_layout).setVisibility(View.GONE);

                    TextView gpsText =  ((TextView)itemView.findViewById(R.id.manual_odomenter_type));
                    gpsText.setVisibility(View.VISIBLE);
                    gpsText.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);

                    ((TextView)itemView.findViewById(R.id.account_type)).setText("Account Type");
                    itemView.findViewById(R.id.serial_number_layout).setVisibility(View.GONE);
                    ((TextView)itemView.findViewById(R.id.vpi_gps_collections)).setText("Manual Odometer");

                    ((TextView)itemView.findViewById(R.id.device_type)).setText("Account Type");
                } else if(accountType == 1) {
                    // Account types 1 and 2 hide the large odometer label and reset its size to
                    // 14sp, then show their GPS status text.
                    TextView gpsEnableText =  (TextView) itemView.findViewById(R.id.manual_odomenter_type);
                    gpsEnableText.setVisibility(View.GONE);
                    gpsEnableText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    ((TextView)itemView.findViewById(R.id.vpi_gps_collection)).setText("GPS Enabled");
                } else if(accountType == 2) {
                    TextView gpsEnableText =  (TextView) itemView.findViewById(R.id.manual_odomenter_type);
                    gpsEnableText.setVisibility(View.GONE);
                    gpsEnableText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    ((TextView)itemView.findViewById(R.id.vpi_gps_collection)).setText("NO GPS");
                }
                break;
        }
    }
    

    /**
     * Inflates one collapsed title row per profile, in list order, and registers it for clicks. A
     * null collection adds nothing. rowIndexByView must already exist, which setCollection
     * ensures.
     */
    public void fill() {
        if(collection != null) {
            for(int i = 0; i < collection.size(); i++) {
                Object item = collection.get(i);
                LinearLayout itemView = (LinearLayout) View.inflate(context,
                    R.layout.setting_group_row, null);
                populateData((ProfileInfo) item, itemView);

                addView(itemView);
                itemView.setOnClickListener(this);
                // False marks the row as collapsed; onItemClicked reads this tag to decide whether
                // to expand or collapse.
                itemView.setTag(false);
                // Stores the position so onClick can map a tapped row back to collection.get(i).
                rowIndexByView.put(itemView, i);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only rows that fill registered are handled; any other clicked view is ignored.
        if(view instanceof LinearLayout) {
            if(rowIndexByView.containsKey(view)) {
                onItemClicked(rowIndexByView.get(view), view);
            }
        }
    }

    /**
     * Replaces the displayed list: the old rows are dropped and new collapsed rows are built from
     * the given list. Expanded state and details panels are not carried over.
     */
    public void setCollection(List<Object> collection) {
        this.collection = collection;
        // A fresh map is made for each collection, and the rows of the last one are removed. The
        // map is created before fill because fill writes into it.
        rowIndexByView = new WeakHashMap<LinearLayout, Integer>();
        removeAllViews();
        fill();
    }
}
