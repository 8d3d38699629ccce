/*
 * Checks a phone number by posting the caller's params to the findByPhone URL, and tells a
 * FindPasswordNewsListener when the check passes.
 */
package cn.jallevia.app.ai.modleImp;

import android.widget.Toast;

import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.FindPasswordModle;
import cn.jallevia.app.ai.newsListener.FindPasswordNewsListener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

public class FindPasswordModleImp implements FindPasswordModle {
    @Override
    public void checkPhone(final FindPasswordNewsListener findPasswordNewsListener, HashMap<String, String> params) {
        OkHttpUtils.post()
                .url(MyUrl.findByPhone)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        // Parses only the envelope; the success callback carries no data.
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        // Unlike the other calls in this package, the passing code here is "102",
                        // not "000". A "000" reply, or any other code, falls through to the Toast
                        // with retMsg and the listener is not called.
                        if(responseBean.getRetCode().equals("102")) {
                            findPasswordNewsListener.onCheckPhoneSuccess();
                        }else{
                            Toast.makeText(MyApplication.context,responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
