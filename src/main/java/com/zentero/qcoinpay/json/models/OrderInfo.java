package com.zentero.qcoinpay.json.models;

/** The credentials a Q-coin payment is started with. */
public class OrderInfo {
	public String token;
	public String secKey;

	public OrderInfo(String token, String secKey) {
		this.token = token;
		this.secKey = secKey;
	}
}
