/*
 * Holds the record list reply. Each ListBean carries a record's id, userId, creation time, test
 * name, type and sala as the server gives them, with each ear's results still held as a JSON text.
 * DataBean is the type that text parses into, and it takes its db and hz values from
 * DetailJsonBean2.DataBean.
 */
package cn.jallevia.app.ai.bean;

import java.util.List;

/**
 * Reply of the record list; leftData and rightData are JSON texts of DataBean.
 */
public class HearingRecordRecycleBean extends ResponseBean {
    private RetDataBean retData;

    public RetDataBean getRetData() {
        return retData;
    }

    public void setRetData(RetDataBean retData) {
        this.retData = retData;
    }

    public static class RetDataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private String id;
            private String createTime;
            private String userId;
            private String testName;
            private String leftData;
            private String rightData;
            /**
             * type and sala are ints, so a value missing from the reply reads as 0 rather than
             * null.
             */
            private int type;
            private int sala;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            /**
             * testName has a getter but no setter, unlike the other fields, so it can only be
             * filled by parsing.
             */
            public String getTestName() {
                return testName;
            }

            /**
             * Both ears stay unparsed text here; reading one ear's values means parsing that text
             * into DataBean.
             */
            public String getLeftData() {
                return leftData;
            }

            public void setLeftData(String leftData) {
                this.leftData = leftData;
            }

            public String getRightData() {
                return rightData;
            }

            public void setRightData(String rightData) {
                this.rightData = rightData;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getSala() {
                return sala;
            }

            public void setSala(int sala) {
                this.sala = sala;
            }
        }

        /** One ear of a record: the same db and hz texts as a saved detail. */
        public static class DataBean extends DetailJsonBean2.DataBean {
        }
    }
}
