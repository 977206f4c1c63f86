/*
 * Builds a contact screen whose buttons open an email composer, a web page, the phone dialer or an
 * app-picker dialog, with each target chosen by the stateId stored in PreferencesStore.
 * onCreateView reads stateId and accountTypeId, makes this fragment the click listener for every
 * button and, for stateId 999, relabels and hides parts of the layout. onClick dispatches on the
 * clicked view's id. FAQ buttons go through show_custom_chooser, which lists the activities that
 * can view the URL, launches the one the user picks and then, for some stateId and accountTypeId
 * pairs, queues an FAQ achievement update via sendFAQAchievement.
 */
package com.evvivan.ruc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivan.framework.communication.CommunicationService;
import com.evvivan.framework.communication.ResponseHandler;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.framework.utils.DebugDataSharer;
import com.evvivan.mopho.MophoClient;
import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.commtasks.AchievementUpdateCommTask;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.driverinsight.utility.DriverInsightUtils;

import java.util.Collections;
import java.util.List;

public class ContactUSFragment extends BaseFragment implements View.OnClickListener {

    private static final String FAQ_ACHIEVEMENT_UPDATED = "FAQ_ACHIEVEMENT_UPDATED";
    private boolean californiaState = false;
    /**
     * Read in onCreateView. It selects the address, URL and dial format in onClick and decides
     * whether an FAQ achievement is sent. Any value other than 38, 5, 6 or 999 matches none of the
     * switch cases.
     */
    int stateId;
    /**
     * Read in onCreateView. It matters only for stateId 5 and 6, where values 1 or 2 are required
     * before the FAQ achievement is sent.
     */
    int accountTypeId;

    public ContactUSFragment() {

    }

