/*
 * Parsed shape of one province: a name and a list of cities, each with a name and a list of areas
 * that hold only a name. Only getters exist, so every value comes from deserialization.
 */
package cn.jallevia.app.ai.bean;

import java.util.List;

/**
 * A province of assets/city_code.json with its cities and their districts.
 */
public class AddressBean {
    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public List<CityBean> getCity() {
        return city;
    }

    public static class CityBean {
        private String name;
        private List<AreaBean> area;

        public String getName() {
            return name;
        }

        public List<AreaBean> getArea() {
            return area;
        }

        public static class AreaBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
