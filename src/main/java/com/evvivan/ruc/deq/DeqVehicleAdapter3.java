/*
 * Binds each DeqVehicle to a list row that shows the vehicle's name and licence plate, plus either
 * a button or a date text for its expiry date. Tapping either one opens a date picker. The picked
 * date is written onto the row's views, passed to the registered ExpiryDateListener and stored in
 * expiryDates under the row position. Because row views are recycled, getView reads that map on
 * every bind to decide whether the row shows the button or the saved date. The adapter needs an
 * Activity context, because it is cast to Activity to read colours and to show the picker.
 */
package com.evvivan.ruc.deq;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivan.ruc.R;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.evvivan.ruc.ui.TextViewWithCustomFont;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import com.evvivan.framework.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DeqVehicleAdapter3 extends BaseAdapter {

    Context context = null;
    ArrayList<DeqVehicle> vehicles = null;
    ExpiryDateListener expiryListener = null;
    /**
     * Holds the most recent date picked on any row, so it is shared by all rows and overwritten on
     * each pick; it starts as the value passed to the constructor.
     */
    String selectedDate = "";
    /**
     * Maps a row position to its formatted expiry date; a position with no entry shows the button.
     * The initial capacity comes from the vehicle count, but put can add any position.
     */
    private HashMap<Integer, String> expiryDates;

    DeqVehicleAdapter3(Context context, ArrayList<DeqVehicle> vehicles, String selectedExpiryDate) {
        super();
        this.context = context;
        this.vehicles = vehicles;
        this.selectedDate = selectedExpiryDate;
        expiryDates = new HashMap<Integer, String>(vehicles.size());
        initialize();
    }

    /**
     * Call this before the user can pick a date, because both onDateSet methods call
     * expiryListener without checking it for null.
     */
    public void setExpiryListener(ExpiryDateListener listener) {
        expiryListener = listener;
    }

    @Override
    public int getCount() {
        return this.vehicles.size();
    }

    @Override
    public Object getItem(int position) {
        return this.vehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the list order rather than the vehicle.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Logger.log("test", "list position is :" + position);
        DeqVehicle entry = this.vehicles.get(position);
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            rowView = inflater.inflate(R.layout.deq_vehicle_row, parent, false);
        }
        final TextView displayname = (TextViewWithCustomFont) rowView
                .findViewById(R.id.deq_vehicle_list_name);
        final TextViewWithCustomFont expiryDateBtn = (TextViewWithCustomFont) rowView
                .findViewById(R.id.deq_expiry_date_btn);
        final TextViewWithCustomFont expiryDate = (TextViewWithCustomFont) rowView
                .findViewById(R.id.deq_expiry_date);
        final TextView licenseNo = (TextViewWithCustomFont) rowView
                .findViewById(R.id.deq_vehicle_license_no);
        System.out.println("expiry date btn :" + expiryDate.getText().toString());

        // A recycled row may still show another row's date or visibility, so both states are reset
        // here from expiryDates on every bind.
        if (expiryDates.get(position) == null) {
            expiryDateBtn.setVisibility(View.VISIBLE);
            expiryDate.setVisibility(View.GONE);
            expiryDate.setBackgroundColor(ContextCompat.getColor(rowView.getContext(), R.color.caldroid_sky_blue));

        } else {
            expiryDateBtn.setVisibility(View.GONE);
            expiryDate.setVisibility(View.VISIBLE);
            expiryDate.setBackground(null);
            // Casting context to Activity means the adapter must be built with an Activity, or
            // this line throws ClassCastException.
            expiryDate.setTextColor(((Activity) context).getResources().getColor(R.color.expiry_btn));
            expiryDate.setText(expiryDates.get(position));
        }

        // New listeners are made on each bind with the current position and views, so a click on a
        // recycled row refers to the row now shown.
        expiryDate.setOnClickListener(new ExpiryFieldClickListener(this, position, expiryDateBtn, expiryDate));

        expiryDateBtn.setOnClickListener(new ExpiryButtonClickListener(this, position, expiryDateBtn, expiryDate));

        displayname.setText(entry.name);
        licenseNo.setText(entry.licensePlateNo);

        return rowView;

    }

    private void initialize() {

    }

    /**
     * Receives the row position and its formatted date each time the user confirms a date in the
     * picker.
     */
    public interface ExpiryDateListener {

        void onExpiryDateSet(int position, String selectedDate);
    }

    /**
     * Handles a tap on the "set expiry" button by opening a picker whose callback fills in that
     * row.
     */
    private static class ExpiryButtonClickListener implements View.OnClickListener {
        final DeqVehicleAdapter3 adapter;
        final int position;
        final TextViewWithCustomFont expiryDateBtn;
        final TextViewWithCustomFont expiryDate;

        ExpiryButtonClickListener(DeqVehicleAdapter3 adapter, int position,
                                  TextViewWithCustomFont expiryDateBtn, TextViewWithCustomFont expiryDate) {
            this.adapter = adapter;
            this.position = position;
            this.expiryDateBtn = expiryDateBtn;
            this.expiryDate = expiryDate;
        }

        @Override
        public void onClick(View v) {
            // The picker opens at the device's current date.
            Calendar c = Calendar.getInstance();

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog picker = DatePickerDialog.newInstance(new ExpiryButtonDateSetListener(this), year, month, day);

            picker.vibrate(false);

            // Shows the picker with the Activity's fragment manager, so it depends on the same
            // Activity cast as getView.
            picker.show(((Activity) adapter.context).getFragmentManager(), "Datepickerdialog");
        }

        static class ExpiryButtonDateSetListener implements DatePickerDialog.OnDateSetListener {
            final ExpiryButtonClickListener clickListener;

            ExpiryButtonDateSetListener(ExpiryButtonClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int month,
                                  int day) {

                System.out.println("date position :" + clickListener.position);
                dialog.vibrate(false);
                // DatePickerDialog months count from zero, so 1 is added, and no zero padding is
                // used: month 2 and day 7 give "...-3-7".
                clickListener.adapter.selectedDate = year + "-" + (month + 1) + "-" + day;
                clickListener.expiryDateBtn.setVisibility(View.GONE);
                clickListener.expiryDate.setVisibility(View.VISIBLE);

                clickListener.expiryDate.setBackground(null);

                clickListener.expiryDate.setTextColor(((Activity) clickListener.adapter.context).getResources().getColor(R.color.expiry_btn));
                clickListener.expiryDate
                        .setText(clickListener.adapter.selectedDate);
                // The listener is called before the map is updated, so if it throws, expiryDates
                // gets no entry and the next bind shows the button again.
                clickListener.adapter.expiryListener.onExpiryDateSet(clickListener.position,
                        clickListener.adapter.selectedDate);
                clickListener.adapter.expiryDates.put(clickListener.position,
                        clickListener.adapter.selectedDate);
            }
        }
    }

    /**
     * Handles a tap on a date that is already shown, so the user can pick again; the new date
     * replaces the old map entry for the position.
     */
    private static class ExpiryFieldClickListener implements View.OnClickListener {
        final DeqVehicleAdapter3 adapter;
        final int position;
        final TextViewWithCustomFont expiryDateBtn;
        final TextViewWithCustomFont expiryDate;

        ExpiryFieldClickListener(DeqVehicleAdapter3 adapter, int position,
                                 TextViewWithCustomFont expiryDateBtn, TextViewWithCustomFont expiryDate) {
            this.adapter = adapter;
            this.position = position;
            this.expiryDateBtn = expiryDateBtn;
            this.expiryDate = expiryDate;
        }

        @Override
        public void onClick(View v) {
            Calendar c = Calendar.getInstance();

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog picker = DatePickerDialog.newInstance(new ExpiryFieldDateSetListener(this), year, month, day);

            picker.vibrate(false);

            picker.show(((Activity) adapter.context).getFragmentManager(), "Datepickerdialog");
        }

        static class ExpiryFieldDateSetListener implements DatePickerDialog.OnDateSetListener {
            final ExpiryFieldClickListener clickListener;

            ExpiryFieldDateSetListener(ExpiryFieldClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onDateSet(DatePickerDialog dialog, int year, int month,
                                  int day) {

                System.out.println("date position :" + clickListener.position);
                dialog.vibrate(false);
                // Uses the same unpadded year-month-day format as the button callback.
                clickListener.adapter.selectedDate = year + "-" + (month + 1) + "-" + day;
                clickListener.expiryDateBtn.setVisibility(View.GONE);
                clickListener.expiryDate.setVisibility(View.VISIBLE);

                clickListener.expiryDate.setBackground(null);

                clickListener.expiryDate.setTextColor(((Activity) clickListener.adapter.context).getResources().getColor(R.color.expiry_btn));
                clickListener.expiryDate
                        .setText(clickListener.adapter.selectedDate);
                clickListener.adapter.expiryListener.onExpiryDateSet(clickListener.position,
                        clickListener.adapter.selectedDate);
                // put overwrites any earlier date for this position, so the latest pick is what
                // later binds show.
                clickListener.adapter.expiryDates.put(clickListener.position,
                        clickListener.adapter.selectedDate);

            }
        }

    }

}
