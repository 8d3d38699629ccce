/*
 * Plain stand-in for the WeChat app and its OAuth API, sign-in services that can't be had here.
 * As the app's IWXAPI it "opens WeChat": an auth request is approved by the one WeChat user it
 * knows and a share is kept in shares, and the answer comes back to wxapi.WXEntryActivity as
 * WeChat's response intent would. Its HTTP side answers sns/oauth2/access_token and sns/userinfo
 * at the address the setting wechat.api gives.
 */
package standin;

import android.content.Intent;

import cn.jallevia.app.ai.wxapi.WXEntryActivity;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WeChat {

    public static final String OPENID = "wx-openid-0001";
    public static final String NICKNAME = "微信用户";

    /** Shares sent: scene (0 friends, 1 timeline) and the page's title and address. */
    public final List<String[]> shares = new ArrayList<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private HttpServer server;
    private int codes;

    /** Starts the OAuth API on a free port of this machine; returns its address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sns/", this::serve);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        if (ex.getRequestURI().getPath().endsWith("access_token")) {
            String code = q.get("code");
            // Any code starting with "code-" is accepted and can be exchanged again and again, and
            // appid, secret and grant_type are ignored; WeChat's real endpoint checks all three
            // and takes each code only once.
            if (code == null || !code.startsWith("code-")) {
                r.put("errcode", 40029);
                r.put("errmsg", "invalid code");
            } else {
                String token = "token-" + code;
                tokens.put(token, OPENID);
                r.put("access_token", token);
                r.put("openid", OPENID);
            }
        } else if (OPENID.equals(tokens.get(q.get("access_token")))) {
            r.put("openid", OPENID);
            r.put("nickname", NICKNAME);
            r.put("headimgurl", "");
        } else {
            r.put("errcode", 40014);
            r.put("errmsg", "invalid access_token");
        }
        byte[] out = new Gson().toJson(r).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The app's IWXAPI, as if WeChat were installed. */
    public IWXAPI api() {
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "sendReq":
                    return send((BaseReq) args[0]);
                case "handleIntent":
                    return handle((Intent) args[0], (IWXAPIEventHandler) args[1]);
                case "getWXAppSupportAPI":
                    return 0x27000D00;
                default:
                    // Other boolean calls, such as registerApp or isWXAppInstalled, always give
                    // true in this stub, unlike the real SDK.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
            }
        });
    }

    private boolean send(BaseReq req) {
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (req instanceof SendAuth.Req) {
            answer.putExtra("wechat.code", "code-" + (++codes));
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            String url = share.message.mediaObject instanceof com.tencent.mm.opensdk.modelmsg.WXWebpageObject
                    ? ((com.tencent.mm.opensdk.modelmsg.WXWebpageObject) share.message.mediaObject).webpageUrl : null;
            shares.add(new String[]{String.valueOf(share.scene), share.message.title, url});
            answer.putExtra("wechat.share", share.transaction);
        } else {
            return false;
        }
        RuntimeEnvironment.getApplication().startActivity(answer);
        return true;
    }

    private boolean handle(Intent intent, IWXAPIEventHandler handler) {
        if (intent.hasExtra("wechat.code")) {
            // This response never carries the request's state, unlike WeChat, which echoes it
            // back.
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = 0;
            resp.code = intent.getStringExtra("wechat.code");
            handler.onResp(resp);
            return true;
        }
        if (intent.hasExtra("wechat.share")) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = 0;
            resp.transaction = intent.getStringExtra("wechat.share");
            handler.onResp(resp);
            return true;
        }
        return false;
    }
}
