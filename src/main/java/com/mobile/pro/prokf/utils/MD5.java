/*
 * Computes MD5 digests of a string's bytes in the platform default charset and returns hex text,
 * or null if anything throws, including for a null argument.
 */
package com.mobile.pro.prokf.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {
	public static void main(String[] args) {
		String md5 = "lucky13";

		System.out.println(md5(md5));
	}

	public static String md5a(String string) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(string.getBytes());
			byte[] bytes = md.digest();
			// BigInteger drops leading zeros, so a digest starting with byte 0x0a yields text
			// starting with a, shorter than 32 characters.
			BigInteger bi = new BigInteger(1, bytes);
			String result = bi.toString(16);
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	public static String md5(String string) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(string.getBytes());
			// Each byte becomes exactly two hex digits, so this result is always 32 lowercase
			// characters.
			StringBuilder out = new StringBuilder(bytes.length << 1);
			for (int i = 0; i < bytes.length; i++) {
				out.append(Character.forDigit((bytes[i] & 0xF0) >> 4, 16));
				out.append(Character.forDigit(bytes[i] & 0xF, 16));
			}
			return out.toString().toLowerCase();
		} catch (Exception e) {
			return null;
		}
	}

}
