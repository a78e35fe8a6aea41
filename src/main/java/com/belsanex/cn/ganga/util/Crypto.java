package com.belsanex.cn.ganga.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Scheme: AES/ECB/PKCS5Padding with a 128-bit key that is the MD5 digest of the key number's
 * decimal text (key 7: MD5("7")).
 */
public class Crypto {
	public static byte[] decrypt(byte[] data, int key) throws GeneralSecurityException {
		byte[] secret = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, "AES"));
		return cipher.doFinal(data);
	}
}
