package com.grid.io;

/**
 * The log facility of the grids and readers: plain lines on standard output,
 * errors on standard error.
 */
public class Logger2 {

	public static int eventCount = 0;
	public static int messageCount = 0;

	public void log(String message) {
		System.out.println(message);
	}

	public void logError(String message) {
		System.err.println(message);
	}
}
