/*
 * Holds the mapping metadata for one persistent Java class: its attribute maps, indexed by Java
 * name, by column name and in a sorted list, plus its association maps, helper maps and links to
 * mapped superclasses and subclasses. Adding or deleting an attribute or association keeps these
 * indexes, the primary key lists and the role slots (discriminator, update controller, auto
 * incrementor, identity column) in step, and pushes imported flags or deletions down the sub map
 * tree. Superclass maps are found lazily by walking the Java class hierarchy, or the recorded
 * superclass names, through the JDBSystem map registry, and that walk also registers this map as a
 * sub map of its ancestors. The map also resolves and keeps runtime helpers (object broker,
 * no-argument constructor, callback methods, SQL text) and holds instance and collection caches.
 */
package com.cyremex.jdb;

import com.cyremex.util.EnfinDictionary;
import com.cyremex.util.Evaluator;
import com.cyremex.util.Vector2;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/*******************************************************************************
 *
 * A class map holds meta data information on a class and its fields. If the data members of
 * the class are persistent, this persistence information is also stored in the map.
 *
 ******************************************************************************/

public class JDBClassMap extends JDBJavaToDatabaseMap implements Cloneable {
  
  
  // fields
  private Hashtable javaAttributeMaps;
  /**
   * Together with javaAttributeMaps, which is keyed by Java name, this indexes the attribute maps
   * by column name; addAttribute and deleteAttribute update both tables and attributeMaps
   * together.
   */
  private Hashtable databaseAttributeMaps;
  /**
   * Ordered list kept by addAttributeInSortedVector: primary key attributes first, then the
   * others, each group ordered by Java name.
   */
  private Vector attributeMaps;
  /**
   * Holds at most one entry per role name, because addAssociation replaces an entry with the same
   * role in place.
   */
  private Vector associationMaps;
  /**
   * Built lazily by getSuperMaps; null means not computed yet, and resetSuperMaps sets it back to
   * null.
   */
  private Vector superMaps; // super class maps with a table of their own, from most general to
  // most special
  private Vector helperMaps;

  /**
   * Column names of the primary key attributes, rebuilt in attributeMaps order whenever a key
   * attribute is added.
   */
  private Vector databasePrimaryKeys;
  /**
   * Java names matching databasePrimaryKeys; null until getJavaPrimaryKeys builds it, and reset
   * whenever the key set changes.
   */
  private Vector javaPrimaryKeys;

  /**
   * Instance cache keyed by JDBPersistentObject.cacheKey; values are the objects themselves, or
   * WeakReferences when globalWeakCache is on.
   */
  private Hashtable cache;
  /**
   * Result collections keyed by the exact SQL select text.
   */
  private Hashtable collectionCache;

  /**
   * Key into the static brokers table; the value DEFAULT_TO_RUNTIME makes getBroker read the
   * broker class from a system parameter.
   */
  private String brokerClassName;
  private String mapInitializerClassName;
  /**
   * Resolved lazily by getBroker and cleared by setBrokerClassName.
   */
  private JDBObjectBroker broker;

  /**
   * These statement strings and clause fragments are stored here for other code; each of their
   * getters and setters synchronizes on this map.
   */
  private String insertStmt;
  private String deleteStmt;
  private String updateStmt;
  private Hashtable retrieveStmt;
  private String fieldsString;
  private String insertFieldsString;
  private String preparedSetClause;
  /**
   * Filled once by getNullConstructor.
   */
  private Constructor constructor = null;
  /**
   * Table from callback name to Method, or null when the class lacks it; filled once by
   * getRequisiteMethods.
   */
  private EnfinDictionary requisiteMethods;

  private boolean isHelperMap = false;
  private boolean isCacheUsed; // used either as table cache or all instances cache
  /**
   * When true, cache holds WeakReferences, so cached objects can be garbage collected and later
   * read back as missing.
   */
  private boolean globalWeakCache = false;
  private boolean isGlobalCache = false;
  private boolean isTableCache = false;
  private boolean isReadOnly; // is the class map for the object read only
  private boolean isView; // is the class map for a data base view
  private boolean internallyManagedDBsession = false;
  private boolean mixedManagedDBsession = false; // when set, the session is no longer
  // internally managed

  private JDBAttributeMap updateController;
  /**
   * Role slots: each holds the last added attribute carrying that flag and is cleared when that
   * attribute is replaced or deleted.
   */
  private JDBAttributeMap discriminator;
  private JDBAttributeMap autoIncrementor;
  private JDBAttributeMap identityColumn;

  private Object subTypeDiscriminatorValue; // Value of the discriminator column when row
  // found is of this subtype
  private JDBAttributeMap superTypeDiscriminator;

  private String additionalWhereClause;
  /**
   * Name of a parent map looked up in JDBSystem; unlike the Java superclass chain, it is set
   * explicitly through addParentClass.
   */
  private String parentClassName;
  private String javaSuperclassName; // save explicitly the java superclass name to avoid
  // having to load this class.
  private Vector firstLevelSubMaps = new Vector(0, 1); // for super type operations
  /**
   * Memo from discriminator value to sub map, filled only on hits by getSubMapForDiscriminator.
   */
  private EnfinDictionary subMapForDiscriminatorValue = new EnfinDictionary();
  private Vector allSubMaps = new Vector(0, 1); // in recursive form

  /**
   * Ordered from most general to nearest ancestor; rebuilt together with superMaps.
   */
  private Vector allSuperMaps; // all super class maps, including those sharing this table
  /**
   * Cache of the associations that are joined; null means stale, and every association add or
   * delete sets it to null.
   */
  private Vector joinedAssociationMaps;

  /**
   * Package visible row limit; limitInstancesTo and setRowsNbrLimit change it.
   */
  int rowsNbrLimit = JDBSystem.MAX_ROWS_RETRIEVED;

  /**
   * -1 means not counted yet; see nbrOfReadOnlyAndPKAttributes.
   */
  private int nbrOfReadOnlyAndPKAttributes = -1;

  /**
   * Dirty flag read and written through wasAltered; most mutators here set it to true.
   */
  private boolean wasAlteredByUI = false;
  private boolean isTableNameUsedInInsertingFieldsAlias = false;

  private boolean usedSetNull = true;

  private String xmlName = null;

  /**
   * Shared by every class map: one broker instance per broker class name, so maps naming the same
   * broker class get the same broker.
   */
  private static Hashtable brokers = new Hashtable(1);

  /**
   * Starts with the default broker class, empty indexes and empty caches; superMaps, allSuperMaps
   * and javaPrimaryKeys stay null until first computed.
   */
  public JDBClassMap() {
    this.brokerClassName = "com.cyremex.jdb.JDBObjectBroker";
    this.javaAttributeMaps = new Hashtable(20);
    this.databaseAttributeMaps = new Hashtable(20);

    this.attributeMaps = new Vector(0, 1);
    this.associationMaps = new Vector(0, 1);

    this.helperMaps = new Vector(0, 1);
    this.databasePrimaryKeys = new Vector(0, 1);

    this.isCacheUsed = false;
    this.isGlobalCache = false;
    this.isReadOnly = false;
    this.isView = false;

    this.cache = new Hashtable(100, 10);
    this.collectionCache = new Hashtable(20);
  }

  /**
   * Records a descendant at any depth, skipping one already present; the cast element picks the
   * name based equals overload, so a map with the same Java and database names counts as present.
   */
  public void addAllSubMap(JDBClassMap subMap) {
    boolean found = false;

    for (int i = 0; i < allSubMaps.size(); i++) {
      if (((JDBClassMap) allSubMaps.elementAt(i)).equals(subMap)) {
        found = true;
        break;
      }
    }

    if (!found)
      allSubMaps.addElement(subMap);
  }

  /**
   * Adds an association map, replacing an existing one with the same role name.
   */
  public void addAssociation(JDBAssociationMap associationMap) {
    // Replacing by index keeps the association's position; the joined association cache is dropped
    // because the new map may differ in isJoined.
    try {
      int index = getAssociationIndexNamed(associationMap.getRoleName());

      if (index >= 0) {
        this.associationMaps.setElementAt(associationMap, index);
      } else {
        this.associationMaps.addElement(associationMap);
      }

      associationMap.setClassMap(this);
      this.joinedAssociationMaps = null;
      this.wasAltered(true);

      // While the schema is loading, the superclass and sub map checks are deferred; initialize
      // runs them later.
      if (!JDBSystem.getInstance().isLoadingSchemaInProgress()) {
        this.addAssociationCompleteLazyInitialization(associationMap);
      }
    } catch (Exception e) {
      throw new MappingException("ErrorCannot add association: " + associationMap, e);
    }
  }

