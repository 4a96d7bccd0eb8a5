package com.cyremex.binders;

import com.cyremex.jdb.JDBAttributeMap;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads an attribute's value from a result set or from xml text.
 */
public interface JDBAttributeRetriever {

public void setAttributeMap(JDBAttributeMap attributeMap);
/**
 * The attribute's Java class, the parameter type of its setter.
 */
public Class javaClass();
/**
 * The name of javaClass().
 */
public String javaType();
public Object retrieveFromXmlString(String xmlString);
/**
 * The value of the given column of the current row, null for SQL NULL.
 */
public Object retrieve(ResultSet resultSet, int column) throws SQLException;
}
