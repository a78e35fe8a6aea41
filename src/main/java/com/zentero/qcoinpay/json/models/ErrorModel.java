package com.zentero.qcoinpay.json.models;

import com.zentero.qcoinpay.main.BlankAct;

/** An error to report to a flow's caller (extras pc_error_code, uc_error_code, error_msg). */
public class ErrorModel {
	public BlankAct.ErrorCategory errorType;
	public String pcErrorCode;
	public String ucErrorCode;
	public String errorMsg;
}
