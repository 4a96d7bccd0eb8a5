/*
 * Maps one Java attribute to a database column and moves its value between objects, the database
 * and XML. It records the column's role in persistence: key, identity, auto-increment, read-only,
 * discriminator and update-controller flags, plus SQL and method hooks. Getter and setter names
 * come from the Java name, are resolved once through Evaluator against the owning class map's Java
 * name, and are then invoked by reflection on any context. Saver and retriever binders are created
 * lazily from their class names and given this map. The retriever's javaClass fixes the setter's
 * parameter type, and the saver renders values in toXmlFor. Names and Methods cached here are
 * never cleared, so the Java name and class map must be set before first use.
 */
package com.cyremex.jdb;

import com.cyremex.binders.JDBAttributeRetriever;
import com.cyremex.binders.JDBAttributeSaver;

/**
Represents an attribute of a Java class that is persisted to a database.
*/
public class JDBAttributeMap extends JDBJavaToDatabaseMap implements Cloneable {

	/**
	 * Owning class map, used for full names, the helper-table check, the foreign-key scan and as
	 * the class name for accessor lookup.
	 */
	private JDBClassMap classMap;

	private String
		preSaveMethod,
		postRetrieveMethod,
		attributeSaverClass,
		attributeRetrieverClass;

	/**
	 * Created on first request by getAttributeSaver and getAttributeRetriever; null until then,
	 * and still null if instantiation failed.
	 */
	private JDBAttributeSaver attributeSaver;
	private JDBAttributeRetriever attributeRetriever;

	private boolean 
		isDiscriminator = false,
		isSuperTypeDiscriminator = false;

	protected boolean 
		isUpdateControllerIncrementor = false,
		isUpdateControllerTimestamp = false,
		isAutoIncrementor = false,
		isPrimaryKey = false,
		isIdentityColumn = false,
		isReadOnly = false,
		wasImportedFromSuperClass = false;

	/**
	 * A non-empty retrieveDefinition makes isDatabaseFunctionInsertField true unless the attribute
	 * is an identity, auto-increment or read-only column.
	 */
	private String
		retrieveDefinition,
		preInsertAutoIncrementorSQL,
		postInsertIdentitySQL;

	private Object discriminatorValue = null;

	/**
	 * Resolved once per map by initializeGetter and initializeSetter, then reused for every
	 * context passed in.
	 */
	private java.lang.reflect.Method
		setter, getter;
	/**
	 * Caches filled on first call to getterName, setterName, getFullJavaName and
	 * getFullDatabaseName.
	 */
	private String
		getterName, setterName, fullJavaName, fullDatabaseName;

	private int bigDecimalScale = 2;
	private boolean notNullable = false;

	private String userDocumentation = "";

	private String initializerLiteralString = null;

	/**
	 * Set only after a successful lookup, so a failed lookup is tried again on the next invoke.
	 */
	private boolean hasInitializedSetter = false;
	private boolean hasInitializedGetter = false;

