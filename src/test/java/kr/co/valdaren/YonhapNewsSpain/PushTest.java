/*
 * Feeds Firebase messaging intents into the app's messaging service and checks what each push
 * leaves behind: rows in the local notification table, badge count broadcasts, system
 * notifications, a wake lock and the stored push token. Later tests open the notifications list
 * from the main screen. Opening it lists stored pushes with the newest first, clears the unread
 * count, the badge and the system notifications, and a tapped row opens its article in a detail
 * fragment. The rows listed also depend on the server's reply, and a stopped server brings up a
 * retry popup.
 */
package kr.co.valdaren.YonhapNewsSpain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;

import kr.co.valdaren.YonhapNewsSpain.activity.IntroActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.MainActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.NotificationsActivity;
import kr.co.valdaren.YonhapNewsSpain.common.SQLiteUtil;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.dialog.PushDialog;
import kr.co.valdaren.YonhapNewsSpain.fragment.DetailWebViewFragment;
import kr.co.valdaren.YonhapNewsSpain.net.model.PushModel;
import kr.co.valdaren.YonhapNewsSpain.net.service.ApiClientService;

public class PushTest extends AppTest {

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    /** Firebase's messaging event for one push, delivered to the app's service. */
    private void receive(Intent event) {
        // The service is created and then given the event intent as a start command with flags 0
        // and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);
    }

    /**
     * Builds a CONTENT push whose body is Noticia followed by the content id. Its datetime is a 14
     * digit year-to-second value, and its image is empty, so list rows show no thumbnail.
     */
    private static Intent content(String cid, String datetime) {
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("pushtype", "CONTENT").putExtra("contentsid", cid)
                .putExtra("title", "Última hora").putExtra("body", "Noticia " + cid).putExtra("datetime", datetime).putExtra("image", "");
    }

    private int unread() {
        // The database helper is a shared instance, opened before the count query and closed after
        // it.
        SQLiteUtil.getInstance(app).singletonOpen();
        int count = SQLiteUtil.getInstance(app).selectNotificationCount();
        SQLiteUtil.getInstance(app).singletonClose();
        return count;
    }

    private int lastBadge() {
        // The last broadcast the app sent must be the badge update; -1 means it carried no count.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        return badge.getIntExtra("badge_count", -1);
    }

