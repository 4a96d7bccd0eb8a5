package com.cyremex.jdb;

import com.cyremex.util.EnfinDictionary;
import com.cyremex.util.ObjectAccessException;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The superclass of mapped domain classes: key values, role brokers, the commit dictionary, XML
 * and retrieval.
 */
public class JDBPersistentObject implements java.io.Serializable {

	boolean savedInDatabase = false;
	private String sessionName;
	private EnfinDictionary commitDict;
	private Vector roleBrokers = new Vector(0, 1);

public JDBPersistentObject() {
	super();
}
/**
 * The same key for the same key values; null when a value is missing.
 */
public static String cacheKey(Vector keyValues) {
	if (keyValues == null || keyValues.isEmpty() || keyValues.contains(null)) {
		return null;
	}
	return keyValues.toString();
}
/**
 * The key for the primary key values, keyed by java attribute name, of the given map.
 */
public static String cacheKey(JDBClassMap map, Hashtable keyDict) {
	Vector keyValues = new Vector(map.getJavaPrimaryKeys().size());
	for (int i = 0; i < map.getJavaPrimaryKeys().size(); i++) {
		Object value = keyDict.get(map.getJavaPrimaryKeys().elementAt(i));
		if (value == null) {
			return null;
		}
		keyValues.addElement(value);
	}
	return cacheKey(keyValues);
}
/**
 * This object as its most specific mapped sub type: itself when it has no sub type row, null when
 * its discriminator names a sub type whose row is missing.
 */
public JDBPersistentObject castDownToSubType(JDBSession session) throws SQLException, ObjectAccessException {
	JDBClassMap map = map();
	Vector keyValues = keyValues();
	Hashtable keyDict = new Hashtable();
	for (int i = 0; i < keyValues.size(); i++) {
		keyDict.put(map.getJavaPrimaryKeys().elementAt(i), keyValues.elementAt(i));
	}
	Vector candidates = new Vector();
	if (map.getSuperTypeDiscriminator() != null) {
		JDBClassMap subMap = map.getSubMapForDiscriminator(map.getSuperTypeDiscriminator().invokeGetter(this));
		if (subMap == null) {
			return this;
		}
		candidates.addElement(subMap);
	} else {
		for (int i = 0; i < map.getFirstLevelSubMaps().size(); i++) {
			JDBClassMap subMap = (JDBClassMap) map.getFirstLevelSubMaps().elementAt(i);
			if (!subMap.getDatabaseName().equals(map.getDatabaseName())) {
				candidates.addElement(subMap);
			}
		}
	}
	for (int i = 0; i < candidates.size(); i++) {
		Vector found = retrieveAll(((JDBClassMap) candidates.elementAt(i)).getJavaName(), session, keyDict, null, null);
		if (found.size() > 0) {
			return ((JDBPersistentObject) found.firstElement()).castDownToSubType(session);
		}
	}
	return map.getSuperTypeDiscriminator() != null ? null : this;
}
/**
 * When this object's map is the parent of the association, its key values go into the owner's
 * foreign key attributes.
 */
public void exportKeysTo(JDBPersistentObject owner, JDBAssociationMap assoc) {
	if (isParentOf(assoc)) {
		copyKeys(this, assoc.getTargetKeyAttributes(), owner, assoc.getForeignKeyAttributes());
	}
}
/**
 * When the owner's map is the parent of the association, its foreign key values go into this
 * object's target key attributes.
 */
public void importKeysFrom(JDBPersistentObject owner, JDBAssociationMap assoc) {
	if (owner.isParentOf(assoc)) {
		copyKeys(owner, assoc.getForeignKeyAttributes(), this, assoc.getTargetKeyAttributes());
	}
}
private boolean isParentOf(JDBAssociationMap assoc) {
	try {
		return map().isParentOfRelation(assoc);
	} catch (Exception e) {
		throw new MappingException("Cannot find the parent of association: " + assoc, e);
	}
}
private static void copyKeys(JDBPersistentObject from, Vector fromNames, JDBPersistentObject to, Vector toNames) {
	for (int i = 0; i < fromNames.size(); i++) {
		to.setAttribute((String) toNames.elementAt(i), from.map().findJavaAttributeMapFor((String) fromNames.elementAt(i)).invokeGetter(from));
	}
}
private void setAttribute(String javaName, Object value) {
	JDBAttributeMap attributeMap = map().findJavaAttributeMapFor(javaName);
	attributeMap.invokeSetter(this, attributeMap.setterName(), new Object[] { value }, getClassName());
}
public String getClassName() {
	return getClass().getName();
}
/**
 * The values recorded by setters, keyed by full java name; values may be null.
 */
public EnfinDictionary getCommitDict() {
	if (commitDict == null) {
		commitDict = new EnfinDictionary();
	}
	return commitDict;
}
/**
 * The broker of the named role, created on first use.
 */
public JDBRoleBroker getRoleBroker(String roleName) {
	for (int i = 0; i < roleBrokers.size(); i++) {
		JDBRoleBroker broker = (JDBRoleBroker) roleBrokers.elementAt(i);
		if (broker.getAssociationMap().getRoleName().equals(roleName)) {
			return broker;
		}
	}
	JDBRoleBroker broker = new JDBRoleBroker(roleName, this);
	roleBrokers.addElement(broker);
	return broker;
}
public Vector getRoleBrokers() {
	return roleBrokers;
}
public String getSessionName() {
	return sessionName;
}
/**
 * True when every primary key value is set.
 */
public boolean isIdentifiable() {
	return cacheKey(keyValues()) != null;
}
public boolean isSavedInDatabase() {
	return savedInDatabase;
}
/**
 * The primary key values, in getJavaPrimaryKeys() order.
 */
public Vector keyValues() {
	JDBClassMap map = map();
	Vector values = new Vector(map.getJavaPrimaryKeys().size());
	for (int i = 0; i < map.getJavaPrimaryKeys().size(); i++) {
		values.addElement(map.findJavaAttributeMapFor((String) map.getJavaPrimaryKeys().elementAt(i)).invokeGetter(this));
	}
	return values;
}
public JDBClassMap map() {
	return JDBSystem.getInstance().getMapForClassName(getClassName());
}
/**
 * A unary role set to null: the owner's foreign key attributes become null, unless they are its
 * own primary key.
 */
public void resetKeysFor(JDBAssociationMap assoc) {
	for (int i = 0; i < assoc.getForeignKeyAttributes().size(); i++) {
		String javaName = (String) assoc.getForeignKeyAttributes().elementAt(i);
		if (!map().findJavaAttributeMapFor(javaName).isPrimaryKey()) {
			setAttribute(javaName, null);
		}
	}
}
/**
 * The objects of the class whose attributes named in keyDict have the given values; see
 * JDBObjectBroker.retrieveAll.
 */
public static Vector retrieveAll(String className, JDBSession session, Hashtable keyDict, String orderBy, String where) throws SQLException, ObjectAccessException {
	JDBClassMap map = JDBSystem.getInstance().getMapForClassName(className);
	if (map == null) {
		throw new MappingException("No class map for: " + className);
	}
	return map.getBroker().retrieveAll(map, session, keyDict, orderBy, where);
}
public void setSessionName(String aName) {
	sessionName = aName;
}
/**
 * The object as XML; compact, without indentation and line breaks, when not pretty.
 */
public String toXml(boolean includeRelations, boolean prettyPrint) {
	String xml = XmlBroker.toXml(this, includeRelations, null, 0);
	if (prettyPrint) {
		return xml;
	}
	StringBuffer compact = new StringBuffer(xml.length());
	String[] lines = xml.split("\r\n");
	for (int i = 0; i < lines.length; i++) {
		compact.append(lines[i].trim());
	}
	return compact.toString();
}
/**
 * The class and the primary key values, e.g. "shop.Customer[1]".
 */
public String uniqueSignaturePK() {
	return getClassName() + keyValues();
}
/**
 * uniqueSignaturePK, or this instance's identity when it is not identifiable.
 */
public String uniqueSignature() {
	return isIdentifiable() ? uniqueSignaturePK() : getClassName() + "@" + System.identityHashCode(this);
}
}
