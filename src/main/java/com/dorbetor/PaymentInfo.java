/*
 * Holds one gateway payment as string fields plus an int env. Each field is written by a plain
 * setter and read back by its getter, with no check, trimming or conversion. Because the class is
 * Serializable, the whole object travels as the IPAY_PAYMENT extra of the checkout Intent, so
 * every field must stay serializable.
 */
package com.dorbetor;

import java.io.Serializable;

/**
 * The payment IPayIHActivity sends to the gateway (WalletFragment fills it).
 */
public class PaymentInfo implements Serializable {

    /**
     * Every string starts as "", so a field whose setter is never called reads back as "" rather
     * than null; a setter given null stores null.
     */
    private String merchantCode = "";
    private String merchantKey = "";
    private String paymentId = "";
    private String refNo = "";
    /**
     * The amount is kept as text exactly as set: "10.5" stays "10.5" and is not reformatted here.
     */
    private String amount = "";
    private String currency = "";
    private String prodDesc = "";
    private String userName = "";
    private String userEmail = "";
    private String userContact = "";
    private String remark = "";
    private String lang = "";
    private String country = "";
    private String backendUrl = "";
    private String responseUrl = "";
    private String xfield1 = "";
    private String terminalId = "";
    /**
     * Unlike the strings, env has no explicit start value and reads 0 until setEnv is called.
     */
    private int env;

    /**
     * Setters only assign and return nothing, so a PaymentInfo is filled by separate calls before
     * it is handed to PaymentCheckout.
     */
    public void setMerchantCode(String merchantCode) { this.merchantCode = merchantCode; }
    public void setMerchantKey(String merchantKey) { this.merchantKey = merchantKey; }
    public void setPaymentId(String paymentId) { this.paymentId = paymentId; }
    public void setRefNo(String refNo) { this.refNo = refNo; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setCurrency(String currency) { this.currency = currency; }
    public void setProdDesc(String prodDesc) { this.prodDesc = prodDesc; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
    public void setUserContact(String userContact) { this.userContact = userContact; }
    public void setRemark(String remark) { this.remark = remark; }
    public void setLang(String lang) { this.lang = lang; }
    public void setCountry(String country) { this.country = country; }
    public void setBackendUrl(String backendUrl) { this.backendUrl = backendUrl; }
    public void setResponseUrl(String responseUrl) { this.responseUrl = responseUrl; }
    public void setXfield1(String xfield1) { this.xfield1 = xfield1; }
    public void setTerminalId(String terminalId) { this.terminalId = terminalId; }
    public void setEnv(int env) { this.env = env; }

    public String getMerchantCode() { return merchantCode; }
    public String getMerchantKey() { return merchantKey; }
    public String getPaymentId() { return paymentId; }
    public String getRefNo() { return refNo; }
    public String getAmount() { return amount; }
    public String getCurrency() { return currency; }
    public String getProdDesc() { return prodDesc; }
    public String getUserName() { return userName; }
    public String getUserEmail() { return userEmail; }
    public String getUserContact() { return userContact; }
    public String getRemark() { return remark; }
    public String getLang() { return lang; }
    public String getCountry() { return country; }
    public String getBackendUrl() { return backendUrl; }
    public String getResponseUrl() { return responseUrl; }
    public String getXfield1() { return xfield1; }
    public String getTerminalId() { return terminalId; }
    public int getEnv() { return env; }
}
