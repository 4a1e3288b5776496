package cn.melneria.passport3.util;

/**
 * Small null-safe string helpers used by the passport client.
 */
public class T {

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/**
	 * The trimmed string as an int, or def when it is null or not a number.
	 */
	public static int intValue(String s, int def) {
		if (s == null) {
			return def;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static String stringValue(String s, String def) {
		return s == null ? def : s;
	}
}
