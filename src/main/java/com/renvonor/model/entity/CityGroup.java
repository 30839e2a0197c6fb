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

    public void setName(String name) {
        this.name = name;
    }

    public List<City> getChild() {
        return child;
    }

    public void setChild(List<City> child) {
        this.child = child;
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

        public void setId(Integer id) {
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
