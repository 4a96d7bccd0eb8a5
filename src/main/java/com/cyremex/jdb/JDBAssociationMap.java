package com.cyremex.jdb;

import com.cyremex.util.Evaluator;

import java.util.Vector;

/**
 * Maps a role of a class to its target class. Foreign key attribute i of the owner pairs with
 * target key attribute i of the target.
 */
public class JDBAssociationMap implements Cloneable {

	private JDBClassMap classMap;
	private JDBAssociationMap theOtherEnd;

	private String
		roleName,
		targetClassName,
		targetCardinality = "1",
		xmlName,
		orderBy,
		additionalWhereClause;

	private Vector foreignKeyAttributes = new Vector(1, 1);
	private Vector targetKeyAttributes = new Vector(1, 1);

	private boolean
		refreshRole = false,
		joined = false,
		wasImportedFromSuperClass = false;

public JDBAssociationMap() {
	super();
}
/**
 * Pairs a foreign key attribute of the owner with a key attribute of the target.
 */
public void addForeignKey(String foreignKeyAttribute, String targetKeyAttribute) {
	foreignKeyAttributes.addElement(foreignKeyAttribute);
	targetKeyAttributes.addElement(targetKeyAttribute);
}
/**
 * The key vectors are copied; the class map and the other end are shared.
 */
public Object clone() {
	try {
		JDBAssociationMap clone = (JDBAssociationMap) super.clone();
		clone.foreignKeyAttributes = (Vector) foreignKeyAttributes.clone();
		clone.targetKeyAttributes = (Vector) targetKeyAttributes.clone();
		return clone;
	} catch (CloneNotSupportedException e) {
		return null;
	}
}
/**
 * The XML element name is the explicit xmlName when set, otherwise the role name.
 */
public String dtdName() {
	if (getXmlName() != null) {
		return getXmlName();
	}
	return getRoleName();
}
public String getAdditionalWhereClause() {
	return additionalWhereClause;
}
public JDBClassMap getClassMap() {
	return classMap;
}
public Vector getForeignKeyAttributes() {
	return foreignKeyAttributes;
}
public String getOrderBy() {
	return orderBy;
}
/**
 * The class map that exports its primary key to the other side: the target when the target keys
 * are its primary keys, the owner when the foreign keys are the owner's primary keys, else null.
 */
public JDBClassMap getParent() {
	JDBClassMap target = getTargetClassMap();
	if (target != null && isPrimaryKey(target, targetKeyAttributes)) {
		return target;
	}
	if (classMap != null && isPrimaryKey(classMap, foreignKeyAttributes)) {
		return classMap;
	}
	return null;
}
public boolean getRefreshRole() {
	return refreshRole;
}
public String getRoleName() {
	return roleName;
}
public String getTargetCardinality() {
	return targetCardinality;
}
public JDBClassMap getTargetClassMap() {
	return JDBSystem.getInstance().getMapForClassName(targetClassName);
}
public String getTargetClassName() {
	return targetClassName;
}
public Vector getTargetKeyAttributes() {
	return targetKeyAttributes;
}
public String getterName() {
	return "get" + Character.toUpperCase(roleName.charAt(0)) + roleName.substring(1);
}
public String getXmlName() {
	return xmlName;
}
/**
 * Calls the role setter ("set" + role name) of the context, and records the value in the commit
 * dictionary when asked. A many role keeps the objects it holds and gains the new ones, so an
 * object that XML describes in several places (merged by identity) gets all of them.
 */
public Object invokeRoleSetter(Object context, Object[] args, boolean updateCommitDict) {
	if (!isUnaryRelation()) {
		Vector role = new Vector(((JDBPersistentObject) context).getRoleBroker(roleName).getRoleAsVector());
		for (int i = 0; i < ((Vector) args[0]).size(); i++) {
			if (!role.contains(((Vector) args[0]).elementAt(i))) {
				role.addElement(((Vector) args[0]).elementAt(i));
			}
		}
		args = new Object[] { role };
	}
	if (updateCommitDict) {
		((JDBPersistentObject) context).getCommitDict().put(classMap.getJavaName() + "." + roleName, args[0]);
	}
	try {
		return Evaluator.eval(context, "set" + getterName().substring(3), args);
	} catch (Exception e) {
		throw new MappingException("Error invoking role setter for association: " + this, e);
	}
}
private static boolean isPrimaryKey(JDBClassMap map, Vector keys) {
	Vector primaryKeys = map.getJavaPrimaryKeys();
	return keys.size() > 0 && keys.size() == primaryKeys.size() && primaryKeys.containsAll(keys);
}
public boolean isJoined() {
	return joined;
}
public boolean isUnaryRelation() {
	return "1".equals(targetCardinality);
}
public void setAdditionalWhereClause(String where) {
	additionalWhereClause = where;
}
public void setClassMap(JDBClassMap aClassMap) {
	classMap = aClassMap;
}
public void setJoined(boolean value) {
	joined = value;
}
public void setOrderBy(String anOrderBy) {
	orderBy = anOrderBy;
}
public void setRefreshRole(boolean value) {
	refreshRole = value;
}
public void setRoleName(String aRoleName) {
	roleName = aRoleName;
}
public void setTargetCardinality(String aCardinality) {
	targetCardinality = aCardinality;
}
public void setTargetClassName(String aClassName) {
	targetClassName = aClassName;
}
public void setTheOtherEndDefinition(JDBAssociationMap otherEnd) {
	theOtherEnd = otherEnd;
}
public void setXmlName(String newXmlName) {
	xmlName = newXmlName;
}
public JDBAssociationMap theOtherEndDefinition() {
	return theOtherEnd;
}
public String toString() {
	return "JDBAssociationMap { " + roleName + " -> " + targetClassName + " (" + targetCardinality + ") }";
}
public boolean wasImportedFromSuperClass() {
	return wasImportedFromSuperClass;
}
public void wasImportedFromSuperClass(boolean value) {
	wasImportedFromSuperClass = value;
}
}
