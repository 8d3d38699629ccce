package cn.jallevia.app.ai.bean;

/**
 * Reply of a file upload; retData is the file's URL.
 */
public class UpDateFileBean extends ResponseBean {
    private String retData;

    public String getRetData() {
        return retData;
    }
}
