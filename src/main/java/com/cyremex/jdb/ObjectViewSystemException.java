/*
 * Unchecked exception that always carries both a message and its wrapped cause.
 */
package com.cyremex.jdb;

public class ObjectViewSystemException extends RuntimeException {

public ObjectViewSystemException(String message, Throwable cause) {
	super(message, cause);
}
}
