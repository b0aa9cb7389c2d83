/*
 * Static helpers used across the app: debug logging and toasts, dp-to-pixel conversion, package
 * and launcher lookups, a device identifier, date formatting and parsing, image URL building, and
 * notification and network checks. The methods are independent of each other except in two places.
 * getDeviceId falls back to getUUIDRandom, which reads and writes the identifier through
 * SharedData, and several methods use isNull. Several methods swallow exceptions and return a
 * fallback value (0, "0", the input, or null) instead of throwing.
 */
package kr.co.valdaren.YonhapNewsSpain.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import kr.co.valdaren.YonhapNewsSpain.R;

public class Util {
    /**
     * Gate for Log. It starts true and is public and mutable, so any caller can turn debug output
     * off at runtime.
     */
    public static boolean isTest = true;

    /**
     * Writes to the debug log under the tag "YNA", but only while isTest is set.
     */
    public static void Log(String msg) {
        if (isTest)
            Log.d("YNA", msg);
    }

    public static void Toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * dip to pixel
     */
    public static float convertDpToPixel(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the number of pixels per dp against the 160 dpi baseline. For
        // example, 10 dp on a 480 dpi screen gives 10 * 3 = 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static String getAppVersionName(Context context) {
        // Stays "0" if the package lookup fails.
        String versionName = "0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Returns 0 for null, empty or non-numeric input such as "12a", so a result of 0 cannot tell a
     * real zero from a failure.
     */
    public static int stringToInt(String str) {
        int v = 0;
        try {
            v = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return v;
    }

    /**
     * Queries every activity that answers MAIN/LAUNCHER and returns the class name of the first
     * one in this app's package, or null when none matches.
     */
    public static String getLauncherClassName(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> resolveInfos = context.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())
            ) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    public static String getDeviceId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = "";
        // The ID is rejected when isNull holds (which includes the text "null") or when it equals
        // one fixed value; a random stored UUID is used instead.
        if (!isNull(android_id) && !android_id.equals("9774d56d682e549c")) {
            UUID deviceUuid;
            try {
                // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always maps to the
                // same UUID string.
                deviceUuid = UUID.nameUUIDFromBytes(android_id.getBytes("UTF8"));
                deviceId = deviceUuid.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                deviceId = getUUIDRandom(context);
            }
        } else {
            deviceId = getUUIDRandom(context);
        }
        return deviceId;
    }

    private static String getUUIDRandom(Context context) {
        // Reuses an ID already stored under the key "UUID". A new random UUID is made and saved
        // only when that value is missing, "null" or "unknown", so the next call reads the saved
        // one back.
        String deviceId = (String) SharedData.getSharedData(context, "UUID", "");
        if (Util.isNull(deviceId) || deviceId.equals("unknown")) {
            UUID uuid = UUID.randomUUID();
            deviceId = uuid.toString();
            SharedData.saveSharedData(context, "UUID", deviceId);
        }
        return deviceId;
    }

    /**
     * Treats the literal text "null" as empty, in addition to null and "".
     */
    public static boolean isNull(String str) {
        if (str == null || str.length() <= 0 || str.equals("null"))
            return true;
        return false;
    }

    public static String getDate(Date date, String pattern) {
        if (date == null)
            return "";
        // Uses a fixed en/US locale so month and day names do not follow the device language.
        final SimpleDateFormat format = new SimpleDateFormat(pattern, new Locale("en", "US"));
        return format.format(date);
    }

    /**
     * Moves today back by ago days using the device's default time zone and locale; a negative ago
     * moves forward instead.
     */
    public static String getAgoDayDate(int ago, String pattern) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -(ago));
        Date toDate = cal.getTime();
        SimpleDateFormat sdfDestDate = new SimpleDateFormat(pattern);
        return sdfDestDate.format(toDate);
    }

    public static String getAgoMonthDate(int ago, String pattern) {
        Calendar cal = Calendar.getInstance();
        // Calendar.add clamps the day of the month, so ago=1 on March 31 yields the last day of
        // February.
        cal.add(Calendar.MONTH, -(ago));
        Date toDate = cal.getTime();
        SimpleDateFormat sdfDestDate = new SimpleDateFormat(pattern);
        return sdfDestDate.format(toDate);
    }

    public static String getAgoYearDate(int ago, String pattern) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -(ago));
        Date toDate = cal.getTime();
        SimpleDateFormat sdfDestDate = new SimpleDateFormat(pattern);
        return sdfDestDate.format(toDate);
    }

    /**
     * Returns param unchanged when decoding fails, for example with an unknown charset name or a
     * malformed % sequence.
     */
    public static String decodeURLParam(String param, String charcoding) {
        String decodeParam = param;
        try {
            decodeParam = URLDecoder.decode(param, charcoding);
        } catch (Exception e) {
        }
        return decodeParam;
    }

    /**
     * Returns 0 (the epoch) when parsing fails. It catches both the Android runtime ParseException
     * and the checked java.text one.
     */
    public static long dateToMilisecond(String pattern, String dateStr) {
        DateFormat f = new SimpleDateFormat(pattern);
        long milliseconds = 0;
        Date d = null;
        try {
            d = f.parse(dateStr);
        } catch (ParseException e) {
            return 0;
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            return 0;
        }
        milliseconds = d.getTime();

        return milliseconds;
    }

    public static String getImagePath(String code) {
        if (code != null && code.length() > 0) {
            if (code.startsWith("http")) {
                return code;
            } else {
                // hashCode % 10 ranges from -9 to 9, and abs folds it into 0..9, so the same code
                // always picks the same numbered image host. For example, a hash of -23 gives 3.
                int mod = Math.abs(code.hashCode() % 10);
                // code is appended right after the host name with no separator added.
                return "http://img" + mod + ".valdaren.co.kr" + code;
            }
        }
        return "";
    }

    /**
     * Returns 0 when notifications can show and 1 when they are off for the whole app. It returns
     * 2 (Android 8.0+ only) when the app is on but the channel named by R.string.chennel_id has
     * importance NONE.
     */
    public static int isNotificationChannelEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0 이상 체크
            final boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            if (!areNotificationsEnabled) { // 전체 알림 설정 OFF 상태
                return 1;
            }

            // APP 레벨의 알림이 ON 이어도, 특정 채널의 Importance 설정이 NONE 인 경우 알림 차단됨
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel channel = notificationManager.getNotificationChannel(context.getString(R.string.chennel_id));
            // A channel that has not been created yet is treated as enabled.
            if (channel == null) {
                return 0;
            } else if (channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                return 0;
            } else {
                // 예외상황 : 전체 알림 설정 ON / 특정 채널의 Importance 설정이 NONE 경우
                return 2;
            }
        } else { // Android 7 이하 체크
            final boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

            if (!areNotificationsEnabled) { // 전체 알림 설정 OFF 상태
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected; getActiveNetworkInfo
     * returns null when there is no network.
     */
    public static boolean isConnectNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return false;
        } else {
            return true;
        }
    }
}
