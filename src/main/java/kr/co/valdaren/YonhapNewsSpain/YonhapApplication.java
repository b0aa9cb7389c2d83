/*
 * Holds process-wide state: the menu model and its config, which other code sets through the
 * setters and reads through the getters. When either value is still null at read time, the getters
 * show a restart toast and relaunch IntroActivity in a new task, and the config getter also ends
 * the process. The launcher badge is updated with a BADGE_COUNT_UPDATE broadcast that carries the
 * count, the package name and the launcher class name. The count is either passed in by the caller
 * or read from the stored notifications.
 */
package kr.co.valdaren.YonhapNewsSpain;

import android.app.Application;
import android.content.Intent;

import kr.co.valdaren.YonhapNewsSpain.activity.IntroActivity;
import kr.co.valdaren.YonhapNewsSpain.common.SQLiteUtil;
import kr.co.valdaren.YonhapNewsSpain.common.Util;
import kr.co.valdaren.YonhapNewsSpain.net.model.MobileAppMenuModel;

public class YonhapApplication extends Application {
    
    /**
     * Stays null until setMobileAppMenu is called; getMobileAppMenu treats null as lost state.
     */
    MobileAppMenuModel mobileAppMenu;
    MobileAppMenuModel.MobileAppConfig mobileAppConfig;
    
    public MobileAppMenuModel getMobileAppMenu() {

        // IntroActivity is relaunched, but the method still returns null afterwards, so callers
        // must handle a null result.
        if(mobileAppMenu == null) {
            Util.Toast(this, "재시작합니다.");
            Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
            // Started from the application, not an activity, so it needs a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        return mobileAppMenu;
    }

    public MobileAppMenuModel.MobileAppConfig getMobileAppConfig() {

        if(mobileAppConfig == null) {
            Util.Toast(this, "재시작합니다.");
            Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
            // Started from the application, not an activity, so it needs a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Unlike getMobileAppMenu, the process ends right after IntroActivity is started, so
            // the return below runs only when the config was set.
            System.exit(0);
        }

        return mobileAppConfig;
    }

    public void setBadge(int badgeCount) {

        // A launcher that handles this action reads the count, the package and the launcher
        // activity class to badge the icon; a launcher that does not handle it shows nothing.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", getPackageName());
        intent.putExtra("badge_count_class_name", Util.getLauncherClassName(this));
        sendBroadcast(intent);

    }

    public void setBadge() {

        SQLiteUtil.getInstance(this).singletonOpen();
        // The store is opened and closed around this single count query;
        // MyFirebaseMessagingService calls this overload after saving each content push.
        int count = SQLiteUtil.getInstance(this).selectNotificationCount();
        SQLiteUtil.getInstance(this).singletonClose();

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", getPackageName());
        intent.putExtra("badge_count_class_name", Util.getLauncherClassName(this));
        sendBroadcast(intent);
    }

    public void setMobileAppConfig(MobileAppMenuModel.MobileAppConfig mobileAppConfig) {
        this.mobileAppConfig = mobileAppConfig;
    }

    public void setMobileAppMenu(MobileAppMenuModel mobileAppMenu) {
        this.mobileAppMenu = mobileAppMenu;
    }
}
