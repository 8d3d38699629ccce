/*
 * OkHttp interceptor that copies the token saved in the app's YE shared preferences into a token
 * header on each outgoing request before it continues down the chain.
 */
package cn.jallevia.app.ai.http;

import android.content.Context;

import cn.jallevia.app.ai.view.MyApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 主要用于在okhttp的头文件中添加token
 */
public class MyRequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Requests are immutable, so a rebuilt copy carrying the header is what gets proceeded;
        // getString's default is used when no token is saved.
        Request request = chain.request();
        // 获取request
        request = request
                .newBuilder()
                .addHeader("token", MyApplication
                        .context
                        .getSharedPreferences("YE",Context.MODE_PRIVATE)
                        .getString("token",""))
                .build();
        return chain.proceed(request);
    }
}
