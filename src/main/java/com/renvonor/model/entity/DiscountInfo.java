package com.renvonor.model.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Discount table of the store (VIP or car). priceInfo is keyed by item id as a string;
 * "-1" is the list shared by every item without its own.
 */
public class DiscountInfo extends BaseBean {
    private Map<String, List<PriceInfo>> priceInfo;

    public Map<String, List<PriceInfo>> getPriceInfo() {
        return priceInfo;
    }

    /**
     * One price option: unit is the number of months ("-1" lifetime), discount a factor such as
     * "0.9", and price a fixed total, blank when the total is list price x months x discount.
     */
    public static class PriceInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private String unit;
        private String price;
        private String discount;

        public String getUnit() {
            return unit;
        }

        public String getPrice() {
            return price;
        }

        public String getDiscount() {
            return discount;
        }
    }
}
