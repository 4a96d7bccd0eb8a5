package com.cyremex.jdb;

/**
 * Stands in for a map initializer class that cannot be found; it keeps the name and adds no maps.
 */
public class ProxyMapInitializer extends JDBMapInitializer {

	private String className;

public ProxyMapInitializer(String className) {
	super();
	this.className = className;
}
public String getClassName() {
	return className;
}
public void initMaps() {
}
}
