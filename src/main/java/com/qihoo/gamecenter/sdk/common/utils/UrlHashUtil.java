package com.qihoo.gamecenter.sdk.common.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** File names for downloaded files: the MD5 of the URL in hex. */
public final class UrlHashUtil {

	private UrlHashUtil() {
	}

	public static String hash(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			return String.valueOf(url.hashCode());
		}
	}
}
