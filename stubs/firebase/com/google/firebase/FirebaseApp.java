/*
 * Stand-in for Firebase's FirebaseApp, which no package registry here serves. It only keeps the
 * application context that the messaging stand-in needs; the app calls initializeApp alone.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // A new application (a new process) gets a new app object.
        if (instance == null || instance.applicationContext != context.getApplicationContext()) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        // Gives null before initializeApp, unlike Firebase, which throws IllegalStateException.
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
