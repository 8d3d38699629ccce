/*
 * Adds to the reply envelope the session's img, userId, token, mobile and openId, all strings with
 * getters only, so every value comes from parsing the reply.
 */
package cn.jallevia.app.ai.bean;

/**
 * Reply of the logins: the session to save.
 */
public class LoginBean extends ResponseBean {
    private RetDataBean retData;

    public RetDataBean getRetData() {
        return retData;
    }

    public static class RetDataBean {
        private String img;
        private String userId;
        private String token;
        private String mobile;
        private String openId;

        public String getImg() {
            return img;
        }

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }

        public String getMobile() {
            return mobile;
        }

        public String getOpenId() {
            return openId;
        }
    }
}