    /**
     * Builds an AchievementUpdateCommTask for the stored user name with FAQ_READ and a result
     * handler, then queues it on CommunicationService. The outcome arrives later through
     * handleMessage, not as a return value.
     */
    private void sendFAQAchievement() {
        AchievementUpdateCommTask task = new AchievementUpdateCommTask(
                PreferencesStore.getInstance(parentActivity).getUserName(),
                AchievementUpdateCommTask.AchievementActionEnum.FAQ_READ, new ResponseHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The progress indicator is dismissed for every result code, before the
                        // switch.
                        ActivityUiManager.getInstance().dismissProgress();
                        switch (msg.what) {
                            case ResponseHandler.SUCCESS: {
                                if (isResumed() && !isDetached()) {
                                }
                                break;
                            }
                            case ResponseHandler.FAIL: {
                                // Network errors show nothing here. Other failures show the
                                // message taken from the response, or the generic unexpected-error
                                // string when that message is blank.
                                if (!isNetworkError(msg)) {
                                    String errorMsg = DriverInsightUtils.getMessageError(msg);
                                    if (DriverInsightUtils.isBlank(errorMsg)) {
                                        ActivityUiManager.getInstance()
                                                .showMessage(R.string.unexpected_error_msg);
                                    } else {
                                        ActivityUiManager.getInstance().showMessage(errorMsg);
                                    }
                                }
                                break;
                            }
                            default:
                        }
                    }
                });

        CommunicationService.getInstance().enqueue(task);

    }

    @Override
    public void onAttach(Activity activity) {
        // Cleared before super.onAttach so the base class attach logic already sees it as false.
        vehicleListenerRequired = false;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id. Every id tested here is registered with this listener in
        // onCreateView.
        if (v.getId() == R.id.send_logs) {
			DebugDataSharer.shareDebugData(getContext());
        } else if (v.getId() == R.id.send_trip_logs) {
            // Trip data is sent through MophoClient, built from ActivityUiManager's context, with
            // parentActivity passed as the caller.
            MophoClient.getInstance(ActivityUiManager.getInstance().getContext()).sendData(parentActivity);
        } else if (v.getId() == R.id.contact_us_oregon_email_text) {
            // stateId 38, 6 and 999 open a mail chooser for a fixed address, and 5 opens a contact
            // web page. Any other id launches nothing.
            switch (stateId) {
                case 38: {
                    // ACTION_SENDTO with a mailto Uri keeps the chooser to apps that handle
                    // mailto. The subject and body extras are set to empty strings.
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                    Uri data = Uri.fromParts("mailto", "contact@state-agency.example", null);
                    mailIntent.setData(data);
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    mailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(mailIntent, "Send email..."));
                    break;
                }
                case 5: {
                    // Plain ACTION_VIEW without a chooser, so the system's default handler for the
                    // link opens it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://coastal-pilot.example/connect/contact-us/")));
                    break;
                }
                case 6: {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                    Uri data = Uri.fromParts("mailto", "support@mountain-pilot.example", null);
                    mailIntent.setData(data);
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    mailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(mailIntent, "Send email..."));
                    break;
                }
				case 999: {
					Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
					Uri data = Uri.fromParts("mailto", "support@corridor-pilot.example", null);
					mailIntent.setData(data);
					mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
					mailIntent.putExtra(Intent.EXTRA_TEXT, "");
					startActivity(Intent.createChooser(mailIntent, "Send email..."));
					break;
				}
            }
        } else if (v.getId() == R.id.contact_us_email) {
            // Starts empty so that ids other than 38 and 999 reach the early return below and
            // nothing is launched.
            String email = "";
            switch (stateId) {
                case 38: {
                    email = "northwest-support@vendor.example";
                    break;
                }
				case 999: {
					email = "corridor-support@vendor.example";
					break;
				}
            }

            if (email.isEmpty()) {
                return;
            }
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            Uri data = Uri.fromParts("mailto", email, null);
            mailIntent.setData(data);
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            mailIntent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(mailIntent, "Send email..."));
        } else if (v.getId() == R.id.contact_us_oregon_email) {
            // Same targets as the contact_us_oregon_email_text branch, except that stateId 999 has
            // no case here.
            switch (stateId) {
                case 38: {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                    Uri data = Uri.fromParts("mailto", "contact@state-agency.example", null);
                    mailIntent.setData(data);
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    mailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(mailIntent, "Send email..."));
                    break;
                }
                case 5: {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://coastal-pilot.example/connect/contact-us/")));
                    break;
                }
                case 6: {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                    Uri data = Uri.fromParts("mailto", "support@mountain-pilot.example", null);
                    mailIntent.setData(data);
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    mailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(mailIntent, "Send email..."));
                    break;
                }
            }
        } else if (v.getId() == R.id.contact_us_phone_number) {
            // ACTION_DIAL only fills the number into the dialer; the user still places the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // The number comes from the clicked TextView's own label. For stateId 999 that label
            // is the one set in onCreateView.
            String phoneNumberFormat = ((TextView) v).getText().toString();
            StringBuffer phoneNumber = new StringBuffer();
            if (stateId != 6) {
                phoneNumber.append("tel:")
                        .append(phoneNumberFormat.trim());
            } else {
                // For stateId 6 only the first whitespace-separated token is dialed, so a label of
                // "555-0100 (weekdays)" becomes "tel:555-0100". Every other stateId uses the whole
                // trimmed label.
                String[] phoneNums = phoneNumberFormat.split("\\s+");
                phoneNumber.append("tel:")
                        .append(phoneNums[0].trim());
            }
            callIntent.setData(Uri.parse(phoneNumber.toString()));
            startActivity(callIntent);

        } else if (v.getId() == R.id.contact_us_oregon_phone_number) {
            // Same handling as the contact_us_phone_number branch, applied to the second phone
            // view.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            String phoneNumberFormat = ((TextView) v).getText().toString();
            StringBuffer phoneNumber = new StringBuffer();
            if (stateId != 6) {
                phoneNumber.append("tel:")
                        .append(phoneNumberFormat.trim());
            } else {
                String[] phoneNums = phoneNumberFormat.split("\\s+");
                phoneNumber.append("tel:")
                        .append(phoneNums[0].trim());
            }
            callIntent.setData(Uri.parse(phoneNumber.toString()));
            startActivity(callIntent);
        } else if (v.getId() == R.id.contact_us_faqs) {
            // A stateId that matches no case leaves url empty, and that empty url is still passed
            // to show_custom_chooser.
            String url = "";
            switch (stateId) {
                case 38: {
                    url = "https://northwest.vendor.example/faq.html";
                    break;
                }
                case 5: {
                    url = "http://www.coastal-pilot.example/about/faqs/";
                    break;
                }
                case 6: {
                    url = "https://www.mountain-agency.example/programs/ruc/faq";
                    break;
                }
				case 999: {
					url = "https://static1.squarespace.com/static/5a600479ccc5c5e5c8598516/t/5ada4d682b6a287dade4798d/1524256108396/Pilot+Participants+FAQ_4.20.18_FINAL.pdf";
					break;
				}
            }
            // FAQ links open through the custom chooser rather than directly, because the item tap
            // there is what sends the FAQ achievement.
            show_custom_chooser(url);
        } else if (v.getId() == R.id.contact_us_oregon_faqs) {
            // Differs from the contact_us_faqs table only in the link for stateId 38.
            String url = "";
            switch (stateId) {
                case 38: {
                    url = "http://www.northwest-pilot.example/frequently-asked-questions/";
                    break;
                }
                case 5: {
                    url = "http://www.coastal-pilot.example/about/faqs/";
                    break;
                }
                case 6: {
                    url = "https://www.mountain-agency.example/programs/ruc/faq";
                    break;
                }
				case 999: {
					url = "https://static1.squarespace.com/static/5a600479ccc5c5e5c8598516/t/5ada4d682b6a287dade4798d/1524256108396/Pilot+Participants+FAQ_4.20.18_FINAL.pdf";
					break;
				}
            }
            show_custom_chooser(url);
        } else if (v.getId() == R.id.evvivan_faq) {
            // Same URL table as the contact_us_oregon_faqs branch.
            String url = "";
            switch (stateId) {
                case 38: {
                    url = "http://www.northwest-pilot.example/frequently-asked-questions/";
                    break;
                }
                case 5: {
                    url = "http://www.coastal-pilot.example/about/faqs/";
                    break;
                }
                case 6: {
                    url = "https://www.mountain-agency.example/programs/ruc/faq";
                    break;
                }
				case 999: {
					url = "https://static1.squarespace.com/static/5a600479ccc5c5e5c8598516/t/5ada4d682b6a287dade4798d/1524256108396/Pilot+Participants+FAQ_4.20.18_FINAL.pdf";
					break;
				}
            }
			show_custom_chooser(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before wiring the views, so onClick and the stateId 999 block below see it. It is
        // read once per view creation, so a changed preference takes effect only when the view is
        // recreated.
        stateId = PreferencesStore.getInstance(getActivity()).getStateId();
        View view = inflater.inflate(R.layout.ruc_contact_us, container, false);
        accountTypeId = PreferencesStore.getInstance(ActivityUiManager.getInstance().getContext()).getAccountTypeId();

        // Each clickable view registers this fragment, so every tap lands in the single onClick
        // above.
        view.findViewById(R.id.contact_us_oregon_email).setOnClickListener(this);
        view.findViewById(R.id.contact_us_email)
                .setOnClickListener(this);
        view.findViewById(R.id.contact_us_phone_number)
                .setOnClickListener(this);
        view.findViewById(R.id.contact_us_oregon_phone_number)
                .setOnClickListener(this);
        view.findViewById(R.id.contact_us_faqs).setOnClickListener(this);
        view.findViewById(R.id.contact_us_oregon_faqs).setOnClickListener(this);
        view.findViewById(R.id.contact_us_oregon_email_text).setOnClickListener(this);
        view.findViewById(R.id.evvivan_faq).setOnClickListener(this);
		view.findViewById(R.id.send_logs).setOnClickListener(this);
		view.findViewById(R.id.send_trip_logs).setOnClickListener(this);

		// For stateId 999 extra cards are shown, some rows are hidden or made invisible, and
		// titles, phone, emails and logo get fixed values. The phone label set here is what the
		// phone click branch later dials, whole and trimmed, since 999 is not 6.
		if (stateId == 999) {
			((CardView) view.findViewById(R.id.vehicle_and_device_info_card)).setVisibility(View.VISIBLE);
			((CardView) view.findViewById(R.id.profile_misc_view)).setVisibility(View.VISIBLE);
			((LinearLayout) view.findViewById(R.id.evvivan_faq)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.profile_ph_no)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.contact_us_faqs)).setText("Corridor Pilot FAQs");
			((TextView) view.findViewById(R.id.contact_us_phone_number)).setText("1(555)555-0100");
			((TextView) view.findViewById(R.id.contact_us_oregon_email_text)).setText("support@corridor-pilot.example");
			((LinearLayout) view.findViewById(R.id.contact_us_working_hours)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.support_email)).setText("corridor-support@vendor.example");
			((TextView) view.findViewById(R.id.title_sub_line_ca)).setVisibility(View.INVISIBLE);
			((TextView) view.findViewById(R.id.title_line)).setVisibility(View.INVISIBLE);
			((TextView) view.findViewById(R.id.title_sub_line)).setText("Corridor Pilot Customer Service");
			((ImageView) view.findViewById(R.id.help_icon)).setImageResource(R.drawable.i95_logo);
			((TextView) view.findViewById(R.id.contact_us_oregon_faqs)).setText("Corridor Pilot FAQs");
		}

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Set on every resume, ahead of disableSwipeRefresh and super.onResume, so both see no vehicle
        // listener, no refresh and dontSubscribe set.
        vehicleListenerRequired = false;
        refreshEnabled = false;
        dontSubscribe = true;
        parentActivity.disableSwipeRefresh();
        super.onResume();
    }

    @Override
    protected String getFragmentDisplayName() {
        return "Contact Us";
    }

    /**
     * Left empty because the screen's content comes from the layout and the ids read in
     * onCreateView, and onResume clears refreshEnabled.
     */
    @Override
    public void refreshData() {

    }

    /**
     * Opens a centered, untitled dialog listing every activity that can handle ACTION_VIEW for
     * url, sorted by label. Only tapping a row launches anything and possibly sends the
     * achievement. Closing the dialog with back or an outside tap does neither.
     */
    public void show_custom_chooser(final String url) {
        final Dialog dialog = new Dialog(parentActivity);

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(wmlp);
        // A transparent window background leaves only the about_dialog layout's own drawing
        // visible.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.about_dialog);
        dialog.setCancelable(true);

        ListView lv = (ListView) dialog.findViewById(R.id.listView1);

        final PackageManager pm = parentActivity.getPackageManager();

        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Get available activities
        List<ResolveInfo> list = pm.queryIntentActivities(browserIntent, 0);

        // Sorting by display name gives an alphabetical list. When no activity matches, the list
        // is empty and the dialog shows no rows.
        Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));

        final AppAdapter adapter = new AppAdapter(parentActivity, pm, list);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter was built from the sorted list, so position maps straight to the
                // tapped ResolveInfo.
                ResolveInfo launchable = adapter.getItem(position);
                ActivityInfo activity = launchable.activityInfo;
                // Setting the exact package and activity name makes the intent explicit, so the
                // chosen app opens the link without a second system chooser.
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                // The same browserIntent object is changed in place. This is fine because the
                // dialog is dismissed after the first tap. NEW_TASK starts the chosen activity in
                // its own task.
                browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                browserIntent.setComponent(name);

                startActivity(browserIntent);

                // The achievement is sent after launching: always for stateId 38 and 999, and for
                // 5 and 6 only when accountTypeId is 1 or 2. For example, stateId 5 with
                // accountTypeId 3 opens the page but sends nothing.
                switch (stateId) {
                    case 38: {
                        sendFAQAchievement();
                        break;
                    }
                    case 5: {
                        if (accountTypeId == 1 || accountTypeId == 2) {
                            sendFAQAchievement();
                        }
                        break;
                    }
                    case 6: {
                        if (accountTypeId == 1 || accountTypeId == 2) {
                            sendFAQAchievement();
                        }
                        break;
                    }
                	case 999: {
                		sendFAQAchievement();
                		break;
					}
                }
                // Dismissed only after the launch and the achievement enqueue, so one tap drives
                // the whole flow.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
