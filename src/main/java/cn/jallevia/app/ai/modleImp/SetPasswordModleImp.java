/*
 * Handles password changes and the login that can follow. changePassword posts to MyUrl.findPass
 * and setPassword to MyUrl.setPassword; both report success without data, and only when retCode
 * equals "000". login repeats the login flow used elsewhere: on success it saves head image, user
 * id, token, mobile and openId under the "YE" preferences, then calls onLoginSuccess. In every
 * method any other retCode shows retMsg in a short Toast and the listener is not called.
 */
package cn.jallevia.app.ai.modleImp;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.jallevia.app.ai.bean.LoginBean;
import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.SetPasswordModle;
import cn.jallevia.app.ai.newsListener.SetPasswordNewsListener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

public class SetPasswordModleImp implements SetPasswordModle {
    /**
     * Differs from setPassword below only in posting to MyUrl.findPass and in reporting through
     * onChangePasswordSuccess.
     */
    @Override
    public void changePassword(final SetPasswordNewsListener setPasswordNewsListener, HashMap<String, String> params) {
        OkHttpUtils.post().url(MyUrl.findPass)
            .params(params)
            .build()
            .execute(new MyStringCallback() {
                @Override
                public void onResponseHanded(String response, int id) {
                    // Only retCode and retMsg are read from this reply.
                    ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                    if(responseBean.getRetCode().equals("000")){
                        setPasswordNewsListener.onChangePasswordSuccess();
                    }else{
                        Toast.makeText(MyApplication.context, responseBean.getRetMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

    /**
     * Posts to MyUrl.setPassword and reports through onSetPasswordSuccess.
     */
    @Override
    public void setPassword(final SetPasswordNewsListener setPasswordNewsListener, HashMap<String, String> params) {
        OkHttpUtils.post().url(MyUrl.setPassword)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")){
                            setPasswordNewsListener.onSetPasswordSuccess();
                        }else{
                            Toast.makeText(MyApplication.context, responseBean.getRetMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The request and the stored keys match LoginModleImp.login, so a session saved here replaces
     * one saved by the other login paths.
     */
    @Override
    public void login(final SetPasswordNewsListener setPasswordNewsListener, HashMap<String, String> params) {
        OkHttpUtils.post().url(MyUrl.login)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")){
                            LoginBean loginBean = new Gson().fromJson(response,LoginBean.class);
                            // Each put overwrites the value stored under the same key in "YE" by
                            // any earlier login.
                            SharedPreferences.Editor editor = MyApplication.context.getSharedPreferences("YE",Context.MODE_PRIVATE).edit();
                            editor.putString("headImg",loginBean.getRetData().getImg());
                            editor.putString("userId",loginBean.getRetData().getUserId());
                            editor.putString("token",loginBean.getRetData().getToken());
                            editor.putString("mobile",loginBean.getRetData().getMobile());
                            editor.putString("openId",loginBean.getRetData().getOpenId());
                            // commit writes synchronously, so the stored token is in place when
                            // onLoginSuccess runs.
                            editor.commit();
                            setPasswordNewsListener.onLoginSuccess();
                        }else{
                            Toast.makeText(MyApplication.context, responseBean.getRetMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
