package com.cyremex.util;

/**
 * A dictionary whose keys may map to null; used as the XML translation dictionary, where a key
 * mapped to null means "drop this element".
 */
public class NullWrapperDictionary extends EnfinDictionary {

public NullWrapperDictionary() {
	super();
}
}