    @Test
    public void contentPushIsStoredBadgedAndNotified() {
        startUp(new Intent(app, IntroActivity.class));
        receive(content("AEN20261212000100", "20261212090000"));
        // Waits for the system notification, after which the stored row and the badge broadcast
        // are checked.
        waitFor(() -> shadowOf(notifications()).size() == 1);

        assertEquals(1, unread());
        assertEquals(1, lastBadge());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.chennel_id), notification.getChannelId());
        assertEquals("Última hora", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Noticia AEN20261212000100", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the intro screen with the content id as cid.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("AEN20261212000100", tap.getStringExtra("cid"));
    }

    @Test
    public void onlyContentPushesCountAndIdsCycleAndScreenLights() {
        // A NOTICE push and a push without a type are neither stored nor shown.
        receive(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("pushtype", "NOTICE").putExtra("body", "Aviso"));
        receive(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("body", "Sin tipo"));
        settle();
        assertEquals(0, unread());
        assertEquals(0, shadowOf(notifications()).size());

        // A stored notification id of 99 becomes 0 after one content push, so the id counter wraps
        // there.
        SharedData.saveSharedData(app, "noti_id", 99);
        // With the screen marked non-interactive, a content push takes a wake lock that is still
        // held afterwards.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        receive(content("AEN20261212000100", "20261212090000"));
        waitFor(() -> shadowOf(notifications()).size() == 1);
        assertEquals("Última hora", shadowOf(notifications()).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, SharedData.getSharedData(app, "noti_id", -1));
        waitFor(() -> ShadowPowerManager.getLatestWakeLock() != null);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A new-token event stores its token under push_token.
        receive(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2"));
        waitFor(() -> "token-2".equals(SharedData.getSharedData(app, "push_token", "")));
    }

    @Test
    public void notificationsScreenListsDropsDeletedAndResetsBadge() {
        // The intent returned by startUp opens the main screen. After three pushes arrive, pause
        // and resume make it show the unread badge.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, startUp(new Intent(app, IntroActivity.class))).setup();
        // The pushes arrive out of datetime order; the one with the latest datetime, received
        // second, ends up at list position 0.
        receive(content("AEN20261101000900", "20261101100000"));
        receive(content("AEN20261212000100", "20261212090000"));
        receive(content("AEN20261211000400", "20261211160000"));
        waitFor(() -> shadowOf(notifications()).size() == 3);
        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.iv_badge).getVisibility());

        main.get().findViewById(R.id.btn_bottom_notice).performClick();
        NotificationsActivity screen = next(main.get(), NotificationsActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        // Three pushes were stored but only two rows are listed. With the empty server reply in a
        // later test, the single stored push stays listed.
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Noticia AEN20261212000100", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, newest.findViewById(R.id.iv_thumb).getVisibility());
        // Opening the screen marks everything read, broadcasts a zero badge and clears the system
        // notifications.
        assertEquals(0, unread());
        assertEquals(0, lastBadge());
        assertEquals(0, shadowOf(notifications()).size());

        // Tapping a row opens the article page for its content id in the detailFragment. Back
        // removes it, and the top-left button then finishes the screen.
        newest.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DetailWebViewFragment detail = (DetailWebViewFragment) screen.getSupportFragmentManager().findFragmentByTag("detailFragment");
        assertEquals("https://spanish.press.example/view/AEN20261212000100",
                shadowOf((WebView) detail.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        screen.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(detail.isAdded());
        screen.findViewById(R.id.btn_top_left).performClick();
        assertTrue(screen.isFinishing());
        // Back on the main screen, resuming hides the badge because nothing is unread.
        main.pause().resume();
        assertEquals(View.GONE, main.get().findViewById(R.id.iv_badge).getVisibility());
    }

    @Test
    public void notificationsScreenShowsRetryPopupOnFailure() throws IOException {
        Robolectric.buildActivity(MainActivity.class, startUp(new Intent(app, IntroActivity.class))).setup();
        // With the server stopped, the screen's request fails and an appcompat dialog with the
        // network error message appears.
        server.stop();
        Robolectric.buildActivity(NotificationsActivity.class).setup();
        waitFor(() -> latestDialog() instanceof androidx.appcompat.app.AlertDialog && latestDialog().isShowing());
        assertEquals(app.getString(R.string.fail_server_network),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());

        leaveBeforeReply(NotificationsActivity.class);
    }

    @Test
    public void notificationsScreenTakesADeleteListWithoutData() throws IOException {
        Robolectric.buildActivity(MainActivity.class, startUp(new Intent(app, IntroActivity.class))).setup();
        receive(content("AEN20261101000900", "20261101100000"));
        waitFor(() -> shadowOf(notifications()).size() == 1);
        server.stop();
        // Takes the main server's port with a server that answers every path with an empty JSON
        // object; the declared length 2 matches the two bytes written.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(ApiClientService.MAIN_SERVER).getPort()), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        empty.start();
        try {
            ListView list = Robolectric.buildActivity(NotificationsActivity.class).setup().get().findViewById(R.id.listview);
            waitFor(() -> list.getAdapter() != null);
            // With that reply the one stored push is listed, and it still counts as read.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(0, unread());
        } finally {
            // Stopping with no delay releases the port straight away.
            empty.stop(0);
        }
    }

    @Test
    public void pushDialogShowsItsMessageOverTheLockScreen() {
        PushDialog dialog = Robolectric.buildActivity(PushDialog.class, new Intent(app, PushDialog.class).putExtra("msg", "Última hora")).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Última hora", shadowOf(alert).getMessage().toString());
        // The dialog activity's window carries FLAG_SHOW_WHEN_LOCKED, and the alert's positive
        // button finishes the activity.
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
    }
}
