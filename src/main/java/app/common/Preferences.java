/*
 * Wraps one private SharedPreferences file in static getters and setters with the app's defaults:
 * dark mode and result display off, and the reminder on at 20:00 today. prefs stays null until
 * init runs, and any call before that fails with NullPointerException.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * The app's one preference store. init(Context) is called from App.onCreate before any other use.
 */
public class Preferences {
    private static final String PREFS_NAME = "gplx_settings";
    private static final String KEY_DARK_MODE = "dark_mode";
    private static final String KEY_REMINDER_TIME = "reminder_time";
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // Keeps the application context's preferences, so the static field holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // A key stored as another type makes getBoolean throw ClassCastException.
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    /** -1 when the key was never stored. */
    public static int getInt(String key) {
        return getInt(key, -1);
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /** null when the key was never stored. */
    public static String getString(String key) {
        return prefs.getString(key, null);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static boolean isDarkMode() {
        return getBoolean(KEY_DARK_MODE, false);
    }

    public static void setDarkMode(boolean dark) {
        putBoolean(KEY_DARK_MODE, dark);
    }

    /** Daily reminder switch, on unless the user turned it off. */
    public static boolean isReminderOn() {
        return getBoolean("show_reminder", true);
    }

    /** Reminder time in epoch ms; 20:00 today until the user picks one. */
    public static long getReminderTime() {
        // contains is checked first, so a stored time of 0 is returned as stored instead of being
        // replaced by the default.
        if (prefs.contains(KEY_REMINDER_TIME)) return prefs.getLong(KEY_REMINDER_TIME, 0);
        // The default is rebuilt on each call from today's date, so until a time is chosen it may
        // lie earlier in the day than now.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static void setReminderTime(long timeMillis) {
        prefs.edit().putLong(KEY_REMINDER_TIME, timeMillis).apply();
    }

    /** Show the result as soon as SPACE is tapped. */
    public static boolean isShowResultEnabled() {
        return getBoolean("show_score_space", false);
    }

    /** Show the situation's name in the exam title and list. */
    public static boolean shouldShowQuestionDetail() {
        return getBoolean("show_detail", false);
    }
}
