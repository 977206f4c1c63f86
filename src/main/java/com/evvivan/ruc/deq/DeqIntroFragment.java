/*
 * Shows the emissions-testing intro page, which has two tappable labels. One label opens an
 * external web page through a view intent. The other reads the stored DEQ vehicle list from the
 * local database and pushes the expiry-date screen with that list. onCreateView inflates the
 * layout, onViewCreated wires both labels to this fragment's onClick, and onClick picks the action
 * by view id. Each time the page comes back to the front, onResume hides most toolbar controls and
 * turns refresh off.
 */
package com.evvivan.ruc.deq;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvivan.framework.database.DatabaseTablesEnum;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.RucUtils;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.evvivan.ruc.ui.BaseFragment;
import com.evvivan.ruc.ui.TextViewWithCustomFont;

import java.util.ArrayList;

public class DeqIntroFragment extends BaseFragment implements View.OnClickListener
{
    TextViewWithCustomFont getStartedButton;
    TextViewWithCustomFont whatIsDeqView;

    @Override protected String getFragmentDisplayName()
    {
        return "EMISSIONS TESTING";
    }

    @Override public void refreshData()
    {

    }

    @Override public void onResume()
    {
        super.onResume();
        parentActivity.hideMenuButton();
        // refreshData below has an empty body, so there is nothing for a refresh on this page to
        // reload.
        refreshEnabled = false;
        parentActivity.hideAddButton();
        parentActivity.hideFilterButton();
        parentActivity.hideSortButton();
        parentActivity.hideNotificationIcon();
        parentActivity.restoreLeftNavIcon(R.drawable.ic_generic_white_back);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        parentActivity.hideAddButton();
        getStartedButton = (TextViewWithCustomFont) view.findViewById(R.id.lets_get_started);
        getStartedButton.setOnClickListener(this);
        whatIsDeqView = (TextViewWithCustomFont) view.findViewById(R.id.what_is_deq);
        // Html.fromHtml turns the sup tag into a superscript span, so the TM mark is drawn raised
        // after the product name.
        whatIsDeqView.setText(Html.fromHtml("What is DEQ Too<sup>TM</sup>?"));
        whatIsDeqView.setOnClickListener(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.deq_lets_get_started_page, container, false);
    }

    @Override public void onClick(View v)
    {
        if(v.getId() == R.id.lets_get_started)
        {
            showEligibilityPage();
        }
        else if(v.getId() == R.id.what_is_deq)
        {
            openDeqWebsite();
        }
    }

    private void openDeqWebsite()
    {
        // An ACTION_VIEW intent with an http URI leaves it to the system to choose the app that
        // opens the page.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://ruc.fleetvendor.example:8080/portal/deq.html"));
        startActivity(intent);
    }

    private void showEligibilityPage()
    {
        // If the query yields null, the method returns without navigating. An empty list still
        // goes on to the expiry-date screen.
        ArrayList<DeqVehicle> vehicles = RucUtils.queryTable(DeqVehicle.class, DatabaseTablesEnum.DEQ_VEHICLE_LIST, null);
        if(vehicles == null)
        {
            return;
        }
        DeqVehicleExpiryDateFragment dateFragment = DeqVehicleExpiryDateFragment.createWithVehicles(vehicles);
        ActivityUiManager.getInstance().showFragment(dateFragment, true);
    }
}
