/*
 * Feeds an expandable list where each group is a titled badge section and its single child is a
 * grid of that group's achievements. Each group title is also the key into childrenByGroup for the
 * achievements shown under it. Every time a child row is bound, a fresh AchievementAdapter is
 * built for the grid and the grid's height is computed from measured rows. This adapter is also
 * the grid's click listener, so a tapped achievement is handed on to the badge fragment.
 */
package com.evvivan.ruc.childadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.dbobject.Achievement;
import com.evvivan.ruc.ui.CustomGridView;
import com.evvivan.ruc.ui.RUCBadgeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BadgeAdapter extends BaseExpandableListAdapter implements AdapterView.OnItemClickListener {
    /**
     * Keyed by the same strings held in groups; a title with no entry here gives a null list to
     * getChild and getChildView.
     */
    private HashMap<String, ArrayList<Achievement>> childrenByGroup;

    private List<String> groups;

    private Context context;

    private RUCBadgeFragment badgeFragment;

    public BadgeAdapter(Context context, RUCBadgeFragment badgeFragment, List<String> groups, HashMap<String, ArrayList<Achievement>> childrenByGroup) {
        this.context = context;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        this.inflater = LayoutInflater.from(context);
        this.badgeFragment = badgeFragment;
    }

    @Override
    public Achievement getChild(int groupPosition, int childPosition) {
        return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View gridItem = convertView;

        if (gridItem == null) {
            // Only inflated when the list has no recycled row to hand over; otherwise the old row
            // is rebound below.
            gridItem = inflater.inflate(R.layout.expandable_list_child_item, null);
        }

        // get the virtual child (in this case the grid view)
        CustomGridView gv = (CustomGridView) gridItem.findViewById(R.id.gridview_badge);
        gv.setOnItemClickListener(this);
        // A new adapter is made on every bind, so a row recycled from another group still shows
        // this group's achievements.
        AchievementAdapter childAdapter = new AchievementAdapter(this.context,
                childrenByGroup.get(groups.get(groupPosition)));
        gv.setAdapter(childAdapter);

        // Rows in a three-column grid, rounded up: 7 achievements give (7 + 2) / 3 = 3 rows, 6
        // give 2, and 0 give 0, so the height stays zero.
        int rows = (childAdapter.getCount() + 2) / 3;
        int h = 0;
        for (int i = 0; i < rows; i++) {
            // One item per row is measured, using positions 0 to rows-1 as samples, with a spec of
            // 0 meaning unspecified size. Each row adds 20 pixels of spacing, so three rows of 100
            // pixels total 360.
            LinearLayout v = (LinearLayout) childAdapter.getView(i, null, gv);
            v.measure(0, 0);
            h = h + v.getMeasuredHeight() + 20;
        }

        gv.SetHeight(h);

        return gridItem;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child, because the whole grid stands in for every achievement of the group.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    private LayoutInflater inflater;

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String group = (String) getGroup(groupPosition);
        // inflate the group view
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expandable_list_group_item, null);
        }

        ((TextView) convertView.findViewById(R.id.badge_header)).setText(group);
        // Only the second group shows the driving badge icon. Every other position clears the icon
        // because a recycled header may still carry it.
        if(groupPosition==1){
            ((ImageView) convertView.findViewById(R.id.badge_icon_type)).setImageResource(R.drawable.ic_drivingbadge);
        } else {
            ((ImageView) convertView.findViewById(R.id.badge_icon_type)).setImageDrawable(null);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adap, View arg1, int position, long id) {
        // The clicked grid's own adapter is read back, so this one listener serves the grids of
        // all groups.
        AchievementAdapter childAdapter = (AchievementAdapter) adap.getAdapter();
        Achievement achievement = childAdapter.getItem(position);
        badgeFragment.onItemSelected(achievement);
    }
}
