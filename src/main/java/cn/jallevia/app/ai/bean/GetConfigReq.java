/*
 * An empty outer class holding DatasBean, whose only value is a category name that can be read and
 * set.
 */
package cn.jallevia.app.ai.bean;

/**
 * Picker entries.
 */
public class GetConfigReq {
    public static class DatasBean {
        private String categoryName;

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }
    }
}
