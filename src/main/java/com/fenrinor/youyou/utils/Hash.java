package com.fenrinor.youyou.utils;

import java.security.MessageDigest;

/**
 * Digests used to sign requests.
 */
public class Hash {
	/** The MD5 of the UTF-8 text as 32 lower-case hex digits. */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
