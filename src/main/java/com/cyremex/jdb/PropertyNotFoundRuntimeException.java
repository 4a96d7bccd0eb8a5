/*
 * Unchecked exception built either from a message alone or from a message with the cause it wraps.
 */
package com.cyremex.jdb;

public class PropertyNotFoundRuntimeException extends RuntimeException {

public PropertyNotFoundRuntimeException(String message) {
	super(message);
}
public PropertyNotFoundRuntimeException(String message, Throwable cause) {
	super(message, cause);
}
}
