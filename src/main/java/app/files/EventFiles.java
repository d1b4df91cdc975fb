/*
 * One constant: the 5 letters of "event" plus 10 digits give 15.
 */
package app.files;

/**
 * Event file names start with "event" and a 10-digit counter; prefixLength covers both.
 */
public final class EventFiles {
	public static final int prefixLength = 15;
}
