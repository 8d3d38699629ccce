/*
 * Backs the registration flow with four server calls: checking a phone number, sending an SMS
 * code, binding a WeChat account and logging in. Each posts the caller's map with OkHttpUtils and
 * reacts in a MyStringCallback handler. getAuthCode and login act only on retCode "000" and show
 * retMsg in a Toast otherwise. checkPhone and bindWechat pass their parsed reply to the listener
 * whatever it contains. login also stores the session fields in the "YE" preferences before
 * reporting success.
 */
package cn.jallevia.app.ai.modleImp;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.jallevia.app.ai.bean.LoginBean;
import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.bean.UserBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.RegisterModle;
import cn.jallevia.app.ai.newsListener.RegisterNewsListener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

public class RegisterModleImp implements RegisterModle {
    /**
     * Posts to MyUrl.findByPhone.
     */
    @Override
    public void checkPhone(final RegisterNewsListener registerNewsListener, HashMap<String, String> params) {
        OkHttpUtils.post().url(MyUrl.findByPhone)
            .params(params)
            .build()
            .execute(new MyStringCallback() {
                @Override
                public void onResponseHanded(String response, int id) {
                    ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                    // There is no retCode test here: the listener receives the ResponseBean for
                    // every reply and must read retCode itself to tell the outcomes apart.
                    registerNewsListener.onCheckPhoneSuccess(responseBean);
                }
            });
    }

    /**
     * Posts to MyUrl.sendSMS. Success carries no data, only the fact that the server accepted the
     * request.
     */
    @Override
    public void getAuthCode(final RegisterNewsListener registerNewsListener, HashMap<String, String> params) {
        OkHttpUtils.post().url(MyUrl.sendSMS)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")){
                            registerNewsListener.onGetAuthCodeSuccess();
                        }else{
                            Toast.makeText(MyApplication.context, responseBean.getRetMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Posts to MyUrl.WXByUser.
     */
    @Override
    public void bindWechat(final RegisterNewsListener registerNewsListener, HashMap<String, String> params) {
        OkHttpUtils.post().url(MyUrl.WXByUser)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        // The body is parsed straight into a UserBean without the ResponseBean
                        // check, so error replies reach onBindSuccess too and the listener has to
                        // inspect the bean.
                        UserBean userBean = new Gson().fromJson(response, UserBean.class);
                        registerNewsListener.onBindSuccess(userBean);
                    }
                });
    }

    /**
     * Follows the same steps as LoginModleImp.login, but reports success to the registration
     * listener.
     */
    @Override
    public void login(final RegisterNewsListener registerNewsListener, HashMap<String, String> params) {
        OkHttpUtils.post().url(MyUrl.login)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")){
                            LoginBean loginBean = new Gson().fromJson(response,LoginBean.class);
                            SharedPreferences.Editor editor = MyApplication.context.getSharedPreferences("YE",Context.MODE_PRIVATE).edit();
                            editor.putString("headImg",loginBean.getRetData().getImg());
                            editor.putString("userId",loginBean.getRetData().getUserId());
                            editor.putString("token",loginBean.getRetData().getToken());
                            editor.putString("mobile",loginBean.getRetData().getMobile());
                            editor.putString("openId",loginBean.getRetData().getOpenId());
                            // commit is synchronous, so onLoginSuccess runs only after the five
                            // values are written.
                            editor.commit();
                            registerNewsListener.onLoginSuccess();
                        }else{
                            Toast.makeText(MyApplication.context, responseBean.getRetMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


}
