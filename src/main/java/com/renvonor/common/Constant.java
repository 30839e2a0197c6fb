package com.renvonor.common;

/**
 * App-wide constants shared with the server.
 */
public class Constant {

    private Constant() {
    }

    /**
     * SNS type of an Instagram account, as sent to sns/link (snsBind) and returned in
     * UserSNSInfo.type. It matches the "4" that sign-in sends as snsLogin's type.
     */
    public static final Integer SNS_TYPE_INSTAGRAM = 4;
}
