/*
 * Hands out one NetHttpInterfaceImpl, created when the class loads, as the app's HTTP client.
 */
package com.jw.util;

public class NetFactory {

	private static final NetHttpInterface INSTANCE = new NetHttpInterfaceImpl();

	/**
	 * The implementation keeps no state, so one object serves every caller and thread.
	 */
	public static NetHttpInterface instance() {
		return INSTANCE;
	}
}
