package com.cyremex.util;

import java.util.Hashtable;

/**
 * A Hashtable whose keys may map to null. A null value is stored as a marker, so containsKey tells a
 * key mapped to null from a missing key, and get answers null for both.
 */
public class EnfinDictionary extends Hashtable {

	private static final Object NULL_VALUE = new Object();

public EnfinDictionary() {
	super();
}
public EnfinDictionary(int initialCapacity) {
	super(initialCapacity);
}
public EnfinDictionary(int initialCapacity, float loadFactor) {
	super(initialCapacity, loadFactor);
}
public synchronized Object put(Object key, Object value) {
	Object old = super.put(key, value == null ? NULL_VALUE : value);
	return old == NULL_VALUE ? null : old;
}
public synchronized Object get(Object key) {
	Object value = super.get(key);
	return value == NULL_VALUE ? null : value;
}
}
