package com.beldero.hear.lib.util;

/**
 * 屏幕工具类
 */

public abstract class ScreenUtil {

    /**
     * 屏幕宽度
     */
    public static int widthPixels;

    /**
     * 屏幕高度
     */
    public static int heightPixels;

    /**
     * 构造
     */
    protected ScreenUtil() {
    }
}
