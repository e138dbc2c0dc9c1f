/*
 * Holds one key, value and tag; each field is package-private and set separately.
 */
package com.melnovex.params;

public class RequestParams 
{
	String key;
	String value;
	String tag;
	public void setKey(String key)
	{
		this.key=key;
	}
	public void setValue(String value)
	{
		this.value=value;
	}
	public void setTag(String tag)
	{
		this.tag=tag;
	}
}
