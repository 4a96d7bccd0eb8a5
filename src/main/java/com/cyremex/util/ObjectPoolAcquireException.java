/*
 * ObjectPoolException subtype built from a message and the cause it wraps.
 */
package com.cyremex.util;

public class ObjectPoolAcquireException extends ObjectPoolException {

public ObjectPoolAcquireException(String message, Throwable cause) {
	super(message, cause);
}
}
