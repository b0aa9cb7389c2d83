/*
 * Drives IntroActivity start-up against the local AppServer held in server, which serves the files
 * under data. Tests steer the path by editing or moving those JSON files, stopping the server, or
 * removing the network, and then check the consent popup, device registration, the menu load,
 * update notices and retry popups. Much of start-up runs off the main thread, so tests poll with
 * waitFor until a dialog shows or an activity start is recorded.
 */
package kr.co.valdaren.YonhapNewsSpain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.Map;

import kr.co.valdaren.YonhapNewsSpain.activity.IntroActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.MainActivity;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.common.Util;
import kr.co.valdaren.YonhapNewsSpain.net.service.ApiClientService;
import appserver.AppServer;

public class StartUpTest extends AppTest {

    @Test
    public void firstStartShowsConsentPopup() {
        // A first start, with nothing stored, shows the consent popup before anything else
        // happens.
        ActivityController<IntroActivity> intro = launch(new Intent(app, IntroActivity.class));
        assertNotNull(intro.get().findViewById(android.R.id.content));
        Dialog consent = latestDialog();
        assertTrue(consent.isShowing());
        assertEquals(app.getString(R.string.popup_permission_title), ((TextView) consent.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(app.getString(R.string.popup_permission_content), ((TextView) consent.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(app.getString(R.string.popup_permission_btn_no), ((TextView) consent.findViewById(R.id.bt_left)).getText().toString());
        assertEquals(app.getString(R.string.popup_permission_btn_yes), ((TextView) consent.findViewById(R.id.bt_right)).getText().toString());
        // The same first start also stores the default start and end times, creates the
        // notification channel and marks the notification permission as checked.
        assertEquals("22:00", SharedData.getSharedData(app, "START_TIME", ""));
        assertEquals("06:00", SharedData.getSharedData(app, "END_TIME", ""));
        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(app.getString(R.string.chennel_id)));
        assertTrue((Boolean) SharedData.getSharedData(app, "CHECK_NOTI_PERMISSION", false));
    }

    @Test
    public void firstStartRegistersLoadsMenuAndOpensMain() {
        // startUp returns the intent that start-up ends with; here it is main, with an empty cid
        // because no push started it.
        Intent main = startUp(new Intent(app, IntroActivity.class));

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("", main.getStringExtra("cid"));
        // The server keeps each registration by device id. The token sent must be the push_token
        // stored on the device, and it must not be empty.
        Map<String, String> registration = server.registration(Util.getDeviceId(app));
        assertEquals("YNASPAIN", registration.get("appcode"));
        assertEquals(SharedData.getSharedData(app, "push_token", ""), registration.get("token"));
        assertFalse(registration.get("token").isEmpty());
        assertEquals(MyFirebaseMessagingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        YonhapApplication application = (YonhapApplication) app;
        assertNotNull(application.getMobileAppMenu());
        // The config comes from the local server, so its static URLs point back to 127.0.0.1.
        assertTrue(application.getMobileAppConfig().getSTATIC_MENU_URL_INFO().getBOOKMARK_LIST().startsWith("http://127.0.0.1:"));
    }

    @Test
    public void declinedConsentTurnsPushOffAndGoesOn() {
        ActivityController<IntroActivity> intro = launch(new Intent(app, IntroActivity.class));
        // Declining brings up an alert explaining the refusal. Its negative button closes the
        // alert, and start-up then goes on.
        click(latestDialog(), R.id.bt_left);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.popup_permission_not_agree), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        waitFor(() -> shadowOf(intro.get()).peekNextStartedActivity() != null);
        // The refusal turns push off on the device and is also reported to the server as pushyn
        // "N".
        assertFalse((Boolean) SharedData.getSharedData(app, "USE_PUSH", true));
        assertEquals("N", server.registration(Util.getDeviceId(app)).get("pushyn"));
    }

    @Test
    public void pushCidOpensItsArticleOnMain() {
        // A push cid makes main load that article's view URL instead of the home page.
        MainActivity main = openMain("AEN20261212000100");
        assertEquals("https://spanish.press.example/view/AEN20261212000100",
                shadowOf((android.webkit.WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void newerForceNoticeAsksAndItsButtonsAct() throws IOException {
        Path notices = data.resolve("YNASPAIN/notices.json");
        // The served notice's version is raised from "1.0.5" to "1.0.7" so that it counts as
        // newer. WELCOME marks the tutorial as seen, which WelcomeTest shows the start button
        // doing.
        Files.writeString(notices, Files.readString(notices).replace("\"1.0.5\"", "\"1.0.7\""));
        SharedData.saveSharedData(app, "WELCOME", true);

        ActivityController<IntroActivity> first = launch(new Intent(app, IntroActivity.class));
        Dialog popup = waitForNotice();
        assertEquals("Hay una nueva versión de la aplicación.", ((TextView) popup.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Más tarde", ((TextView) popup.findViewById(R.id.bt_left)).getText().toString());
        assertEquals("Actualizar", ((TextView) popup.findViewById(R.id.bt_right)).getText().toString());
        // The right button opens the app's market page and closes the popup.
        click(popup, R.id.bt_right);
        Intent link = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=kr.co.valdaren.YonhapNewsSpain", link.getDataString());
        assertFalse(popup.isShowing());

        ActivityController<IntroActivity> second = launch(new Intent(app, IntroActivity.class));
        // A second launch shows the notice again; "Más tarde" lets start-up go on to main.
        click(waitForNotice(), R.id.bt_left);
        waitFor(() -> shadowOf(second.get()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(second.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticesWithoutForceUpdateGoOnToMain() throws IOException {
        Path menu = data.resolve("YNASPAIN/menu.json");
        // With the force flag dropped from the menu URL and only a NORMAL notice left, start-up
        // reaches main without waiting on any popup.
        Files.writeString(menu, Files.readString(menu).replace("&popup=FORCE", ""));
        Files.writeString(data.resolve("YNASPAIN/notices.json"), "[{\"POPUP_TYPE\": \"NORMAL\", \"OPEN_YN\": \"Y\", \"APP_VERSION\": \"1.0.7\", \"TITLE\": \"Bienvenida\"}]");
        Intent main = startUp(new Intent(app, IntroActivity.class));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void lostMenuRestartsTheIntroInATaskOfItsOwn() {
        // No menu has been loaded in this test, so the getter alone must return null and restart
        // the intro. FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
        // application, not an activity.
        assertNull(((YonhapApplication) app).getMobileAppMenu());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private Dialog waitForNotice() {
        // The tv_title null check guards against dialogs without that view; only the
        // "Actualización" popup counts.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.tv_title) != null
                && "Actualización".equals(((TextView) latestDialog().findViewById(R.id.tv_title)).getText().toString()));
        return latestDialog();
    }

    @Test
    public void failuresShowRetryPopupAndRetryRepeatsTheStep() throws IOException {
        // With the server down, the first request fails and shows the network-failure retry popup.
        server.stop();
        SharedData.saveSharedData(app, "WELCOME", true);
        ActivityController<IntroActivity> intro = launch(new Intent(app, IntroActivity.class));
        AlertDialog dropped = waitForRetryPopup(null);
        assertEquals(app.getString(R.string.fail_server_network), shadowOf(dropped).getMessage().toString());

        Path menu = data.resolve("YNASPAIN/menu.json");
        Path moved = data.resolve("menu.json");
        Files.move(menu, moved);
        // menu.json is moved away and a new server is started on the same address. The retry then
        // gets past registration but fails on the menu with a message starting "404".
        server = new AppServer(ApiClientService.MAIN_SERVER, data);
        dropped.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog refused = waitForRetryPopup(dropped);
        assertTrue(shadowOf(refused).getMessage().toString().startsWith("404"));
        assertNotNull(server.registration(Util.getDeviceId(app)));

        Files.move(moved, menu);
        // With the file back, this retry completes start-up and opens main.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(intro.get()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(intro.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushTokenFailureShowsRetryPopup() {
        SharedData.saveSharedData(app, "WELCOME", true);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<IntroActivity> intro = launch(new Intent(app, IntroActivity.class));
        AlertDialog retry = waitForRetryPopup(null);
        assertEquals(app.getString(R.string.fail_server_network), shadowOf(retry).getMessage().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(intro.get()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(intro.get()).getNextStartedActivity().getComponent().getClassName());
    }

    private static AlertDialog waitForRetryPopup(AlertDialog previous) {
        // The dialog passed in is excluded, so a retry's new popup isn't confused with the old one
        // that is still the latest.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
