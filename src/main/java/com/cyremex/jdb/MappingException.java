/*
 * Unchecked exception carrying a message and, optionally, the cause it wraps.
 */
package com.cyremex.jdb;

public class MappingException extends RuntimeException {

public MappingException(String message) {
	super(message);
}
public MappingException(String message, Throwable cause) {
	super(message, cause);
}
}
