/*
 * Wraps the app's private SharedPreferences file named by SHARED_NAME. saveSharedData picks the
 * typed put from the value's runtime class, and getSharedData picks the typed get from the class
 * of the default it is given. The string constants are key names, and the two enums are plain
 * constant lists with no behavior here.
 */
package kr.co.valdaren.YonhapNewsSpain.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedData {
    public static final String SHARED_NAME = "YNA_FOR_SPAIN";

    public static final String IMEI = "imei";
    public static final String TEMP_IMEI = "temp_imei";
    public static final String PUSH_TOKEN = "push_token";
    public static final String IS_QA = "IS_QA";
    public static final String SELECT_MENU = "select_menu";
    public static final String NOTI_ID = "noti_id";
    public static final String LOADED_MENU_URL = "loaded_menu_url";

    public static boolean saveSharedData(Context context, String key, Object value) {
        return saveSharedData(context, SHARED_NAME, key, value);
    }

    /**
     * Supports only Boolean, Integer, Long, Float and String. Any other class, a null key or a
     * null value returns false and writes nothing; otherwise the edit is written with commit,
     * which is synchronous.
     */
    public static boolean saveSharedData(Context context, String name, String key, Object value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_NAME, Context.MODE_PRIVATE);
        if (sharedPref == null || key == null || value == null) {
            return false;
        }

        SharedPreferences.Editor editor = sharedPref.edit();

        // Compares exact classes rather than using instanceof, so a Double or Short value falls
        // through to the else branch and is rejected.
        if (Boolean.class == value.getClass()) {
            editor.putBoolean(key, (Boolean) value);
        } else if (Integer.class == value.getClass()) {
            editor.putInt(key, (Integer) value);
        } else if (Long.class == value.getClass()) {
            editor.putLong(key, (Long) value);
        } else if (Float.class == value.getClass()) {
            editor.putFloat(key, (Float) value);
        } else if (String.class == value.getClass()) {
            editor.putString(key, (String) value);
        } else {
            return false;
        }

        editor.commit();
        return true;
    }

    /**
     * Returns the stored value in the default's type, or the default itself when the key is
     * absent. It returns null for a null key or when the default's class is none of the five
     * supported types.
     */
    public static Object getSharedData(Context context, String key, Object defaultData) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_NAME, Context.MODE_PRIVATE);
        Object returnData = null;

        if (sharedPref == null || key == null) {
            return returnData;
        }

        if (Boolean.class == defaultData.getClass()) {
            returnData = new Boolean(sharedPref.getBoolean(key, (Boolean) defaultData));
        } else if (Integer.class == defaultData.getClass()) {
            returnData = new Integer(sharedPref.getInt(key, (Integer) defaultData));
        } else if (Long.class == defaultData.getClass()) {
            returnData = new Long(sharedPref.getLong(key, (Long) defaultData));
        } else if (Float.class == defaultData.getClass()) {
            returnData = new Float(sharedPref.getFloat(key, (Float) defaultData));
        } else if (String.class == defaultData.getClass()) {
            returnData = sharedPref.getString(key, (String) defaultData);
        }

        return returnData;
    }

    public enum Type {
        USE_PUSH,
        ALARM_CATEGORY,
        QUIET_TIME,
        START_TIME,
        END_TIME,
        TEXT_SIZE,
        WELCOME,
        COACH_MAIN,
        COACH_SECTION;
    }

    public enum SearchOption {
        SCOPE, SORT, PERIOD, START, END
    }
}
