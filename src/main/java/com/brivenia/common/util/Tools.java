/*
 * Static helpers for an Android app. They read and write string and int settings in one private
 * preferences file, show short toasts, read the installed versionCode, parse a date string to
 * epoch milliseconds and check an 11-digit mobile number. Each settings call opens the same
 * "config" file, so a key saved by one screen can be read by any other.
 */
package com.brivenia.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用工具：本地配置、提示、版本号、日期和手机号
 */
public class Tools {

    /**
     * Every get and save pair goes through this single file name, so all keys share one namespace.
     */
    private static final String PREFERENCES_NAME = "config";

    /**
     * Matches exactly 11 digits: a leading 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取配置，没有时返回""
     */
    public static String getPreferences(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void savePreferences(Context context, String key, String value) {
        // commit writes synchronously before returning, so a read right after the save sees the
        // new value.
        preferences(context).edit().putString(key, value).commit();
    }

    /**
     * 读取整数配置，没有时返回0
     */
    public static int getIntPreferences(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public static void saveIntPreferences(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).commit();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 当前应用的versionCode，取不到时返回0
     */
    public static int getVersionCode(Context context) {
        try {
            // Passing flags 0 returns basic package info, which is enough to read versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 按format把日期字符串转成毫秒，格式不符时返回0
     */
    public static long stringDateToLong(String date, String format) {
        try {
            // A new formatter is built on each call, so concurrent callers share no parser state.
            return new SimpleDateFormat(format, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            // A mismatched format gives 0, which is also the epoch, so callers can't tell a
            // failure from that instant.
            return 0;
        }
    }

    /**
     * 11位大陆手机号
     */
    public static boolean isMobileNO(String mobile) {
        // A null input returns false instead of reaching the matcher.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
