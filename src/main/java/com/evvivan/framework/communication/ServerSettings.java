package com.evvivan.framework.communication;

import com.evvivan.framework.utils.Logger;
import com.evvivan.ruc.RUCApplication;

import java.io.InputStream;
import java.util.Properties;

/**
 * Server addresses and other communication settings. A JVM system property of the same key wins;
 * otherwise the value comes from assets/communication.properties, else the given default.
 */
public final class ServerSettings {

    private static final String TAG = "ServerSettings";

    private static Properties properties;

    private ServerSettings() {
    }

    public static synchronized String get(String key, String defaultValue) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        if (properties == null) {
            try (InputStream in = RUCApplication.getAppContext().getAssets().open("communication.properties")) {
                Properties loaded = new Properties();
                loaded.load(in);
                properties = loaded;
            } catch (Exception e) {
                Logger.error(TAG, "communication.properties not read", e);
                return defaultValue;
            }
        }
        return properties.getProperty(key, defaultValue);
    }
}
