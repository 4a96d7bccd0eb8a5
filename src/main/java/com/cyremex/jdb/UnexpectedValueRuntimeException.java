/*
 * Unchecked exception built only from a message; it adds no fields.
 */
package com.cyremex.jdb;

public class UnexpectedValueRuntimeException extends RuntimeException {

public UnexpectedValueRuntimeException(String message) {
	super(message);
}
}
