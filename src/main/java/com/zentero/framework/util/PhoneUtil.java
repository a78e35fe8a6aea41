package com.zentero.framework.util;

public class PhoneUtil {

	/** A mainland mobile number: 11 digits starting with 13 to 19. */
	public static boolean isValidMobile(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}
}
