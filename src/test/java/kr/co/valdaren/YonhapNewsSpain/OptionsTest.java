/*
 * Drives the settings screen against a local app server and checks two things for each control
 * change: that it is sent as a device registration update, and that it is mirrored in shared
 * preferences. Helpers open the screen with a chosen server version, snapshot the server's
 * registration for the device, make a change, then wait until a new registration arrives and the
 * loading dialog closes. Assertions on sent values must follow that snapshot, change and wait
 * order, or they read the previous registration. One test also runs a second server at the QA
 * address and checks that, after the switch, updates reach only that server.
 */
package kr.co.valdaren.YonhapNewsSpain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.infteh.comboseekbar.ComboSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import appserver.AppServer;
import kr.co.valdaren.YonhapNewsSpain.activity.IntroActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.OptionActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.WelcomeActivity;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.common.Util;
import kr.co.valdaren.YonhapNewsSpain.fragment.DetailWebViewFragment;
import kr.co.valdaren.YonhapNewsSpain.net.model.MobileAppMenuModel;
import kr.co.valdaren.YonhapNewsSpain.net.service.ApiClientService;

public class OptionsTest extends AppTest {

    /**
     * Screen under test. Each call to open reassigns it, the QA test rebuilds it by hand, and view
     * reads from it.
     */
    private OptionActivity options;

    /** After start-up, the options screen as the section menu opens it, once its first update is answered. */
    private OptionActivity open(String serverVersion) {
        // Start-up runs only while the application has no menu config, so a second open in the
        // same test reuses the config and skips it.
        if (((YonhapApplication) app).mobileAppConfig == null) {
            startUp(new Intent(app, IntroActivity.class));
        }
        MobileAppMenuModel.MobileAppConfig.AppUpdateInfo info = ((YonhapApplication) app).getMobileAppConfig().getAPP_UPDATE_INFO();
        // The version is written into the application's own update info object, and that same
        // object is passed to the screen as its data extra.
        info.setVERSION_NUMBER(serverVersion);
        // The snapshot is taken before the screen is built, because setup already sends an update,
        // and answered waits for that update.
        Map<String, String> before = server.registration(Util.getDeviceId(app));
        options = Robolectric.buildActivity(OptionActivity.class, new Intent(app, OptionActivity.class).putExtra("data", info)).setup().get();
        answered(server, before);
        return options;
    }

    private <T extends View> T view(int id) {
        return options.findViewById(id);
    }

    /**
     * Runs one change, waits until the server has answered it, and returns the registration the
     * server then holds so callers can read single form fields.
     */
    private Map<String, String> registrationAfter(Runnable change) {
        Map<String, String> before = server.registration(Util.getDeviceId(app));
        change.run();
        answered(server, before);
        return server.registration(Util.getDeviceId(app));
    }

    /** Waits until the server took the update and the screen has the reply (its loading bar is gone). */
    private void answered(AppServer to, Map<String, String> before) {
        // The registration map is compared by reference, so any newly stored map counts as a
        // reply, even one whose fields equal the old ones.
        waitFor(() -> to.registration(Util.getDeviceId(app)) != before && !latestDialog().isShowing());
    }

