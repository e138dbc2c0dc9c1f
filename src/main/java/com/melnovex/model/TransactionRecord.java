/*
 * A Serializable record of one transaction's text fields, each read and written through a getter
 * and setter pair. Every field starts as the empty string rather than null, so a partly filled
 * record still returns non-null values from its untouched getters. A setter given null does store
 * null.
 */
package com.melnovex.model;

import java.io.Serializable;

public class TransactionRecord implements Serializable {

	/**
	 * The empty-string defaults last only until a setter replaces them. The class adds no checks
	 * or formatting, so value and systemTimestamp keep whatever text the caller passes.
	 */
	private String reference = "";
	private String transTypeCode = "";
	private String resultDescription = "";
	private String msisdn = "";
	private String productDescription = "";
	private String systemTimestamp = "";
	private String value = "";
	private String refundStatus = "";

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(final String productDescription) {
		this.productDescription = productDescription;
	}

	public String getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(final String refundStatus) {
		this.refundStatus = refundStatus;
	}

	public String getSystemTimestamp() {
		return systemTimestamp;
	}

	public void setSystemTimestamp(final String systemTimestamp) {
		this.systemTimestamp = systemTimestamp;
	}

	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(final String msisdn) {
		this.msisdn = msisdn;
	}

	public String getResultDescription() {
		return resultDescription;
	}

	public void setResultDescription(final String resultDescription) {
		this.resultDescription = resultDescription;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(final String reference) {
		this.reference = reference;
	}

	public String getTransTypeCode() {
		return transTypeCode;
	}

	public void setTransTypeCode(final String transTypeCode) {
		this.transTypeCode = transTypeCode;
	}
}
