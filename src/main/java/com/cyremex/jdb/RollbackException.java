package com.cyremex.jdb;

public class RollbackException extends Exception {

public RollbackException(String message) {
	super(message);
}
}
