/*
 * Stand-in for Firebase's FirebaseMessagingService, which no package registry here serves. A
 * messaging event is an intent sent to the app's service: a new-token intent reaches onNewToken,
 * any other intent is a message whose extras become the RemoteMessage data, handed to
 * onMessageReceived off the main thread as Firebase does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    // One thread for the process, as Firebase hands messages over one at a time.
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                        onNewToken(intent.getStringExtra(FirebaseMessaging.TOKEN));
                    } else {
                        // Every other intent becomes a message here, whereas Firebase routes
                        // deleted-message and send events to their own callbacks.
                        onMessageReceived(new RemoteMessage(intent.getExtras()));
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
