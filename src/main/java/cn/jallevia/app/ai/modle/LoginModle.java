/*
 * Declares a single login call taking a listener and string parameters.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.LoginNewsListener;

import java.util.HashMap;

public interface LoginModle {
    void login(LoginNewsListener listener, HashMap<String, String> params);
}
