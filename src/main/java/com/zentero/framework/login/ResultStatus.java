/*
 * Mutable holder pairing a numeric code and sub-code with a message.
 */
package com.zentero.framework.login;

public class ResultStatus {
	public int code;
	public int subCode;
	public String message;
}
