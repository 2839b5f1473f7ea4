/*
 * Hands each incoming push message to FirebasePushNotifier on the main thread.
 */
package com.melnetor.push.firebase;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the app's push messages and shows each as a notification through FirebasePushNotifier,
 * on the main thread, where its images are loaded.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        // onMessageReceived runs on a background thread, so the notifier is created through a
        // main-looper Handler. The posted work runs after this method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new FirebasePushNotifier(getApplicationContext(), message);
            }
        });
    }
}
