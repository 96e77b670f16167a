package com.elvito.wallswitch;

/**
 * Compile-time switches and the log tag shared by every class that writes to the Android log.
 */
public final class Globals {
	// ============================================================
	// Configuration settings for compiling
	
	/**
	 * Controls basic logging.
	 */
	public static final boolean LOGGING_NONVERB = true;

	/**
	 * Controls verbose logging.
	 */
	public static final boolean LOGGING_VERBOSE = false;

	/**
	 * String used as the tag for logging.
	 */
	public static final String LOGGING_TAG = "WallSwitch";
}
