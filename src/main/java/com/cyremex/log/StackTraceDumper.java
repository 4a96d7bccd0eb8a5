package com.cyremex.log;

/**
 * Thrown and caught to capture the current call stack.
 */
public class StackTraceDumper extends Exception {

public StackTraceDumper(String message) {
	super(message);
}
}
