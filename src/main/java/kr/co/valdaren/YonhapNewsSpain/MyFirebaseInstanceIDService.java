/*
 * Stores each new Firebase messaging registration token handed to this service in shared data
 * under the key "push_token".
 */
package kr.co.valdaren.YonhapNewsSpain;

import com.google.firebase.messaging.FirebaseMessagingService;

import kr.co.valdaren.YonhapNewsSpain.common.SharedData;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseInstanceIDService";

    @Override
    public void onNewToken(String token) {

        SharedData.saveSharedData(getApplicationContext(), "push_token", token);

    }

}
