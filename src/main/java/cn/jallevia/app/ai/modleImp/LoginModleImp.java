/*
 * Logs a user in by posting the parameters to MyUrl.login. On retCode "000" it stores the head
 * image, user id, token, mobile and openId from the reply in the "YE" shared preferences, then
 * calls onLoginSuccess. Any other retCode shows retMsg in a Toast and leaves the stored values as
 * they were.
 */
package cn.jallevia.app.ai.modleImp;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.jallevia.app.ai.bean.LoginBean;
import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.LoginModle;
import cn.jallevia.app.ai.newsListener.LoginNewsListener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

public class LoginModleImp implements LoginModle {
    @Override
    public void login(final LoginNewsListener loginNewsListener, HashMap<String, String> params) {
        OkHttpUtils.post().url(MyUrl.login)
                .params(params)
                .build().execute(new MyStringCallback() {
            @Override
            public void onResponseHanded(String response, int id) {
                ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                if(responseBean.getRetCode().equals("000")){
                    LoginBean loginBean = new Gson().fromJson(response,LoginBean.class);
                    // All five values come from retData, and each put replaces any value saved
                    // under the same key by an earlier login.
                    SharedPreferences.Editor editor = MyApplication.context.getSharedPreferences("YE",Context.MODE_PRIVATE).edit();
                    editor.putString("headImg",loginBean.getRetData().getImg());
                    editor.putString("userId",loginBean.getRetData().getUserId());
                    editor.putString("token",loginBean.getRetData().getToken());
                    editor.putString("mobile",loginBean.getRetData().getMobile());
                    editor.putString("openId",loginBean.getRetData().getOpenId());
                    // commit writes synchronously, so the values are stored before the listener
                    // runs and can read them.
                    editor.commit();
                    loginNewsListener.onLoginSuccess();
                }else{
                    Toast.makeText(MyApplication.context, responseBean.getRetMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
