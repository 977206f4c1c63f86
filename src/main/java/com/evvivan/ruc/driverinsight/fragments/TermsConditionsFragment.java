/*
 * Shows terms and conditions chosen by the state id stored in PreferencesStore. Without a network,
 * the matching raw HTML resource is read and rendered as styled text in a TextView. With a
 * network, ids 38 and 999 hide the scroll view and load a remote page in the WebView, with a
 * progress indicator that TermsWebViewClient hides when the page finishes or a link is followed.
 * Any exception while choosing or reading the content shows the HTML string resource instead, and
 * the finally block closes the resource stream on every path.
 */
package com.evvivan.ruc.driverinsight.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.MailTo;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvivan.framework.communication.NetworkUtils;
import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.datastore.PreferencesStore;
import com.evvivan.ruc.ui.BaseFragment;

import java.io.IOException;
import java.io.InputStream;

public class TermsConditionsFragment extends BaseFragment {

    /**
     * Assigned in onCreateView; made visible only in the online branches.
     */
    WebView webView;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        // Cleared before super.onAttach, so the value is already in place while the base attach
        // runs.
        vehicleListenerRequired = false;
        super.onAttach(activity);
    }

    /**
     * The class will be used as a client for rendering the HTML page in  webview.
     */
    private class TermsWebViewClient extends WebViewClient {

        /**
         * Create Email Intent
         *
         */
        private Intent buildEmailIntent(Context context, String toAddress, String subject, String body, String ccAddress) {
            // ACTION_SEND with type message/rfc822 marks the content as an email message.
            // Recipient and CC are wrapped in arrays because EXTRA_EMAIL and EXTRA_CC take string
            // arrays. A null cc puts a null CC extra rather than an empty array.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{toAddress});
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_CC, ccAddress == null ? null : new String[]{ccAddress});
            intent.setType("message/rfc822");
            return intent;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");
            // Hides the progress shown in onCreateView only while parentActivity is set.
            if (parentActivity != null) {
                ActivityUiManager.getInstance().hideProgress();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any navigation ends the Loading indicator, whether or not a new page follows.
            ActivityUiManager.getInstance().hideProgress();

            if (url.startsWith("mailto:")) {
                Activity currentActivity = ActivityUiManager.getInstance().getCurrentActivity();
                if (currentActivity != null) {
                    // MailTo splits the link into recipient, subject, body and cc for the send
                    // intent. The page is then reloaded, and returning true stops the WebView from
                    // loading the mailto URL itself.
                    MailTo mailTo = MailTo.parse(url);
                    Intent i = buildEmailIntent(currentActivity, mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(),
                            mailTo.getCc());
                    currentActivity.startActivity(i);
                    view.reload();
                    return true;
                }
            } else {
                // Other links open inside this WebView instead of an external app, and returning
                // true below tells the WebView not to handle the URL again. A mailto link with no
                // current activity also ends at that return, so it is dropped.
                view.loadUrl(url);
            }

            return true;
        }

    }


    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.eua, container, false);
        webView = (WebView) v.findViewById(R.id.webview);

        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        ScrollView sc = (ScrollView) v.findViewById(R.id.tncscroll);

        InputStream in_s = null;
        try {
            Resources res = getResources();
            // Only 5, 6, 38 and 999 have a raw resource; any other id leaves in_s null.
            int stateId = PreferencesStore.getInstance(getActivity()).getStateId();
            switch (stateId) {
                case 5: {
                    in_s = res.openRawResource(R.raw.termsconditionscalifornia);
                    break;
                }
                case 6: {
                    in_s = res.openRawResource(R.raw.termsconditionscolorado);
                    break;
                }
                case 38: {
                    in_s = res.openRawResource(R.raw.toc);
                    break;
                }
                case 999: {
                    in_s = res.openRawResource(R.raw.i95);
                    break;
                }
                default:
                    break;
            }

            if (!NetworkUtils.isNetworkAvailable()) {
                // Reads the whole resource into one buffer sized by available() and decodes it
                // with the platform default charset. If in_s is null this throws, and the catch
                // block shows the built-in text.
                byte[] b = new byte[in_s.available()];
                in_s.read(b);
                TextView term = (TextView) v.findViewById(R.id.eua_text);
                term.setText(Html.fromHtml(new String(b)));
            } else {
                // Only ids 38 and 999 have a remote page to load.
                switch (stateId) {
                    case 38: {
                        sc.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        ActivityUiManager.getInstance().showProgress("Loading");
                        webView.setWebViewClient(new TermsWebViewClient());
                        webView.loadUrl("https://portal-one.example/docs/terms.html");
                        break;
                    }
                    case 999: {
                        sc.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        ActivityUiManager.getInstance().showProgress("Loading");
                        webView.setWebViewClient(new TermsWebViewClient());
                        webView.loadUrl("https://portal-two.example/docs/terms.html");
                        break;
                    }
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            // in case of exception , load the hard coded terms and conditions from static string
            TextView text = (TextView) v.findViewById(R.id.eua_text);
            Spanned string = Html.fromHtml(getString(R.string.eua_text_ruc));
            text.setText(string);
        } finally {
            // Runs after both the normal path and the fallback, so a stream opened before a
            // failure is still closed.
            if (in_s != null) {
                try {
                    in_s.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return v;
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
        // Flags are set before super.onResume, as in onAttach. parentActivity must be non-null
        // here because disableSwipeRefresh is called on it directly.
        vehicleListenerRequired = false;
        refreshEnabled = false;
        dontSubscribe = true;
        parentActivity.disableSwipeRefresh();
        super.onResume();
    }

    /**
     * Does nothing; the content is loaded only in onCreateView.
     */
    @Override
    public void refreshData() {
    }

    @Override
    protected String getFragmentDisplayName() {
        return "Terms and Conditions";
    }

}
