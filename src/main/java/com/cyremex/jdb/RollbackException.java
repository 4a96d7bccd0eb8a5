/*
 * Checked exception with no message, fields or constructors of its own.
 */
package com.cyremex.jdb;

public class RollbackException extends Exception {
}
