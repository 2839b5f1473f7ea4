/* Stand-in for the Facebook SDK core (CallbackManager): claims the activity results of the
 * SDK's request codes and hands them to the callbacks registered for them. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

        public void registerCallback(int requestCode, Callback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback = callbacks.get(requestCode);
            if (callback != null) {
                return callback.onActivityResult(resultCode, data);
            }
            return FacebookSdk.isFacebookRequestCode(requestCode);
        }
    }
}
