/*
 * Null-tolerant string helpers: validStr on "  a " gives "a", validStr(null) gives "", and
 * isValid("  ") is false.
 */
package com.normetix.framework.util;

public class StringKit {

	/**
	 * 对象转为去掉首尾空白的字符串，null转为空串
	 */
	public static <E> String validStr(E obj) {
		return obj == null ? "" : obj.toString().trim();
	}

	/**
	 * 非null且去掉首尾空白后非空
	 */
	public static boolean isValid(String str) {
		return str != null && !str.trim().isEmpty();
	}
}
