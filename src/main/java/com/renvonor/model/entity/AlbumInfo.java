package com.renvonor.model.entity;

/**
 * Picture of a user's album. resource is the stored file name.
 */
public class AlbumInfo extends BaseBean {
    private Integer id;
    private String resource;

    public Integer getId() {
        return id;
    }

    public String getResource() {
        return resource;
    }
}
