/*
 * Shows terms and conditions in a WebView loaded from a bundled asset, and keeps the Next label
 * disabled until the checkbox is ticked. Next then sends an enrollment request for the vehicles
 * and dates passed in through newInstance. Both lists travel in the fragment arguments and are
 * read back in onCreate, so they are present again when the framework recreates the fragment.
 * submitEnrollment checks connectivity, shows a loading indicator and enqueues a DeqEnrollRequest.
 * That request's handler hides the indicator and then opens the enrolled-vehicles dialog or shows
 * an error. onCheckedChanged is the only method that attaches or removes Next's click listener.
 */
package com.evvivan.ruc.deq;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.NetworkUtils;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;
import com.evvivan.ruc.feed.DeqEnrollRequest;
import com.evvivan.ruc.rucdbobjects.DeqVehicle;
import com.evvivan.ruc.ui.BaseFragment;
import com.evvivan.ruc.ui.TextViewWithCustomFont;

import java.util.ArrayList;

public class DeqTermsFragment extends BaseFragment
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    TextViewWithCustomFont termsTitle;
    CheckBox termsCheckBox;
    ArrayList<DeqVehicle> selectedVehicles;
    ArrayList<String> selectedDates;
    TextViewWithCustomFont nextButton;
    WebView termsWebView;

    /**
     * The two keys used here must match the ones onCreate reads. Because putParcelableArrayList is
     * used, DeqVehicle has to be Parcelable.
     */
    public static DeqTermsFragment newInstance(ArrayList<DeqVehicle> vehicles, ArrayList<String> dates)
    {
        DeqTermsFragment fragment = new DeqTermsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("VEHICLE_LIST_SELECTED", vehicles);
        bundle.putStringArrayList("VEHICLE_LIST_SELECTED_DATES", dates);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void submitEnrollment()
    {
        // When offline, this hides any indicator left showing, shows a toast and returns, so no
        // request is queued.
        if(!NetworkUtils.isNetworkAvailable())
        {
            ActivityUiManager.getInstance().hideLoading();
            Toast.makeText(getContext(), "Cannot connect to the server, Please try again",
                Toast.LENGTH_SHORT).show();
            return;
        }

        // The handler below hides this indicator as its first step for every message code,
        // including codes other than SUCCESS and FAIL.
        ActivityUiManager.getInstance().showLoading("Loading");

        DeqEnrollRequest request = new DeqEnrollRequest(selectedVehicles, selectedDates, new ResponseHandler()
        {
            @Override public void handleMessage(Message message)
            {
                ActivityUiManager.getInstance().hideLoading();
                switch(message.what)
                {
                    case ResponseHandler.SUCCESS:
                    {
                        // The dialog is skipped once the fragment is detached or no longer
                        // resumed, because showEnrolledDialog reaches the fragment manager through
                        // getActivity().
                        if(isDetached() || !isResumed())
                        {
                            return;
                        }

                        showEnrolledDialog();
                        break;
                    }

                    case ResponseHandler.FAIL:
                    {
                        // Failures that isNetworkError accepts end here without an error dialog.
                        if(isNetworkError(message))
                        {
                            return;
                        }

                        // A blank server message falls back to the generic unexpected-error
                        // string. Any other text is shown as the server sent it.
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

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            selectedVehicles = bundle.getParcelableArrayList("VEHICLE_LIST_SELECTED");
            selectedDates = bundle.getStringArrayList("VEHICLE_LIST_SELECTED_DATES");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // Inflates through a clone whose context applies AppTheme on top of the activity, so the
        // checkbox and WebView are styled by that theme.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
        return inflater.inflate(R.layout.deq_termcondition, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        termsTitle = (TextViewWithCustomFont) view.findViewById(R.id.terms_conditions);
        termsTitle.setText("Accept Terms and Conditions");
        termsWebView = (WebView) view.findViewById(R.id.terms_condition_page);
        termsCheckBox = (CheckBox) view.findViewById(R.id.term_condition_checkbox);
        nextButton = (TextViewWithCustomFont) view.findViewById(R.id.next_page);
        // Next starts disabled and has no click listener. onCheckedChanged adds both once the box
        // is ticked.
        nextButton.setEnabled(false);
        termsCheckBox.setOnCheckedChangeListener(this);
        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.setVerticalScrollBarEnabled(true);
        termsWebView.loadUrl("file:///android_asset/deqterms.html");
    }

    @Override protected String getFragmentDisplayName()
    {
        return "TERMS AND CONDITIONS";
    }

    @Override public void refreshData()
    {

    }

    @Override public void onResume()
    {
        super.onResume();
        parentActivity.hideMenuButton();
        refreshEnabled = false;
        parentActivity.setTitleText("EMISSIONS TESTING");
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Enabling the button and attaching the listener together, and clearing both when
        // unchecked, means a tap on Next reaches onClick only while the box is ticked.
        if(isChecked)
        {
            nextButton.setEnabled(true);
            nextButton.setOnClickListener(this);
        }
        else
        {
            nextButton.setEnabled(false);
            nextButton.setOnClickListener(null);
        }
    }

    @Override public void onClick(View v)
    {
        if(v.getId() == R.id.next_page)
        {
            submitEnrollment();
        }
    }

    private void showEnrolledDialog()
    {
        FragmentManager fm = getActivity().getFragmentManager();
        // Hands the dialog the same vehicle list that was enrolled, and registers it in the
        // activity's fragment manager under the tag "deq_enrolled".
        DeqEnrolledVehiclesDialog listDialog = DeqEnrolledVehiclesDialog.newInstance(selectedVehicles);
        listDialog.show(fm, "deq_enrolled");
    }
}
