/*
 * Receives the result of a WeChat authorization or share and, on a successful authorization, runs
 * three HTTP calls in sequence to sign the user in. onCreate and onNewIntent hand the intent to
 * the shared WeChat API object, which calls back into onResp. The auth code is exchanged for an
 * access token and openid, kept in weChatUserInfo; getWechatUserInfo then fetches the profile, and
 * weChatLogin posts the openid to the app's server. The server reply either opens registration
 * with the profile or saves the session to preferences and opens the main screen, while each
 * non-OK result code just finishes the activity.
 */
package cn.jallevia.app.ai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jallevia.app.ai.MainActivity;
import cn.jallevia.app.ai.R;
import cn.jallevia.app.ai.activity.RegisterActivity;
import cn.jallevia.app.ai.bean.LoginBean;
import cn.jallevia.app.ai.bean.MyEventMessage;
import cn.jallevia.app.ai.bean.ResponseBean;
import cn.jallevia.app.ai.bean.WeChatUserInfo;
import cn.jallevia.app.ai.bean.WechatLoginUserInfo;
import cn.jallevia.app.ai.http.MyStringCallback;
import cn.jallevia.app.ai.http.MyUrl;
import cn.jallevia.app.ai.view.MyApplication;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /** WeChat's API address; a run points the setting wechat.api at its stand-in. */
    private static final String WECHAT_API = System.getProperty("wechat.api", "https://api.weixin.qq.com/");

    /**
     * Holds the token response from the code exchange; it is set in the first callback and read by
     * getWechatUserInfo, so it must be assigned before that call runs.
     */
    WeChatUserInfo weChatUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry_activity);
        // Routing the launch intent through onNewIntent means the WeChat reply is handled the same
        // way whether the activity is new or reused.
        onNewIntent(getIntent());
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("微信测试", "onReq: ");
        if (baseReq.getType() != 3) {
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // result only feeds the log line after the switch and does not change control flow.
        int result = 0;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = 0;
                // A share reply (type 2) carries no auth code.
                if (baseResp.getType() == 2) {
                    finish();
                    break;
                }
                // Any successful reply that is not type 2 is treated as an auth reply, so the cast
                // relies on the SDK delivering a SendAuth.Resp.
                SendAuth.Resp sendResp = (SendAuth.Resp) baseResp;
                String code = sendResp.code;
                // The next step is started only from inside this request's callback, which keeps
                // the token exchange, profile fetch and server login in order.
                String authByCodeUrl = WECHAT_API + "sns/oauth2/access_token?" +
                        "appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" +
                        code + "&grant_type=authorization_code";
                OkHttpUtils.get().url(authByCodeUrl).build().execute(new MyStringCallback() {
                    @Override
                    public void onResponseHanded(String s, int i) {
                        weChatUserInfo = new Gson().fromJson(s, WeChatUserInfo.class);
                        getWechatUserInfo();
                    }
                });
                // The activity is left open here while the requests run; weChatLogin finishes it
                // later.
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = -2;
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = -4;
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = -5;
                finish();
                break;
            default:
                result = -6;
                finish();
                break;
        }
        Log.d("微信返回状态", result + "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current before the SDK parses the new intent and dispatches to
        // onReq or onResp.
        setIntent(intent);
        MyApplication.api.handleIntent(intent, this);
    }

    /**
     * Builds the profile request from the access token and openid of the previous step and
     * forwards the parsed profile to weChatLogin.
     */
    private void getWechatUserInfo() {
        String userInfoUrl = WECHAT_API + "sns/userinfo?" +
                "access_token=" + weChatUserInfo.getAccess_token() +
                "&openid=" + weChatUserInfo.getOpenid();
        OkHttpUtils.get().url(userInfoUrl).build().execute(new MyStringCallback() {
            @Override
            public void onResponseHanded(String s, int i) {
                WechatLoginUserInfo wechatLoginUserInfo = new Gson().fromJson(s, WechatLoginUserInfo.class);
                weChatLogin(wechatLoginUserInfo);
            }
        });
    }

    /**
     * Only the openid is sent to the server; the parameter is final so the callback can pass the
     * full profile on to registration.
     */
    private void weChatLogin(final WechatLoginUserInfo wechatLoginUserInfo) {
        OkHttpUtils.post().url(MyUrl.wechatLogin)
                .addParams("openid",wechatLoginUserInfo.getOpenid())
                .build().execute(new MyStringCallback() {
            @Override
            public void onResponseHanded(String s, int i) {
                ResponseBean responseBean = new Gson().fromJson(s,ResponseBean.class);
                // A retCode of "604" opens RegisterActivity with the profile attached as the
                // "wechatInfo" extra instead of logging in.
                if(responseBean.getRetCode().equals("604")){
                    startActivity(new Intent(WXEntryActivity.this, RegisterActivity.class)
                            .putExtra("wechatInfo",wechatLoginUserInfo));
                    finish();
                } else {
                    // The same body is parsed a second time as LoginBean; a missing body or
                    // retData ends the flow without saving anything.
                    LoginBean loginBean = new Gson().fromJson(s,LoginBean.class);
                    if (loginBean == null || loginBean.getRetData() == null) {
                        finish();
                        return;
                    }
                    // commit writes synchronously, so the session values are stored in the "YE"
                    // preferences before MainActivity starts.
                    SharedPreferences sharedPreferences = MyApplication.context.getSharedPreferences("YE", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("headImg", loginBean.getRetData().getImg());
                    editor.putString("userId", loginBean.getRetData().getUserId());    //用户ID存本地
                    editor.putString("token",loginBean.getRetData().getToken());  //token存本地
                    editor.putString("mobile",loginBean.getRetData().getMobile());
                    editor.putString("openId",loginBean.getRetData().getOpenId());
                    editor.commit();

                    //发射事件
                    MyEventMessage myEventMessage = new MyEventMessage();
                    myEventMessage.setMessage("finish");
                    // The "finish" message goes to the default EventBus before MainActivity is
                    // started.
                    EventBus.getDefault().post(myEventMessage);
                    startActivity(new Intent(WXEntryActivity.this,MainActivity.class));
                    finish();
                }
            }
        });
    }
}
