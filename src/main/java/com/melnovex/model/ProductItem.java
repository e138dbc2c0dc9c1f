/*
 * Serializable holder of a product's title, code and url strings.
 */
package com.melnovex.model;

import java.io.Serializable;

public class ProductItem implements Serializable {
	private String title;
	private String url;
	private String code;


	public ProductItem() {

	}

	/**
	 * Parameters come in the order title, code, url, unlike the field order, so new
	 * ProductItem("A", "B", "C") sets code to "B" and url to "C".
	 */
	public ProductItem(final String title, final String code, final String url) {
		super();
		this.title = title;
		this.url = url;
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public String getCode() {
		return code;
	}

	public void setCode(final String code) {
		this.code = code;
	}
}
