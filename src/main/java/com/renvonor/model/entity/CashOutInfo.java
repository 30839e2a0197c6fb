/*
 * Holds one cash-out account, filled field by field through setters. type picks which group of
 * fields applies, and it is the only field that has a setter but no getter in this class.
 */
package com.renvonor.model.entity;

/**
 * Cash-out account saved on the device (SPUtil). type 1 = bank (email, accountNumber, name),
 * type 2 = M-Pesa (prefix, phoneNo, accountName).
 */
public class CashOutInfo extends BaseBean {
    /**
     * This class only sets this field and never reads it back.
     */
    private int type;// 1:银行 2:M-Pesa
    private String email;
    private String accountNumber;
    private String name;// 银行名称
    /**
     * Kept apart from phoneNo, so the prefix and the number are stored and read back separately.
     */
    private String prefix;// 电话前缀
    private String phoneNo;
    private String accountName;

    public void setType(int type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
