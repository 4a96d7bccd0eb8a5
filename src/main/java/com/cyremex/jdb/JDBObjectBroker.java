package com.cyremex.jdb;

import com.cyremex.util.ObjectAccessException;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The default broker of a class map: it makes the map's objects and reads them from the database.
 */
public class JDBObjectBroker {

public JDBObjectBroker() {
	super();
}
/**
 * A new instance of the map's class, made through its public no-argument constructor.
 */
public JDBPersistentObject instantiateClient(JDBClassMap map) throws ObjectAccessException {
	try {
		return (JDBPersistentObject) map.getNullConstructor().newInstance();
	} catch (Exception e) {
		throw new ObjectAccessException("Cannot instantiate: " + map.getJavaName(), e);
	}
}
/**
 * Reads the objects of the map with one SELECT over its table joined on the primary keys with its
 * super map and helper tables. The keyDict values (keyed by java attribute name) are bound as
 * parameters; the map's additional where, its sub type discriminator value and the given where are
 * ANDed; at most the map's row limit is read.
 */
public Vector retrieveAll(JDBClassMap map, JDBSession session, Hashtable keyDict, String orderBy, String where) throws SQLException, ObjectAccessException {
	Vector maps = map.allRelatedMaps(true);
	Vector attributes = new Vector();
	Vector parameters = new Vector();
	StringBuffer columns = new StringBuffer();
	StringBuffer tables = new StringBuffer();
	StringBuffer conditions = new StringBuffer();

	JDBClassMap first = (JDBClassMap) maps.firstElement();
	for (int i = 0; i < maps.size(); i++) {
		JDBClassMap m = (JDBClassMap) maps.elementAt(i);
		tables.append(i == 0 ? "" : ", ").append(m.getDatabaseName());
		for (int k = 0; i > 0 && k < first.getDatabasePrimaryKeys().size(); k++) {
			addCondition(conditions, first.getDatabaseName() + "." + first.getDatabasePrimaryKeys().elementAt(k) + " = " + m.getDatabaseName() + "." + m.getDatabasePrimaryKeys().elementAt(k));
		}
		for (int k = 0; k < m.getAttributeMaps().size(); k++) {
			JDBAttributeMap attribute = (JDBAttributeMap) m.getAttributeMaps().elementAt(k);
			columns.append(attributes.isEmpty() ? "" : ", ").append(attribute.getFullDatabaseName());
			attributes.addElement(attribute);
		}
	}
	if (keyDict != null) {
		for (Enumeration e = keyDict.keys(); e.hasMoreElements();) {
			String javaName = (String) e.nextElement();
			addCondition(conditions, map.findJavaAttributeMapFor(javaName).getFullDatabaseName() + " = ?");
			parameters.addElement(keyDict.get(javaName));
		}
	}
	if (map.getAdditionalWhereClause() != null && map.getAdditionalWhereClause().length() > 0) {
		addCondition(conditions, "(" + map.getAdditionalWhereClause() + ")");
	}
	JDBAttributeMap discriminator = map.getDiscriminator();
	if (discriminator == null && map.getJavaSuperclassMap() != null) {
		discriminator = map.getJavaSuperclassMap().getSuperTypeDiscriminator();
	}
	if (discriminator != null && map.getSubTypeDiscriminatorValue() != null) {
		addCondition(conditions, discriminator.getFullDatabaseName() + " = ?");
		parameters.addElement(map.getSubTypeDiscriminatorValue());
	}
	if (where != null && where.trim().length() > 0) {
		addCondition(conditions, "(" + where + ")");
	}
	String sql = "SELECT " + columns + " FROM " + tables + (conditions.length() > 0 ? " WHERE " + conditions : "")
		+ (orderBy != null && orderBy.trim().length() > 0 ? " ORDER BY " + orderBy : "");

	String collectionKey = sql + " " + parameters;
	if (map.isTableCache() && map.getFromCollectionCache(collectionKey) != null) {
		return map.getFromCollectionCache(collectionKey);
	}

	session.logSql(sql + " " + parameters);
	Vector objects = new Vector();
	PreparedStatement statement = session.getConnection().prepareStatement(sql);
	try {
		statement.setMaxRows(map.getRowsNbrLimit());
		for (int i = 0; i < parameters.size(); i++) {
			statement.setObject(i + 1, parameters.elementAt(i));
		}
		ResultSet resultSet = statement.executeQuery();
		while (resultSet.next()) {
			objects.addElement(readObject(map, session, attributes, resultSet));
		}
	} finally {
		statement.close();
	}

	if (map.isTableCache()) {
		map.addToCollectionCache(collectionKey, objects);
	}
	return objects;
}
private static void addCondition(StringBuffer conditions, String condition) {
	conditions.append(conditions.length() > 0 ? " AND " : "").append(condition);
}
/**
 * The object of the current row: the instance already held by the map's cache or the session, or
 * a new one, with its attributes set from the row.
 */
private JDBPersistentObject readObject(JDBClassMap map, JDBSession session, Vector attributes, ResultSet resultSet) throws SQLException, ObjectAccessException {
	Object[] values = new Object[attributes.size()];
	Hashtable keyDict = new Hashtable();
	for (int i = 0; i < attributes.size(); i++) {
		JDBAttributeMap attribute = (JDBAttributeMap) attributes.elementAt(i);
		values[i] = attribute.getAttributeRetriever().retrieve(resultSet, i + 1);
		if (attribute.isPrimaryKey() && values[i] != null) {
			keyDict.put(attribute.getJavaName(), values[i]);
		}
	}
	String key = JDBPersistentObject.cacheKey(map, keyDict);
	String sessionKey = key == null ? null : map.getJavaName() + key;
	boolean globalCache = map.isCacheUsed() && (map.isGlobalCache() || map.isGlobalWeakCache());

	JDBPersistentObject obj = globalCache ? map.getFromCache(key) : null;
	if (obj == null) {
		obj = session.getFromCache(sessionKey);
	}
	if (obj == null) {
		obj = instantiateClient(map);
	}
	for (int i = 0; i < attributes.size(); i++) {
		JDBAttributeMap attribute = (JDBAttributeMap) attributes.elementAt(i);
		attribute.invokeSetter(obj, attribute.setterName(), new Object[] { values[i] }, map.getJavaName());
	}
	obj.savedInDatabase = true;
	session.addToCache(sessionKey, obj);
	if (globalCache && key != null) {
		map.addToCache(obj);
	}

	Method postRetrieve = (Method) map.getRequisiteMethods().get("postRetrieve");
	if (postRetrieve != null) {
		try {
			postRetrieve.invoke(obj, postRetrieve.getParameterTypes().length == 0 ? new Object[0] : new Object[] { session });
		} catch (Exception e) {
			throw new ObjectAccessException("postRetrieve failed for: " + obj, e);
		}
	}
	JDBSystem.logObjectActivity(obj, "retrieve");
	return obj;
}
}
