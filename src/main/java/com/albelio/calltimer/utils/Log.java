/*
 * Static logging methods taking one message; every body is empty, so messages are discarded.
 */
package com.albelio.calltimer.utils;

public class Log {

	final static String TAG = "CallTimer";

	public static void i(String msg) {
	}

	public static void e(String msg) {
	}

	public static void d(String msg) {
	}

	public static void w(String msg) {
	}
}
