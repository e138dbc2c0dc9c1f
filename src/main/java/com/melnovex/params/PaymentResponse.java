/*
 * Stores a result code, message and signature through setters. With no getters, only same-package
 * code can read its package-private fields.
 */
package com.melnovex.params;

public class PaymentResponse 
{
	String resultCode;
	String resultMessage;
	String signature;
	public void setResultCode(String resultCode)
	{
		this.resultCode=resultCode;
	}
	public void setResultMessage(String resultMessage)
	{
		this.resultMessage=resultMessage;
	}
	public void setSignature(String signature)
	{
		this.signature=signature;
	}
}
