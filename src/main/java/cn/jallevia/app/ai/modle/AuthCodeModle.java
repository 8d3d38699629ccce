/*
 * Declares one call that requests an auth code, given a listener and parameters.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.AuthCodeNewsListener;

import java.util.HashMap;

public interface AuthCodeModle {
    void getAuthCode(AuthCodeNewsListener listener, HashMap<String, String> params);
}
