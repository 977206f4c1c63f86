// Stand-in for the Facebook SDK: CallbackManager (routes onActivityResult to the login/share callback registered for the request code).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in login and share screens are started for result with request codes 64206 (login)
 * and 64207 (share), the SDK's own codes; the activity hands the result here.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Stand-in only: how LoginManager and ShareDialog attach their result handling. */
    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    /** Stand-in only. */
    void registerResultHandler(int requestCode, ResultHandler handler);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, ResultHandler> handlers = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultHandler h = handlers.get(requestCode);
                    if (h == null) {
                        return false;
                    }
                    h.onActivityResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerResultHandler(int requestCode, ResultHandler handler) {
                    handlers.put(requestCode, handler);
                }
            };
        }
    }
}
