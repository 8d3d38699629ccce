/*
 * Fetches a tester list by posting the caller's params to the testerList URL, and passes the
 * parsed TesterListBean to an InformationListListener. HearingRecordModleImp.findTesterList uses
 * the same endpoint and the same bean.
 */
package cn.jallevia.app.ai.modleImp;

import android.widget.Toast;

import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.bean.TesterListBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.InformationListModel;
import cn.jallevia.app.ai.newsListener.InformationListListener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

public class InformationListModelImp implements InformationListModel {
    @Override
    public void finDetails(final InformationListListener listListener, HashMap<String, String> params) {
        OkHttpUtils.post()
                .url(MyUrl.testerList)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")) {
                            // Reached only for retCode "000". The body is parsed a second time
                            // because the first parse served the status check alone.
                            TesterListBean testerListBean = new Gson().fromJson(response, TesterListBean.class);
                            listListener.onHearingFindDetailsSuccess(testerListBean);
                        }else {
                            // On any other code the listener is not called, so the caller gets no
                            // callback, only the Toast.
                            Toast.makeText(MyApplication.context,responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
