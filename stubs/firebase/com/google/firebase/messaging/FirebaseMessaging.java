/*
 * Stand-in for Firebase Cloud Messaging's client, which no package registry here serves. It hands
 * out this installation's push token (made once, kept in the app's private preferences) through a
 * play-services Task, and tells the app's messaging service of a new token as Firebase does. A new
 * token needs the network: with none, the task fails as Firebase's does.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class FirebaseMessaging {

    static final String PREFERENCES = "firebase_messaging_stand_in";
    static final String TOKEN = "token";
    static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    // The token is kept in preferences, so the client itself holds nothing beyond the app's context.
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    /**
     * The task is already complete when returned; Firebase's own token task usually completes
     * later.
     */
    public Task<String> getToken() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
            }
            token = UUID.randomUUID().toString().replace("-", "") + ":" + context.getPackageName();
            preferences.edit().putString(TOKEN, token).commit();
            // Sent to the app's service that takes messaging events, as Firebase finds it.
            Intent event = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(event, 0);
            if (!services.isEmpty()) {
                Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                        .setClassName(context, services.get(0).serviceInfo.name)
                        .putExtra(TOKEN, token);
                context.startService(newToken);
            }
        }
        return Tasks.forResult(token);
    }
}
