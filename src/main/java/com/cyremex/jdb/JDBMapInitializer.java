package com.cyremex.jdb;

/**
 * Builds class maps into a schema. JDB_MAPPING_SCHEMA names the subclasses to run.
 */
public abstract class JDBMapInitializer {

	private JDBMapSchema mapSchema;

public JDBMapInitializer() {
	super();
}
public void setMapSchema(JDBMapSchema aSchema) {
	mapSchema = aSchema;
}
/**
 * Adds a map to the schema being initialized.
 */
protected void addMap(JDBClassMap aMap) {
	mapSchema.addMap(aMap);
}
public abstract void initMaps();
}
