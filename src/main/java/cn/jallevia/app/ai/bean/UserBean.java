package cn.jallevia.app.ai.bean;

/**
 * Reply of WeChat binding; retData is the password to log in with.
 */
public class UserBean extends ResponseBean {
    private String retData;

    public String getRetData() {
        return retData;
    }
}
