// Stand-in for Google Play services plus: PlusShare.Builder (builds an ACTION_SEND share Intent).
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

    public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";

    private PlusShare() {
    }

    public static class Builder {
        private final Intent intent = new Intent().setAction(Intent.ACTION_SEND);

        public Builder(Activity launchingActivity) {
            intent.setPackage("com.google.android.apps.plus");
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            String url = uri != null ? uri.toString() : null;
            if (url == null) {
                intent.removeExtra(EXTRA_CONTENT_URL);
            } else {
                intent.putExtra(EXTRA_CONTENT_URL, url);
            }
            return this;
        }

        public Intent getIntent() {
            if (intent.getType() == null) {
                intent.setType("text/plain");
            }
            return new Intent(intent);
        }
    }
}
