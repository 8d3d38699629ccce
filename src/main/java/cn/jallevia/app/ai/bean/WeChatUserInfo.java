/*
 * Holds the two values read from that reply, access_token and openid, with getters only.
 */
package cn.jallevia.app.ai.bean;

/**
 * WeChat access token reply (sns/oauth2/access_token).
 */
public class WeChatUserInfo {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
