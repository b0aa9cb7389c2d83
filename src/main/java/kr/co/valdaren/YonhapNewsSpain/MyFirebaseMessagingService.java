/*
 * Handles Firebase push traffic for the app. A new registration token is saved in shared data
 * under "push_token". A data message whose "pushtype" is "CONTENT" is saved as an unread row in
 * the local SQLite store, then the launcher badge is refreshed and a system notification is shown.
 * A message with no pushtype, or any other pushtype, is dropped without effect.
 */
package kr.co.valdaren.YonhapNewsSpain;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import kr.co.valdaren.YonhapNewsSpain.common.SQLiteUtil;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.net.model.PushModel;
import kr.co.valdaren.YonhapNewsSpain.push.PushNotification;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {

        SharedData.saveSharedData(getApplicationContext(), "push_token", token);

    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        // getData() holds only the data payload; returning here on a missing key keeps the equals
        // call below from hitting null.
        if(data.get("pushtype") == null) {
            return;
        } else {
            if (data.get("pushtype").equals("CONTENT")) {
                // 기사 수신제목, 본문, 날짜, 기시 ID, 읽음 여부
                String contentsId = data.get("contentsid");
                String message = data.get("body");
                String time = data.get("datetime");
                String image = data.get("image");

                // The shared store is opened just for this insert and closed right after it, so
                // the connection is held only for this one write.
                SQLiteUtil.getInstance(this).singletonOpen();
                PushModel pushModel = new PushModel();
                PushModel.Data pushData = pushModel.new Data();
                pushData.setCID(contentsId);
                pushData.setBODY(message);
                pushData.setDATETIME(time);
                pushData.setIMG(image);
                pushData.setIS_READ("N");

                SQLiteUtil.getInstance(this).insertNotification(pushData);
                SQLiteUtil.getInstance(this).singletonClose();
                ((YonhapApplication) getApplicationContext()).setBadge();

                // The notification is built from the raw data map, not the saved row, and comes
                // after the badge update.
                new PushNotification().generateNotification(getApplicationContext(), data);
            }
        }

    }


}
