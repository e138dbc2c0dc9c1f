/*
 * Serializable order record: text fields for id, owner, amount and name plus a list of ProductItem
 * entries, exposed through accessors and printed by its name.
 */
package com.melnovex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderDetails implements Serializable {

    /**
     * orderStatus, orderDate, orderNote, orderRef, orderType, orderChannel and orderCurrency have
     * setters but no getters, so no method returns them.
     */
    private String orderStatus;
    private String orderDate;
    private String orderOwner;
    private String orderId;
    private String orderRef;
    private String orderNote;
    private String orderType;
    private String orderChannel;
    private String orderName;
    private String orderCurrency;
    private String orderAmount;
    /**
     * Starts as an empty ArrayList, so getItems returns an empty list rather than null until
     * setItems replaces it.
     */
    private List<ProductItem> orderItems = new ArrayList<ProductItem>();

    public List<ProductItem> getItems() {
        // Returns the stored list itself, so a caller adding to it changes this order's items.
        return orderItems;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public void setItems(List<ProductItem> items) {
        // Keeps the caller's list by reference; passing null makes getItems return null.
        this.orderItems = items;
    }

    public String getOrderOwner() {
        return orderOwner;
    }

    public void setOrderRef(String orderRef) {
        this.orderRef = orderRef;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }


    public String getOrderId() {
        return orderId;
    }

    public void setOrderChannel(String orderChannel) {
        this.orderChannel = orderChannel;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderOwner(String orderOwner) {
        this.orderOwner = orderOwner;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    @Override
    public String toString() {
        // Returns orderName directly, so an order whose name was never set yields null from
        // toString.
        return orderName;
    }

}
