/*
 * Runs SMS-code login. One call asks the server to send a code, and the other posts the login form
 * and stores the returned session. Both compare the ResponseBean retCode with "000"; on any other
 * code they toast retMsg and do not call the listener. On login success, the user's image, id,
 * token, mobile and openId are written to the "YE" shared preferences before onLoginSuccess fires,
 * so code reacting to that callback can read them.
 */
package cn.jallevia.app.ai.modleImp;

import android.content.SharedPreferences;
import android.widget.Toast;

import cn.jallevia.app.ai.bean.LoginBean;
import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.AuthCodeLoginModle;
import cn.jallevia.app.ai.newsListener.AuthCodeLoginNewsListener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

public class AuthCodeLoginModleImp implements AuthCodeLoginModle {
    @Override
    public void getAuthCode(final AuthCodeLoginNewsListener authCodeLoginNewsListener, HashMap<String, String> params) {
        // Posts params to the sendSMS URL. On success the listener is told, but it receives no
        // data.
        OkHttpUtils.post()
                .url(MyUrl.sendSMS)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")) {
                            authCodeLoginNewsListener.onGetAuthCodeSuccess();
                        }else {
                            Toast.makeText(MyApplication.context,responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void login(final AuthCodeLoginNewsListener authCodeLoginNewsListener, HashMap<String, String> params) {
        OkHttpUtils.post()
                .url(MyUrl.smsLogin)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {

                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")) {
                            // Reparses the reply as a LoginBean to reach retData; the envelope
                            // parse above is used only for the status check.
                            LoginBean loginBean = new Gson().fromJson(response, LoginBean.class);
                            // Mode 0 is Context.MODE_PRIVATE. Each key below overwrites any value
                            // left by an earlier login.
                            SharedPreferences.Editor editor = MyApplication.context.getSharedPreferences("YE", 0).edit();
                            editor.putString("headImg", loginBean.getRetData().getImg());
                            editor.putString("userId", loginBean.getRetData().getUserId());
                            editor.putString("token", loginBean.getRetData().getToken());
                            editor.putString("mobile", loginBean.getRetData().getMobile());
                            editor.putString("openId", loginBean.getRetData().getOpenId());
                            // commit writes synchronously, so the values are stored before the
                            // listener hears of the login.
                            editor.commit();
                            authCodeLoginNewsListener.onLoginSuccess();
                        }else {
                            Toast.makeText(MyApplication.context,responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