  /**
   * Marks the role as imported in every descendant map that has it, then walks the Java
   * superclasses of the mapped class and marks this association imported if any of them declares a
   * field named like the role.
   */
  public void addAssociationCompleteLazyInitialization(JDBAssociationMap associationMap) {
    Vector allSubMaps = this.getAllSubMaps();

    for (int i = 0; i < allSubMaps.size(); i++) {
      JDBClassMap subMap = (JDBClassMap) allSubMaps.elementAt(i);
      JDBAssociationMap subAssoc = subMap.getAssociationMap(associationMap.getRoleName());

      if (subAssoc != null)
        subAssoc.wasImportedFromSuperClass(true);
    }

    Field[] f;
    Class currentClass = null;
    Class superClass = null;

    try {
      try {
        // When the mapped class cannot be loaded, the walk starts from the recorded Java
        // superclass name; a failure there is wrapped in a MappingException.
        currentClass = Class.forName(this.getJavaName());
        superClass = currentClass.getSuperclass();
      } catch (Exception e) {
        superClass = Class.forName(this.getJavaSuperclassName());
      }

      // Stops at JDBPersistentObject or java.lang.Object by substring match on the class name.
      // currentClass is advanced at the end of the body, so the update step fetches the next
      // superclass. Example: for C extends B extends A extends JDBPersistentObject, the fields of
      // B and then A are checked.
      for (; superClass.getName().indexOf("JDBPersistentObject") == -1
          && superClass.getName().indexOf("java.lang.Object") == -1; superClass = currentClass
          .getSuperclass()) {
        f = superClass.getDeclaredFields();

        for (int i = 0; i < f.length; i++) {
          if (associationMap.getRoleName().equals(f[i].getName())) {
            associationMap.wasImportedFromSuperClass(true);
          }
        }

        currentClass = superClass;
      }
    } catch (Exception e) {
      throw new MappingException("Cannot check if any of the superclasses of: "
          + this.getJavaName() + "defines an attribute for association: " + associationMap, e);
    }
  }

  /**
   * A second attribute with the same Java name replaces the first: the old entry leaves the sorted
   * list, the key list and any role slot it filled, then the new one is inserted and its own flags
   * fill the slots again.
   */
  public void addAttribute(JDBAttributeMap attributeMap) {
    try {
      boolean addedBefore = this.javaAttributeMaps.get(attributeMap.getJavaName()) != null;

      // Both index tables are overwritten before the old list entry is searched, so later lookups
      // by name already see the new map.
      this.javaAttributeMaps.put(attributeMap.getJavaName(), attributeMap);
      this.databaseAttributeMaps.put(attributeMap.getDatabaseName(), attributeMap);

      if (addedBefore) { // ADD twice the same name of attribute means
        // overriding
        // ==> remove OLD

        JDBAttributeMap old = null;
        int i, position = 0;

        // The loop leaves old null when no list entry carries the name, and then nothing is
        // removed from the list.
        for (i = 0; i < attributeMaps.size(); i++) {
          old = (JDBAttributeMap) attributeMaps.elementAt(i);
          position = i;

          if (old.getJavaName().equals(attributeMap.getJavaName())) {
            break;
          }

          old = null;
        }

        if (old != null) {
          attributeMaps.removeElementAt(position);

          if (old.isPrimaryKey()) {
            databasePrimaryKeys.removeElement(old.getDatabaseName());
            this.javaPrimaryKeys = null;
          }

          if (old.isDiscriminator()) {
            discriminator = null;

            if (!JDBSystem.getInstance().isLoadingSchemaInProgress()) {
              // not loading the schema: reset the super type's discriminator

              Vector sm = getAllSuperMapsNoWait();
              // The last element of allSuperMaps is the nearest mapped ancestor, since
              // getSuperMaps inserts each found ancestor at the front while walking upward.
              JDBClassMap superTypeMap = null;

              if (sm.size() > 0)
                superTypeMap = (JDBClassMap) sm.lastElement();

              if (superTypeMap != null) {
                superTypeMap.superTypeDiscriminator = null;
                JDBAttributeMap tempSameAttrib = (JDBAttributeMap) superTypeMap
                    .getJavaAttributeMaps().get(attributeMap.getJavaName());
                if (tempSameAttrib != null) {
                  tempSameAttrib.isSuperTypeDiscriminator(false);
                }
              }
            }
          }

          if (old.isSuperTypeDiscriminator())
            this.superTypeDiscriminator = null;

          if (old.isUpdateController())
            this.updateController = null;

          if (old.isAutoIncrementor())
            this.autoIncrementor = null;

          if (old.isIdentityColumn())
            this.identityColumn = null;
        }
      }

      // Insertion comes after any old entry was removed, so the list never holds two maps with one
      // Java name.
      this.addAttributeInSortedVector(attributeMap);

      // A discriminator in a sub map flags the same named attribute in the nearest ancestor as
      // that ancestor's super type discriminator, and stores this map's discriminator value as its
      // sub type value, which getSubMapForDiscriminator on the ancestor matches later.
      if (attributeMap.isDiscriminator()) {
        discriminator = attributeMap;

        if (!JDBSystem.getInstance().isLoadingSchemaInProgress()) {
          Vector sm = getAllSuperMapsNoWait();
          JDBClassMap superTypeMap = null;

          if (sm.size() > 0)
            superTypeMap = (JDBClassMap) sm.lastElement();

          if (superTypeMap != null) {
            JDBAttributeMap inherited = (JDBAttributeMap) superTypeMap.getJavaAttributeMaps().get(
                attributeMap.getJavaName());

            if (inherited != null) {
              inherited.isSuperTypeDiscriminator(true);
              superTypeMap.superTypeDiscriminator = inherited;
            }

            this.setSubTypeDiscriminatorValue(attributeMap.getDiscriminatorValue());
            superTypeMap.wasAltered(true);
          }
        }
      }

      if (attributeMap.isSuperTypeDiscriminator())
        this.superTypeDiscriminator = attributeMap;

      if (attributeMap.isUpdateController())
        this.updateController = attributeMap;

      if (attributeMap.isAutoIncrementor())
        this.autoIncrementor = attributeMap;

      if (attributeMap.isIdentityColumn()) {
        this.identityColumn = attributeMap;
      }

      // The key list is rebuilt from the sorted attribute list, so it follows Java name order, not
      // insertion order. Example: adding key b to keys a and c gives the column names of a, b, c.
      if (attributeMap.isPrimaryKey()) {
        databasePrimaryKeys = new Vector(0, 1);
        this.javaPrimaryKeys = null;

        for (int i = 0; i < this.attributeMaps.size(); i++) {
          JDBAttributeMap attrib = (JDBAttributeMap) this.attributeMaps.elementAt(i);

          if (attrib.isPrimaryKey()) {
            databasePrimaryKeys.addElement(attrib.getDatabaseName());
          }
        }
      }

      // Invalidates the cached count of read only and key attributes.
      this.nbrOfReadOnlyAndPKAttributes = -1;
      attributeMap.setClassMap(this);
      this.wasAltered(true);

      // Same deferral as for associations: initialize runs the check once loading is over.
      if (!JDBSystem.getInstance().isLoadingSchemaInProgress())
        addAttributeCompleteLazyInitialization(attributeMap);
    } catch (Exception e) {
      throw new MappingException("Cannot configure attribute: " + attributeMap, e);
    }
  }

  /**
   * Same two steps as the association version, matching the Java attribute name against the
   * declared fields of the superclasses.
   */
  public void addAttributeCompleteLazyInitialization(JDBAttributeMap attributeMap) {

    Vector allSubMaps = this.getAllSubMaps();

    for (int i = 0; i < allSubMaps.size(); i++) {
      JDBClassMap subMap = (JDBClassMap) allSubMaps.elementAt(i);
      JDBAttributeMap subAttr = (JDBAttributeMap) subMap.getJavaAttributeMaps().get(
          attributeMap.getJavaName());

      if (subAttr != null)
        subAttr.wasImportedFromSuperClass(true);
    }

    Field[] f;
    Class currentClass = null;
    Class superClass = null;

    try {
      try {
        currentClass = Class.forName(this.getJavaName());
        superClass = currentClass.getSuperclass();
      } catch (Exception e) {
        // Unlike the association version, a recorded superclass that cannot be loaded ends the
        // check without an error.
        try {
          superClass = Class.forName(this.getJavaSuperclassName());
        } catch (ClassNotFoundException e1) {
          return;
        }
      }

      for (; superClass.getName().indexOf("JDBPersistentObject") == -1
          && superClass.getName().indexOf("java.lang.Object") == -1; superClass = currentClass
          .getSuperclass()) {
        f = superClass.getDeclaredFields();

        for (int i = 0; i < f.length; i++) {
          if (attributeMap.getJavaName().equals(f[i].getName())) {
            attributeMap.wasImportedFromSuperClass(true);
          }
        }

        currentClass = superClass;
      }
    } catch (Exception e) {
      throw new MappingException("Cannot check if superclass of: " + this.getJavaName()
          + " defines the attribute: " + attributeMap, e);
    }
  }

  /**
   * Keeps attributeMaps as two sorted runs, primary keys and then the rest, both by Java name
   * using String.compareTo, so upper case names sort before lower case ones.
   */
  private void addAttributeInSortedVector(JDBAttributeMap attributeMap) {
    try {
      boolean inserted = false;
      int nbrOfPk = 0;
      // Keys scan only the leading key run; if no larger key name is found, the new key goes right
      // after the last key. Example: with keys a, c and others x, y, adding key b inserts at index
      // 1, giving a, b, c, x, y.
      if (attributeMap.isPrimaryKey()) {
        for (int i = 0; i < this.attributeMaps.size(); i++) {
          JDBAttributeMap nextPk = (JDBAttributeMap) this.attributeMaps.elementAt(i);
          if (!nextPk.isPrimaryKey()) {
            break; // we want to add as pk before any other attrib
          } else {
            nbrOfPk++;
            if (attributeMap.getJavaName().compareTo(nextPk.getJavaName()) < 0) {
              this.attributeMaps.insertElementAt(attributeMap, i);
              inserted = true;
              break;
            }
          }
        }
        if (!inserted) {
          this.attributeMaps.insertElementAt(attributeMap, nbrOfPk);
        }
      } else {
        // Non key attributes skip the key run and go before the first larger non key name, else at
        // the end. Example: with a, c, x, y, adding w gives a, c, w, x, y.
        for (int i = 0; i < this.attributeMaps.size(); i++) {
          JDBAttributeMap older = (JDBAttributeMap) this.attributeMaps.elementAt(i);
          if (!older.isPrimaryKey()) {
            if ((attributeMap.getJavaName().compareTo(older.getJavaName())) < 0) {
              this.attributeMaps.insertElementAt(attributeMap, i);
              inserted = true;
              break;
            }
          }
        }
        if (!inserted) {
          this.attributeMaps.addElement(attributeMap);
        }
      }
    } catch (Exception e) {
      throw new MappingException("Cannot configure attribute: " + attributeMap, e);
    }
  }

