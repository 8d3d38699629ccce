/*
 * Base string callback for the OkHttp utility. Each body is parsed into a ResponseBean, and a
 * retCode of 601 triggers a forced logout instead of the normal path, while any other body goes to
 * the subclass's onResponseHanded. Network errors only produce a toast.
 */
package cn.jallevia.app.ai.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 在okhttp的基础上修改(主要处理token失效的情况)
 */
public abstract class MyStringCallback extends StringCallback {
    @Override
    public void onError(Call call, Exception e, int id) {
        Toast.makeText(MyApplication.context,"网络故障 "+e.toString(),Toast.LENGTH_SHORT).show();
    }

    public abstract void onResponseHanded(String response, int id);

    @Override
    public void onResponse(String response, int id) {
        ResponseBean responseBean = new Gson().fromJson(response,ResponseBean.class);
        // A body with no retCode is treated as an ordinary response.
        if (responseBean.getRetCode() != null && responseBean.getRetCode().equals("601")){
            Toast.makeText(MyApplication.context,"此账号已在别的设备上使用，请重新登陆",Toast.LENGTH_SHORT).show();
            // The logout keeps only the saved mobile: it is read before clear, and because clear
            // is applied before puts on commit, the put survives.
            SharedPreferences.Editor editor = MyApplication.context.getSharedPreferences("YE",Context.MODE_PRIVATE).edit();
            String mobile = MyApplication.context.getSharedPreferences("YE",Context.MODE_PRIVATE).getString("mobile","");
            editor.clear();
            editor.putString("mobile",mobile);
            editor.commit();
            Intent intent = MyApplication.context.getPackageManager().getLaunchIntentForPackage(MyApplication.context.getPackageName());
            // Clearing the task drops every open activity, so the app restarts at its launch
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            MyApplication.context.startActivity(intent);
        }else{
            onResponseHanded(response,id);
        }
    }
}
