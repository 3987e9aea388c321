/*
 * Logging facade whose methods all have empty bodies, so every call discards its arguments. DEBUG
 * is a constant false that nothing here reads.
 */
package com.pelronor.android.ui.oa;

public class MyLog {
	public static final boolean DEBUG = false;

	public static void d(String tag, String msg) {
	}

	public static void d(String msg) {
	}

	public static void i(String tag, String msg) {
	}

	public static void i(String msg) {
	}

	public static void w(String tag, String msg) {
	}

	public static void w(String msg) {
	}

	public static void e(String tag, String msg) {
	}

	public static void e(String msg) {
	}
}
