/*
 * Reads and updates a medical history record over HTTP. Both methods post the caller's map and
 * first parse the reply as a ResponseBean. retCode "000" counts as success; any other value shows
 * retMsg in a short Toast and the listener is not called. findByHistory passes the record, parsed
 * as a MedicalHistoryBean, to its listener, while updateHistory only signals that the update
 * succeeded.
 */
package cn.jallevia.app.ai.modleImp;

import android.widget.Toast;

import cn.jallevia.app.ai.bean.MedicalHistoryBean;
import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.MedicalHistoryModle;
import cn.jallevia.app.ai.newsListener.MedicalHistoryNewsListener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

public class MedicalHistoryModleImp implements MedicalHistoryModle {

    /**
     * Posts to MyUrl.findByHistory and returns before the reply arrives.
     */
    @Override
    public void findByHistory(final MedicalHistoryNewsListener medicalHistoryNewsListener, HashMap<String, String> params) {
        //查询就病历信息
        OkHttpUtils.post().url(MyUrl.findByHistory)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")){
                            // Parses the same body a second time, now into the full record type.
                            MedicalHistoryBean medicalHistoryBean = new Gson().fromJson(response,MedicalHistoryBean.class);
                            medicalHistoryNewsListener.onFindByHistorySuccess(medicalHistoryBean);
                        }else{
                            Toast.makeText(MyApplication.context, responseBean.getRetMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Posts to MyUrl.updateHistory; nothing in the reply beyond retCode and retMsg is read.
     */
    @Override
    public void updateHistory(final MedicalHistoryNewsListener medicalHistoryNewsListener, HashMap<String, String> params) {
        //修改病历信息
        OkHttpUtils.post().url(MyUrl.updateHistory)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")){
                            // No data is passed, so a caller wanting the stored record has to ask
                            // again, for example through findByHistory.
                            medicalHistoryNewsListener.onUpdateHistorySuccess();
                        }else{
                            Toast.makeText(MyApplication.context, responseBean.getRetMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

}
