/*
 * Hashes a string with SHA-1 over its UTF-8 bytes and renders the 20-byte digest as 40 lowercase
 * hex characters.
 */
package common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 
 * 转换工具类
 */ 
public final class ConvertUtil {
	/** 
	 * SHA-1摘要，返回十六进制字符串
	 */ 
	public static String encodeSHA(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// SHA-1 is a required algorithm on every Java platform, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
	}
}
