/*
 * Checked exception built only from a message; it adds no fields.
 */
package com.cyremex.jdb;

public class RollbackUncommitedSession extends Exception {

public RollbackUncommitedSession(String message) {
	super(message);
}
}
