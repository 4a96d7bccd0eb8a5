package com.cyremex.jdb;

/**
A JDBHelperMap just represents another database table where 
attributes for objects are stored.
*/

public class JDBHelperMap extends JDBClassMap implements Cloneable {

	private JDBClassMap classMap;

public JDBHelperMap() {
	super();
	isHelperMap(true);
}
public Object clone() {

	// The copy shares the same helped class map reference, when one is set.
	JDBHelperMap clone = (JDBHelperMap) super.clone();
	if (getClassMap() != null) clone.setClassMap(getClassMap());
	return clone;
}
public JDBClassMap getClassMap() {
	return classMap;
}
public void setClassMap(JDBClassMap aClassMap) {
	// The helped map must not be null. It also supplies the superclass name and map initializer.
	classMap = aClassMap;
	setJavaSuperclassName(aClassMap.getJavaSuperclassName());
	setMapInitializerClassName(aClassMap.getMapInitializerClassName());
}
public String toString() {
	return "JDBHelperMap { " + getClassMap().getJavaName() + "  --helped by table-->> " + getDatabaseName() + " }";
}
}
