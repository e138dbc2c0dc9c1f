/*
 * Keeps one wallet's values as strings, exactly as passed to the constructor. getAmount and
 * getCurrency return balance and currencyCode unchanged, and every field stays public and
 * writable.
 */
package com.melnovex.model;

/**
 * One wallet of the SOAP AgentLogin answer.
 */
public class BalanceInfo {

    public String id;
    public String type;
    public String typeId;
    public String balance;
    public String currencyCode;

    public BalanceInfo(String id, String type, String typeId, String balance, String currencyCode) {
        this.id = id;
        this.type = type;
        this.typeId = typeId;
        this.balance = balance;
        this.currencyCode = currencyCode;
    }

    public String getAmount() {
        return balance;
    }

    public String getCurrency() {
        return currencyCode;
    }
}
