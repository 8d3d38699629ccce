/*
 * Holds one hearing test record: its id, user and pid ids, numeric type, sala flag and creation
 * time, plus separate left and right ear data. The ear accessors are named getLeftDataBean and
 * getRightDataBean, so tools that map by property name see leftDataBean, while tools that read
 * fields see leftData.
 */
package cn.jallevia.app.ai.bean;

public class DetailJsonBean2 {

    private String id;
    private int sala;
    private int type;
    private String createTime;
    private String userId;
    private String pid;

    /**
     * Either ear may be null if the source data lacks it; nothing here fills a default.
     */
    private DataBean leftData;
    private DataBean rightData;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public int getSala() {
        return sala;
    }

    public void setSala(int sala) {
        this.sala = sala;
    }

    public DataBean getLeftDataBean() {
        return leftData;
    }

    public void setLeftDataBean(DataBean data) {
        this.leftData = data;
    }

    public DataBean getRightDataBean() {
        return rightData;
    }

    public void setRightDataBean(DataBean data) {
        this.rightData = data;
    }

    /**
     * A pair of string values, hz and db; callers must parse them before any numeric use.
     */
    public static class DataBean {

        private String hz;
        private String db;
        public String getDb() {
            return db;
        }

        public void setDb(String db) {
            this.db = db;
        }
        public String getHz() {
            return hz;
        }

        public void setHz(String hz) {
            this.hz = hz;
        }
    }
}
