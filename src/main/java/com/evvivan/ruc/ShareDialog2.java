/*
 * Pops up a sharing dialog that sends one piece of text through a choice of apps. onCreate loads
 * the layout, sets the heading and font, and routes six clickable views to this class. onClick
 * selects a branch by view id. Most branches build an ACTION_SEND intent with the text and send it
 * to a matched app, to an email chooser, or to the default SMS app. Another branch targets one
 * package and falls back to a web page, and where no matching app is found a toast says so.
 */
package com.evvivan.ruc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Telephony;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.framework.utils.Logger;

import java.util.List;

public class ShareDialog2 extends Dialog implements android.view.View.OnClickListener {

	private String shareText;
	private String heading;
	private boolean shareDone;
	private Typeface font;
	private Activity activity;

	public ShareDialog2(Context act, String heading, String subHeading, String text,
			Bitmap bmp) {
		super(act);
		// The context must be an Activity; anything else throws ClassCastException.
		this.activity = (Activity) act;
		shareText = text;
		this.heading = heading;
	}

	public boolean isDismissed() {
		return shareDone;
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.share_fb_icon: {

			// The dialog closes before the storage check, so it is gone even when that check stops
			// the share.
			this.dismiss();
			String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
            	ActivityUiManager.getInstance().showMessage("SD Card not mounted");
            	 return;
            }
			if(isDismissed()) {
				return;
			}
			boolean facebookAppFound = false;
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_TEXT, shareText);
			share.setType("text/plain");

			PackageManager pm = v.getContext().getPackageManager();
			// Lists every activity that accepts a plain-text send, then takes the first one whose
			// class name contains the search word.
			List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
			for (final ResolveInfo app : activityList) {
				if ((app.activityInfo.name).contains("facebook")) {
					final ActivityInfo activityInfo = app.activityInfo;
					final ComponentName name = new ComponentName(
							activityInfo.applicationInfo.packageName, activityInfo.name);
					share.addCategory(Intent.CATEGORY_LAUNCHER);
					share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					// Setting the component makes the intent explicit, so it opens that activity
					// without showing a chooser.
					share.setComponent(name);

					v.getContext().startActivity(share);
					facebookAppFound = true;
					break;
				}
			}
			if (!facebookAppFound) {
				Toast.makeText(this.activity, activity.getString(R.string.share_no_fb),
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		case R.id.share_tw_icon: {
			this.dismiss();
			Intent tweetIntent = new Intent(Intent.ACTION_SEND);
			tweetIntent.setType("text/plain");
			// The subject comes from the clicked view's tag stored under R.string.app_name, and is
			// null if no such tag was set.
			tweetIntent.putExtra(Intent.EXTRA_SUBJECT, (String) v.getTag(R.string.app_name));
			tweetIntent.putExtra(Intent.EXTRA_TEXT, shareText);

			PackageManager packageManager = v.getContext().getPackageManager();
			List<ResolveInfo> resolvedActivities = packageManager.queryIntentActivities(tweetIntent, 0);
			boolean resolved = false;
			for (final ResolveInfo ri : resolvedActivities) {
				if (ri.activityInfo.name.contains("twitter")) {
					final ActivityInfo activityInfo = ri.activityInfo;
					final ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
					tweetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					tweetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					tweetIntent.setComponent(name);
					v.getContext().startActivity(tweetIntent);
					resolved = true;
					break;
				}
			}
			if (!resolved) {
				Toast.makeText(this.activity, activity.getString(R.string.share_no_twitter),
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		case R.id.share_mail_icon: {
			this.dismiss();
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					activity.getString(R.string.app_name));
			emailIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			// The message/rfc822 type limits the chooser to apps that handle email.
			emailIntent.setType("message/rfc822");
			activity.startActivity(Intent.createChooser(emailIntent,
					"Email Title"));
			break;
		}
		case R.id.share_message_icon: {
			this.dismiss();
			// API 19 added Telephony.Sms.getDefaultSmsPackage; older devices instead use an sms:
			// URI with the text in the sms_body extra.
			if (Build.VERSION.SDK_INT >= 19) {
				String defaultSmsPackageName = Telephony.Sms
						.getDefaultSmsPackage(activity);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				if (defaultSmsPackageName != null) { //Can be null in case that there is no default, then the user would be able to choose any app that support this intent.
					sendIntent.setPackage(defaultSmsPackageName);
				}
				activity.startActivity(sendIntent);
			} else {
				Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("sms:"));
				smsIntent.putExtra("sms_body", shareText);
				activity.startActivity(smsIntent);
			}
			break;
		}
		case R.id.share_gplus_icon: {
			try {
				Logger.debug("Share", "google+ sharing");
				// Setting the package restricts the intent to that one app; if it is not
				// installed, startActivityForResult throws ActivityNotFoundException and the catch
				// opens a web page instead.
				Intent shareIntent = ShareCompat.IntentBuilder.from(this.activity).setText(shareText).setType("text/plain").getIntent().setPackage("com.google.android.apps.plus");
				activity.startActivityForResult(shareIntent, 0);
			} catch (ActivityNotFoundException exception) {
				Logger.debug("Share", "no google+ sharing");
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/test/posts")));
			}

			// In this branch the dialog closes after the launch attempt, not before it as in the
			// other share branches.
			this.dismiss();
			break;
		}
		case R.id.share_cancel_btn: {
			this.dismiss();
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.wherezat_share_pop_layout);

		// The font is loaded from assets on each onCreate and applied only to the cancel button.
		font = Typeface.createFromAsset(activity.getAssets(),
				"font/oswald.otf");
		Button shareCancel = (Button) findViewById(R.id.share_cancel_btn);
		shareCancel.setTypeface(font);
		TextView shareHeading = (TextView) findViewById(R.id.share_dialog_heading);
		shareHeading.setText(heading);

		// A transparent window background leaves only the layout's own background visible behind
		// the dialog.
		getWindow().getDecorView().setBackgroundResource(
				android.R.color.transparent);

		findViewById(R.id.share_fb_icon).setOnClickListener(this);
		findViewById(R.id.share_tw_icon).setOnClickListener(this);
		findViewById(R.id.share_mail_icon).setOnClickListener(this);
		findViewById(R.id.share_message_icon).setOnClickListener(this);
		findViewById(R.id.share_gplus_icon).setOnClickListener(this);
		findViewById(R.id.share_cancel_btn).setOnClickListener(this);

	}
}
