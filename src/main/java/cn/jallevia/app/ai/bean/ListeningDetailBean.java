package cn.jallevia.app.ai.bean;

/**
 * Reply of saving a test record; retData is the record's id.
 */
public class ListeningDetailBean extends ResponseBean {
    private String retData;

    public String getRetData() {
        return retData;
    }
}
