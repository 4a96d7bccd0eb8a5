/*
 * Binds Integer attributes. It keeps string escaping for XML, parses trimmed text, and maps SQL
 * NULL to null.
 */
package com.cyremex.binders;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Retriever and saver of Integer attributes.
 */
public class IntegerBinder extends StringBinder {

public Class javaClass() {
	return Integer.class;
}
public Object retrieveFromXmlString(String xmlString) {
	// Blank or whitespace-only text gives null. " 42 " gives 42, and non-numeric text makes
	// Integer.valueOf throw.
	if (xmlString == null || xmlString.trim().length() == 0) {
		return null;
	}
	return Integer.valueOf(xmlString.trim());
}
public Object retrieve(ResultSet resultSet, int column) throws SQLException {
	// getInt returns 0 for SQL NULL, so wasNull separates NULL from a real 0.
	int value = resultSet.getInt(column);
	return resultSet.wasNull() ? null : Integer.valueOf(value);
}
}
