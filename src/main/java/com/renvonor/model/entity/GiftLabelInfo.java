package com.renvonor.model.entity;

import java.util.List;

/**
 * Gift label (tab) with its gifts.
 */
public class GiftLabelInfo extends BaseBean {
    private List<GiftInfo> gift;

    public List<GiftInfo> getGift() {
        return gift;
    }
}
