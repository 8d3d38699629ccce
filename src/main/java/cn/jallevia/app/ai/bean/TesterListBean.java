/*
 * Adds to the reply envelope a list of testers, each with an id and a name. Unlike the outer
 * types, the list entries have setters, so code can build or edit them outside parsing.
 */
package cn.jallevia.app.ai.bean;

import java.util.List;

/**
 * Reply of the tester list.
 */
public class TesterListBean extends ResponseBean {
    private RetDataDTO retData;

    public RetDataDTO getRetData() {
        return retData;
    }

    public static class RetDataDTO {
        private List<ListDTO> list;

        public List<ListDTO> getList() {
            return list;
        }

        public static class ListDTO {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
