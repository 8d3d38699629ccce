package cn.jallevia.app.ai.view;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jallevia.app.ai.http.MyRequestInterceptor;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

/**
 * 应用全局状态: the context, the hearing aid's link state, the WeChat api and the http client
 * that sends the saved token with every request.
 */
public class MyApplication extends Application {
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static Context context;
    /** Whether the hearing aid's SPP link is up, and the status bundle it came with. */
    public static boolean bluetoothConnect;
    public static Bundle data = new Bundle();
    public static IWXAPI api;

    private static MyApplication instance;
    /** Whether the user has agreed to the privacy policy. */
    public boolean policyStatus;
    private SharedPreferences sp;

    public static MyApplication getInstance() {
        return instance;
    }

    /** Logged in while the session of the last login is saved; logout keeps only the mobile. */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(context.getSharedPreferences("YE", MODE_PRIVATE).getString("userId", ""));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        sp = getSharedPreferences("setting", MODE_PRIVATE);
        policyStatus = sp.getBoolean("policy_status", false);

        api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
        api.registerApp(WECHAT_APP_ID);

        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(new MyRequestInterceptor()).build());
    }

    public SharedPreferences getSp() {
        return sp;
    }
}
