/*
 * Serializable top-up result: transaction id, wallet balance, product details, quantity, agent and
 * member ids, plus a list of ProductItem entries, each reached through a getter and setter.
 */
package com.melnovex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopupResponse implements Serializable {

    /**
     * All text fields start null and are stored as given; amount, quantity and walletBalance stay
     * strings, so any numeric use requires parsing by the caller.
     */
    private String transactionId;
    private String walletBalance;
    private String productName;
    private String amount;
    private String productCode;
    private String quantity;
    private String agentId;
    private String memberId;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * Declared below the agent and member accessors but still initialized when the object is
     * constructed, so getItems never returns null unless setItems was passed null.
     */
    private List<ProductItem> items = new ArrayList<ProductItem>();

    public void setItems(List<ProductItem> items) {
        // Keeps the passed list itself, so later changes made through the caller's reference show
        // in getItems.
        this.items = items;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public List<ProductItem> getItems() {
        return items;
    }
}
