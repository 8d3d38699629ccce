package cn.jallevia.app.ai.bean;

import java.io.Serializable;

/**
 * WeChat user info (sns/userinfo), handed to RegisterActivity for binding.
 */
public class WechatLoginUserInfo implements Serializable {
    private String openid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