    @Test
    public void changedSettingReachesServerAndIsStored() {
        open("1.0.6");
        // Defaults on a fresh install: push on, first category, quiet time off with a window of
        // 22:00 to 06:00, and the font bar on the second of five steps (progress 1, max 4).
        assertTrue(this.<Switch>view(R.id.switch_noti).isChecked());
        assertEquals(View.VISIBLE, view(R.id.ll_notifications).getVisibility());
        assertTrue(this.<RadioButton>view(R.id.radio_1).isChecked());
        assertFalse(this.<Switch>view(R.id.switch_alarm).isChecked());
        assertEquals("22:00", this.<TextView>view(R.id.tv_alarm_start).getText().toString());
        assertEquals("06:00", this.<TextView>view(R.id.tv_alarm_end).getText().toString());
        assertEquals(1, this.<ComboSeekBar>view(R.id.comboseekbar).getProgress());
        assertEquals(4, this.<ComboSeekBar>view(R.id.comboseekbar).getMax());
        assertEquals(app.getString(R.string.str_setting_menu_5) + " 1.0.6", this.<TextView>view(R.id.tv_version).getText().toString());

        // The second category radio is sent as BREAKING and stored as category index 1.
        Map<String, String> sent = registrationAfter(() -> view(R.id.radio_2).performClick());
        assertEquals("BREAKING", sent.get("favoritediv"));
        assertEquals(1, SharedData.getSharedData(app, "ALARM_CATEGORY", -1));

        // Turning quiet time on sends the hours when notifications may arrive, which is the
        // complement of the quiet window: quiet 22:00 to 06:00 becomes openingtimefrom 0600 and
        // openingtimeto 2200.
        sent = registrationAfter(() -> view(R.id.switch_alarm).performClick());
        assertEquals("0600", sent.get("openingtimefrom"));
        assertEquals("2200", sent.get("openingtimeto"));
        assertTrue((Boolean) SharedData.getSharedData(app, "QUIET_TIME", false));

        // A new quiet start of 23:05 therefore moves the end of the opening window, so
        // openingtimeto becomes 2305, while START_TIME keeps the colon form.
        view(R.id.fl_alarm_start).performClick();
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        picker.updateTime(23, 5);
        sent = registrationAfter(() -> picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals("2305", sent.get("openingtimeto"));
        assertEquals("23:05", SharedData.getSharedData(app, "START_TIME", ""));

        // One right key step from progress 1 is expected to store TEXT_SIZE 3; no server update is
        // awaited for the font size.
        ComboSeekBar fonts = view(R.id.comboseekbar);
        fonts.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(3, SharedData.getSharedData(app, "TEXT_SIZE", 0));
    }

    @Test
    public void failedUpdateRestoresControlsAndShowsRetry() {
        open("1.0.6");
        // With the server down the update fails, so the network error dialog appears and both the
        // switch and QUIET_TIME end up off.
        server.stop();
        view(R.id.switch_alarm).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.fail_server_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(this.<Switch>view(R.id.switch_alarm).isChecked());
        assertFalse((Boolean) SharedData.getSharedData(app, "QUIET_TIME", false));
    }

    @Test
    public void pushOnWhileBlockedLeadsToSettingsOrStaysOff() {
        // Start-up runs before push is turned off and notifications are blocked, so open skips
        // start-up and the screen opens with push off and the notification options hidden.
        SharedData.saveSharedData(app, "WELCOME", true);
        startUp(new Intent(app, IntroActivity.class));
        SharedData.saveSharedData(app, "USE_PUSH", false);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        open("1.0.6");
        assertEquals(View.GONE, view(R.id.ll_notifications).getVisibility());

        // While notifications are blocked, turning push on first asks; the positive answer opens
        // the app's notification settings page.
        view(R.id.switch_noti).performClick();
        AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.chennel_move), shadowOf(blocked).getMessage().toString());
        blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(options).getNextStartedActivity().getAction());

        // The switch stayed off, so a second tap asks again; the negative answer keeps it off and
        // sends pushyn N.
        view(R.id.switch_noti).performClick();
        Map<String, String> sent = registrationAfter(() ->
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        assertEquals("N", sent.get("pushyn"));
        assertFalse(this.<Switch>view(R.id.switch_noti).isChecked());
    }

    @Test
    public void updateButtonOnlyForNewerServerVersion() {
        open("1.0.6");
        // At server version 1.0.6 the update row gets no click handler. The second open at 1.0.7
        // gives it one, and its dialog's positive answer opens this package's store page through a
        // market link.
        assertFalse(view(R.id.fl_update).hasOnClickListeners());

        open("1.0.7");
        view(R.id.fl_update).performClick();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.str_setting_content_7), shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=kr.co.valdaren.YonhapNewsSpain", shadowOf(options).getNextStartedActivity().getDataString());
    }

    @Test
    public void tutorialAndPrivacyPage() {
        open("1.0.6");
        // The tutorial row reopens the welcome screen with type OPTION.
        view(R.id.fl_tutorial).performClick();
        Intent tutorial = shadowOf(options).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("OPTION", tutorial.getStringExtra("type"));

        // The privacy page opens inside this screen as the detailFragment with its own header
        // title. Back removes it and restores the settings title without finishing the screen.
        view(R.id.fl_policy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.str_setting_menu_7), this.<TextView>view(R.id.tv_title).getText().toString());
        DetailWebViewFragment privacy = (DetailWebViewFragment) options.getSupportFragmentManager().findFragmentByTag("detailFragment");
        assertEquals(app.getString(R.string.url_privacy), shadowOf((WebView) privacy.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        options.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.str_title_setting), this.<TextView>view(R.id.tv_title).getText().toString());
        assertFalse(options.isFinishing());
    }

    @Test
    public void threeTapsOnVersionCopyIdsAndSwitchToQaServer() throws Exception {
        open("1.0.6");
        TextView version = view(R.id.tv_version);
        // Three taps on the version label copy the device id and the stored push token to the
        // clipboard, set IS_QA, and add a QA suffix to the label.
        version.performClick();
        version.performClick();
        version.performClick();
        String token = (String) SharedData.getSharedData(app, "push_token", "");
        assertEquals("uuid : " + Util.getDeviceId(app) + " / token : " + token,
                app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue((Boolean) SharedData.getSharedData(app, "IS_QA", false));
        assertTrue(version.getText().toString().endsWith(" - (QA)"));

        // A second local server at the QA address; the finally block stops it so it does not keep
        // running after the test.
        AppServer qa = new AppServer(ApiClientService.QA_SERVER, data);
        try {
            // Registration held by the main server, kept to show that later changes no longer
            // reach it.
            Map<String, String> main = server.registration(Util.getDeviceId(app));
            options.finish();
            // Starting up again after the switch registers the device with the QA server.
            startUp(new Intent(app, IntroActivity.class));
            assertEquals("YNASPAIN", qa.registration(Util.getDeviceId(app)).get("appcode"));
            Map<String, String> before = qa.registration(Util.getDeviceId(app));
            // Built by hand rather than with open, because open waits on the main server.
            options = Robolectric.buildActivity(OptionActivity.class, new Intent(app, OptionActivity.class)
                    .putExtra("data", ((YonhapApplication) app).getMobileAppConfig().getAPP_UPDATE_INFO())).setup().get();
            answered(qa, before);
            Map<String, String> resumed = qa.registration(Util.getDeviceId(app));
            // The third category is sent as TODAY; and reaches the QA server only.
            view(R.id.radio_3).performClick();
            answered(qa, resumed);
            assertEquals("TODAY;", qa.registration(Util.getDeviceId(app)).get("favoritediv"));
            assertNotSame(main, qa.registration(Util.getDeviceId(app)));
            // The main server still holds the value from its last update, made with the default
            // first category. So the first radio maps to BREAKING;TODAY, the second to BREAKING
            // and the third to TODAY;.
            assertEquals("BREAKING;TODAY", server.registration(Util.getDeviceId(app)).get("favoritediv"));
        } finally {
            qa.stop();
        }
    }
}
