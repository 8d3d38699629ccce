/*
 * Posts the caller's parameters to MyUrl.saveDetails. When the reply's retCode equals "000", it
 * parses the same body into a ListeningDetailBean for onUseDetailSuccess; any other code shows
 * retMsg in a short Toast and the listener is not called.
 */
package cn.jallevia.app.ai.modleImp;

import android.widget.Toast;

import cn.jallevia.app.ai.bean.ListeningDetailBean;
import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.ListeningDetailSaveModle;
import cn.jallevia.app.ai.newsListener.ListeningDetailSaveNewslistener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

public class ListeningDetailSaveModleImp implements ListeningDetailSaveModle {

    /**
     * Returns immediately; the result arrives later through the MyStringCallback handler.
     */
    @Override
    public void useDetail(final ListeningDetailSaveNewslistener listeningDetailNewslistener, HashMap<String, String> params) {
        OkHttpUtils.post().url(MyUrl.saveDetails)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        // This first parse only decides between success and the Toast.
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")){
                            ListeningDetailBean listeningDetailBean = new Gson().fromJson(response,ListeningDetailBean.class);
                            listeningDetailNewslistener.onUseDetailSuccess(listeningDetailBean);
                        }else{
                            Toast.makeText(MyApplication.context, responseBean.getRetMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
