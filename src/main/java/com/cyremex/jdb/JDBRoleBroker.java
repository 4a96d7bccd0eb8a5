package com.cyremex.jdb;

/**
This class brokers a role that points to another JDBPersistentObject or a collection
of JDBPersistentObject.
 */

public class JDBRoleBroker implements java.io.Serializable {

	private JDBPersistentObject object;

	/**
	 * Not serialized. After deserialization getAssociationMap looks it up again by assocClassName
	 * and assocRoleName.
	 */
	private transient JDBAssociationMap associationMap;

	private String
		assocClassName,
		assocRoleName;

	private java.util.Vector role;

	private boolean
		rolesWereRetrievedCastDown = false,
		rolesWereEverRetrievedFromDatabase = false,
		rolesWereRetrievedUsingCustomWhere = false;

public JDBRoleBroker() {
	super();
}
public JDBRoleBroker(String roleName, JDBPersistentObject subject) {

	super();

	setObject(subject);

	// Find the map for this roleName. Traverse the inheritance tree up if necessary
	JDBAssociationMap assocMap = subject.map().getAssociationMapFromInheritanceTree(roleName);

	if (assocMap == null) {
		throw new MappingException ("An association having the role named: " + roleName + "  was not defined in " + subject.map().getJavaName() + " nor in its super classes");
	}

	setAssociationMap (assocMap);

	// The role may be found in a superclass, so the stored class name is the declaring class, not
	// the subject's.
	this.assocClassName = assocMap.getClassMap().getJavaName();
	this.assocRoleName = assocMap.getRoleName();
}
private java.util.Hashtable createForeignKeyDict() {

	java.util.Hashtable fkDict = 
		new java.util.Hashtable (getAssociationMap().getForeignKeyAttributes().size(), 1);

	JDBAttributeMap attributeMap = null;
	String fkName;
	Object fkValue;

	for (int i = 0; i < getAssociationMap().getForeignKeyAttributes().size(); i++) {

		fkName = (String) getAssociationMap().getForeignKeyAttributes().elementAt(i);

		attributeMap = (JDBAttributeMap) getAssociationMap().getClassMap().getJavaAttributeMaps().get(fkName);

		// The getter runs on the owner object. Null values are skipped, so the key count drops
		// below the foreign key count.
		fkValue = attributeMap.invokeGetter(getObject(), attributeMap.getterName());

		if (fkValue != null) {
			fkDict.put(
				getAssociationMap().getTargetKeyAttributes().elementAt(i),
				fkValue);
		}
	}
	return fkDict;
}
public JDBAssociationMap getAssociationMap() {

	if (associationMap != null) {
		return associationMap;
	}

	JDBClassMap m = (JDBClassMap) JDBSystem.getInstance().getJavaMapsHolder().get(assocClassName);

	if (m == null) {
		throw new MappingException("Cannot load the mapping for: " + assocClassName);
	}

	associationMap = m.getAssociationMap(assocRoleName);

	if (associationMap == null) {
		throw new MappingException("Cannot find the association map having the role name: " + assocRoleName + " in the mapping context of class: " + assocClassName);
	}
	return associationMap;
}
private JDBPersistentObject getObject() {
	return object;
}
public Object getRole() {
	// If this is a unary relation, we should return the element at 0
	if (isUnaryRelation()) {
		// if role is null, return null
		if (role == null) {
			return null;
		} else if (role.size() == 0) {
			return null;
		} else {
			return role.firstElement();
		}
	} else {
		// if role is null returns an empty vector
		if (role == null) {
			// The fresh empty vector is not stored, so adding to it does not change the role.
			return new java.util.Vector(0, 1);
		} else {
			return role;
		}
	}
}
public java.util.Vector getRoleAsVector() {
	if (role == null) {
		return new java.util.Vector(0, 1);
	} else {
		return role;
	}
}
public boolean isRolesWereRetrievedCastDown() {
	return rolesWereRetrievedCastDown;
}
public boolean isRolesWereRetrievedUsingCustomWhere() {
	return rolesWereRetrievedUsingCustomWhere;
}
public boolean isUnaryRelation() {
	// Only the exact cardinality string "1" counts as unary.
	return getAssociationMap().getTargetCardinality().equals("1");
}
public JDBRoleBroker realizeRole(JDBSession session) throws java.sql.SQLException, RollbackException, com.cyremex.util.ObjectAccessException {
	return realizeRole(session, false);
}
public JDBRoleBroker realizeRole(JDBSession session, String orderBy_, String whereClause_, boolean castDown) throws java.sql.SQLException, RollbackException, com.cyremex.util.ObjectAccessException {

	/*
		See if we can and should retrieve true values from database,
		else just return.
	*/

	java.util.Vector objects = null;

	// The checks run in order. Unsaved related objects are kept. Reuse happens only when refresh
	// is off and neither the last nor this call used a custom where clause.
	if (role != null) {

		if (! rolesWereEverRetrievedFromDatabase) {
			return this;	// Role holds objects not yet saved; keep them.
		}

		if (! getAssociationMap().getRefreshRole()) {
		// All subobjects were already retrieved, so we can freely use them.
	
			if ((! rolesWereRetrievedUsingCustomWhere) && (whereClause_== null || whereClause_.length() == 0)) {
			// Neither the last nor this retrieve used a custom where clause.
		
				if (! castDown) {
					return this;	// if cast Down is not requested, use existing
				} else if (rolesWereRetrievedCastDown) {
					return this;	// existing is ok, it is casted down
				} else {
					objects = role;	// don't retrieve--use existing one, but need to cast down
				}

			}
		}
	}

	// Related objects of an owner that is not yet saved are never replaced by a query.
	if (! getObject().isSavedInDatabase() && role != null) {
		return this;	// The owner is not saved, so the existing role is kept.
	}

	java.util.Hashtable foreignKeyDict = createForeignKeyDict();

	// Tests if foreignKeyDict provided enough parameters for foreign keys.
	// If not, the retrieval is skipped.
	if (foreignKeyDict.size() != getAssociationMap().getForeignKeyAttributes().size()) {
		return this;
	}

	String orderBy = null;
	if (orderBy_ == null) {
		orderBy = getAssociationMap().getOrderBy();
	} else {
		orderBy = orderBy_;
	}

	String where = getAssociationMap().getAdditionalWhereClause();
	if (where == null) {
		where = "";
	}

	if (whereClause_ == null) {
		whereClause_ = "";
	}

	// The association's own filter and the caller's are each put in parentheses and ANDed, e.g.
	// "(active = 1) AND (qty > 5)". The flag stops the next call from reusing this filtered result.
	if (whereClause_.length() > 0) {
		rolesWereRetrievedUsingCustomWhere = true;
		if (where.length() > 0) {
			where = "(" + where + ") AND (" + whereClause_.trim() + ")";
		} else {
			where = whereClause_.trim();
		}
	} else {
		rolesWereRetrievedUsingCustomWhere = false;
	}

	if (objects == null) {
		objects = JDBPersistentObject.retrieveAll(
			getAssociationMap().getTargetClassMap().getJavaName(),
			session,
			foreignKeyDict,
			orderBy,
			where);
	}
	
	if (castDown) {

			java.util.Vector subTypes = new java.util.Vector(objects.size());
			JDBPersistentObject obj, subType;
			for (int i = 0; i < objects.size(); i++) {
				obj = (JDBPersistentObject)objects.elementAt(i);
				subType = obj.castDownToSubType(session);
				
				// The exception is thrown before setRole, so the existing role is left unchanged.
				if (subType == null) {
					throw new UnexpectedValueRuntimeException("No record was found in subtype table in the attempt to cast down object:" + obj);
				}

				subTypes.addElement(subType);
			}
			
			setRole(subTypes);
			rolesWereRetrievedCastDown = true;
	} else {
		setRole(objects);
		rolesWereRetrievedCastDown = false;
	}
	return this;
}
public JDBRoleBroker realizeRole(JDBSession session, String orderBy, boolean castDown) throws java.sql.SQLException, RollbackException, com.cyremex.util.ObjectAccessException {
	return realizeRole(session, orderBy, null, castDown);
}
public JDBRoleBroker realizeRole(JDBSession session, boolean castDown) throws java.sql.SQLException, RollbackException, com.cyremex.util.ObjectAccessException {
	return realizeRole(session, null, castDown);
}
private void setAssociationMap(JDBAssociationMap map) {
	associationMap = map;
}
private void setObject(JDBPersistentObject aObject) {
	object = aObject;
}
/**
 * This will do all the work of telling the role(s)' subobjects
 * about their parent object
 */
public void setRole(Object anObject) {

	if (anObject == null) {

		role = null;

		// isUnaryRelation loads associationMap if needed, so the next line has it even after
		// deserialization.
		if (isUnaryRelation()) {
			// Reset the keys in the parent object for this relation
			getObject().resetKeysFor(associationMap);
		}
		return;

	} else if (anObject instanceof java.util.Vector) {
		// The vector is stored as given, and later changes to it change the role.
		role = (java.util.Vector) anObject;
	} else {
		role = new java.util.Vector(1, 1);
		role.addElement(anObject);
	}

	// The role stays marked as retrieved only if every element is already saved. Any unsaved
	// element clears the mark, so realizeRole keeps the role instead of querying.
	rolesWereEverRetrievedFromDatabase = true;

	JDBPersistentObject relatedObject;

	for (int i = 0; i < role.size(); i++) {

		relatedObject = (JDBPersistentObject) role.elementAt(i);

		if (! relatedObject.isSavedInDatabase()) {
			// Unsaved subobjects take the parent's session name.
			relatedObject.setSessionName(getObject().getSessionName());
			rolesWereEverRetrievedFromDatabase = false;
		}

		relatedObject.exportKeysTo(object, getAssociationMap());
		relatedObject.importKeysFrom(object, getAssociationMap());
	}
}
protected void setRolesWereRetrievedCastDown(boolean aBoolean) {
	rolesWereRetrievedCastDown = aBoolean;
}
protected void setRolesWereRetrievedUsingCustomWhere(boolean aBoolean) {
	rolesWereRetrievedUsingCustomWhere = aBoolean;
}
public String toString() {
	return "JDBRoleBroker [ " + getAssociationMap().getRoleName() + " ]";
}
}
