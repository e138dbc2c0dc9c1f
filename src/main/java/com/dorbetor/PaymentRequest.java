/*
 * Carries the merchant code, reference number and amount of one payment, fixed in final fields at
 * construction and read through getters; being Serializable lets it ride in an Intent extra.
 */
package com.dorbetor;

import java.io.Serializable;

/** The payment IPayIHAcitivityR asks the gateway about (intent extra "rrr"). */
public class PaymentRequest implements Serializable {

    private final String merchantCode;
    private final String refNo;
    private final String amount;

    public PaymentRequest(String merchantCode, String refNo, String amount) {
        this.merchantCode = merchantCode;
        this.refNo = refNo;
        this.amount = amount;
    }

    public String getMerchantCode() { return merchantCode; }
    public String getRefNo() { return refNo; }
    public String getAmount() { return amount; }
}
