package com.melnovex.model;

import java.io.Serializable;

/**
 * The strings default to "", so readers get empty text instead of null, but transactionRef
 * defaults to null and balance to 0.0.
 */
public class ReceiptDetails implements Serializable {

    public String transactionRef;

    /**
     * Not every field has both accessors: country, channel, bankCode and bankName lack a getter,
     * while others lack a setter. Because the fields are public, code can still reach them
     * directly.
     */
    public String accountNo = "";
    public String accountName = "";
    public String email = "";
    public String customerName = "";
    public String customerPhone = "";
    public String address = "";
    public String city = "";
    public String postcode = "";
    public String invoiceNo = "";
    public String country = "";
    public String orderNo = "";
    public String batchNo = "";
    public String remarks = "";
    public String status = "";
    public String reference = "";
    public String message = "";
    public String code = "";
    public String fee = "";
    public String total = "";
    public String tax = "";
    public String discount = "";
    public String currency = "";
    public String channel = "";
    public String sourceId = "";
    public String targetId = "";
    public String note = "";
    public String label = "";
    public String category = "";
    public String bankCode = "";
    public String bankName = "";
    /**
     * The balance is held as a double, unlike the string amounts above, so arithmetic on it is
     * subject to binary floating-point rounding.
     */
    public double balance = 0.0;


    public String getTransactionRef() {
        return transactionRef;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setTransactionRef(String transactionRef) {
        this.transactionRef = transactionRef;
    }

    public double getBalance() {
        return balance;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getReference() {
        return reference;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getFee() {
        return fee;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getTotal() {
        return total;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getTax() {
        return tax;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCurrency() {
        return currency;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStatus() {
        return status;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getAddress() {
        return address;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getEmail() {
        return email;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getCity() {
        return city;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMessage() {
        return message;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDiscount() {
        return discount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getChannel() {
        return channel;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

}
