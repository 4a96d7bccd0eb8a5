/*
 * Checked exception built from a message alone or with the cause it wraps.
 */
package com.cyremex.util;

public class XmlParsingException extends Exception {

public XmlParsingException(String message) {
	super(message);
}
public XmlParsingException(String message, Throwable cause) {
	super(message, cause);
}
}
