/*
 * Requests an SMS code by posting the caller's params to the sendSMS URL, the same endpoint that
 * AuthCodeLoginModleImp.getAuthCode uses, and reports to an AuthCodeNewsListener.
 */
package cn.jallevia.app.ai.modleImp;

import android.widget.Toast;

import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.AuthCodeModle;
import cn.jallevia.app.ai.newsListener.AuthCodeNewsListener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

public class AuthCodeModleImp implements AuthCodeModle {
    @Override
    public void getAuthCode(final AuthCodeNewsListener authCodeNewsListener, HashMap<String, String> params) {
        // Parses the reply only once, as the plain envelope, since nothing beyond retCode and
        // retMsg is read.
        OkHttpUtils.post()
                .url(MyUrl.sendSMS)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        // Only "000" counts as success, and the callback gets no data. Any other
                        // code shows retMsg in a Toast and does not call the listener.
                        if(responseBean.getRetCode().equals("000")) {
                           authCodeNewsListener.onGetAuthCodeSuccess();
                        }else {
                            Toast.makeText(MyApplication.context,responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
