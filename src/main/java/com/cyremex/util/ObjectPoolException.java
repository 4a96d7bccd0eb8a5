/*
 * Checked exception built from a message alone or with a wrapped cause; the two pool exceptions
 * extend it.
 */
package com.cyremex.util;

public class ObjectPoolException extends Exception {

public ObjectPoolException(String message) {
	super(message);
}
public ObjectPoolException(String message, Throwable cause) {
	super(message, cause);
}
}
