package cn.jallevia.app.ai.util;

import android.text.TextUtils;

/**
 * 通用工具类
 */
public class MyUtils {

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    public static boolean isMobileNO(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.matches("1[3-9]\\d{9}");
    }
}
