/*
 * Adds to the reply envelope a retData holding the address record's id, province, city, area and
 * detailedadd, all strings. Only getters exist, so a parser fills them.
 */
package cn.jallevia.app.ai.bean;

/**
 * Reply of a person's address.
 */
public class AddressMessageBean extends ResponseBean {
    private RetDataBean retData;

    public RetDataBean getRetData() {
        return retData;
    }

    public static class RetDataBean {
        private String id;
        private String province;
        private String city;
        private String area;
        private String detailedadd;

        public String getId() {
            return id;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getArea() {
            return area;
        }

        public String getDetailedadd() {
            return detailedadd;
        }
    }
}
