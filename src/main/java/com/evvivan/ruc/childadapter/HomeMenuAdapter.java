/*
 * Feeds home menu items into an adapter view, one row per item showing its icon and title. The
 * list can be swapped with setItems, and getCount reports 0 while it is null.
 */
package com.evvivan.ruc.childadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;

import java.util.ArrayList;

public class HomeMenuAdapter extends BaseAdapter
{

    private ArrayList<HomeMenuItem> items;

    public HomeMenuAdapter(ArrayList<HomeMenuItem> items)
    {
        this.items = items;
    }

    public void setItems(ArrayList<HomeMenuItem> items)
    {
        this.items = items;
        // Tells the attached view to rebind its rows; without it the screen keeps showing rows
        // from the old list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public HomeMenuItem getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an item's id changes when it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) ActivityUiManager.getInstance().getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it; the adapter view adds the row itself.
            convertView = inflater.inflate(R.layout.home_item_view, parent, false);
        }

        HomeMenuItem obj = getItem(position);

        ImageView icon = (ImageView) convertView.findViewById(R.id.home_item_icon);
        icon.setImageResource(obj.getIconResource());

        TextView titleTextView = (TextView) convertView.findViewById(R.id.home_item_text);
        titleTextView.setText(obj.getTitle());

        titleTextView.setSelected(true);

        return convertView;
    }
}
