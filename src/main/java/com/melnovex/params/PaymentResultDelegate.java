package com.melnovex.params;

import com.dorbetor.ResultDelegate;
import com.melnovex.AppState;

/**
 * The app's answer to the gateway: keeps the last payment's status ("Success" when paid), the
 * gateway's transaction id and the reference it returned in AppState, where WalletFragment reads them.
 */
public class PaymentResultDelegate implements ResultDelegate 
{
	public void onPaymentSucceeded(String transId, String refNo, String amount, String remark,
			String authCode, String ccName, String ccNo, String bankName, String country)
	{
		keep("Success", transId, refNo);
	}
	public void onPaymentFailed(String transId, String refNo, String amount, String remark,
			String errDesc, String ccName, String ccNo, String bankName, String country)
	{
		// errDesc is appended as given, so a null description yields "Failed - null".
		keep("Failed - " + errDesc, transId, refNo);
	}
	public void onPaymentCanceled(String transId, String refNo, String amount, String remark,
			String errDesc, String ccName, String ccNo, String bankName, String country)
	{
		keep("Canceled - " + errDesc, transId, refNo);
	}
	public void onEnquiryResult(String merchantCode, String refNo, String amount, String result)
	{
		// Only "00" is stored as "Success"; any other code is stored raw. A null result throws
		// here, and lastTransId keeps the value from the previous payment.
		AppState.lastPaymentStatus=result.equals("00") ? "Success" : result;
		AppState.lastRefNo=refNo;
	}
	/**
	 * Sets all three so that a later reader does not mix one payment's status with another
	 * payment's ids.
	 */
	private void keep(String status, String transId, String refNo)
	{
		AppState.lastPaymentStatus=status;
		AppState.lastTransId=transId;
		AppState.lastRefNo=refNo;
	}
}
