/*
 * Reads and writes user profile data on the server for an InformationNewsListener: fetching the
 * user, updating the user and fetching a test user. Each call posts the caller's params with
 * OkHttpUtils and parses the reply as a ResponseBean. On retCode "000" it either reparses the
 * reply into the matching bean or signals success without data; any other code toasts retMsg and
 * skips the listener. updateUser and findTestUser log the raw body before the check.
 */
package cn.jallevia.app.ai.modleImp;

import android.util.Log;
import android.widget.Toast;

import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.bean.TestUserBean;
import cn.jallevia.app.ai.bean.UserInfoBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.InformationModle;
import cn.jallevia.app.ai.newsListener.InformationNewsListener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;

public class InformationModleImp implements InformationModle {
    @Override
    public void findUser(final InformationNewsListener informationNewsListener, HashMap<String, String> params) {
        // Posts to findUser and hands a UserInfoBean to onFindUserSuccess.
        OkHttpUtils.post()
                .url(MyUrl.findUser)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")) {
                            UserInfoBean userInfoBean = new Gson().fromJson(response, UserInfoBean.class);
                            informationNewsListener.onFindUserSuccess(userInfoBean);
                        }else {
                            Toast.makeText(MyApplication.context,responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void updateUser(final InformationNewsListener informationNewsListener, HashMap<String, String> params) {
        // Uses the same updateUser URL as IdManageModleImp.changeUserMessage; here too, success
        // carries no data.
        OkHttpUtils.post()
                .url(MyUrl.updateUser)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        // Logs every reply, success or not, at error level under the tag
                        // "updateUser".
                        Log.e("updateUser",response);
                        if(responseBean.getRetCode().equals("000")) {
                            informationNewsListener.onUpdateUserSuccess();
                        }else {
                            Toast.makeText(MyApplication.context,responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void findTestUser(final InformationNewsListener informationNewsListener, HashMap<String, String> params) {
        // Posts to findTestUser. The listener's success method here is getTestUserSuccess, which
        // receives the parsed TestUserBean.
        OkHttpUtils.post()
                .url(MyUrl.findTestUser)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        // Logs the raw body under the tag "findTestUser" before the status check.
                        Log.e("findTestUser",response);
                        if(responseBean.getRetCode().equals("000")) {
                            TestUserBean testUserBean = new Gson().fromJson(response, TestUserBean.class);
                            informationNewsListener.getTestUserSuccess(testUserBean);
                        }else {
                            Toast.makeText(MyApplication.context,responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
