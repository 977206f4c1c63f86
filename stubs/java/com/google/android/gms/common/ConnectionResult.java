// Stand-in for Google Play services: ConnectionResult (outcome of a GoogleApiClient connection; real code values).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

public final class ConnectionResult implements Parcelable {

    /**
     * Only SUCCESS is defined here; the library class also declares failure codes such as
     * SERVICE_MISSING and RESOLUTION_REQUIRED.
     */
    public static final int SUCCESS = 0;

    private final int statusCode;
    private final PendingIntent resolution;
    private final String message;

    public ConnectionResult(int statusCode) {
        this(statusCode, null, null);
    }

    public ConnectionResult(int statusCode, PendingIntent pendingIntent) {
        this(statusCode, pendingIntent, null);
    }

    public ConnectionResult(int statusCode, PendingIntent pendingIntent, String message) {
        this.statusCode = statusCode;
        this.resolution = pendingIntent;
        this.message = message;
    }

    public boolean hasResolution() {
        return statusCode != SUCCESS && resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    public int getErrorCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + ", resolution=" + resolution + ", message=" + message + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeParcelable(resolution, flags);
        dest.writeString(message);
    }

    public static final Creator<ConnectionResult> CREATOR = new Creator<ConnectionResult>() {
        @Override
        public ConnectionResult createFromParcel(Parcel in) {
            int code = in.readInt();
            PendingIntent pi = in.readParcelable(PendingIntent.class.getClassLoader());
            return new ConnectionResult(code, pi, in.readString());
        }

        @Override
        public ConnectionResult[] newArray(int size) {
            return new ConnectionResult[size];
        }
    };
}
