package com.zentero.qcoinpay.main;

/** Where a reported error comes from: the pay centre (PC) or the user centre (UC). */
public class BlankAct {
	public enum ErrorCategory {
		PC, UC
	}
}
