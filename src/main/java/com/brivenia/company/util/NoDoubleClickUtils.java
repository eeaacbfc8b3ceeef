/*
 * Treats a call as a double click when it comes within 500 ms of the previous call. Every call
 * resets the stored time, whether or not it counts as a double click.
 */
package com.brivenia.company.util;

/**
 * 防止点击按钮、快速切换Fragment
 */

public class NoDoubleClickUtils {

    private static long lastClickTime ;
    private static final int SPACE_TIME = 500;  //时间间隔

    public static void initLastClickTime() {  //初始化上次点击时间为0
        lastClickTime = 0;
    }

    public static synchronized boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        // Example: with the last call at 1000 ms and this one at 1400 ms, the gap is 400, which is
        // not above 500, so the result is true. Right after initLastClickTime the gap is huge and
        // the result is false.
        boolean doubleClick = currentTime - lastClickTime > SPACE_TIME ? false : true;
        lastClickTime = currentTime;
        return doubleClick;
    }
}
