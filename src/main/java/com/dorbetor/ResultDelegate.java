/*
 * Declares one callback per gateway outcome: success with an auth code, failure or cancellation
 * with an error description, and an enquiry result. Extending Serializable lets an implementation
 * go into an Intent extra, so any state it holds must be serializable too.
 */
package com.dorbetor;

import java.io.Serializable;

/** Receives the gateway's answer: IPayIHActivity's payment result, IPayIHAcitivityR's enquiry. */
public interface ResultDelegate extends Serializable {

    void onPaymentSucceeded(String transId, String refNo, String amount, String remark,
            String authCode, String ccName, String ccNo, String bankName, String country);

    void onPaymentFailed(String transId, String refNo, String amount, String remark,
            String errDesc, String ccName, String ccNo, String bankName, String country);

    void onPaymentCanceled(String transId, String refNo, String amount, String remark,
            String errDesc, String ccName, String ccNo, String bankName, String country);

    void onEnquiryResult(String merchantCode, String refNo, String amount, String result);
}