  /**
   * Replaces a helper with the same database name; the new helper always goes to the end of the
   * list, so a replaced helper changes position.
   */
  public void addHelper(JDBHelperMap helperMap) {
    try {
      helperMap.setClassMap(this);
      int index = -1;

      for (int i = 0; i < this.getHelperMaps().size(); i++) {
        JDBHelperMap old = (JDBHelperMap) this.getHelperMaps().elementAt(i);

        // The loop keeps the last matching index, and only that entry is removed.
        if (old.getDatabaseName().equals(helperMap.getDatabaseName()))
          index = i;
      }

      if (index != -1) {
        this.getHelperMaps().removeElementAt(index);
      }

      this.getHelperMaps().addElement(helperMap);

      this.wasAltered(true);
    } catch (Exception e) {
      throw new MappingException("Cannot add helper map: " + helperMap, e);
    }
  }

  /**
   * The name is set before addParentData, which looks the parent up in JDBSystem and throws a
   * MappingException when it is not registered yet.
   */
  public void addParentClass(String className) {
    parentClassName = className;
    this.addParentData();
    this.wasAltered(true);
  }

  /**
   * Registers this map as a first level sub map of the parent and imports clones of the parent's
   * associations, and of its attributes when both map the same table, each flagged as imported
   * from the super class.
   */
  private void addParentData() {
    JDBClassMap parentMap = this.getParentMap();

    if (parentMap == null) {
      return;
    }

    // notify parent
    parentMap.addSubMap(this);

    Vector attributes = parentMap.getAttributeMaps();
    Vector associations = parentMap.getAssociationMaps();
    parentMap.getHelperMaps();

    // attributes are inherited only when the parent maps the same table
    if (parentMap.getDatabaseName().equals(this.getDatabaseName())) {
      for (int i = 0; i < attributes.size(); i++) {
        JDBAttributeMap attribute = (JDBAttributeMap) attributes.elementAt(i);
        JDBAttributeMap cloneAttribute = (JDBAttributeMap) attribute.clone();
        cloneAttribute.wasImportedFromSuperClass(true);
        this.addAttribute(cloneAttribute);
      }
    }

    for (int i = 0; i < associations.size(); i++) {
      JDBAssociationMap association = (JDBAssociationMap) associations.elementAt(i);
      JDBAssociationMap cloneAssociation = (JDBAssociationMap) association.clone();
      cloneAssociation.wasImportedFromSuperClass(true);
      this.addAssociation(cloneAssociation);
    }
  }

  /**
   * The duplicate check goes through hasFirstLevelSubMap, which matches by Java and database
   * names.
   */
  public void addSubMap(JDBClassMap subMap) {

    if (!this.hasFirstLevelSubMap(subMap)) {
      this.firstLevelSubMaps.addElement(subMap);
    }
  }

  /**
   * Imports clones of every association of the given map, flagged as imported; addAssociation
   * replaces any existing one with the same role.
   */
  protected void addSuperTypeAssociations(JDBClassMap superTypeClassMap) {
    Vector associations = superTypeClassMap.getAssociationMaps();

    for (int i = 0; i < associations.size(); i++) {
      JDBAssociationMap association = (JDBAssociationMap) associations.elementAt(i);
      JDBAssociationMap cloneAssociation = (JDBAssociationMap) association.clone();
      cloneAssociation.wasImportedFromSuperClass(true);
      this.addAssociation(cloneAssociation);
    }
  }

  /**
   * The key comes from the object's key values; in weak mode a WeakReference is stored, so
   * getFromCache may later find the reference empty.
   */
  protected void addToCache(JDBPersistentObject obj) {
    if (this.isGlobalWeakCache())
      this.getCache().put(JDBPersistentObject.cacheKey(obj.keyValues()), new WeakReference(obj));
    else
      this.getCache().put(JDBPersistentObject.cacheKey(obj.keyValues()), obj);
  }

  /**
   * Stored under the exact SQL text; getFromCollectionCache needs an identical string to hit.
   */
  protected void addToCollectionCache(String sqlSelect, Vector collection) {
    this.getCollectionCache().put(sqlSelect, collection);
  }

  /**
   * Result order: each super map with its own table from most general to nearest, each followed by
   * its helpers, then this map if asked, then this map's helpers. Example: super S with helper h1
   * and this map with helper h2 give S, h1, this, h2.
   */
  public Vector allRelatedMaps(boolean includingMe) {
    Vector superMaps = this.getSuperMaps();
    Vector maps = new Vector(6, 2);
    Vector helpMaps;

    for (int i = 0; i < superMaps.size(); i++) {
      JDBClassMap superMap = (JDBClassMap) superMaps.elementAt(i);
      maps.addElement(superMap);
      helpMaps = superMap.getHelperMaps();

      for (int k = 0; k < helpMaps.size(); k++)
        maps.addElement(helpMaps.elementAt(k));

    }

    if (includingMe)
      maps.addElement(this);

    helpMaps = this.getHelperMaps();
    for (int k = 0; k < helpMaps.size(); k++)
      maps.addElement(helpMaps.elementAt(k));

    return maps;
  }

  /**
   * Reverse of allRelatedMaps with this map included: own helpers, this map, then super maps from
   * nearest to most general, each preceded by its helpers. With the same example this gives h2,
   * this, h1, S.
   */
  protected Vector allRelatedMapsChildrenFirst() {
    Vector superMaps = this.getSuperMaps();
    Vector maps = new Vector(6, 2);
    Vector helpMaps = this.getHelperMaps();

    for (int k = 0; k < helpMaps.size(); k++)
      maps.addElement(helpMaps.elementAt(k));

    maps.addElement(this);

    for (int i = superMaps.size() - 1; i >= 0; i--) {
      JDBClassMap superMap = (JDBClassMap) superMaps.elementAt(i);
      helpMaps = superMap.getHelperMaps();

      for (int k = 0; k < helpMaps.size(); k++)
        maps.addElement(helpMaps.elementAt(k));

      maps.addElement(superMap);
    }

    return maps;
  }

