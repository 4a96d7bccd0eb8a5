package com.cyremex.jdb;

import com.cyremex.jdb.ui.Workbench;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the class maps of a schema, kept in three tables keyed by java name, database name and xml
 * name.
 */
public class JDBMapSchema {
	private String[] initializerClassNames;
	private Hashtable databaseMapsHolder;
	private Hashtable javaMapsHolder;
	private Hashtable xmlNameMapsHolder;
	private static JDBMapSchema instance;
	// this flag is used to indicate that maps are reloaded
	private boolean refreshMode =false;
/**
 * Constructor for JDBMapSchema
 *
 */
protected JDBMapSchema()
{
	// The last schema constructed becomes the one the static holder accessors read from.
	instance = this;
	// Capacity 100 with load factor 10 means the table only rehashes once it holds more than 100 *
	// 10 = 1000 entries.
	databaseMapsHolder = new Hashtable(100,10);
	javaMapsHolder = new Hashtable(100,10);
	xmlNameMapsHolder = new Hashtable(100,10);
}

/**
 * Add a class map.
 * 
 * @param aMap the added map
 */
protected void addMap(JDBClassMap aMap) 
{
	try
	{
		// this is a reload map case so I do a update (only the last time will be kept)
		if (refreshMode)
		{
			// On refresh every name is overwritten, so the last map added under a name is the one
			// kept.
			databaseMapsHolder.remove(aMap.getDatabaseName());
			databaseMapsHolder.put(aMap.getDatabaseName(), aMap);
			javaMapsHolder.remove(aMap.getJavaName());
			javaMapsHolder.put(aMap.getJavaName(),aMap);
			if (aMap.getXmlName() != null)
			{
				xmlNameMapsHolder.remove(aMap.getXmlName());
				xmlNameMapsHolder.put(aMap.getXmlName(),aMap);
			}
		}
		else
		{
			// Without refresh, the first map stored under a java name wins. An equal map is
			// ignored. An unequal one raises a MappingException, which the catch below only
			// prints, so the caller carries on.
			if (javaMapsHolder.get(aMap.getJavaName()) == null)
			{
				databaseMapsHolder.put(aMap.getDatabaseName(),aMap);
				javaMapsHolder.put(aMap.getJavaName(),aMap);
				if (aMap.getXmlName() != null)
				{
					// The database and java entries are already stored when the xml name is
					// checked, so a conflicting xml name leaves them in place.
					if (xmlNameMapsHolder.get(aMap.getXmlName()) == null)
						xmlNameMapsHolder.put(aMap.getXmlName(),aMap);
					else
					{
						JDBClassMap registeredMap = (JDBClassMap) xmlNameMapsHolder.get(aMap.getXmlName());
						if (!registeredMap.equals(aMap))
							throw new MappingException("Cannot have two maps with the same xml name: " + registeredMap+ " and " + aMap);
					}
				}

			}
			else
			{
				JDBClassMap registeredMap = (JDBClassMap) javaMapsHolder.get(aMap.getJavaName());
				if (!registeredMap.equals(aMap))
					throw new MappingException("Cannot have two maps for the same java class name: " + registeredMap+ " and " + aMap);
			}
		}
	}
	catch (MappingException me)
	{
		me.printStackTrace();
	}
	catch (Exception ex) {
		// Any other failure, such as a null name rejected as a Hashtable key, is wrapped and
		// rethrown.
		ex.printStackTrace();
		throw new ObjectViewSystemException("Error initializing map:" + aMap, ex);
	}
}

/**
 * Check if there are any errors. All classes are checked and error messages are generated.
 * The attributes are checked if the right methods are found (getAttrName & setAttrName) or if the given
 * preSave or retrieve methods are found
 *
 * 
 * @return a string holding all the errors or nothings
 */
protected String checkForErrors() {
	String ret ="";
	// Reports follow Hashtable enumeration order, not sorted order; an empty schema gives an empty
	// string.
	Enumeration en = javaMapsHolder.elements();
	while (en.hasMoreElements())
	{
		JDBClassMap aMap = (JDBClassMap)en.nextElement();
		ret+=checkForErrors(aMap);
	}

	return ret;
}
/**
 * Check if there are any errors in the given class map and generate error messages.
 * The attributes are checked if the right methods are found (getAttrName & setAttrName) or if the given
 * preSave or retrieve methods are found
 *	
 * 
 */
protected String checkForErrors(JDBClassMap aClassMap)
{
	String  lineBreak = "\r\n";
	String ret = "";
    // this vector holds the xml names already used within the checked class map
    Vector xmlNames = new Vector(10);

	Method[] methods=null;
	Vector foundMethods = new Vector();
	int numberOfSuperTypeDiscriminators =0;
	// Maps whose database name is the literal "tableName" are skipped and yield an empty report.
	if (aClassMap.getDatabaseName().equals("tableName"))
		return ret;

		Enumeration attributeMapsEnum = aClassMap.getJavaAttributeMaps().elements();
		boolean everythingOK = true;
		
		// check the broker
		try 
		{
			if (!aClassMap.getBrokerClassName().equals("DEFAULT_TO_RUNTIME"))
				Class.forName(aClassMap.getBrokerClassName());
		}
		catch (Exception ex)
		{
				ret+= aClassMap.getJavaName()+" ERROR : Broker class is not loaded :"+aClassMap.getBrokerClassName()+lineBreak;
				ret+= ex.toString()+ lineBreak;
				everythingOK = false;
		}
		try 
		{
			// Throwable is caught so linkage and static initializer errors are reported instead of
			// ending the check.
			Class theClass = Class.forName(aClassMap.getJavaName());
			methods = theClass.getMethods();
		}
		catch (Throwable ex)
		{
				ret+= aClassMap.getJavaName()+" ERROR : Persistent Class is not loaded (defined) or has errors!"+lineBreak;
				ret+= ex.toString()+ lineBreak;
				everythingOK = false;
		}
		try 
		{
			if (aClassMap.getParentClassName() !=null)
				Class.forName(aClassMap.getParentClassName());
		}
		catch (Throwable ex)
		{
				ret+= aClassMap.getJavaName()+" ERROR : Super class to inherit map from is not loaded :"+aClassMap.getParentClassName()+lineBreak;
				ret+= ex.toString()+ lineBreak;
				everythingOK = false;
		}
		if ((aClassMap.getJavaSuperclassName() == null)||(aClassMap.getJavaSuperclassName().length() ==0))
		{
				ret+= aClassMap.getJavaName()+" ERROR : Parent Class Name should be defined for all " +
				"domain objects. This will be used to write the definition for domain class." + lineBreak;
				everythingOK = false;
		}

		// two maps cannot map to the same java class
		JDBClassMap registeredMap = (JDBClassMap) JDBSystem.getInstance().getJavaMapsHolder().get(aClassMap.getJavaName());
		// Duplicates are checked against the maps registered in JDBSystem, not against this
		// schema's holders.
		if (!registeredMap.equals(aClassMap))
		{
				ret+= aClassMap.getJavaName()+" ERROR : Cannot have two maps for the same java class name: "+registeredMap+ " and "+aClassMap + lineBreak;
				everythingOK = false;
		}

		// two maps cannot have the same xml name
		if (aClassMap.getXmlName() != null)
		{
				registeredMap = (JDBClassMap) JDBSystem.getInstance().getXmlNameMapsHolder().get(aClassMap.getXmlName());
				if (!registeredMap.equals(aClassMap))
				{
						ret+= aClassMap.getJavaName()+" ERROR : Cannot have two maps with the same xml  name: "+registeredMap+ " and "+aClassMap + lineBreak;
						everythingOK = false;
				}
		}

		aClassMap.getParentMap();

		// Missing primary keys are only a warning and leave everythingOK set.
		if (aClassMap.getDatabasePrimaryKeys().size()==0)
			ret+= aClassMap.getJavaName()+" WARNING : No primary keys are defined. OK if class emulate a stored procedure result set" + lineBreak;

		// Every primary key name must be a key of the database attribute maps.
		for (int i =0; i<aClassMap.getDatabasePrimaryKeys().size(); i++)
		{
				String primaryKeyName = (String)aClassMap.getDatabasePrimaryKeys().elementAt(i);
				Object m = aClassMap.getDatabaseAttributeMaps().get(primaryKeyName);
				if (m==null)
				{
						ret+= aClassMap.getJavaName()+" ERROR : Primary key must be a persistent attribute " + lineBreak;
						everythingOK = false;
				}
		}

		// check the discriminator attribute
		// the attributeMap must have a discriminator value
		JDBAttributeMap subClassTypeAttributeMap = aClassMap.getDiscriminator();
		if (subClassTypeAttributeMap != null)
		{
			if (aClassMap.getDiscriminatorValue() == null)
			{
				ret+= aClassMap.getJavaName()+" ERROR : Found the discriminator attribute for mapping this class to the same table as super class, but without a value." + lineBreak;
				everythingOK = false;
			}
		}


		while (attributeMapsEnum.hasMoreElements())
		{
			// Each attribute is checked in its own try, so one failing attribute is reported and
			// the rest are still checked.
			try
			{
				JDBAttributeMap attributeMap =(JDBAttributeMap)attributeMapsEnum.nextElement();

				if (attributeMap.isSuperTypeDiscriminator())
					numberOfSuperTypeDiscriminators++;

				Class saverClass = Class.forName(attributeMap.getAttributeSaverClass());

				methods = saverClass.getMethods();
				if (attributeMap.getPreSaveMethod() != null)
				{

					foundMethods = new Vector();
					for (int i=0; i<methods.length; i++)
					{
						// Methods are matched by name only, so any overload or parameter list
						// satisfies the check.
						if (attributeMap.getPreSaveMethod().compareTo(methods[i].getName())==0)
						foundMethods.addElement(methods[i].getName());
					}

					if (foundMethods.size() ==0)
					{
						everythingOK = false;
						ret+= attributeMap.getJavaName()+" ERROR : Method "+attributeMap.getPreSaveMethod()+" not found "+lineBreak;
					}
				}


				Class retrieverClass = Class.forName(attributeMap.getAttributeRetrieverClass());
				methods = retrieverClass.getMethods();

				if (attributeMap.getPostRetrieveMethod() != null)
				{
					foundMethods = new Vector();
					for (int i=0; i<methods.length; i++)
					{
						if (attributeMap.getPostRetrieveMethod().compareTo(methods[i].getName())==0)
						foundMethods.addElement(methods[i].getName());
					}

					if (foundMethods.size() ==0)
					{
						everythingOK = false;
						ret+= attributeMap.getJavaName()+" ERROR : Method "+attributeMap.getPostRetrieveMethod()+" not found "+lineBreak;
					}
				}

				Class theClass = Class.forName(aClassMap.getJavaName());
				methods = theClass.getMethods();
				// Accessor names capitalise only the first letter: "firstName" gives
				// "getFirstName" and "setFirstName". An empty java name throws here, and the catch
				// below reports it.
				char[] initial = attributeMap.getJavaName().toCharArray();
					initial[0] = Character.toUpperCase(initial[0]);

				String getMethodName = "get"+String.valueOf(initial);
				initial = attributeMap.getJavaName().toCharArray();
				initial[0] = Character.toUpperCase(initial[0]);
				String setMethodName = "set"+String.valueOf(initial);

				foundMethods = new Vector();
				for (int i=0; i<methods.length; i++)
				{
					if (setMethodName.compareTo(methods[i].getName())==0)
						foundMethods.addElement(methods[i].getName());
				}

				if (foundMethods.size() ==0)
				{
						everythingOK = false;
						ret+= aClassMap.getJavaName()+" ERROR : Method "+setMethodName+" not found "+lineBreak;
				}
				foundMethods = new Vector();
				for (int i=0; i<methods.length; i++)
				{
				if (getMethodName.compareTo(methods[i].getName())==0)
					foundMethods.addElement(methods[i].getName());
				}

				if (foundMethods.size() ==0)
				{
						everythingOK = false;
						ret+= aClassMap.getJavaName()+" ERROR : Method "+getMethodName+" not found "+lineBreak;
				}

				if (attributeMap.getXmlName() !=null)
				{
						if (xmlNames.contains(attributeMap.getXmlName()))
						{
								everythingOK = false;
								ret+= attributeMap.getJavaName()+" ERROR : The xml name is not unique within current class map "+lineBreak;
								continue;
						}
						xmlNames.addElement(attributeMap.getXmlName());
				}
			}
			catch (Throwable ex)
			{
					ret+= ex.toString()+lineBreak;
					everythingOK = false;
			}
		}
		if (numberOfSuperTypeDiscriminators >1)
		{
				everythingOK = false;
				ret+= aClassMap.getJavaName()+" ERROR : cannot have more than one superTypeDiscriminator attribute map" + lineBreak;
		}
		Vector attributeJavaNames = new Vector(10,10);

		for (int i=0; i < aClassMap.getAllAttributeMaps().size(); i++)
		{
			JDBAttributeMap attr = (JDBAttributeMap)aClassMap.getAllAttributeMaps().elementAt(i);
			attributeJavaNames.addElement(attr.getJavaName());
		}
		// Cleared so association xml names are checked for uniqueness among associations only, not
		// against attribute xml names.
		xmlNames.removeAllElements();
		// The attribute checks above leave the saver's or retriever's methods here, so the
		// persistent class's own methods are read again for the role and foreign key getters.
		try { methods = Class.forName(aClassMap.getJavaName()).getMethods(); }
		catch (Throwable ex) { methods = new Method[0]; }

		for (int i=0; i < aClassMap.getAssociationMaps().size(); i++)
		{
				JDBAssociationMap relationshipMap =(JDBAssociationMap)aClassMap.getAssociationMaps().elementAt(i);
				if (relationshipMap.getXmlName() != null)
				{
						if (xmlNames.contains(relationshipMap.getXmlName()))
						{
								everythingOK = false;
								ret+= relationshipMap.toString()+" ERROR : The xml name is not unique within current class map "+ lineBreak;
						}
						else
						xmlNames.addElement(relationshipMap.getXmlName());
				}
				if (attributeJavaNames.contains(relationshipMap.getRoleName()))
				{
						ret+= relationshipMap.toString()+  " ERROR : A java attribute is already using this java name."+lineBreak;
						everythingOK = false;
				}
				try
				{
						Class.forName(relationshipMap.getTargetClassName());
				}
				catch (Throwable ex)
				{
						ret+= aClassMap.getJavaName()+" ERROR : Association target class is not loaded :"+relationshipMap.getTargetClassName()+lineBreak;
						ret+= ex.toString()+ lineBreak;

						everythingOK = false;
				}
				JDBClassMap relationshipTargetClassMap = (JDBClassMap) JDBSystem.getInstance().getJavaMapsHolder().get(relationshipMap.getTargetClassName());

				if (relationshipTargetClassMap == null)
				{
						ret+= aClassMap.getJavaName()+" ERROR : Associaton target class map is not initialized :"+relationshipMap.getTargetClassName()+lineBreak;
						everythingOK = false;
				}
				// A cardinality is accepted when it occurs within "m1": "1" or "m" pass, while "n"
				// gives -1 and is reported.
				if ("m1".indexOf(relationshipMap.getTargetCardinality())<0)
				{
					ret+= aClassMap.getJavaName()+" ERROR : Relationship Cardinality "+relationshipMap.getTargetClassName()+" not supported "+lineBreak;
					everythingOK = false;
				}

				// The role getter follows the same rule: role "orders" needs "getOrders". Its
				// absence is only a warning.
				char[] initial = relationshipMap.getRoleName().toCharArray();
					initial[0] = Character.toUpperCase(initial[0]);

				String roleMethodName = "get"+String.valueOf(initial);
				foundMethods = new Vector();
				for (int j=0; j<methods.length; j++)
				{
					if (roleMethodName.compareTo(methods[j].getName())==0)
					foundMethods.addElement(methods[j].getName());
				}

				if (foundMethods.size() ==0)
						ret+= aClassMap.getJavaName()+" WARNING : Relationships Method "+roleMethodName+" not found "+lineBreak;
				for (int d = 0; d < relationshipMap.getForeignKeyAttributes().size(); d++)
				{
					String fk = (String)relationshipMap.getForeignKeyAttributes().elementAt(d);
					initial = fk.toCharArray();
						initial[0] = Character.toUpperCase(initial[0]);

					String getMethodName = "get"+String.valueOf(initial);

					foundMethods = new Vector();
					for (int j=0; j<methods.length; j++)
					{
					if (getMethodName.compareTo(methods[j].getName())==0)
							foundMethods.addElement(methods[j].getName());
					}

					if (foundMethods.size() ==0)
					{
							everythingOK = false;
							ret+= aClassMap.getJavaName()+" ERROR : (Relationships: "+relationshipMap.getTargetClassName()+" ) Method "+getMethodName+" not found "+lineBreak;
					}
				}
				if (relationshipMap.getForeignKeyAttributes().size()!= relationshipMap.getTargetKeyAttributes().size())
				{
					ret+= aClassMap.getJavaName()+" ERROR : (Relationships: "+relationshipMap.getTargetClassName()+")  The number of foreign keys must match the number of target keys "+lineBreak;
					everythingOK = false;
				}

				if (relationshipMap.getParent() == null)
				{
					ret+= aClassMap.getJavaName()+" ERROR : (Relationships: "+relationshipMap.getTargetClassName()+")  No parent class found to use to export primary keys. SaveAll will fail"+lineBreak;
					everythingOK = false;
				}
		}

		// check the super maps join capabilities
		Vector superTypes = aClassMap.getSuperMaps();
		for (int j=0; j < superTypes.size(); j++)
		{
				JDBClassMap superMap = (JDBClassMap)superTypes.elementAt(j);
				// The join needs the same primary key count on both sides; for example, two keys
				// here and one on the super map is reported.
				if (superMap.getDatabasePrimaryKeys().size()!= aClassMap.getDatabasePrimaryKeys().size())
				{
					ret+= aClassMap.getJavaName()+" ERROR : (Super Class join cannot be done)  The super class must have the same number of primary key as the class foreign key "+lineBreak;
					everythingOK = false;
				}
		}

		// check the helper maps join capabilities
		Vector helperMaps = aClassMap.getHelperMaps();
		for (int j=0; j < helperMaps.size(); j++)
		{
				JDBClassMap helperMap = (JDBClassMap)helperMaps.elementAt(j);
				if (helperMap.getDatabasePrimaryKeys().size()!= aClassMap.getDatabasePrimaryKeys().size())
				{
					ret+= aClassMap.getJavaName()+" ERROR : (Helper Class join cannot be done)  The helper class must have the same number of primary key as the class foreign key "+lineBreak;
					everythingOK = false;
				}
		}

		// check the java type of the super type discriminator attribute
		// it must be mapped as Integer or String
		if (aClassMap.getSuperTypeDiscriminator() != null)
		{
			JDBAttributeMap attributeMap = aClassMap.getSuperTypeDiscriminator();
			Class attributeClass = attributeMap.getAttributeRetriever().javaClass();
			if (!attributeClass.equals(Integer.class))
			{
				if (!attributeClass.equals(String.class))
				{
					ret+= aClassMap.getJavaName()+" ERROR : (Wrong discriminator attribute type)  Discriminator attributes must be mapped as Integer or String java types "+lineBreak;
					everythingOK = false;
					
				}
			}
			aClassMap.getFirstLevelSubMaps();
		}

		JDBAttributeMap controlAttributeMap = aClassMap.getUpdateController();
		if (controlAttributeMap != null)
			for (int z =0; z < superTypes.size(); z++)
			{
				JDBClassMap supClassMap =(JDBClassMap)superTypes.elementAt(z);
				// Only super maps on a different table are compared; an update controller sharing
				// a name with one on the same table is allowed.
				if ((supClassMap.getUpdateController()!= null)&&(!supClassMap.getDatabaseName().equals(aClassMap.getDatabaseName())))
				{
					if (supClassMap.getUpdateController().getJavaName().equals(controlAttributeMap.getJavaName()))
					{
						ret+= aClassMap.getJavaName()+" ERROR :  "+controlAttributeMap+" Cannot have an update controller with the same instance variable name as the one defined in super class, since they map to different tables"+lineBreak;
						everythingOK = false;
					}
				}
			}

		// The verdict line and the separator close each map's section of the report.
		if (everythingOK)
			ret+= aClassMap.getJavaName()+" SUCCESSFULLY checked "+lineBreak;
		else
			ret+= aClassMap.getJavaName()+" HAS ERRORS. PERSISTENT MECHANISM WILL THROW UNHANDLED EXCEPTIONS "+lineBreak;
		ret+="___________________________________________________"+lineBreak;

	return ret;
}

/**
 * Return all class maps in alphabetical order of their java names.
 *
 * 
 * @return all class maps sorted by java name
 */
protected Vector getAllClassMaps()
{
	Enumeration en = getJavaMapsHolder().elements();
	Vector result = new Vector(getJavaMapsHolder().size());
	Vector sorted = new Vector(getJavaMapsHolder().size());
	
	while (en.hasMoreElements())
	{
		JDBClassMap classMap = (JDBClassMap)en.nextElement();
		result.addElement(classMap);
	}
	// sort the result vector
	for (int i=0; i<result.size(); i++)
	{
		// Insertion sort: each map goes before the first name greater than its own, so B, A, C
		// becomes A, B, C.
		JDBClassMap k = (JDBClassMap)result.elementAt(i);
		String name = k.getJavaName();
		boolean wasInserted = false;
		for (int j=0; j<sorted.size(); j++)
		{
			JDBClassMap sortedMap = (JDBClassMap)sorted.elementAt(j);
			if (name.compareTo(sortedMap.getJavaName())<0)
			{
				sorted.insertElementAt(k,j);
				wasInserted = true;
				break;
			}
		}
		if (wasInserted==false)
			sorted.addElement(k);
	}

	// A new Vector is returned, so reordering or removing from it leaves the holders unchanged.
	return sorted;
}

/**
 * Return a vector containing all class maps mapped to a database table.
 *
 * 
 * @return the class maps mapped to the given table
 */
protected Vector getAllClassMapsForTable(String tableName)
{
	// Scans the java maps because databaseMapsHolder keeps only one map per table name. Matching
	// is exact and case-sensitive; no match gives an empty vector.
	Enumeration en = getJavaMapsHolder().elements();
	Vector result = new Vector(3);

	while (en.hasMoreElements())
	{
		JDBClassMap classMap = (JDBClassMap)en.nextElement();
		if (classMap.getDatabaseName().equals(tableName))
			result.addElement(classMap);
	}

	return result;
}

/**
 * Keyed by table name. Hashtable keys cannot be null, so a map needs a database name.
 *
 * @return the database maps holder
 */
protected Hashtable getDatabaseMapsHolder() {
	return databaseMapsHolder;
}
/**
 * A schema may need the initialization of more than one map initializer class.
 *
 * 
 * @return the javaMapsHolderInitializerClasses
 */
protected String[] getInitializerClassNames() {
	return initializerClassNames;
}
/**
 * Return the instance
 *
 * 
 * @return the JDBMapSchema instance
 */
private static JDBMapSchema getInstance() {
	return instance;
}
/**
 * Keyed by java class name.
 *
 * @return the Hashtable holding all the maps
 */
protected static Hashtable getJavaMapsHolder() {
	// With no instance yet, each call returns a new empty table, so entries put into it are lost.
	if (instance != null)
		return instance.javaMapsHolder;
	else
		return new Hashtable(100,10);
}
/**
 * Return the schema names.
 *
 * 
 * @return The schema
 */
protected String[] getSchemaNames() {
	// Returns the same array held as initializer class names, not a copy.
	return getInitializerClassNames();
}
/**
 * Keyed by xml name; maps without one are not held here.
 *
 * @return the Hashtable holding all the maps
 */
protected static Hashtable getXmlNameMapsHolder() {
	// As with getJavaMapsHolder, without an instance the returned table is a new empty one on
	// every call.
	if (instance != null)
		return instance.xmlNameMapsHolder;
	else
		return new Hashtable(100,10);
}

/**
 * Initialize the schema by running every map initializer class. A missing
 * initializer class is replaced by a proxy initializer.
 *
 * @param initializerClassNames The initializer class names
 * @param refresh true if the maps are reloaded
 */
protected void initSchema(String[] initializerClassNames, boolean refresh)
{
	// refreshMode stays set after this call, so later addMap calls keep overwriting until
	// setRefreshMode(false).
	refreshMode = refresh;
	this.initializerClassNames = initializerClassNames;

	// reset the old values
	if (refresh)
	{
		// New tables replace the old ones; anyone still holding the old references keeps the
		// previous maps.
		databaseMapsHolder = new Hashtable(100,10);
		javaMapsHolder = new Hashtable(100,10);
		xmlNameMapsHolder = new Hashtable(100,10);		
	}
	JDBMapInitializer initializer = null;

	// Initializers run in array order. With refresh, a later initializer replaces maps of the same
	// name; without it, the first one wins. A null array throws NullPointerException.
	for (int i =0; i< initializerClassNames.length; i++)
	{
		try
		{
			Class theClass = Class.forName(initializerClassNames[i]);
			initializer = (JDBMapInitializer) theClass.newInstance();
		}
		catch (ClassNotFoundException ex)
		{
				// A missing initializer class is not an error: a ProxyMapInitializer carrying the
				// name is used in its place.
				initializer = new ProxyMapInitializer(initializerClassNames[i]);
				System.out.println("Class map initializer: "+initializerClassNames[i]+" not found. A new one having this name will be generated.");
		}
		catch (Exception ex)
		{
				// Any other load failure ends the loop, and maps from earlier initializers stay
				// registered.
				throw new PropertyNotFoundRuntimeException("Class map initializer: "+initializerClassNames[i]+" found, but cannot be loaded.",ex);
		}

		// The schema is set before initMaps so the initializer has it while building maps.
		initializer.setMapSchema(this);
		initializer.initMaps();

	}
}

/**
 * Initialize all class maps: reset their super maps, initialize them
 * and clear their altered flags.
 * 
 */
protected static void lazyInitializationCalledByJDBSystem()
{
	// Three separate passes: every super map is reset before any map is initialized, and altered
	// flags are cleared only after all initialization, so changes made by initialize are not
	// reported as alterations.
	Hashtable javaMaps = JDBSystem.getInstance().getJavaMapsHolderNoWait();
	Enumeration en = javaMaps.elements();
	while (en.hasMoreElements())
	{
		JDBClassMap classMap = (JDBClassMap)en.nextElement();
		classMap.resetSuperMaps();
	}
	en = javaMaps.elements();
	while (en.hasMoreElements())
	{
		JDBClassMap classMap = (JDBClassMap)en.nextElement();
		classMap.initialize();
	}
	en = javaMaps.elements();
	while (en.hasMoreElements())
	{
		JDBClassMap classMap = (JDBClassMap)en.nextElement();
		classMap.wasAltered(false);
	}
}

/**
 * Called when a map is no more used. It will delete the class map and all 
 * references to it. This is called when you drop a class.
 * 
 * @param existing the class map to delete
 */
protected void removeMap(JDBClassMap existing) {
	removeMap(existing,null);
		
}
/**
 * Called when a map is no more used. It will delete the class map and all
 * references to it. This is called when you drop a class.
 * 
 * @param existing the class map to delete
 * @param wb If you add a workbench I will write what I will delete
 */
protected void removeMap(JDBClassMap existing, Workbench wb) {
	// A null map is ignored.
	if (existing == null)
		return;
	getJavaMapsHolder().remove(existing.getJavaName());
	// Removal is by table name, so it drops whichever map is stored under that table, even another
	// map sharing it.
	getDatabaseMapsHolder().remove(existing.getDatabaseName());
	if (existing.getXmlName() != null)
		getXmlNameMapsHolder().remove(existing.getXmlName());
	
	if (wb != null)
		wb.appendMessage("Mapping: Deleted: " + existing);

	// go through all and delete references to this map
	Enumeration en = getJavaMapsHolder().elements();
	
	while (en.hasMoreElements())
	{
		JDBClassMap classMap = (JDBClassMap)en.nextElement();
		// Matching associations are collected first and removed afterwards, since removing while
		// indexing through the vector would skip the element after each removal.
		Vector associationsToBeRemoved = new Vector();

		// all relationships that have this a target must be deleted.
		// this class map must have no references, so check all relationships
		for (int i = 0; i < classMap.getAssociationMaps().size(); i++)
		{
			JDBAssociationMap relationshipMap = (JDBAssociationMap)classMap.getAssociationMaps().elementAt(i);
			if (relationshipMap.getTargetClassName().equals(existing.getJavaName()))
				associationsToBeRemoved.addElement(relationshipMap);
		}

		for (int i = 0; i < associationsToBeRemoved.size(); i++)
		{
			classMap.getAssociationMaps().removeElement(associationsToBeRemoved.elementAt(i));			
			if (wb != null)
				wb.appendMessage("Mapping: Deleted: " + associationsToBeRemoved.elementAt(i));
		}
		// Super maps are reset on every remaining map, not only on those that lost an association.
		classMap.resetSuperMaps();
	}
}

/**
 *
 * 
 * @param aValue the new value of the refreshMode flag
 */
protected void setRefreshMode(boolean aValue) {
	refreshMode = aValue;
}

/**
 * Check whether any class map was altered.
 * 
 * @return true if at least one class maps was altered
 */
protected boolean wasAltered()
{
	Vector result = getAllClassMaps();
	// Stops at the first altered map; with no maps the result is false.
	for (int i=0;i<result.size();i++)
	{
		JDBClassMap classMap = (JDBClassMap)result.elementAt(i);
		if (classMap.wasAltered())
			return true;
	}
	return false;
}
}
