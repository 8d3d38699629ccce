/*
 * Declares three calls, each taking a SetPasswordNewsListener and a HashMap of string parameters,
 * with login alongside the two password calls.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.SetPasswordNewsListener;

import java.util.HashMap;

public interface SetPasswordModle {
    void setPassword(SetPasswordNewsListener newsListener, HashMap<String,String> params);
    void changePassword(SetPasswordNewsListener newsListener, HashMap<String,String> params);
    void login(SetPasswordNewsListener newsListener, HashMap<String,String> params);
}
