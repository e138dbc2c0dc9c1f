/*
 * A Serializable holder for one wallet payment, built either empty or from all ten strings at once
 * and read back through getters. Only five of the ten values have getters, so id, phone, picture,
 * remark and user can be set by the constructor but cannot be read from outside the class.
 */
package com.melnovex.model;

import java.io.Serializable;

/**
 * Immutable after construction apart from the no-arg form; note the constructor's parameter order
 * (id, phone, payref, ...) differs from the field order.
 */
public class WalletPayment implements Serializable {

    private String id;
    private String payref;
    private String phone;
    private String picture;
    private String datetime;
    private String bank;
    private String remark;
    private String status;
    private String user;
    private String amount;

    /**
     * Leaves every field null, and with no setters an instance built this way returns null from
     * each getter.
     */
    public WalletPayment() {
    }

    public WalletPayment(final String id, final String phone, final String payref, final String remark, final String status, final String user, final String picture,
                       final String amount, final String bank, final String datetime) {
        super();
        this.id = id;
        this.phone = phone;
        this.payref = payref;
        this.remark = remark;
        this.status = status;
        this.user = user;
        this.picture = picture;
        this.amount = amount;
        this.bank = bank;
        this.datetime = datetime;
    }

    public String getAmount() {
        return amount;
    }

    public String getPayref() {
        return payref;
    }

    public String getBank() {
        return bank;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getStatus() {
        return status;
    }

}
