/*
 * Sends feedback by posting the caller's params to the feedBack URL, and calls onFeedBackSuccess
 * on a HearingConsultNewsListener when retCode is "000".
 */
package cn.jallevia.app.ai.modleImp;

import android.widget.Toast;

import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.HearingConsultModle;
import cn.jallevia.app.ai.newsListener.HearingConsultNewsListener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

public class HearingConsultModleImp implements HearingConsultModle {
    @Override
    public void feedBack(final HearingConsultNewsListener hearingConsultNewsListener, HashMap<String, String> params) {
        OkHttpUtils.post()
                .url(MyUrl.feedBack)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        // Reads only the envelope; the callback gets no data.
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")) {
                            hearingConsultNewsListener.onFeedBackSuccess();
                        }else {
                            // Any code other than "000" shows the server's retMsg briefly and
                            // leaves the listener uncalled. There is no failure callback, so
                            // callers must not wait for one.
                            Toast.makeText(MyApplication.context, responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
