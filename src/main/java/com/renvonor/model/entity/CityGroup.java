package com.renvonor.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Area group of the area list: a named group and its areas. An area id is what
 * changeUserInfo sends as area.
 */
public class CityGroup extends BaseBean {
    private String name;
    private List<City> child;

    public String getName() {
        return name;
    }

    public List<City> getChild() {
        return child;
    }

    /**
     * One area of a group.
     */
    public static class City implements Serializable {
        private static final long serialVersionUID = 1L;

        private Integer id;
        private String name;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
