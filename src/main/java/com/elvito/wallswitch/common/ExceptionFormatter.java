/*
 * Captures what printStackTrace writes for a throwable in an in-memory buffer and returns it as
 * one string.
 */
package com.elvito.wallswitch.common;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns a throwable into the text that is logged and sent in error reports.
 */
public class ExceptionFormatter {
	/**
	 * @return The throwable's description followed by its stack trace, causes included.
	 */
	public static String formatException(Throwable t) {
		StringWriter text = new StringWriter();
		// A null argument fails here with NullPointerException.
		t.printStackTrace(new PrintWriter(text));
		return text.toString();
	}
}
