/*
 * Declares four calls that share one listener type, each taking a string parameter map; several
 * share names with calls in AuthCodeLoginModle and FindPasswordModle.
 */
package cn.jallevia.app.ai.modle;

import cn.jallevia.app.ai.newsListener.RegisterNewsListener;

import java.util.HashMap;

public interface RegisterModle {
    void getAuthCode(RegisterNewsListener listener, HashMap<String,String> params);
    void login(RegisterNewsListener listener, HashMap<String, String> params);
    void checkPhone(RegisterNewsListener listener, HashMap<String, String> params);
    void bindWechat(RegisterNewsListener listener, HashMap<String, String> params);
}
