/*
 * Adapts a list of DeqVehicle rows for a ListView, reusing recycled row views and filling in each
 * vehicle's name and plate. Row colour and icon depend on two string fields. With protocol ids "1"
 * to "7" and a VIN flag of "true", the row shows an arrow and is coloured by enrollment status.
 * With protocol "0", or a VIN flag of "false", the row gets red text and an info icon whose tap
 * shows an alert. Taps on the row, and on the icon unless it was replaced, go to the listener
 * given to setVehicleActionListener.
 */
package com.evvivan.ruc.deq;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.evvivan.ruc.ui.TextViewWithCustomFont;

import java.util.ArrayList;

public class DeqVehicleAdapter2 extends BaseAdapter
{
    Context context;
    ArrayList<DeqVehicle> vehicles;
    /**
     * Must be set before the user taps a row, because the click handlers call it without checking
     * for null.
     */
    OnVehicleActionListener actionListener;

    DeqVehicleAdapter2(Context context, ArrayList<DeqVehicle> vehicleList)
    {
        this.context = context;
        this.vehicles = vehicleList;
    }

    @Override public int getCount()
    {
        return vehicles.size();
    }

    @Override public Object getItem(int position)
    {
        return vehicles.get(position);
    }

    @Override public long getItemId(int position)
    {
        // The row id is the list position, not a vehicle id, so ids move whenever the list
        // contents change.
        return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent)
    {
        DeqVehicle vehicle = vehicles.get(position);
        if(convertView == null)
        {
            // The context passed to the constructor must be an Activity, since its layout inflater
            // is used to build new rows.
            convertView =
                ((Activity) this.context).getLayoutInflater()
                    .inflate(R.layout.deq_vehicle_enrolled_row, parent, false);
        }

        LinearLayout rootView = (LinearLayout) convertView.findViewById(R.id.root_view);
        TextViewWithCustomFont vehicleName = (TextViewWithCustomFont) convertView.findViewById(R.id.deq_vehicle_list_name);
        TextViewWithCustomFont vehicleNumber = (TextViewWithCustomFont) convertView.findViewById(R.id.deq_vehicle_license_plate_no);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.forward_icon);

        // Listeners are created on every bind so that they capture this call's position. Otherwise
        // a recycled row view would report the position of the row it showed before.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                actionListener.onVehicleSelected(position, v);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                actionListener.onVehicleSelected(position, v);
            }
        });

        if(vehicle != null)
        {
            vehicleName.setText(vehicle.name);
            vehicleNumber.setText(vehicle.licensePlateNo);

            // Status "0" and ineligible vehicles are shown in red with an info icon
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
                    // Lower-casing makes the match case-insensitive, so "FALSE" and "False" both
                    // reach the red branch. A value other than true or false leaves the row's
                    // colour and icon unset.
                    switch(vehicle.vinReported.toLowerCase())
                    {
                        case "false":
                        {
                            vehicleName.setTextColor(context.getResources().getColor(R.color.red_active));
                            imageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_info_i));
                            // Replaces the forwarding listener set on the icon above, so the icon
                            // shows the alert. The row itself still forwards taps to
                            // actionListener.
                            imageView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override public void onClick(View v)
                                {
                                    showUnavailableMessage();
                                }
                            });
                            break;
                        }

                        case "true":
                        {
                            imageView.setImageResource(R.drawable.ic_arrowsright);
                            // A not-enrolled vehicle is drawn in hover_color. Any other enrolled
                            // value, including "true", is drawn in graph_mileage_blue.
                            if("false".equals(vehicle.deqEnrolled.toLowerCase()))
                            {
                                vehicleName.setTextColor(context.getResources().getColor(R.color.hover_color));
                            }
                            else
                            {
                                vehicleName.setTextColor(context.getResources().getColor(R.color.graph_mileage_blue));
                            }
                            break;
                        }
                    }
                    break;
                }

                // Protocol "0" gets the red unavailable treatment whatever its VIN flag is. Ids
                // that match no case keep the row view's existing styling.
                case "0":
                {
                    vehicleName.setTextColor(context.getResources().getColor(R.color.red_active));
                    imageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_info_i));
                    imageView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override public void onClick(View v)
                        {
                            showUnavailableMessage();
                        }
                    });
                    break;
                }
            }
        }
        return convertView;
    }

    private void showUnavailableMessage()
    {
        ActivityUiManager.getInstance().showAlert(R.string.emission_testing, R.string.emission_service_notavailable);
    }

    public void setVehicleActionListener(OnVehicleActionListener listener)
    {
        this.actionListener = listener;
    }

    /**
     * Receives the adapter position and the view that was tapped, which is either the row layout
     * or the forward icon.
     */
    public interface OnVehicleActionListener
    {
        void onVehicleSelected(int position, View view);
    }
}
