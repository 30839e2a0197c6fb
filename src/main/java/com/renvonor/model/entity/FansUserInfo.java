package com.renvonor.model.entity;

/**
 * Entry of the fans ranking of a room (rank/fans).
 */
public class FansUserInfo extends BaseBean {
}
