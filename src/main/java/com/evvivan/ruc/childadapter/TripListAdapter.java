/*
 * Binds trip records to rows of a trip list: start and end address, start and end time, distance,
 * trip duration, day and month, counts of driving events drawn as small circle badges, and a
 * smiley chosen by the trip's smiley code. setTrips swaps in a new list and triggers a redraw. For
 * each row, getView reads a stored state id and device type from PreferencesStore to decide
 * whether the address block, map button and beacon block are shown or the row is collapsed.
 * Tapping a row's map button records that row as selected and passes its position and icon to the
 * MapClickListener. Where the map button is shown, the selected row gets the highlighted icon
 * whenever it is rebound, until another tap or clearSelection.
 */
package com.evvivan.ruc.childadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.rucdbobjects.TripDetail;

import java.text.DateFormatSymbols;
import java.util.List;

public class TripListAdapter extends BaseAdapter implements View.OnClickListener {
    private MapClickListener listener;
    private List<TripDetail> trips;
    Typeface typeface;
    Typeface dateTypeface;
    /**
     * Position of the row whose map button was last tapped, or -1 for none. Written by onClick and
     * clearSelection, read by getView to choose the map icon.
     */
    int selectedPosition = -1;

    private Context context;

    /**
     * No trips are set here, so the list is empty until setTrips is called.
     */
    public TripListAdapter(Context context, final MapClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setTrips(final List<TripDetail> trips) {
        this.trips = trips;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (null == trips ? 0 : trips.size());
    }

    @Override
    public TripDetail getItem(int position) {
        return trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TripViewHolder holder = null;
        View view = null;

        // Only a newly inflated row has its child views looked up and its typefaces applied; a
        // recycled row reuses the holder from its tag.
        if (convertView == null) {
            holder = new TripViewHolder();
            LayoutInflater mInflater = (LayoutInflater) ActivityUiManager.getInstance().getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.trips_list_view, parent, false);

            holder.sourceText = (TextView) view.findViewById(R.id.source_trip);
            holder.destinationText = (TextView) view.findViewById(R.id.destination_trip);
            holder.sourceText.setTypeface(typeface);
            holder.destinationText.setTypeface(typeface);
            holder.endTimeText = (TextView) view.findViewById(R.id.end_time);
            holder.startTimeText = (TextView) view.findViewById(R.id.start_time);
            holder.distanceText = (TextView) view.findViewById(R.id.distance_miles);
            holder.tripTimeText = (TextView) view.findViewById(R.id.fuel_cost);
            holder.dateText = (TextView) view.findViewById(R.id.date_placeholder);
            holder.dateText.setTypeface(dateTypeface);
            holder.monthText = (TextView) view.findViewById(R.id.month_text);
            holder.hardBrakeCountIcon = (ImageView) view.findViewById(R.id.hard_brake_event_count_pic);
            holder.extremeBrakeCountIcon = (ImageView) view.findViewById(R.id.extreme_brake_event_count_pic);
            holder.suddenAccelCountIcon = (ImageView) view.findViewById(R.id.sudden_accel_event_count_pic);
            holder.overSpeedCountIcon = (ImageView) view.findViewById(R.id.new_param_count);
            holder.idleIcon = (ImageView) view.findViewById(R.id.idle_icon);
            holder.accelIcon = (ImageView) view.findViewById(R.id.accel_icon);
            holder.brakeIcon = (ImageView) view.findViewById(R.id.brake_icon);
            holder.speedIcon = (ImageView) view.findViewById(R.id.speed_icon);
            holder.smileyIcon = (ImageView) view.findViewById(R.id.smiley);

            view.setTag(holder);
        } else {
            holder = (TripViewHolder) convertView.getTag();
            view = convertView;
        }

        // Both values are read from preferences on every bind, so a change shows up as rows are
        // next rebound.
        int stateId = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).getStateId();

