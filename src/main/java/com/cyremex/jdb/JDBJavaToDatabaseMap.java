package com.cyremex.jdb;

/**
 * A pair of names: the Java name and the database name it maps to.
 */
public class JDBJavaToDatabaseMap {

	private String javaName;
	private String databaseName;

public String getDatabaseName() {
	return databaseName;
}
public String getJavaName() {
	return javaName;
}
public void setDatabaseName(String aName) {
	databaseName = aName;
}
public void setJavaName(String aName) {
	javaName = aName;
}
public String toString() {
	return javaName + " <-> " + databaseName;
}
}
