/*
 * Posts the caller's params to the saveDouDetails URL and signals a DBUpdataNewsListener when the
 * server answers with retCode "000".
 */
package cn.jallevia.app.ai.modleImp;

import android.widget.Toast;

import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.DBUpdataModle;
import cn.jallevia.app.ai.newsListener.DBUpdataNewsListener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

public class DBUpdataModleImp implements DBUpdataModle {
    @Override
    public void updata(final DBUpdataNewsListener dbUpdataNewsListener, HashMap<String, String> params) {
        // Touches no local storage; the params map goes out as form fields as it is.
        OkHttpUtils.post()
                .url(MyUrl.saveDouDetails)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        // Success passes no data back. For any other code the server's retMsg is
                        // toasted, and onUpdataSuccess is not called for that request.
                        if(responseBean.getRetCode().equals("000")) {
                            dbUpdataNewsListener.onUpdataSuccess();
                        }else {
                            Toast.makeText(MyApplication.context,responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
