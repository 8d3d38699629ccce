package cn.jallevia.app.ai.bean;

/**
 * Reply of creating a tester: retData.id is the new tester's id.
 */
public class BindTestBean extends ResponseBean {
    private RetDataBean retData;

    public RetDataBean getRetData() {
        return retData;
    }

    public static class RetDataBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
