/*
 * Wraps one recommended room's RoomInfo under roomCoverInfo.
 */
package com.renvonor.model.entity;

/**
 * Recommended room.
 */
public class RecommendInfo extends BaseBean {
    private RoomInfo roomCoverInfo;

    public RoomInfo getRoomCoverInfo() {
        return roomCoverInfo;
    }
}
