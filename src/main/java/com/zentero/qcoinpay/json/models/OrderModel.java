package com.zentero.qcoinpay.json.models;

import java.util.LinkedHashMap;
import java.util.Map;

/** The record of a getOrder answer: every field by name, the ones the pages read as fields. */
public class OrderModel {
	public final Map<String, String> values = new LinkedHashMap<String, String>();
	public String supportPayType;
	public String bindPhone;
	/** "Y" when the user has a Q-coin pay password. */
	public String hasPayPwd;
	public String mobilePwdFlag;
	public String userQuestion;

	public void setValue(String key, String value) {
		values.put(key, value);
		if ("support_pay_type".equals(key)) {
			supportPayType = value;
		} else if ("bind_phone".equals(key)) {
			bindPhone = value;
		} else if ("has_paypwd".equals(key)) {
			hasPayPwd = value;
		} else if ("mobile_pwd_flag".equals(key)) {
			mobilePwdFlag = value;
		} else if ("user_question".equals(key)) {
			userQuestion = value;
		}
	}

	public String get(String key) {
		return values.get(key);
	}

	/** The user now has a pay password for the pay type, guarded by the security question. */
	public void setQuestion(String questionId, String payType) {
		userQuestion = questionId;
		hasPayPwd = "Y";
		values.put("user_question", questionId);
		values.put("has_paypwd", "Y");
		values.put("paypwd_type", payType);
	}

	public void setMobilePwdFlag(String flag) {
		mobilePwdFlag = flag;
		values.put("mobile_pwd_flag", flag);
	}
}
