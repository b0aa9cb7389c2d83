/*
 * Turns an incoming push payload, given as a string map, into a system notification that opens the
 * intro screen with the content id, then briefly turns the screen on if it is off.
 * generateNotification reads the payload, takes the next id from a counter kept in shared data,
 * builds the tap intent and notification, tries a remote image as the large icon, posts, then
 * calls checkLightScreen. A separate helper reports whether a notification channel group with a
 * given id exists.
 */
package kr.co.valdaren.YonhapNewsSpain.push;

import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kr.co.valdaren.YonhapNewsSpain.R;
import kr.co.valdaren.YonhapNewsSpain.activity.IntroActivity;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.common.Util;

public class PushNotification {

    /**
     * Holds the latest lock from checkLightScreen; each call that finds the screen off replaces
     * it.
     */
    PowerManager.WakeLock wakeLock;

    // 채널 생성되어있나 체크
    public boolean checkNotificationChannelGroup(Context context, final String groupId) {
        // Channel groups exist only from Android O, so older versions get false, as does an empty
        // or null list; matching ignores case, and groupId must be non-null once any group exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannelGroup>  channelGroups =  notificationManager.getNotificationChannelGroups();

            if(channelGroups != null && channelGroups.size() > 0){

                for (NotificationChannelGroup channel : channelGroups) {
                    if(groupId.equalsIgnoreCase(channel.getId()))
                        return true;

                }
                return false;
            }
        }

        return false;
    }

    public void generateNotification(final Context context, final Map<String, String> map) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        String pushtype = map.get("pushtype");
        // A payload without pushtype posts nothing and leaves the counter untouched.
        if(pushtype == null)
            return;

        String contentsid = null;
        String title = null;
        String body = null;
        String datetime = null;
        String image = null;
        String action = null;

        // Only CONTENT fills these fields; any other pushtype still posts a notification, with
        // null title, text and content id.
        if(pushtype.equals("CONTENT")) {
            contentsid = map.get("contentsid");
            title = map.get("title");
            body = map.get("body");
            datetime = map.get("datetime");
            image = map.get("image");
            image = Util.getImagePath(image);
            action = map.get("action");



        }
        // Ids cycle through 0..99: a stored 99 becomes 100 and is reset to 0. The id is both
        // notification id and PendingIntent request code, so a new notification replaces the one
        // posted 100 notifications earlier.
        int noti_id = (int)SharedData.getSharedData(context, "noti_id",0);

        noti_id ++;
        if(noti_id > 99)
            noti_id = 0;

        SharedData.saveSharedData(context, "noti_id", noti_id);

        Bundle bundle = new Bundle();                                // 번들에 넣어 넘김
        Intent intent = new Intent(context, IntroActivity.class);
        // NEW_TASK allows starting from a non-activity context; CLEAR_TOP with SINGLE_TOP reuses
        // an IntroActivity already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        bundle.putString("cid", contentsid);

        intent.putExtras(bundle);

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 a PendingIntent must state its mutability or creation fails.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            flag |= PendingIntent.FLAG_MUTABLE;
        // A distinct request code per id keeps FLAG_UPDATE_CURRENT from overwriting the cid extra
        // of other visible notifications.
        PendingIntent contentIntent = PendingIntent.getActivity(context, noti_id, intent, flag);


        Resources res = context.getResources();

        // The cast requires a bitmap drawable; this icon is used whenever no remote image loads.
        Bitmap bm = ((BitmapDrawable) res.getDrawable(R.drawable.icon_noti_large)).getBitmap();


        long when = System.currentTimeMillis();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.chennel_id));

        builder.setLargeIcon(bm)    // 왼쪽 부분 큰 이미지
                .setSmallIcon(R.drawable.white_logo_lollipop)
                .setWhen(when)
                .setContentTitle(title)    // 타이틀 메시지
                .setContentText(body)    // 서브 메시지
                .setTicker(body) // 잠시 나오는 글씨
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                .setNumber(1)
                .setAutoCancel(true);

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

        if(image != null && image.startsWith("http")) {
            try {
                // Picasso's get() loads synchronously and must not run on the main thread, so this
                // method needs a background caller.
                Bitmap bitmap = Picasso.get()
                        .load(image)
                        .get();
                builder.setLargeIcon(bitmap);
                notificationManager.notify(noti_id, builder.build());
            } catch (IOException e) {
                builder.setLargeIcon(bm);
                notificationManager.notify(noti_id, builder.build());
            }
        } else {
            builder.setLargeIcon(bm);
            notificationManager.notify(noti_id, builder.build());
        }

        checkLightScreen(context);
    }

    // A push that arrives while the screen is off lights it for a moment.
    private void checkLightScreen(final Context context) {
        // The 3000 ms timeout releases the lock automatically, so no release call is needed.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isInteractive()) {
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "YNA:push");
            wakeLock.acquire(3000);
        }
    }
}
