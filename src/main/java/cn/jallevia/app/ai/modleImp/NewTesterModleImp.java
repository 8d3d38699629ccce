/*
 * Binds a test user by posting the caller's map to MyUrl.bindTestUser. On retCode "000" the reply,
 * parsed as a BindTestBean, goes to onBindTestUserSuccess; any other code shows retMsg in a short
 * Toast.
 */
package cn.jallevia.app.ai.modleImp;

import android.util.Log;
import android.widget.Toast;

import cn.jallevia.app.ai.bean.BindTestBean;
import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.NewTesterModle;
import cn.jallevia.app.ai.newsListener.NewTesterNewslistener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

public class NewTesterModleImp implements NewTesterModle {
    @Override
    public void bindTestUser(final NewTesterNewslistener newslistener, HashMap<String, String> params) {
        OkHttpUtils.post().url(MyUrl.bindTestUser)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                         // The raw reply is logged at error level under the tag "bindTestUser"
                         // before any parsing, so it is visible even when Gson cannot read it.
                         Log.e("bindTestUser",response);
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")){
                            BindTestBean bindTestBean = new Gson().fromJson(response, BindTestBean.class);
                            newslistener.onBindTestUserSuccess(bindTestBean);
                        }else{
                            Toast.makeText(MyApplication.context, responseBean.getRetMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
