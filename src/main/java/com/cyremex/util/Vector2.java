package com.cyremex.util;

import java.util.Vector;

/**
 * Vector helpers.
 */
public class Vector2 {

/**
 * A new Vector: the elements of a, then those of b that are not in a.
 */
public static Vector union(Vector a, Vector b) {
	Vector result = new Vector(a);
	for (int i = 0; i < b.size(); i++) {
		if (!a.contains(b.elementAt(i))) {
			result.addElement(b.elementAt(i));
		}
	}
	return result;
}
}
