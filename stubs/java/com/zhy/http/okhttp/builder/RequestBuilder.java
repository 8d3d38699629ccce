/*
 * Stand-in for okhttputils' GET and form POST builders: url, params, addParams, addFile, then
 * build().execute(callback) sends the request through okhttp3 asynchronously. A POST with a file
 * is multipart, otherwise a form; a status outside 2xx is an error, as in the library.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestBuilder {

    private final boolean post;
    private String url;
    private Map<String, String> params;
    private final List<Object[]> files = new ArrayList<>();

    public RequestBuilder(boolean post) {
        this.post = post;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestBuilder addParams(String key, String value) {
        if (params == null) params = new LinkedHashMap<>();
        params.put(key, value);
        return this;
    }

    public RequestBuilder addFile(String name, String filename, File file) {
        files.add(new Object[]{name, filename, file});
        return this;
    }

    public RequestBuilder build() {
        return this;
    }

    public void execute(final StringCallback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Call call;
        // A null or malformed url reaches onError on the main thread with a null call in this
        // stub, whereas okhttputils throws IllegalArgumentException for a null url as the request
        // is built.
        try {
            call = utils.getOkHttpClient().newCall(request());
        } catch (RuntimeException e) {
            utils.post(() -> callback.onError(null, e, 0));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                utils.post(() -> callback.onError(c, e, 0));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed , reponse's code is : " + response.code());
                    }
                    String body = response.body().string();
                    utils.post(() -> callback.onResponse(body, 0));
                } catch (IOException e) {
                    utils.post(() -> callback.onError(c, e, 0));
                } finally {
                    response.close();
                }
            }
        });
    }

    private Request request() {
        Request.Builder builder = new Request.Builder().url(url);
        // A GET here sends the url alone and drops every param, unlike okhttputils, whose GET
        // builder appends params to the url as a query string.
        if (!post) return builder.get().build();
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            }
            return builder.post(form.build()).build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) multipart.addFormDataPart(e.getKey(), e.getValue());
        }
        for (Object[] f : files) {
            String filename = (String) f[1];
            String mime = URLConnection.guessContentTypeFromName(filename);
            RequestBody body = RequestBody.create(MediaType.parse(mime == null ? "application/octet-stream" : mime), (File) f[2]);
            multipart.addFormDataPart((String) f[0], filename, body);
        }
        return builder.post(multipart.build()).build();
    }
}
