/*
 * Adds to the reply envelope the profile's id, name, iphone and birthday as texts, and gender as
 * an int that reads 0 when the reply omits it. TestUserBean reuses this shape.
 */
package cn.jallevia.app.ai.bean;

/**
 * Reply of the own profile.
 */
public class UserInfoBean extends ResponseBean {
    private RetDataBean retData;

    public RetDataBean getRetData() {
        return retData;
    }

    public static class RetDataBean {
        private String id;
        private String name;
        private String iphone;
        private int gender;
        private String birthday;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIphone() {
            return iphone;
        }

        public int getGender() {
            return gender;
        }

        public String getBirthday() {
            return birthday;
        }
    }
}
