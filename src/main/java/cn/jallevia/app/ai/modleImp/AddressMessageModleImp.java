/*
 * Sends address lookups and address updates to the server as OkHttpUtils form posts and reports
 * the results to an AddressMessageNewsListener. Each reply is read twice with Gson. The first read
 * is a ResponseBean, used to check retCode; for lookups, the second read is an AddressMessageBean.
 * A retCode of "000" leads to the listener, and any other code shows the server's retMsg in a
 * short Toast without calling the listener. Both methods return at once, and their results arrive
 * later in the callback.
 */
package cn.jallevia.app.ai.modleImp;

import android.widget.Toast;

import cn.jallevia.app.ai.bean.AddressMessageBean;
import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.AddressMessageModle;
import cn.jallevia.app.ai.newsListener.AddressMessageNewsListener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

public class AddressMessageModleImp implements AddressMessageModle {
    @Override
    public void findAddress(final AddressMessageNewsListener addressMessageNewsListener, HashMap<String, String> params) {
        // Posts the caller's params unchanged to the findAddress URL. The listener is final so
        // that the anonymous callback can use it.
        OkHttpUtils.post()
                .url(MyUrl.findAddress)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {

                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")) {
                            // Parses the same JSON string again into the full bean, because the
                            // first parse serves only the status check.
                            AddressMessageBean addressMessageBean = new Gson().fromJson(response, AddressMessageBean.class);
                            addressMessageNewsListener.onFindAddressSuccess(addressMessageBean);
                        }else {
                            Toast.makeText(MyApplication.context,responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void updateAddress(final AddressMessageNewsListener addressMessageNewsListener, HashMap<String, String> params, final boolean isFinish) {
        OkHttpUtils.post()
                .url(MyUrl.updateAddress)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")) {
                            // When isFinish is true, a successful update is silent: no callback
                            // fires, so the caller gets no success signal. A failed update still
                            // shows the Toast.
                            if(!isFinish){
                                addressMessageNewsListener.onUpdateAddressSuccess();
                            }
                        }else {
                            Toast.makeText(MyApplication.context,responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
