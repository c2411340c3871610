/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the digest as hex. Any failure, including a
 * null s, is rethrown as a RuntimeException.
 */
package com.landedor.utils;

import java.security.MessageDigest;

/**
 * MD5
 */
public class Md5Utils {

	/**
	 * UTF-8字节的MD5，32位小写十六进制
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// OR-ing 0x100 forces three hex digits, and substring(1) keeps the last two, which
				// preserves a leading zero: byte 0x0a gives 10a, then 0a.
				sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