	/**
	 * When set, replaces the Java name as the XML element name in dtdName.
	 */
	private String xmlName = null;
public JDBAttributeMap() {
	super();
	isDiscriminator = false;
	isUpdateControllerIncrementor = false;
}
/**
 * Builds a fresh map and copies configuration through the setters; the binder class names and
 * the retrieve definition are copied as they are, so read-only stays as it was. The cached getter
 * and setter Methods, cached names and binder instances are not copied, so the clone resolves its
 * own on first use.
 */
public Object clone() {
	JDBAttributeMap clone = new JDBAttributeMap();

	clone.setDatabaseName(getDatabaseName());
	clone.setJavaName(getJavaName());
	clone.isAutoIncrementor(isAutoIncrementor());
	clone.isIdentityColumn(isIdentityColumn());
	clone.isReadOnly(isReadOnly());
	clone.isPrimaryKey(isPrimaryKey());
	// Assigned directly, bypassing the setters' package prefixing; the stored names are already
	// full.
	clone.attributeSaverClass = getAttributeSaverClass();
	clone.attributeRetrieverClass = getAttributeRetrieverClass();
	clone.isSuperTypeDiscriminator(isSuperTypeDiscriminator());
	clone.isDiscriminator(isDiscriminator());
	clone.setDiscriminatorValue(getDiscriminatorValue());
	clone.setPostRetrieveMethod(getPostRetrieveMethod());
	clone.setPreSaveMethod(getPreSaveMethod());
	clone.retrieveDefinition = getRetrieveDefinition();
	clone.setPreInsertAutoIncrementorSQL(getPreInsertAutoIncrementorSQL());
	clone.setPostInsertIdentitySQL(getPostInsertIdentitySQL());
	clone.isUpdateControllerIncrementor(isUpdateControllerIncrementor());
	clone.isUpdateControllerTimestamp(isUpdateControllerTimestamp());
	clone.wasImportedFromSuperClass(wasImportedFromSuperClass());
	// The class map reference is shared, not copied.
	clone.setClassMap(getClassMap());
	clone.setBigDecimalScale(getBigDecimalScale());
	clone.setNotNullable(isNotNullable());
	clone.setUserDocumentation(getUserDocumentation());
	clone.setInitializerLiteralString(getInitializerLiteralString());
	clone.setXmlName(getXmlName());

	return clone;
}
/**
 * Element name for XML output, e.g. xmlName null and Java name "price" give "price".
 */
public String dtdName() {
	if (getXmlName() != null) {
		return getXmlName();
	}
	return getJavaName();
}
/**
 * Takes JDBAttributeMap, not Object, so it overloads equals; code calling equals(Object) never
 * reaches it. Past the superclass check it requires non-null class map and names on this map.
 */
public boolean equals(JDBAttributeMap map) {
	if (super.equals(map)) {
		return true;
	}
	if (getClassMap().equals(map.getClassMap())
		&& getDatabaseName().equals(map.getDatabaseName())
		&& getJavaName().equals(map.getJavaName())){
		return true;
	}
	return false;
}
/**
 * @return com.cyremex.binders.JDBAttributeRetriever
 */
public JDBAttributeRetriever getAttributeRetriever() {
	// On a null class name or a failed load the stack trace is printed and null returned; the next
	// call tries again.
	if (attributeRetriever == null) {
		try {
			attributeRetriever = (JDBAttributeRetriever) Class.forName(attributeRetrieverClass).newInstance();
			attributeRetriever.setAttributeMap(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	return attributeRetriever;
}
/**
 * @return java.lang.String
 */
public String getAttributeRetrieverClass() {
	return attributeRetrieverClass;
}
/**
 * @return com.cyremex.binders.JDBAttributeSaver
 */
public JDBAttributeSaver getAttributeSaver() {
	// Same lazy creation as getAttributeRetriever, using attributeSaverClass.
	if (attributeSaver == null) {
		try {
			attributeSaver = (JDBAttributeSaver) Class.forName(attributeSaverClass).newInstance();
			attributeSaver.setAttributeMap(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	return attributeSaver;
}
/**
 * @return java.lang.String
 */
public String getAttributeSaverClass() {
	return attributeSaverClass;
}
public int getBigDecimalScale() {
	return bigDecimalScale;
}
/**
 * @return com.cyremex.jdb.JDBClassMap
 */
public JDBClassMap getClassMap() {
	return classMap;
}
/**
 * @return Object
 */
public Object getDiscriminatorValue() {
	return discriminatorValue;
}
public String getFullDatabaseName() {
	// E.g. class database name "ORDERS" and column "PRICE" give "ORDERS.PRICE"; a null class map
	// throws.
	if (fullDatabaseName == null) {
		fullDatabaseName = getClassMap().getDatabaseName() + "." + getDatabaseName();
	}
	return fullDatabaseName;
}
public String getFullJavaName() {
	if (fullJavaName == null) {
		// A null class Java name gives "null", e.g. "null.price", instead of throwing.
		fullJavaName = getClassMap().getJavaName() + "." + getJavaName();
	}
	return fullJavaName;
}
public String getInitializerLiteralString() {
	return initializerLiteralString;
}
/**
 * @return String
 */
public String getPostInsertIdentitySQL() {
	return postInsertIdentitySQL;
}
/**
 * @return java.lang.String
 */
public String getPostRetrieveMethod() {
	return postRetrieveMethod;
}
/**
 * @return java.lang.String
 */
public String getPreInsertAutoIncrementorSQL() {
	return preInsertAutoIncrementorSQL;
}
/**
 * @return java.lang.String
 */
public String getPreSaveMethod() {
	return preSaveMethod;
}
/**
 * @return java.lang.String
 */
public String getRetrieveDefinition() {
	return retrieveDefinition;
}
/**
 * @return java.lang.String
 */
public String getterName() {
	// Capitalizes the first character only, e.g. "price" gives "getPrice"; an empty Java name
	// throws when index 0 is set.
	if (getterName == null) {
		char[] charArray = getJavaName().toCharArray();
		charArray[0] = Character.toUpperCase(charArray[0]);
		getterName = "get" + String.valueOf(charArray);
	}
	return getterName;
}
public String getUserDocumentation() {
	return userDocumentation;
}
public String getXmlName() {
	return xmlName;
}
/**
 * Synchronized with the flag so concurrent first calls resolve the Method once. Failures are
 * wrapped in MappingException and leave the flag unset.
 */
private synchronized void initializeGetter(Object context) {
	if (hasInitializedGetter) {
		return;
	}

	try {
		getter = com.cyremex.util.Evaluator.findMethodInContext(
			context,
			getterName(),
			new Object[0],
			getClassMap().getJavaName());

	} catch (Exception e) {
		throw new MappingException("Error in finding getter for attribute: " + this, e);
	}
	hasInitializedGetter = true;
}
/**
 * The parameter type comes from the retriever's javaClass; args plays no part in the lookup.
 */
private synchronized void initializeSetter(Object context, Object[] args) {

	if (hasInitializedSetter) {
		return;
	}

	try {
		Class[] setterArgClass = {
			getAttributeRetriever().javaClass()};

		setter = com.cyremex.util.Evaluator.findMethodInContext(context, setterName(), setterArgClass, getClassMap().getJavaName());

	} catch (Exception e) {
		throw new MappingException("Error finding setter for attribute: " + this, e);
	}
	hasInitializedSetter = true;
}
/**
Returns the value returned by the getter for this attribute in the given context.
*/
public Object invokeGetter(Object context) {
	// Passes the cached getter name; the overload ignores it.
	return invokeGetter(context, getterName());
}
/**
Overloaded invokeGetter; the getter name argument is not used.
*/
public Object invokeGetter(Object context, String getterName) {

	initializeGetter(context);

	try {
		return getter.invoke(context);
	} catch (Exception e) {
		throw new MappingException("Error invoking getter for attribute: " + this, e);
	}
}
/**
Sets the value passed in the setter for this attribute in the given context.
*/
public Object invokeSetter(Object context, String setterName, Object[] args, String contextClassName) {
	return invokeSetter(context, setterName, args, contextClassName, false);
} 
/**
Overloaded invokeSetter; optionally records the new value in the commit dictionary.
*/
public Object invokeSetter(Object context, String setterName, Object[] args, String contextClassName, boolean updateCommitDict) {

	// With updateCommitDict set, the context must be a JDBPersistentObject and args must hold at
	// least one value. args[0] is recorded under the full Java name before invocation, so it stays
	// recorded even if the setter throws.
	initializeSetter(context, args);

	if (updateCommitDict) {
		((JDBPersistentObject) context).getCommitDict().put(this.getFullJavaName(), args[0]);
	}

	try {
		return setter.invoke(context, args);
	} catch (Exception e) {
		throw new MappingException("Error invoking setter for attribute: " + this, e);
	}
}
public boolean isAttributeMap() {
	return true;
}
/**
 * @return boolean
 */
public boolean isAutoIncrementor() {
	return isAutoIncrementor;
}
public void isAutoIncrementor(boolean value) {
	isAutoIncrementor = value;
}
/**
 * True only when all three flags are off and a non-empty retrieve definition is present.
 */
protected boolean isDatabaseFunctionInsertField() {
	if (
		! isIdentityColumn()
		&& ! isAutoIncrementor()
		&& ! isReadOnly()
		&& getRetrieveDefinition() != null
		&& getRetrieveDefinition().length() > 0
	) {
		return true;
	}
	return false;
}
/**
 * @return boolean
 */
public boolean isDefinedInHelperTable() {
	return getClassMap().isHelperMap();
}
/**
 * @return boolean
 */
public boolean isDiscriminator() {
	return isDiscriminator;
}
public void isDiscriminator(boolean value) {
	isDiscriminator = value;
}
/**
 * Compares the Java name with each foreign-key attribute name of every association on the class
 * map; with no class map it returns false.
 */
public boolean isForeignKey() {

	if (getClassMap() == null) {
		return false;
	}

	JDBAssociationMap assoc;
	for (int i = 0; i < getClassMap().getAssociationMaps().size(); i++) {
		assoc = (JDBAssociationMap) getClassMap().getAssociationMaps().elementAt(i);
		for (int k = 0; k < assoc.getForeignKeyAttributes().size(); k++) {
			if (getJavaName().equals(assoc.getForeignKeyAttributes().elementAt(k))) {
				return true;
			}
		}
	}
	return false;
}
/**
 * @return boolean
 */
public boolean isIdentityColumn() {
	return isIdentityColumn;
}
public void isIdentityColumn(boolean value) {
	isIdentityColumn = value;
}
public boolean isNotNullable() {
	return notNullable;
}
/**
 * Always false; the matching setter discards its argument.
 */
public boolean isNumber() {
	return false;
}
public void isNumber(boolean value) {

}
/**
 * @return boolean
 */
public boolean isPrimaryKey() {
	return isPrimaryKey;
}
public void isPrimaryKey(boolean value) {
	isPrimaryKey = value;
}
public boolean isPrimitiveType() {

	// Substring test against the joined primitive names, e.g. javaType "double" is found and gives
	// true. A null retriever throws here.
	if (("intcharbooleanbytefloatdoublelongshort").indexOf(getAttributeRetriever().javaType()) >= 0) {
		return true;
	}

	return false;
}
/**
 * @return boolean
 */
public boolean isReadOnly() {
	return isReadOnly;
}
public void isReadOnly(boolean value) {
	isReadOnly = value;
}
/**
 * @return boolean
 */
public boolean isSuperTypeDiscriminator() {
	return isSuperTypeDiscriminator;
}
public void isSuperTypeDiscriminator(boolean value) {
	isSuperTypeDiscriminator = value;
}
/**
 * @return boolean
 */
public boolean isUpdateController() {
	// True when either controller kind is set; the setters keep at most one on.
	if ((isUpdateControllerIncrementor()) || (isUpdateControllerTimestamp())) {
		return true;
	} else {
		return false;
	}
}
/**
 * @return boolean
 */
public boolean isUpdateControllerIncrementor() {
	return isUpdateControllerIncrementor;
}
/**
 * Incrementor and timestamp update controllers exclude each other.
 */
public void isUpdateControllerIncrementor(boolean value) {
	// Turning one kind on clears the other, but turning it off leaves the other unchanged.
	isUpdateControllerIncrementor = value;
	if (value) {
		isUpdateControllerTimestamp = false;
	}
}
/**
 * @return boolean
 */
public boolean isUpdateControllerTimestamp() {
	return isUpdateControllerTimestamp;
}
/**
 * Incrementor and timestamp update controllers exclude each other.
 */
public void isUpdateControllerTimestamp(boolean value) {
	isUpdateControllerTimestamp = value;
	if (value) {
		isUpdateControllerIncrementor = false;
	}
}
/**
 * Delegates to the retriever, which converts the XML text to the attribute's Java value.
 */
public Object retrieveFromXmlString(String xmlString) {
	return getAttributeRetriever().retrieveFromXmlString(xmlString);
}
public void setAttributeRetrieverClass(String retrieverClassOrName) {
	// A name without a dot is taken as relative to the binders package, e.g. "X" becomes
	// "com.cyremex.binders.X". A null name throws.
	if (retrieverClassOrName.indexOf(".") == -1) {
		retrieverClassOrName = "com.cyremex.binders." + retrieverClassOrName;
	}
	attributeRetrieverClass = retrieverClassOrName;
}
public void setAttributeSaverClass(String saverClassOrName) {
	// Same package rule as setAttributeRetrieverClass: a name without a dot gets the binders
	// package prefix.
	if (saverClassOrName.indexOf(".") == -1) {
		saverClassOrName = "com.cyremex.binders." + saverClassOrName;
	}
	attributeSaverClass = saverClassOrName;
}
/**
 * @param scale
 */
public void setBigDecimalScale(int scale) {
	bigDecimalScale = scale;
}
protected void setClassMap(JDBClassMap aClassMap) {
	classMap = aClassMap;
}
public void setDiscriminatorValue(Object value) {
	discriminatorValue = value;
}
public void setInitializerLiteralString(String newInitializerLiteralString) {
	initializerLiteralString = newInitializerLiteralString;
}
public void setNotNullable(boolean newNotNullable) {
	notNullable = newNotNullable;
}
public void setPostInsertIdentitySQL(String newPostInsertIdentitySQL) {
	postInsertIdentitySQL = newPostInsertIdentitySQL;
}
public void setPostRetrieveMethod(String aPostRetrieveMethod) {
	postRetrieveMethod = aPostRetrieveMethod;
}
public void setPreInsertAutoIncrementorSQL(String aPreInsertAutoIncrementorSQL) {
	preInsertAutoIncrementorSQL = aPreInsertAutoIncrementorSQL;
}
public void setPreSaveMethod(String aPreSaveMethod) {
	preSaveMethod = aPreSaveMethod;
}
public void setRetrieveDefinition(String aRetrieveDefinition) {
	retrieveDefinition = aRetrieveDefinition;
	// Only a null definition can change the flag. For a read-only primary key it clears read-only,
	// e.g. isPrimaryKey true, isReadOnly true, null definition gives isReadOnly false. A non-key
	// read-only map keeps its flag.
	if ((aRetrieveDefinition == null) && ((isPrimaryKey()) || (! isReadOnly()))) {
		isReadOnly(false);
	}
}
public String setterName() {
	// E.g. Java name "price" gives "setPrice"; cached like getterName.
	if (setterName == null) {
		char[] charArray = getJavaName().toCharArray();
		charArray[0] = Character.toUpperCase(charArray[0]);
		setterName = "set" + String.valueOf(charArray);
	}
	return setterName;
}
/**
	Overloaded setterName; when ignoreLazyLoading is set, the name is built without caching it.
*/
public String setterName(boolean ignoreLazyLoading) {

	if (! ignoreLazyLoading) {
		return setterName();
	}

	// Built fresh each call and not stored, so the cached setterName is left as it was.
	char[] charArray = getJavaName().toCharArray();
	charArray[0] = Character.toUpperCase(charArray[0]);
	return "set" + String.valueOf(charArray);
}
public void setUserDocumentation(String newUserDocumentation) {
	userDocumentation = newUserDocumentation;
}
public void setXmlName(String newXmlName) {
	xmlName = newXmlName;
}
/**
 * The contents come from the superclass's toString.
 */
public String toString() {
	return "JDBAttributeMap { " + super.toString() + " }";
}
public String toXmlFor(JDBPersistentObject object) {

	// A null object or a null value gives the empty string, so the element is omitted.
	if (object == null) {
		return "";
	}

	Object fieldValue = invokeGetter(object);

	if (fieldValue == null) {
		return "";
	}

	String xmlValue = getAttributeSaver().toXml(fieldValue);

	// E.g. dtdName "price" and saver output "9.50" give "<price>9.50</price>" followed by CRLF.
	return "<" + dtdName() + ">" + xmlValue + "</" + dtdName() + ">\r\n";
}
/**
 * @return boolean
 */
public boolean wasImportedFromSuperClass() {
	return wasImportedFromSuperClass;
}
/**
 * Marks whether this map came from a superclass mapping; clone copies it.
 */
public void wasImportedFromSuperClass(boolean newWasImportedFromSuperClass) {
	wasImportedFromSuperClass = newWasImportedFromSuperClass;
}
}
