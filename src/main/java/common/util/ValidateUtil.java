/*
 * Small string checks: null or empty counts as missing, and the int check accepts only what
 * Integer.parseInt accepts, so overflow or surrounding whitespace gives false.
 */
package common.util;

/** 
 * 校验工具类
 */ 
public final class ValidateUtil {
	public static boolean isNull(String value) {
		return (value == null) || (value.length() == 0);
	}

	public static boolean isInt(String value) {
		if (isNull(value))
			return false;
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
