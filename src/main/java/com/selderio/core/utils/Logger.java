/*
 * Every method has an empty body, so each call discards its tag and message.
 */
package com.selderio.core.utils;

public class Logger {
	public static void v(String tag, String msg) {
	}
	public static void i(String tag, String msg) {
	}
	public static void d(String tag, String msg) {
	}
	public static void e(String tag, String msg) {
	}
	public static void w(String tag, String msg) {
	}
}
