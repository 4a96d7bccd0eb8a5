/*
 * ObjectPoolException subtype built only from a message, with no cause.
 */
package com.cyremex.util;

public class PooledObjectCreateException extends ObjectPoolException {

public PooledObjectCreateException(String message) {
	super(message);
}
}
