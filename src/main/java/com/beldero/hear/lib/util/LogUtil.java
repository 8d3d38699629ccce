package com.beldero.hear.lib.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 日志工具类
 */

public final class LogUtil {

    /**
     * 构造
     */
    private LogUtil() {
    }

    /**
     * 输出日志
     *
     * @param tag  标签
     * @param msg  消息
     * @param type 类型 {@link android.util.Log}
     */
    private static void printLog(String tag, String msg, int type) {
        // A null tag or message is dropped silently. So is any type other than the five Log levels
        // handled below.
        if (tag == null)
            return;
        if (msg == null)
            return;
        switch (type) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
        }
    }

    /**
     * 输出调试日志
     *
     * @param tag 标签
     * @param msg 内容
     */
    public static void d(String tag, String msg) {
        printLog(tag, msg, Log.DEBUG);
    }

    /**
     * 输出日志
     *
     * @param os    输出流
     * @param clear 是否清空
     * @return 是否成功
     */
    public static boolean dumpLog(OutputStream os, boolean clear) {
        if (os == null)
            return false;
        boolean ok = false;
        InputStream is = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            // -d makes logcat dump the current buffer and exit, so the stream ends and the copy
            // can finish.
            Process process = runtime.exec("logcat -d");
            is = process.getInputStream();
            BaseUtil.copy(is, os);
            // Clearing runs only after the dump is copied, so the captured lines are not lost. It
            // covers all buffers, and its process is not waited for.
            if (clear) {
                runtime.exec("logcat -b all -c");
            }
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            BaseUtil.close(is);
        }
        return ok;
    }

    /**
     * 输出错误日志
     *
     * @param tag 标签
     * @param msg 内容
     */
    public static void e(String tag, String msg) {
        printLog(tag, msg, Log.ERROR);
    }

    /**
     * 获取日志
     *
     * @param clear 是否清空
     * @return 日志内容
     */
    public static String getLog(boolean clear) {
        // Never returns null: on failure it holds whatever lines were read so far, possibly none.
        // Lines are decoded with the platform default charset and each ends with '\n'.
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec("logcat -d");
            is = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String str;
            while ((str = br.readLine()) != null) {
                sb.append(str).append('\n');
            }
            if (clear) {
                runtime.exec("logcat -b all -c");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            BaseUtil.close(is);
        }
        return sb.toString();
    }

    /**
     * 输出信息日志
     *
     * @param tag 标签
     * @param msg 内容
     */
    public static void i(String tag, String msg) {
        printLog(tag, msg, Log.INFO);
    }

    /**
     * 输出详细日志
     *
     * @param tag 标签
     * @param msg 内容
     */
    public static void v(String tag, String msg) {
        printLog(tag, msg, Log.VERBOSE);
    }

    /**
     * 输出警告日志
     *
     * @param tag 标签
     * @param msg 内容
     */
    public static void w(String tag, String msg) {
        printLog(tag, msg, Log.WARN);
    }
}
