/*
 * Checked exception that always carries a message and the cause it wraps.
 */
package com.cyremex.util;

public class ObjectAccessException extends Exception {

public ObjectAccessException(String message, Throwable cause) {
	super(message, cause);
}
}
