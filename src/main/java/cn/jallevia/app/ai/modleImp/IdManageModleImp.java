/*
 * Handles account management against the server for an IdManageNewsListener: uploading an image
 * file, updating user fields and cancelling the account. Each call is an OkHttpUtils post whose
 * callback parses the reply as a ResponseBean. On retCode "000" it calls the matching success
 * method, and on any other code it toasts retMsg instead. The three calls share no state and need
 * no set order.
 */
package cn.jallevia.app.ai.modleImp;

import android.widget.Toast;

import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.bean.UpDateFileBean;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.modle.IdManageModle;
import cn.jallevia.app.ai.newsListener.IdManageNewsListener;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.HashMap;

public class IdManageModleImp implements IdManageModle {
    @Override
    public void updataFile(final IdManageNewsListener idManageNewsListener, File file) {
        // Sends the file as a multipart part named "file" with the fixed file name "pic.jpg",
        // whatever the file's own name is. No other form fields are sent with it.
        OkHttpUtils.post()
                .url(MyUrl.updateFile)
                .addFile("file","pic.jpg",file)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")) {
                            // Only the upload reparses the body, into an UpDateFileBean, so that
                            // the listener gets the server's result data.
                            UpDateFileBean upDateFileBean = new Gson().fromJson(response, UpDateFileBean.class);
                            idManageNewsListener.onUpdateFileSuccess(upDateFileBean);
                        }else{
                            Toast.makeText(MyApplication.context, responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void changeUserMessage(final IdManageNewsListener idManageNewsListener, HashMap<String, String> params) {

        // Uses the updateUser URL, the same one that InformationModleImp.updateUser posts to.
        // Success returns no data.
        OkHttpUtils.post()
                .url(MyUrl.updateUser)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")) {
                            idManageNewsListener.onChangeUserMessageSuccess();
                        }else{
                            Toast.makeText(MyApplication.context, responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void cancelUserMessage(final IdManageNewsListener idManageNewsListener, HashMap<String, String> params) {

        // Posts to cancelUserSelf. As with the update, success only fires
        // onCancelUserMessageSuccess, with no payload.
        OkHttpUtils.post()
                .url(MyUrl.cancelUserSelf)
                .params(params)
                .build()
                .execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String response, int id) {
                        ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                        if(responseBean.getRetCode().equals("000")) {
                            idManageNewsListener.onCancelUserMessageSuccess();
                        }else{
                            Toast.makeText(MyApplication.context, responseBean.getRetMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
