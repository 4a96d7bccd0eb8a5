/*
 * Binds String attributes: it reads columns as strings, passes XML text through unchanged, and
 * escapes values written to XML.
 */
package com.cyremex.binders;

import com.cyremex.jdb.JDBAttributeMap;
import com.cyremex.util.String2;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Retriever and saver of String attributes.
 */
public class StringBinder implements JDBAttributeRetriever, JDBAttributeSaver {

	protected JDBAttributeMap attributeMap;

public void setAttributeMap(JDBAttributeMap attributeMap) {
	this.attributeMap = attributeMap;
}
public Class javaClass() {
	return String.class;
}
/**
 * The type name comes from javaClass, so a subclass such as IntegerBinder gives
 * "java.lang.Integer".
 */
public String javaType() {
	return javaClass().getName();
}
public Object retrieveFromXmlString(String xmlString) {
	return xmlString;
}
public Object retrieve(ResultSet resultSet, int column) throws SQLException {
	return resultSet.getString(column);
}
public String toXml(Object value) {
	// The ampersand is escaped first so that the entities added afterwards are not escaped again.
	// For example, "a<b&c" becomes "a&lt;b&amp;c". A null value throws here.
	String s = String2.replaceAll(value.toString(), "&", "&amp;");
	s = String2.replaceAll(s, "<", "&lt;");
	return String2.replaceAll(s, ">", "&gt;");
}
}
