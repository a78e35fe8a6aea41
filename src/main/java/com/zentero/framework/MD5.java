/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lower-case hex
 * characters.
 */
package com.zentero.framework;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** MD5 in lower-case hex. */
public class MD5 {

	public static String getMD5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				// %02x pads to two digits and prints a negative byte unsigned, so 0x0a gives "0a"
				// and -1 gives "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// The checked exceptions of the digest lookup become an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
