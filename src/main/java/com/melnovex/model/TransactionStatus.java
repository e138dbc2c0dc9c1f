package com.melnovex.model;

/**
 * retries is initialised to 0 explicitly; attempts also defaults to 0.
 */
public class TransactionStatus {

    public String status;
    public String transactionId;
    public String code;
    public String message;
    public String reference;
    public String agentId;

    public int attempts;
    public int retries = 0;

}