        int deviceType = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).getDeviceType();

        TripDetail tripDetail = getItem(position);

        // the stored state id and device type decide whether the address and map parts of the row are shown
        if (stateId == 5 || stateId == 6) {

            // For state ids 5 and 6, device type 1 shows the address block and map icon; every
            // other device type collapses the row.
            if (deviceType == 1) {
                view.findViewById(R.id.address_divider).setVisibility(View.VISIBLE);
                view.findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
                // Both icons are set explicitly so a recycled row never keeps another row's
                // highlight.
                if (selectedPosition == position) {
                    ((ImageView) view.findViewById(R.id.map_trigger)).setImageResource(R.drawable.ic_generic_map);
                } else {
                    ((ImageView) view.findViewById(R.id.map_trigger)).setImageResource(R.drawable.ic_map_unclicked);
                }
            } else {
                // Collapsing: the main row fills the width, and date_layout gets zero height with
                // weight 2, so in a vertical LinearLayout its height comes from its weight share.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.findViewById(R.id.main_row_layout).setLayoutParams(params);

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                params1.weight = 2f;
                view.findViewById(R.id.date_layout).setLayoutParams(params1);
                // INVISIBLE keeps the map button's space in the row, while GONE removes the
                // address parts entirely.
                view.findViewById(R.id.map_trigger).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.address_divider).setVisibility(View.GONE);
                view.findViewById(R.id.address_layout).setVisibility(View.GONE);
            }
        } else if (stateId == 38) {
            // For state id 38 the beacon block is always hidden. Device type 0 collapses the row
            // as above; any other device type shows the address block and map icon.
            if (deviceType == 0) {
                view.findViewById(R.id.beacon_layout).setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.findViewById(R.id.main_row_layout).setLayoutParams(params);

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                params1.weight = 2f;
                view.findViewById(R.id.date_layout).setLayoutParams(params1);
                view.findViewById(R.id.map_trigger).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.address_divider).setVisibility(View.GONE);
                view.findViewById(R.id.address_layout).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.beacon_layout).setVisibility(View.GONE);
                view.findViewById(R.id.address_divider).setVisibility(View.VISIBLE);
                view.findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
                if (selectedPosition == position) {
                    ((ImageView) view.findViewById(R.id.map_trigger)).setImageResource(R.drawable.ic_generic_map);
                } else {
                    ((ImageView) view.findViewById(R.id.map_trigger)).setImageResource(R.drawable.ic_map_unclicked);
                }
            }
        } else if (stateId == 999) {
            // Device type 0 collapses the row as in the other collapsed branches. 2 shows the
            // beacon block only for trips that report a detected beacon.
            if (deviceType == 0) {
                view.findViewById(R.id.beacon_layout).setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.findViewById(R.id.main_row_layout).setLayoutParams(params);

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                params1.weight = 2f;
                view.findViewById(R.id.date_layout).setLayoutParams(params1);
                view.findViewById(R.id.map_trigger).setVisibility(View.INVISIBLE);

                view.findViewById(R.id.address_divider).setVisibility(View.GONE);
                view.findViewById(R.id.address_layout).setVisibility(View.GONE);
            } else {
                // Only device type 2 can show the beacon block, and only when beaconDetected
                // parses as true, ignoring case; null or any other text, such as yes, hides it.
                if (deviceType == 2) {
                    String trip_beacon = tripDetail.beaconDetected;

                    if (trip_beacon != null && Boolean.parseBoolean(trip_beacon)) {
                        view.findViewById(R.id.beacon_layout).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.beacon_layout).setVisibility(View.GONE);
                    }
                } else {
                    view.findViewById(R.id.beacon_layout).setVisibility(View.GONE);
                }
                view.findViewById(R.id.address_divider).setVisibility(View.VISIBLE);
                view.findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
                if (selectedPosition == position) {
                    ((ImageView) view.findViewById(R.id.map_trigger)).setImageResource(R.drawable.ic_generic_map);
                } else {
                    ((ImageView) view.findViewById(R.id.map_trigger)).setImageResource(R.drawable.ic_map_unclicked);
                }
            }
        }
        // Set after the state branches, so it runs for every state id; the tag carries the row
        // position that onClick reads back. For a state id outside 5, 6, 38 and 999 none of the
        // branches runs, and the row keeps whatever visibility and sizes it already had.
        view.findViewById(R.id.map_trigger).setOnClickListener(this);
        view.findViewById(R.id.map_trigger).setTag(position);
        holder.sourceText.setText(tripDetail.startAddress);
        holder.destinationText.setText(tripDetail.endAddress);
        holder.endTimeText.setText(tripDetail.endTime);
        holder.startTimeText.setText(tripDetail.startTime);
        holder.distanceText.setText(tripDetail.distance);
        // tripTime is taken as whole minutes and shown as hours:minutes, e.g. 135 gives 2:15 and 5
        // gives 0:05. Text that does not parse, including null, is shown as it is, followed by
        // mins.
        try {
            int minutes = Integer.parseInt(tripDetail.tripTime);
            String hourString = "" + minutes / 60;
            String minString = String.format("%02d", minutes % 60);
            String hours = hourString + ":" + minString;
            holder.tripTimeText.setText(hours);

        } catch (NumberFormatException e) {
            holder.tripTimeText.setText(tripDetail.tripTime + " mins");
        }

        // The hard brake slot shows the idling count with event type 4, which picks the hard core
        // braking circle when the count is non-zero.
        Bitmap hardBrakeIcon = createCountBitmap(4, tripDetail.idlingEventCount);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), hardBrakeIcon);
        context.getResources().getDrawable(R.drawable.ic_generic_hard_brake);
        holder.hardBrakeCountIcon.setImageDrawable(drawable);

        // Each event kind pairs its count badge with an icon that switches to the highlighted
        // drawable when the count is above zero.
        if (tripDetail.idlingEventCount > 0) {
            holder.idleIcon.setImageResource(R.drawable.idling_t);
        } else {
            holder.idleIcon.setImageResource(R.drawable.ic_generic_idle_n);
        }

        // Ordinary and hard-core braking are summed, e.g. 1 and 2 give a badge reading 3 on the
        // hard braking circle.
        Bitmap extremeBrakeIcon = createCountBitmap(2,
                tripDetail.hardBrakingCount + tripDetail.hardCoreBrakingCount);
        drawable = new BitmapDrawable(context.getResources(), extremeBrakeIcon);
        holder.extremeBrakeCountIcon.setImageDrawable(drawable);

        if (tripDetail.hardBrakingCount + tripDetail.hardCoreBrakingCount > 0) {
            holder.brakeIcon.setImageResource(R.drawable.braking_t);
        } else {
            holder.brakeIcon.setImageResource(R.drawable.ic_generic_brake_n);
        }

        Bitmap suddenAccleIcon = createCountBitmap(3,
                tripDetail.suddenAccelerationCount);
        drawable = new BitmapDrawable(context.getResources(), suddenAccleIcon);
        context.getResources().getDrawable(R.drawable.ic_generic_speeding);
        holder.suddenAccelCountIcon.setImageDrawable(drawable);

        if (tripDetail.suddenAccelerationCount > 0) {
            holder.accelIcon.setImageResource(R.drawable.accel_t);
        } else {
            holder.accelIcon.setImageResource(R.drawable.ic_generic_accel_n);
        }

        // Type 1 shares the hard braking circle with type 2; type 5 is not passed from getView.
        Bitmap overSpeedIcon = createCountBitmap(1, tripDetail.overSpeedCount);
        drawable = new BitmapDrawable(context.getResources(), overSpeedIcon);
        holder.overSpeedCountIcon.setImageDrawable(drawable);

        if (tripDetail.overSpeedCount > 0) {
            holder.speedIcon.setImageResource(R.drawable.speeding_t);
        } else {
            holder.speedIcon.setImageResource(R.drawable.ic_generic_hs_n);
        }

        // The date is split on slashes and the second part is taken as the day, so a non-null date
        // needs at least one slash. A leading zero is dropped, e.g. 07 becomes 7, while 10 is left
        // as it is.
        String date = tripDetail.date != null ? tripDetail.date.split("/")[1] : "";

        if (date != null && date.startsWith("0")) {
            date = date.replace("0", "");
        }
        holder.dateText.setText(date);


        // The first part is taken as the month number, which getMonthAbbreviation expects from 1
        // to 12. A null date gives an empty string, which fails to parse and hides the month text
        // while keeping its space.
        final String dateMonth = tripDetail.date != null ? tripDetail.date.split("/")[0] : "";

        try {
            int monthNumber = Integer.parseInt(dateMonth);
            holder.monthText.setText(getMonthAbbreviation(monthNumber));
            holder.monthText.setVisibility(View.VISIBLE);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            holder.monthText.setVisibility(View.INVISIBLE);
        }

        int smileyIcon = tripDetail.tripSmileyCode;

        // Smiley code 1 shows the happy face, -1 the frown, and any other value the neutral face.
        if (smileyIcon == 1) {
            holder.smileyIcon.setImageResource(R.drawable.ic_generic_happy_smiley);
        } else if (smileyIcon == -1) {
            holder.smileyIcon.setImageResource(R.drawable.ic_generic_frown);
        } else {
            holder.smileyIcon.setImageResource(R.drawable.ic_generic_neutral);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the map button is handled; clicks from other views are ignored.
        switch (view.getId()) {
            case R.id.map_trigger:
                // The selection is stored but the list is not redrawn here, so the new highlight
                // appears when rows are next rebound. The listener receives the tapped icon view
                // itself.
                selectedPosition = (Integer) view.getTag();
                listener.onMapClicked((Integer) view.getTag(), (ImageView) view);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up month names for the default locale and keeps the first three characters, e.g. 3
     * gives Mar in English. monthNumber is expected to be from 1 to 12.
     */
    public String getMonthAbbreviation(final int monthNumber) {
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] monthNames = dfs.getMonths();
        return monthNames[monthNumber - 1].substring(0, 3);
    }

    /**
     * Draws the count as white centred text on a circle background and returns it as a square
     * bitmap thirty_dp wide, by measuring, laying out and caching an off-screen TextView. A zero
     * count always uses the empty circle. Otherwise types 1 and 2 use the hard braking circle, 3
     * and 4 the hard core braking circle, and 5 the over speeding circle. Any other type leaves
     * the resource at 0, which gives the label no background.
     */
    private Bitmap createCountBitmap(int eventType, int count) {
        int backgroundResource = 0;

        if (count == 0) {
            backgroundResource = R.drawable.circle_for_empty_event_count;
        } else {
            switch (eventType) {
                case 1:
                case 2:
                    backgroundResource = R.drawable.circle_for_hard_braking;
                    break;
                case 3:
                case 4:
                    backgroundResource = R.drawable.circle_for_hard_core_braking;
                    break;
                case 5:
                    backgroundResource = R.drawable.circle_for_over_speeding;
                    break;
            }
        }

        TextView mylabel = new TextView(context);
        mylabel.setDrawingCacheEnabled(true);
        mylabel.setGravity(Gravity.CENTER);
        mylabel.setBackgroundResource(backgroundResource);
        mylabel.setText("" + count);
        mylabel.setTypeface(typeface);
        mylabel.setTextColor(Color.WHITE);

        int widthSpec = context.getResources().getDimensionPixelSize(
                R.dimen.thirty_dp);
        int heightSpec = widthSpec;
        // EXACTLY fixes the label at the square size whatever the text length.
        int rootwidthSpec = View.MeasureSpec.makeMeasureSpec(widthSpec,
                View.MeasureSpec.EXACTLY);
        int rootheightSpec = View.MeasureSpec.makeMeasureSpec(heightSpec,
                View.MeasureSpec.EXACTLY);
        mylabel.measure(rootwidthSpec, rootheightSpec);
        // The label has no parent, so measure and layout are done by hand; without them it has
        // zero size and the drawing cache holds nothing to return.
        mylabel.layout(0, 0, mylabel.getMeasuredWidth(),
                mylabel.getMeasuredHeight());

        // Generate bitmap from view
        mylabel.buildDrawingCache(true);
        Bitmap b = mylabel.getDrawingCache(true);
        mylabel.setDrawingCacheEnabled(true);

        return b;
    }

    /**
     * Only resets the field; the highlighted icon stays until the rows are rebound.
     */
    public void clearSelection() {
        selectedPosition = -1;
    }

    /**
     * Child views of one trip row, looked up once at inflation and kept in the row's tag.
     */
    static class TripViewHolder {
        TextView sourceText;
        TextView destinationText;
        TextView endTimeText;
        TextView startTimeText;
        TextView distanceText;
        TextView tripTimeText;
        TextView dateText;
        TextView monthText;
        ImageView hardBrakeCountIcon;
        ImageView extremeBrakeCountIcon;
        ImageView smileyIcon;
        ImageView suddenAccelCountIcon;
        ImageView overSpeedCountIcon;
        ImageView idleIcon;
        ImageView accelIcon;
        ImageView speedIcon;
        ImageView brakeIcon;
    }

    /**
     * Receives the position of the row whose map button was tapped, and that button's image view.
     */
    public interface MapClickListener {
        void onMapClicked(int position, ImageView mapIcon);
    }
}
