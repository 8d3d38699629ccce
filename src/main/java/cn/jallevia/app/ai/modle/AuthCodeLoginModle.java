/*
 * Declares a code request and a login, both taking the same listener type and a string parameter
 * map.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.AuthCodeLoginNewsListener;

import java.util.HashMap;

public interface AuthCodeLoginModle {
    void getAuthCode(AuthCodeLoginNewsListener listener, HashMap<String,String> params);
    void login(AuthCodeLoginNewsListener listener, HashMap<String, String> params);
}
