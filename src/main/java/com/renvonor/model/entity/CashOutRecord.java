package com.renvonor.model.entity;

import java.io.Serializable;

/**
 * Cash-out history row. applytime is milliseconds since the epoch; status 0 pending,
 * 1 processing, 2 denied, 3 success. detail is either a plain string or an object; request is
 * the request the user made (type "1" bank, "2" M-Pesa).
 */
public class CashOutRecord extends BaseBean {
    private Integer id;
    private long showmoney;// 兑换的金币
    private String currencymoney;// 兑换的货币金额
    private long applytime;// 申请时间
    private int status;
    private Object detail;
    private Request request;

    public Integer getId() {
        return id;
    }

    public long getShowmoney() {
        return showmoney;
    }

    public String getCurrencymoney() {
        return currencymoney;
    }

    public long getApplytime() {
        return applytime;
    }

    public int getStatus() {
        return status;
    }

    public Object getDetail() {
        return detail;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * The cash-out request as the user made it.
     */
    public static class Request implements Serializable {
        private static final long serialVersionUID = 1L;

        private String type;// 1:银行 2:M-Pesa

        public String getType() {
            return type;
        }
    }
}
