package kr.co.valdaren.YonhapNewsSpain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import kr.co.valdaren.YonhapNewsSpain.activity.IntroActivity;
import kr.co.valdaren.YonhapNewsSpain.activity.MainActivity;
import kr.co.valdaren.YonhapNewsSpain.common.SharedData;
import kr.co.valdaren.YonhapNewsSpain.common.Util;

public class StartUpTest extends AppTest {

    @Test
    public void firstStartShowsConsentPopup() {
        ActivityController<IntroActivity> intro = launch(new Intent(app, IntroActivity.class));
        assertNotNull(intro.get().findViewById(android.R.id.content));
        Dialog consent = latestDialog();
        assertTrue(consent.isShowing());
        assertEquals(app.getString(R.string.popup_permission_title), ((TextView) consent.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(app.getString(R.string.popup_permission_content), ((TextView) consent.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(app.getString(R.string.popup_permission_btn_no), ((TextView) consent.findViewById(R.id.bt_left)).getText().toString());
        assertEquals(app.getString(R.string.popup_permission_btn_yes), ((TextView) consent.findViewById(R.id.bt_right)).getText().toString());
        assertEquals("22:00", SharedData.getSharedData(app, "START_TIME", ""));
        assertEquals("06:00", SharedData.getSharedData(app, "END_TIME", ""));
        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(app.getString(R.string.chennel_id)));
        assertTrue((Boolean) SharedData.getSharedData(app, "CHECK_NOTI_PERMISSION", false));
    }

    @Test
    public void firstStartRegistersLoadsMenuAndOpensMain() {
        Intent main = startUp(new Intent(app, IntroActivity.class));

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("", main.getStringExtra("cid"));
        Map<String, String> registration = server.registration(Util.getDeviceId(app));
        assertEquals("YNASPAIN", registration.get("appcode"));
        assertEquals(SharedData.getSharedData(app, "push_token", ""), registration.get("token"));
        assertFalse(registration.get("token").isEmpty());
        YonhapApplication application = (YonhapApplication) app;
        assertNotNull(application.getMobileAppMenu());
        assertTrue(application.getMobileAppConfig().getSTATIC_MENU_URL_INFO().getBOOKMARK_LIST().startsWith("http://127.0.0.1:"));
    }
}