  /**
   * super.clone is shallow and shares every collection. Each collection and the joined association
   * list are replaced before the maps are re-added, so the clone never writes into this map's
   * vectors. cache and collectionCache are not replaced, so the clone and the original share them.
   * Sub maps are copied by reference, not cloned.
   */
  public Object clone() {
    try {
      JDBClassMap clone = (JDBClassMap) super.clone();

      clone.setBrokerClassName(this.getBrokerClassName());
      clone.setMapInitializerClassName(this.getMapInitializerClassName());
      clone.setAttributeMaps(new Vector(this.getAttributeMaps().size()));
      clone.setAssociationMaps(new Vector(this.getAssociationMaps().size()));
      clone.setJavaAttributeMaps(new Hashtable());
      clone.setDatabaseAttributeMaps(new Hashtable());
      clone.setDatabasePrimaryKeys(new Vector(1));
      clone.setJavaPrimaryKeys(null);
      // With superMaps null, the clone computes its ancestors again on first use.
      clone.setSuperMaps(null);
      clone.setHelperMaps(new Vector());

      clone.setSubMaps(new Vector(2, 1));
      clone.allSubMaps = new Vector(0, 1);
      clone.joinedAssociationMaps = null;

      clone.setJavaSuperclassName(this.getJavaSuperclassName());
      clone.setIsTableNameUsedInInsertingFieldsAlias(this.isTableNameUsedInInsertingFieldsAlias());
      clone.setUsedSetNull(this.isUsedSetNull());
      clone.isHelperMap(this.isHelperMap());
      clone.isInternallyManagedDBsession(this.isInternallyManagedDBsession());
      clone.setMixedManagedDBsession(this.isMixedManagedDBsession());
      clone.setSubTypeDiscriminatorValue(this.getSubTypeDiscriminatorValue());
      clone.setXmlName(this.getXmlName());

      int i;

      for (i = 0; i < this.getFirstLevelSubMaps().size(); i++) {
        clone.addSubMap((JDBClassMap) this.getFirstLevelSubMaps().elementAt(i));
      }

      for (i = 0; i < this.getAllSubMaps().size(); i++) {
        clone.addAllSubMap((JDBClassMap) this.getAllSubMaps().elementAt(i));
      }

      // Attributes are re-added through addAttribute, so the clone's indexes, sorted order, key
      // list and role slots are rebuilt rather than copied.
      for (i = 0; i < this.getAttributeMaps().size(); i++) {
        JDBAttributeMap attribute = (JDBAttributeMap) this.getAttributeMaps().elementAt(i);
        JDBAttributeMap cloneAttribute = (JDBAttributeMap) attribute.clone();
        clone.addAttribute(cloneAttribute);
      }

      for (i = 0; i < this.getAssociationMaps().size(); i++) {
        JDBAssociationMap assoc = (JDBAssociationMap) this.getAssociationMaps().elementAt(i);
        JDBAssociationMap cloneAssociation = (JDBAssociationMap) assoc.clone();
        clone.addAssociation(cloneAssociation);
      }

      for (i = 0; i < this.getHelperMaps().size(); i++) {
        JDBHelperMap helper = (JDBHelperMap) this.getHelperMaps().elementAt(i);
        JDBHelperMap cloneHelper = (JDBHelperMap) helper.clone();
        clone.addHelper(cloneHelper);
      }

      return clone;
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /**
   * Unlinks the other end of the association, removes it, then handles sub maps: a first level sub
   * map keeps its copy and only loses the imported flag when the deleted map was defined here,
   * while maps below each first level sub map lose the role through recursive deletion.
   */
  public void deleteAssociationNamed(String roleName) {

    try {

      int index = this.getAssociationIndexNamed(roleName);

      if (index >= 0) {
        JDBAssociationMap deleteMe = (JDBAssociationMap) this.getAssociationMaps().elementAt(index);
        JDBAssociationMap theOtherEndAssoc = deleteMe.theOtherEndDefinition();

        if (theOtherEndAssoc != null) {
          theOtherEndAssoc.setTheOtherEndDefinition(null);
        }

        this.getAssociationMaps().removeElementAt(index);
        this.joinedAssociationMaps = null;
        this.wasAltered(true);

        // remove all from sub type that have been imported from
        // here
        for (int i = 0; i < this.getFirstLevelSubMaps().size(); i++) {
          JDBClassMap subMap = (JDBClassMap) this.getFirstLevelSubMaps().elementAt(i);
          JDBAssociationMap imported = subMap.getAssociationMap(roleName);
          // The sub map's copy becomes its own definition only when the deleted map was not itself
          // inherited.
          if (imported != null && !deleteMe.wasImportedFromSuperClass()) {
            imported.wasImportedFromSuperClass(false);
          }

          Vector underLevelSubMaps = subMap.getAllSubMaps();
          for (int k = 0; k < underLevelSubMaps.size(); k++) {
            JDBClassMap subMap2 = (JDBClassMap) underLevelSubMaps.elementAt(k);
            JDBAssociationMap deleteMeAlso = subMap2.getAssociationMap(roleName);
            if (deleteMeAlso != null) {
              subMap2.deleteAssociationNamed(deleteMeAlso.getRoleName());
            }
          }
        }
      }
    } catch (Exception e) {
      throw new MappingException("Cannot delete association for role named: " + roleName, e);
    }
  }

  /**
   * Role names are copied to an array first because each deletion shrinks associationMaps.
   */
  public void deleteAssociations() {
    String[] roles = this.getAssociationRoleNames();

    for (int i = 0; i < roles.length; i++) {
      this.deleteAssociationNamed(roles[i]);
    }
  }

  /**
   * Removes the attribute map, its copies in sub class maps and the associations using it as a
   * foreign key.
   */
  public void deleteAttribute(JDBAttributeMap attributeMap) {
    try {
      boolean addedBefore = this.javaAttributeMaps.get(attributeMap.getJavaName()) != null;

      if (addedBefore) {
        this.javaAttributeMaps.remove(attributeMap.getJavaName());
        this.databaseAttributeMaps.remove(attributeMap.getDatabaseName());

        JDBAttributeMap old = null;
        int i, position = 0;

        for (i = 0; i < attributeMaps.size(); i++) {
          old = (JDBAttributeMap) attributeMaps.elementAt(i);
          position = i;
          if (old.getJavaName().equals(attributeMap.getJavaName())) {
            break;
          }
        }

        this.attributeMaps.removeElementAt(position);
        this.nbrOfReadOnlyAndPKAttributes = -1;

        if (old.isPrimaryKey()) {
          this.databasePrimaryKeys.removeElement(old.getDatabaseName());
          this.javaPrimaryKeys = null;
        }

        // Unlike addAttribute, this path uses getAllSuperMaps, the waiting registry lookup, and
        // also clears this map's sub type discriminator value.
        if (old.isDiscriminator()) {

          this.discriminator = null;

          Vector sm = this.getAllSuperMaps();
          JDBClassMap superTypeMap = null;

          if (sm.size() > 0)
            superTypeMap = (JDBClassMap) sm.lastElement();

          if (superTypeMap != null) {

            superTypeMap.superTypeDiscriminator = null;
            JDBAttributeMap tempSameAttrib = (JDBAttributeMap) superTypeMap
                .getJavaAttributeMaps().get(attributeMap.getJavaName());
            if (tempSameAttrib != null) {
              tempSameAttrib.isSuperTypeDiscriminator(false);
            }
          }

          this.setSubTypeDiscriminatorValue(null);
        }

        if (old.isSuperTypeDiscriminator())
          this.superTypeDiscriminator = null;

        if (old.isUpdateController())
          this.updateController = null;

        if (old.isAutoIncrementor())
          this.autoIncrementor = null;

        if (old.isIdentityColumn())
          this.identityColumn = null;

        this.wasAltered(true);

        // remove all from sub type that have been imported from
        // here
        for (int j = 0; j < this.getFirstLevelSubMaps().size(); j++) {
          JDBClassMap subMap = (JDBClassMap) this.getFirstLevelSubMaps().elementAt(j);
          JDBAttributeMap imported = (JDBAttributeMap) subMap.getJavaAttributeMaps().get(
              attributeMap.getJavaName());
          // As with associations, the first level copy is kept and only unflagged when the deleted
          // attribute was defined here; deeper copies are deleted recursively below.
          if (imported != null && !attributeMap.wasImportedFromSuperClass()) {
            imported.wasImportedFromSuperClass(false);
          }

          // delete also from sub classes if applicable
          Vector underLevelSubMaps = subMap.getAllSubMaps();
          for (int k = 0; k < underLevelSubMaps.size(); k++) {
            JDBClassMap subMap2 = (JDBClassMap) underLevelSubMaps.elementAt(k);
            JDBAttributeMap deleteMeAlso = (JDBAttributeMap) subMap2.getJavaAttributeMaps().get(
                attributeMap.getJavaName());
            if (deleteMeAlso != null) {
              subMap2.deleteAttribute(deleteMeAlso);
            }
          }
        }

        // FK assocations pointing to this attribute are to be
        // deleted also
        Vector clonedAssoc = (Vector) this.getAssociationMaps().clone();
        for (int k = 0; k < clonedAssoc.size(); k++) {
          JDBAssociationMap assoc = (JDBAssociationMap) clonedAssoc.elementAt(k);
          if (assoc.getForeignKeyAttributes().contains(attributeMap.getJavaName())) {
            this.deleteAssociationNamed(assoc.getRoleName());
          }
        }

      }
    } catch (Exception e) {
      throw new MappingException("Cannot delete mapping for attribute: " + attributeMap, e);
    }
  }

  /**
   * Removes the first helper with the same database name; a null argument or no match changes
   * nothing and leaves the altered flag as it was.
   */
  public void deleteHelper(JDBHelperMap helperMap) {

    if (helperMap == null) {
      return;
    }

    for (int i = 0; i < this.getHelperMaps().size(); i++) {
      JDBHelperMap old = (JDBHelperMap) this.getHelperMaps().elementAt(i);
      if (old.getDatabaseName().equals(helperMap.getDatabaseName())) {
        this.getHelperMaps().removeElementAt(i);
        this.wasAltered(true);
        return;
      }
    }
  }

  /**
   * Name used for XML: the xml name when set, else the fully qualified Java name.
   */
  public String dtdName() {
    if (this.getXmlName() != null) {
      return this.getXmlName();
    } else {
      return this.getJavaName();
    }
  }

  /**
   * Overload taking a class map, so it is chosen only when the argument's static type is
   * JDBClassMap; equal when the superclass equals holds or when both Java and database names
   * match.
   */
  public boolean equals(JDBClassMap map) {

    if (super.equals(map)) {
      return true;
    }

    if (this.getJavaName().equals(map.getJavaName())
        && this.getDatabaseName().equals(map.getDatabaseName())) {
      return true;
    }

    return false;
  }

  /**
   * @return com.cyremex.jdb.JDBAttributeMap
   * @param tagName
   *          java.lang.String
   */
  public JDBAttributeMap findAttributeMapForXmlName(String tagName) {
    // Own attributes first, then ancestors in allSuperMaps order, most general first, so the most
    // general ancestor wins when several share the tag; null when none matches.
    JDBAttributeMap attributeMap = this.getAttributeMapForXmlName(tagName);
    if (attributeMap == null) {
      Vector sm = this.getAllSuperMaps();
      for (int i = 0; i < sm.size(); i++) {
        JDBClassMap cm = (JDBClassMap) sm.elementAt(i);
        attributeMap = cm.getAttributeMapForXmlName(tagName);
        if (attributeMap != null) {
          return attributeMap;
        }

      }
      return attributeMap;
    } else {
      return attributeMap;
    }
  }

  /**
   * Same search order as findAttributeMapForXmlName, matching by Java name.
   */
  public JDBAttributeMap findJavaAttributeMapFor(String name) {
    JDBAttributeMap attributeMap = (JDBAttributeMap) this.getJavaAttributeMaps().get(name);
    if (attributeMap == null) {
      Vector sm = this.getAllSuperMaps();
      for (int i = 0; i < sm.size(); i++) {
        JDBClassMap cm = (JDBClassMap) sm.elementAt(i);
        attributeMap = (JDBAttributeMap) cm.getJavaAttributeMaps().get(name);
        if (attributeMap != null) {
          return attributeMap;
        }
      }
      return attributeMap;
    } else {
      return attributeMap;
    }
  }

  public String getAdditionalWhereClause() {
    return additionalWhereClause;
  }

  /**
   * Own associations combined with each ancestor's through Vector2.union, most general ancestor
   * first.
   */
  public Vector getAllAssociations() {
    Vector rel = this.getAssociationMaps();

    Vector sm = this.getAllSuperMaps();

    for (int i = 0; i < sm.size(); i++) {
      JDBClassMap aSuperClassMap = (JDBClassMap) sm.elementAt(i);
      rel = Vector2.union(rel, aSuperClassMap.getAssociationMaps());
    }

    return rel;
  }

  /**
   * Returns the attribute maps of this class map together with those of its helper maps.
   *
   * @return java.util.Vector
   */
  public Vector getAllAttributeMaps() {
    // Without helpers the live attributeMaps vector itself is returned; with helpers a new vector
    // holds own attributes followed by each helper's, in helper order.
    if (this.getHelperMaps().size() == 0) {
      return attributeMaps;
    }

    Vector v = new Vector(attributeMaps.size());
    v.addAll(attributeMaps);

    for (int i = 0; i < this.getHelperMaps().size(); i++) {
      JDBHelperMap helper = (JDBHelperMap) this.getHelperMaps().elementAt(i);
      v.addAll(((JDBClassMap) helper).attributeMaps);
    }

    return v;
  }

  /**
   * Live vector of descendants at any depth, filled through addAllSubMap when a descendant
   * computes its super maps.
   */
  public Vector getAllSubMaps() {
    return this.allSubMaps;
  }

  /**
   * getSuperMaps is called for its side effect of building allSuperMaps; the live vector is
   * returned, most general ancestor first.
   */
  public Vector getAllSuperMaps() {
    this.getSuperMaps();
    return this.allSuperMaps;
  }

  /**
   * Same, using the no wait registry lookup while building.
   */
  public Vector getAllSuperMapsNoWait() {
    this.getSuperMapsNoWait();
    return this.allSuperMaps;
  }

  /**
   * Linear scan by role name; -1 when absent.
   */
  private int getAssociationIndexNamed(String roleName) {

    for (int i = 0; i < associationMaps.size(); i++) {
      JDBAssociationMap old = (JDBAssociationMap) associationMaps.elementAt(i);
      if (old.getRoleName().equals(roleName)) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Searches this map's own associations only; getAssociationMapFromInheritanceTree also searches
   * ancestors.
   */
  public JDBAssociationMap getAssociationMap(String roleName) {

    for (int i = 0; i < this.getAssociationMaps().size(); i++) {
      JDBAssociationMap assocMap = (JDBAssociationMap) this.getAssociationMaps().elementAt(i);
      if (assocMap.getRoleName().equals(roleName))
        return assocMap;
    }

    return null;
  }

  /**
   * @return com.cyremex.jdb.JDBAssociationMap
   * @param tagName
   *          java.lang.String
   */
  public JDBAssociationMap getAssociationMapForXmlName(String tagName) {

    for (int i = 0; i < this.getAssociationMaps().size(); i++) {
      JDBAssociationMap assocMap = (JDBAssociationMap) this.getAssociationMaps().elementAt(i);

      // Associations without an xml name are skipped; the tag is compared with the xml name.
      if (assocMap.getXmlName() != null && assocMap.getXmlName().equals(tagName))
        return assocMap;
    }

    return null;
  }

  /**
   * Own associations first, then ancestors from most general to nearest; null when none has the
   * role.
   */
  public JDBAssociationMap getAssociationMapFromInheritanceTree(String roleName) {
    JDBAssociationMap assocMap = this.getAssociationMap(roleName);

    if (assocMap != null)
      return assocMap;

    Vector sm = this.getAllSuperMaps();

    for (int i = 0; i < sm.size(); i++) {
      JDBClassMap aSuperClassMap = (JDBClassMap) sm.elementAt(i);

      assocMap = aSuperClassMap.getAssociationMap(roleName);

      if (assocMap != null)
        return assocMap;
    }

    return null;
  }

  /**
   * @return com.cyremex.jdb.JDBAssociationMap
   * @param tagName
   *          java.lang.String
   */
  public JDBAssociationMap getAssociationMapFromInheritanceTreeForXmlName(String tagName) {
    JDBAssociationMap assocMap = this.getAssociationMapForXmlName(tagName);

    if (assocMap != null)
      return assocMap;

    Vector sm = this.getAllSuperMaps();

    for (int i = 0; i < sm.size(); i++) {
      JDBClassMap aSuperClassMap = (JDBClassMap) sm.elementAt(i);

      assocMap = aSuperClassMap.getAssociationMapForXmlName(tagName);

      if (assocMap != null)
        return assocMap;
    }

    return null;
  }

  public Vector getAssociationMaps() {

    return this.associationMaps;
  }

  /**
   * Array in associationMaps order; empty when there are none.
   */
  public String[] getAssociationRoleNames() {
    String[] roles = new String[this.associationMaps.size()];

    for (int i = 0; i < this.associationMaps.size(); i++) {
      roles[i] = ((JDBAssociationMap) this.associationMaps.elementAt(i)).getRoleName();
    }

    return roles;
  }

  /**
   * @return com.cyremex.jdb.JDBAttributeMap
   * @param fieldName
   *          java.lang.String
   */
  public JDBAttributeMap getAttributeMapForField(String fieldName) {

    // Matches the column name against own attributes only, returning the first hit in sorted
    // order, or null.
    for (int i = 0; i < this.getAttributeMaps().size(); i++) {

      if (((JDBAttributeMap) this.getAttributeMaps().elementAt(i)).getDatabaseName().equals(
          fieldName)) {
        return (JDBAttributeMap) this.getAttributeMaps().elementAt(i);
      }
    }

    return null;
  }

  private JDBAttributeMap getAttributeMapForXmlName(String tagName) {

    for (int i = 0; i < this.getAttributeMaps().size(); i++) {
      JDBAttributeMap a = (JDBAttributeMap) this.getAttributeMaps().elementAt(i);

      if (a.getXmlName() != null && a.getXmlName().equals(tagName))
        return a;
    }

    return null;
  }

  public Vector getAttributeMaps() {
    return attributeMaps;
  }

  public JDBAttributeMap getAutoIncrementor() {
    return autoIncrementor;
  }

  /**
   * Resolution order: the static brokers table under the class name; otherwise, for
   * DEFAULT_TO_RUNTIME, the class named by the system parameter, falling back to JDBObjectBroker;
   * otherwise the configured class. The instance is stored under the configured name, so the
   * parameter is read once for all maps using DEFAULT_TO_RUNTIME.
   */
  public JDBObjectBroker getBroker() {
    if (broker == null) {
      try {
        if (brokers.containsKey(this.getBrokerClassName())) {
          this.broker = (JDBObjectBroker) brokers.get(this.getBrokerClassName());
        } else {

          if (this.getBrokerClassName().equals("DEFAULT_TO_RUNTIME")) {
            String bclassName = JDBSystem.getInstance().getSystemParameterNamed(
                JDBSystem.PROP_JDB_OBJECT_BROKER);

            if (bclassName == null)
              bclassName = "com.cyremex.jdb.JDBObjectBroker";

            this.broker = (JDBObjectBroker) Class.forName(bclassName).newInstance();
          } else {
            this.broker = (JDBObjectBroker) Class.forName(this.getBrokerClassName()).newInstance();
          }

          brokers.put(this.getBrokerClassName(), broker);
        }
      } catch (Exception e) {
        // Any failure to load, instantiate or cast the broker class ends in this MappingException.
        throw new MappingException("Cannot instantiate or find configured broker class: "
            + this.getBrokerClassName());
      }
    }

    return broker;
  }

  public String getBrokerClassName() {
    return brokerClassName;
  }

  protected Hashtable getCache() {
    return cache;
  }

  public String getClassName() {
    return this.getJavaName();
  }

  /**
   * Returns the simple name of the mapped class.
   *
   * @return java.lang.String
   */
  public String getClassNameWithoutPackageName() {

    // Keeps the last dot separated token. Example: com.cyremex.app.Invoice gives Invoice; a name
    // without dots is returned whole.
    String name = this.getJavaName();
    StringTokenizer st = new StringTokenizer(this.getJavaName(), ".");

    while (st.hasMoreElements()) {
      name = (String) st.nextElement();
    }

    return name;
  }

  protected Hashtable getCollectionCache() {
    return collectionCache;
  }

  public Hashtable getDatabaseAttributeMaps() {
    return databaseAttributeMaps;
  }

  /**
   * Result order follows the input. Each Java name must be mapped here, since an unknown name
   * yields null and the call then throws a NullPointerException.
   */
  public Vector getDatabaseNamesForJavaNames(Vector javaNames) {

    Vector result = new Vector(javaNames.size());

    for (int i = 0; i < javaNames.size(); i++) {
      String javaName = (String) javaNames.elementAt(i);
      result.addElement(((JDBAttributeMap) this.getJavaAttributeMaps().get(javaName))
          .getDatabaseName());
    }

    return result;
  }

  public Vector getDatabasePrimaryKeys() {
    return databasePrimaryKeys;
  }

  protected synchronized String getDeleteStmt() {
    return deleteStmt;
  }

  public JDBAttributeMap getDiscriminator() {
    return discriminator;
  }

  /**
   * Value carried by this map's own discriminator attribute, or null without one.
   */
  public Object getDiscriminatorValue() {
    if (this.discriminator != null)
      return this.discriminator.getDiscriminatorValue();
    else
      return null;
  }

  protected String getFieldsString() {
    return fieldsString;
  }

  /**
   * Returns the live first level sub map vector.
   */
  public Vector getFirstLevelSubMaps() {
    return this.getSubMaps();
  }

  /**
   * Returns null for a null key; in weak mode also when no entry exists or the referenced object
   * has been collected.
   */
  protected JDBPersistentObject getFromCache(String key) {
    if (key == null)
      return null;

    if (key == "")
      return null;

    if (this.isGlobalWeakCache()) {
      WeakReference wr = (WeakReference) this.getCache().get(key);

      if (wr == null)
        return null;

      return (JDBPersistentObject) wr.get();
    } else {
      return (JDBPersistentObject) this.getCache().get(key);
    }
  }

  /**
   * Builds the key from a name to value dictionary through JDBPersistentObject.cacheKey with this
   * map.
   */
  private JDBPersistentObject getFromCache(Hashtable keyDict) {
    String key = JDBPersistentObject.cacheKey(this, keyDict);

    return this.getFromCache(key);
  }

  /**
   * Builds the key from ordered key values, the same form addToCache uses.
   */
  private JDBPersistentObject getFromCache(Vector keyValues) {
    String key = JDBPersistentObject.cacheKey(keyValues);

    return this.getFromCache(key);
  }

  /**
   * Returns null for a null key or a miss.
   */
  protected Vector getFromCollectionCache(String key) {
    if (key == null)
      return null;

    if (key == "")
      return null;

    return (Vector) this.getCollectionCache().get(key);
  }

  /**
   * Depth first collection of joined associations: each joined association whose target map is not
   * this map is appended, and the target's own joined associations follow it. A null argument
   * starts a new vector; the same vector is passed through the recursion and returned.
   */
  protected Vector getFullTreeAssociationMaps(Vector fullTree) {

    if (fullTree == null) {
      fullTree = new Vector(3);
    }

    Vector dependents = this.getJoinedAssociationMaps();

    for (int i = 0; i < dependents.size(); i++) {
      JDBAssociationMap dependent = (JDBAssociationMap) dependents.elementAt(i);

      JDBClassMap map = dependent.getTargetClassMap();

      if (!map.equals(this)) {
        fullTree.addElement(dependent);
        map.getFullTreeAssociationMaps(fullTree);
      }
    }

    return fullTree;

  }

  /**
   * Lookup by helper table name; null when none matches.
   */
  public JDBHelperMap getHelperMap(String databaseName) {

    for (int i = 0; i < this.getHelperMaps().size(); i++) {
      JDBHelperMap helper = (JDBHelperMap) this.getHelperMaps().elementAt(i);

      if (helper.getDatabaseName().equals(databaseName))
        return helper;
    }

    return null;
  }

  public Vector getHelperMaps() {
    return helperMaps;
  }

  public JDBAttributeMap getIdentityColumn() {
    return identityColumn;
  }

  protected synchronized String getInsertFieldsString() {
    return insertFieldsString;
  }

  protected synchronized String getInsertStmt() {
    return insertStmt;
  }

  public Hashtable getJavaAttributeMaps() {
    return javaAttributeMaps;
  }

  /**
   * Built from databasePrimaryKeys in the same order. It is set to null whenever a primary key
   * attribute is added or removed.
   */
  public Vector getJavaPrimaryKeys() {
    if (this.javaPrimaryKeys == null) {
      this.javaPrimaryKeys = new Vector(databasePrimaryKeys.size());

      for (int i = 0; i < this.databasePrimaryKeys.size(); i++) {
        // Each key column must have an entry in databaseAttributeMaps, otherwise getJavaName is
        // called on null.
        JDBAttributeMap attributeMap = (JDBAttributeMap) this.getDatabaseAttributeMaps().get(
            this.databasePrimaryKeys.elementAt(i));

        this.javaPrimaryKeys.addElement(attributeMap.getJavaName());
      }
    }

    return javaPrimaryKeys;
  }

  /**
   * Nearest mapped ancestor, including one sharing this table, or null when there is none.
   */
  public JDBClassMap getJavaSuperclassMap() {
    Vector allLoadedSuperMaps = this.getAllSuperMaps();

    if (allLoadedSuperMaps.isEmpty())
      return null;
    else
      return (JDBClassMap) allLoadedSuperMaps.lastElement();
  }

  public String getJavaSuperclassName() {

    return javaSuperclassName;
  }

  protected Vector getJoinedAssociationMaps() {

    // Rebuilt on demand after addAssociation or deleteAssociationNamed set it to null; order
    // follows associationMaps.
    if (joinedAssociationMaps == null) {
      joinedAssociationMaps = new Vector(0);

      Vector assocMaps = this.getAssociationMaps();

      for (int i = 0; i < assocMaps.size(); i++) {
        JDBAssociationMap am = (JDBAssociationMap) assocMaps.elementAt(i);

        if (am.isJoined())
          joinedAssociationMaps.addElement(am);
      }
    }

    return joinedAssociationMaps;
  }

  public String getMapInitializerClassName() {
    return mapInitializerClassName;
  }

  /**
   * Only a public constructor without parameters is found.
   */
  public synchronized Constructor getNullConstructor() {
    // Looked up once and reused; a missing class or constructor becomes a MappingException.
    if (constructor == null) {
      try {
        Class c = Class.forName(this.getJavaName());
        constructor = c.getConstructor();
      } catch (Exception e) {
        throw new MappingException("Cannot find null contructor for class: " + this.getJavaName(),
            e);
      }
    }

    return constructor;
  }

  public String getParentClassName() {
    return parentClassName;
  }

  /**
   * Looks the parent up by name in the no wait registry; returns null only when no parent name is
   * set, otherwise a missing registration throws.
   */
  public JDBClassMap getParentMap() {
    JDBClassMap parentMap = null;

    if (parentClassName != null) {
      parentMap = (JDBClassMap) JDBSystem.getInstance().getJavaMapsHolderNoWait().get(parentClassName);

      if (parentMap == null) {
        throw new MappingException("Parent class map:" + parentClassName
            + " must be loaded in JDBSystem maps repository before making any reference to it");
      }
    }

    return parentMap;
  }

  protected synchronized String getPreparedSetClause() {
    return preparedSetClause;
  }

  /**
   * Looks up the persistence callback methods of the mapped class, without arguments or taking a
   * JDBSession.
   */
  protected synchronized EnfinDictionary getRequisiteMethods() {
    // Filled once; a helper map gets an empty table. For each name the argumentless method is
    // tried first, then one taking a JDBSession; when neither exists the entry is put with a null
    // method.
    if (requisiteMethods == null) {
      requisiteMethods = new EnfinDictionary(9);

      if (!this.isHelperMap()) {
        Method method = null;
        String[] methodNames = { "postRetrieve", "preSave", "postSave", "preInsert", "postInsert",
            "preDelete", "postDelete", "preUpdate", "postUpdate" };

        for (int i = 0; i < methodNames.length; i++) {
          method = null;

          try {
            try {
              method = Evaluator.findMethodInContext(null, methodNames[i], null, this.getJavaName());
            } catch (NoSuchMethodException e) {
              Class mapClass = Class.forName(this.getJavaName());
              String name = methodNames[i];
              Class[] parameterTypes = new Class[1];

              parameterTypes[0] = JDBSession.class;
              method = Evaluator.findMethodInContext(null, mapClass, name, parameterTypes);
            }
          } catch (NoSuchMethodException e) {
            method = null;
          } catch (ClassNotFoundException e) {
            throw new MappingException(
                "Cannot load or instantiate class (class has link errors): " + this.getJavaName(),
                e);
          }

          requisiteMethods.put(methodNames[i], method);
        }
      }
    }

    return requisiteMethods;
  }

  protected synchronized Hashtable getRetrieveStmt() {
    return retrieveStmt;
  }

  public int getRowsNbrLimit() {
    return rowsNbrLimit;
  }

  /**
   * returns the map for subtype represented by value of discriminator on this super class map
   */
  public JDBClassMap getSubMapForDiscriminator(Object value) {
    // Only first level sub maps are examined and only hits are memoized, so an unknown value
    // rescans on every call. A stored sub type value matches only when it is a String equal to
    // value.toString(); for example, an Integer 3 from the row matches a sub map whose value is
    // the String "3".
    if (value == null) {
      return null;
    }

    String stringValue = value.toString();
    JDBClassMap subMap = (JDBClassMap) subMapForDiscriminatorValue.get(value);

    if (subMap == null) {
      Vector subM = this.getFirstLevelSubMaps();

      for (int i = 0; i < subM.size(); i++) {
        Object discrimVal = ((JDBClassMap) subM.elementAt(i)).getSubTypeDiscriminatorValue();
        if (discrimVal != null && stringValue.equals(discrimVal)) {
          subMap = (JDBClassMap) subM.elementAt(i);
          subMapForDiscriminatorValue.put(value, subMap);
          return subMap;
        }
      }

      return subMap;
    } else {
      return subMap;
    }
  }

  /**
   * @return java.util.Vector
   */
  private Vector getSubMaps() {
    return firstLevelSubMaps;
  }

  public Object getSubTypeDiscriminatorValue() {
    return subTypeDiscriminatorValue;
  }

  /**
   * Returns the explicitly set java superclass name, or the superclass of the loaded class.
   *
   * @return java.lang.String
   */
  public String getSuperClassName() {

    // Null when no name is recorded and the mapped class cannot be loaded.
    String superclassName = this.getJavaSuperclassName();

    if (superclassName == null && this.isJavaClassLoaded()) {
      try {
        Class currentClass = Class.forName(this.getJavaName());
        Class superClass = currentClass.getSuperclass();
        superclassName = superClass.getName();
      } catch (ClassNotFoundException e) {
        throw new MappingException("Class not found: " + this.getJavaName());
      }
    }

    return superclassName;
  }

  public Vector getSuperMaps() {
    return this.getSuperMaps(true);
  }

  /**
   * Computed once. Walks the superclass chain by reflection when the mapped class loads, otherwise
   * through each found map's getSuperClassName, stopping at JDBPersistentObject, java.lang.Object
   * or, in the second mode, the first unregistered name. wait selects getJavaMapsHolder instead of
   * getJavaMapsHolderNoWait for the lookups.
   */
  public Vector getSuperMaps(boolean wait) {
    if (superMaps == null) {
      Class currentClass = null;
      Class superClass = null;
      String superClassName = null;
      superMaps = new Vector(0, 1);
      allSuperMaps = new Vector(0, 1);

      // Seeded with this map's table, so ancestors mapping the same table stay out of superMaps
      // but still enter allSuperMaps. Example: C on table T2 extends B on T1 extends A on T1 gives
      // superMaps [B] and allSuperMaps [A, B].
      EnfinDictionary uniqueTableNames = new EnfinDictionary(6, 2f);

      uniqueTableNames.put(this.getDatabaseName(), this);

      if (this.isJavaClassLoaded()) {
        // load the class only when it is available

        try {

          currentClass = Class.forName(this.getJavaName());
          superClass = currentClass.getSuperclass();
          superClassName = superClass.getName();
        } catch (Exception e) {
          throw new MappingException("Could not load class " + this.getJavaName(), e);
        }
      } else {
        superClassName = this.getSuperClassName();
      }

      // In reflection mode, unregistered classes are stepped over, so a mapped ancestor above an
      // unmapped one is still found.
      while (superClassName != null
          && superClassName.indexOf("com.cyremex.jdb.JDBPersistentObject") == -1
          && superClassName.indexOf("java.lang.Object") == -1) {

        JDBClassMap map;

        if (wait) {
          map = (JDBClassMap) JDBSystem.getInstance().getJavaMapsHolder().get(superClassName);

        } else {
          map = (JDBClassMap) JDBSystem.getInstance().getJavaMapsHolderNoWait().get(superClassName);
        }

        if (map != null) {
          if (uniqueTableNames.get(map.getDatabaseName()) == null) {
            if (!superMaps.contains(map))
              superMaps.insertElementAt(map, 0);

            uniqueTableNames.put(map.getDatabaseName(), map.getDatabaseName());
          }

          if (!allSuperMaps.contains(map))
            allSuperMaps.insertElementAt(map, 0);

        }

        if (this.isJavaClassLoaded()) {
          currentClass = superClass;
          superClass = currentClass.getSuperclass();
          superClassName = superClass.getName();
        } else {
          if (map != null) {
            superClassName = map.getSuperClassName();
          } else {
            superClassName = null;
          }
        }
      }

      // Registers this map as a descendant of every ancestor and as a first level sub map of the
      // nearest one, which getSubMapForDiscriminator on that ancestor relies on.
      for (int i = 0; i < allSuperMaps.size(); i++) {
        ((JDBClassMap) allSuperMaps.elementAt(i)).addAllSubMap(this);
      }

      if (allSuperMaps.size() != 0) {
        JDBClassMap firstSuperMap = (JDBClassMap) allSuperMaps.lastElement();
        firstSuperMap.addSubMap(this);
      }

    }

    // A copy is returned, so callers cannot change the cached list.
    return (Vector) superMaps.clone();
  }

  public Vector getSuperMapsNoWait() {
    return this.getSuperMaps(false);
  }

  public JDBAttributeMap getSuperTypeDiscriminator() {
    return superTypeDiscriminator;
  }

  public String getTableName() {
    return this.getDatabaseName();
  }

  protected JDBAttributeMap getUpdateController() {
    return updateController;
  }

  protected synchronized String getUpdateStmt() {
    return updateStmt;
  }

  public String getXmlName() {
    return xmlName;
  }

  /**
   * Caution: only tests the names against the attribute maps
   */
  protected boolean hasAllDatabasePrimaryKeysIn(String[] anArrayWithDatabasePrimaryKeyNames) {

    // Counts array entries that name any mapped column and succeeds once the count reaches the
    // number of keys. Example: keys [ID] and array [NAME] give true when NAME is mapped. An array
    // shorter than the key list, or a map without keys, gives false; a repeated name counts each
    // time.
    if (anArrayWithDatabasePrimaryKeyNames == null) {
      return false;
    }

    int founded = 0;
    int size = this.getDatabasePrimaryKeys().size();

    if (anArrayWithDatabasePrimaryKeyNames.length >= size) {
      for (int i = 0; i < anArrayWithDatabasePrimaryKeyNames.length; i++) {
        if (this.getDatabaseAttributeMaps().containsKey(anArrayWithDatabasePrimaryKeyNames[i])) {
          founded++;

          if (founded == size) {
            return true;
          }
        }
      }

      return false;
    }

    return false;
  }

  /**
   * Same counting over Java attribute names, with the key count taken from getJavaPrimaryKeys,
   * which may build that list first.
   */
  protected boolean hasAllJavaPrimaryKeysIn(String[] anArrayWithJavaPrimaryKeyNames) {

    if (anArrayWithJavaPrimaryKeyNames == null) {
      return false;
    }

    int founded = 0;
    int size = this.getJavaPrimaryKeys().size();

    if (anArrayWithJavaPrimaryKeyNames.length >= size) {
      for (int i = 0; i < anArrayWithJavaPrimaryKeyNames.length; i++) {
        String pkName = anArrayWithJavaPrimaryKeyNames[i];
        if (this.getJavaAttributeMaps().containsKey(pkName)) {
          founded++;

          if (founded == size) {
            return true;
          }
        }
      }

      return false;
    }

    return false;

  }

  public boolean hasAutoIncrementor() {
    if (this.getAutoIncrementor() != null) {
      return true;
    }

    return false;
  }

  /**
   * The cast element selects the name based equals overload, so a map with the same Java and
   * database names counts as present.
   */
  public boolean hasFirstLevelSubMap(JDBClassMap subMap) {
    for (int i = 0; i < this.firstLevelSubMaps.size(); i++) {
      if (((JDBClassMap) this.firstLevelSubMaps.elementAt(i)).equals(subMap)) {
        return true;
      }
    }

    return false;
  }

  public boolean hasIdentityColumn() {
    if (this.getIdentityColumn() != null) {
      return true;
    }

    return false;
  }

  public boolean hasUpdateController() {
    if (this.getUpdateController() != null) {
      return true;
    }

    return false;
  }

  /**
   * Forces the lazy state: super maps and sub map links, broker, the parent check, then per
   * attribute the deferred superclass checks and accessor data, then key names, joined
   * associations, the attribute count and the association checks. Discriminator attributes are
   * re-added through addAttribute so its discriminator handling, skipped while the schema loads,
   * can run.
   */
  public synchronized void initialize() {
    this.getSuperMapsNoWait();
    this.getBroker();
    this.getParentMap();

    Vector attributeMaps = this.getAttributeMaps();

    for (int i = 0; i < attributeMaps.size(); i++) {
      JDBAttributeMap attribMap = (JDBAttributeMap) attributeMaps.elementAt(i);

      if (attribMap.isDiscriminator()) {
        this.addAttribute(attribMap);
      } else {
        addAttributeCompleteLazyInitialization(attribMap);
      }

      attribMap.getAttributeRetriever();
      attribMap.getAttributeSaver();
      attribMap.getterName();
      attribMap.setterName();
      attribMap.getFullDatabaseName();
      attribMap.getFullJavaName();
    }

    this.getJavaPrimaryKeys();
    this.getJoinedAssociationMaps();
    this.nbrOfReadOnlyAndPKAttributes();

    Vector associationMaps = this.getAssociationMaps();

    for (int i = 0; i < associationMaps.size(); i++) {
      JDBAssociationMap assocMap = (JDBAssociationMap) associationMaps.elementAt(i);
      addAssociationCompleteLazyInitialization(assocMap);
      assocMap.getterName();
    }
  }

  public boolean isCacheUsed() {
    return this.isCacheUsed;
  }

  public void isCacheUsed(boolean value) {
    isCacheUsed = value;
    this.wasAltered(true);
  }

  public boolean isClassMap() {

    return true;
  }

  public boolean isGlobalCache() {
    return isGlobalCache;
  }

  /**
   * Turning the global cache on also turns caching on; turning it off leaves isCacheUsed
   * unchanged.
   */
  public void isGlobalCache(boolean value) {
    isGlobalCache = value;
    this.wasAltered(true);

    if (value)
      this.isCacheUsed(true);
  }

  public boolean isGlobalWeakCache() {
    return globalWeakCache;
  }

  public boolean isHelperMap() {
    return isHelperMap;
  }

  protected void isHelperMap(boolean value) {
    isHelperMap = value;
  }

  public boolean isInternallyManagedDBsession() {
    return internallyManagedDBsession;
  }

  public void isInternallyManagedDBsession(boolean newInternallyManagedDBsession) {
    internallyManagedDBsession = newInternallyManagedDBsession;
    this.wasAltered(true);
  }

  /**
   * Tests by Class.forName, which also initializes the class the first time it loads.
   */
  public boolean isJavaClassLoaded() {
    try {
      Class.forName(this.getJavaName());
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  public boolean isMixedManagedDBsession() {
    return mixedManagedDBsession;
  }

  /**
   * True when no map is registered under this Java name in the waiting registry.
   */
  public boolean isNew() {
    if (JDBSystem.getInstance().getJavaMapsHolder().get(this.getJavaName()) != null) {
      return false;
    }

    return true;
  }

  /**
   * True when the association's parent is this map or any of its ancestors, including ones sharing
   * this table.
   */
  public boolean isParentOfRelation(JDBAssociationMap assoc) throws Exception {
    JDBClassMap parentOfRelation = assoc.getParent();

    boolean export = parentOfRelation.equals(this);

    if (!export) {
      export = this.getAllSuperMaps().contains(parentOfRelation);
    }

    return export;
  }

  public boolean isReadOnly() {
    return this.isReadOnly;
  }

  public void isReadOnly(boolean value) {
    isReadOnly = value;
    this.wasAltered(true);
  }

  public boolean isTableCache() {
    return isTableCache;
  }

  public void isTableCache(boolean value) {
    isTableCache = value;
    this.wasAltered(true);
  }

  public boolean isTableNameUsedInInsertingFieldsAlias() {
    return isTableNameUsedInInsertingFieldsAlias;
  }

  public boolean isUsedSetNull() {
    return usedSetNull;
  }

  public boolean isView() {
    return isView;
  }

  public void isView(boolean value) {
    isView = value;
    this.wasAltered(true);
  }

  public void limitInstancesTo(int value) {
    this.setRowsNbrLimit(value);
  }

  /**
   * Counted once and cached until an attribute is added or deleted. An attribute is counted once
   * even when it is read only, identity and primary key at the same time.
   */
  protected int nbrOfReadOnlyAndPKAttributes() {
    // -1 marks the count stale; addAttribute and deleteAttribute reset it.
    if (nbrOfReadOnlyAndPKAttributes == -1) {
      nbrOfReadOnlyAndPKAttributes = 0;

      for (int i = 0; i < this.getAttributeMaps().size(); i++) {
        JDBAttributeMap attrib = (JDBAttributeMap) this.getAttributeMaps().elementAt(i);

        if (attrib.isReadOnly() || attrib.isIdentityColumn() || attrib.isPrimaryKey())
          nbrOfReadOnlyAndPKAttributes++;
      }
    }

    return nbrOfReadOnlyAndPKAttributes;
  }

  /**
   * Removes the given map from both sub map lists only when it is a first level sub map, then
   * drops every first level sub map no longer registered in JDBSystem under its Java name. Stale
   * entries are collected first so the removal does not disturb the scan.
   */
  public void privateRemoveSubMap(JDBClassMap subMap) {
    if (subMap != null && this.hasFirstLevelSubMap(subMap)) {
      firstLevelSubMaps.removeElement(subMap);
      allSubMaps.removeElement(subMap);
      this.wasAltered(true);
    }

    Vector staleSubMaps = new Vector();
    for (int i = 0; i < firstLevelSubMaps.size(); i++) {
      JDBClassMap firstLevelSubMap = (JDBClassMap) firstLevelSubMaps.elementAt(i);
      if (JDBSystem.getInstance().getJavaMapsHolder().get(firstLevelSubMap.getJavaName()) == null)
        staleSubMaps.addElement(firstLevelSubMap);
    }

    for (int i = 0; i < staleSubMaps.size(); i++) {
      firstLevelSubMaps.removeElement(staleSubMaps.elementAt(i));
      this.wasAltered(true);
    }
  }

  /**
   * Removes the entry whatever the cache mode, then clears the collection cache, which only
   * happens when table caching is on.
   */
  protected void removeFromCache(JDBPersistentObject obj) {
    this.cache.remove(JDBPersistentObject.cacheKey(obj.keyValues()));
    this.resetCollectionCache();
  }

  /**
   * Visits every registered map; each reset applies only when that map's own cache settings allow
   * it.
   */
  public static void resetAllCaches() {
    Enumeration elements = JDBSystem.getInstance().getJavaMapsHolder().elements();

    while (elements.hasMoreElements()) {
      JDBClassMap classMap = (JDBClassMap) elements.nextElement();

      classMap.resetCache();
      classMap.resetCollectionCache();
    }
  }

  /**
   * Clears the instance cache when a global or weak global cache is used
   */
  public void resetCache() {
    if (!this.isCacheUsed()) {
      return;
    }

    if (!this.isGlobalCache() && !this.isGlobalWeakCache()) {
      return;
    }

    this.cache.clear();
  }

  /**
   * Clears the collection cache when table caching is on
   */
  public void resetCollectionCache() {
    if (!this.isTableCache()) {
      return;
    }

    this.collectionCache.clear();
  }

  public void resetSuperMaps() {
    this.superMaps = null;
  }

  public void setAdditionalWhereClause(String where) {
    // Surrounding blanks are trimmed; null is stored as null.
    if (where != null) {
      where = where.trim();
    }

    this.wasAltered(true);
    this.additionalWhereClause = where;
  }

  private void setAssociationMaps(Vector associations) {
    associationMaps = associations;
  }

  private void setAttributeMaps(Vector attributes) {
    attributeMaps = attributes;
  }

  /**
   * Clearing broker makes the next getBroker resolve the new name.
   */
  public synchronized void setBrokerClassName(String aClassName) {
    this.wasAltered(true);
    brokerClassName = aClassName;
    this.broker = null;
  }

  public void setClassName(String aName) {
    this.setJavaName(aName);
    this.wasAltered(true);
  }

  private void setDatabaseAttributeMaps(Hashtable attributeMaps) {
    databaseAttributeMaps = attributeMaps;
  }

  private void setDatabasePrimaryKeys(Vector primaryKeys) {
    databasePrimaryKeys = primaryKeys;
  }

  protected synchronized void setDeleteStmt(String value) {
    deleteStmt = value;
  }

  protected synchronized void setFieldsString(String s) {
    this.fieldsString = s;
  }

  /**
   * Turning the weak cache on also turns caching on; turning it off leaves isCacheUsed unchanged.
   */
  public void setGlobalWeakCache(boolean newGlobalWeakCache) {
    globalWeakCache = newGlobalWeakCache;
    this.wasAltered(true);

    if (newGlobalWeakCache)
      this.isCacheUsed(true);
  }

  private void setHelperMaps(Vector helpers) {
    helperMaps = helpers;
  }

  protected synchronized void setInsertFieldsString(String s) {
    this.insertFieldsString = s;
  }

  protected synchronized void setInsertStmt(String value) {
    insertStmt = value;
  }

  public void setIsTableNameUsedInInsertingFieldsAlias(boolean newIsTableNameUsedInFieldAlias) {
    isTableNameUsedInInsertingFieldsAlias = newIsTableNameUsedInFieldAlias;
  }

  private void setJavaAttributeMaps(Hashtable attributeMaps) {
    javaAttributeMaps = attributeMaps;
  }

  private void setJavaPrimaryKeys(Vector primaryKeys) {
    this.javaPrimaryKeys = primaryKeys;
  }

  public void setJavaSuperclassName(String className) {
    javaSuperclassName = className;
  }

  public void setMapInitializerClassName(String aClassName) {
    this.wasAltered(true);
    mapInitializerClassName = aClassName;
  }

  /**
   * Turning mixed management on switches internal management off; turning it off leaves internal
   * management as it is.
   */
  public void setMixedManagedDBsession(boolean newMixedManagedDBsession) {
    mixedManagedDBsession = newMixedManagedDBsession;

    if (mixedManagedDBsession == true) {
      this.isInternallyManagedDBsession(false);
    }

    this.wasAltered(true);
  }

  protected synchronized void setPreparedSetClause(String s) {
    this.preparedSetClause = s;
  }

  protected synchronized void setRetrieveStmt(Hashtable value) {
    retrieveStmt = value;
  }

  protected void setRowsNbrLimit(int value) {
    rowsNbrLimit = value;
    this.wasAltered(true);
  }

  /**
   * Replaces the live first level list; clone uses it so the copy no longer shares the original's
   * list.
   */
  public void setSubMaps(Vector subMaps) {
    firstLevelSubMaps = subMaps;
  }

  public void setSubTypeDiscriminatorValue(Object value) {
    subTypeDiscriminatorValue = value;
    this.wasAltered(true);
  }

  private void setSuperMaps(Vector supers) {
    superMaps = supers;
  }

  public void setTableName(String aName) {
    this.setDatabaseName(aName);
    this.wasAltered(true);
  }

  protected synchronized void setUpdateStmt(String value) {
    updateStmt = value;
  }

  public void setUsedSetNull(boolean newUsedSetNull) {
    usedSetNull = newUsedSetNull;
    this.wasAltered(true);
  }

  public void setXmlName(String newXmlName) {
    xmlName = newXmlName;
  }

  /**
   * Counts own attribute maps only, without helpers or ancestors.
   */
  public int size() {
    return this.getAttributeMaps().size();
  }

  /**
   * Example: a map with helpers on tables H1 and H2 appends " >> H1 >> H2" after the superclass
   * text.
   */
  public String toString() {
    String helpers = "";

    for (int i = 0; i < this.getHelperMaps().size(); i++) {
      JDBHelperMap helper = (JDBHelperMap) this.getHelperMaps().elementAt(i);

      helpers += " >> " + helper.getDatabaseName();
    }

    return "JDBClassMap { " + super.toString() + helpers + " }";
  }

  public boolean wasAltered() {
    return this.wasAlteredByUI;
  }

  /**
   * Only records the flag; nothing in this class acts on it.
   */
  public void wasAltered(boolean value) {
    wasAlteredByUI = value;
  }
}
