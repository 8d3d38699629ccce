package cn.jallevia.app.ai.bean;

/**
 * Reply envelope of every request: retCode "000" is success, retMsg the message to show.
 */
public class ResponseBean {
    private String retCode;
    private String retMsg;

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }
}
