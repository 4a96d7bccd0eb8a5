/*
 * Turns one class map into Java source text, fragment by fragment: each write method returns a
 * string of CR LF terminated lines built from classMap and from the developer code kept from an
 * existing source. Generated members go between the begin and end ownership markers. A member is
 * left out when developerDeclares finds that the developer already declares it in the space-free
 * developer lines. Those developer vectors are public fields set from outside, and while they are
 * null nothing is suppressed and no developer imports, implements or code are written.
 * writeClassMap stands apart: it emits an initializer method whose statements rebuild the map
 * through its setters.
 */
package com.cyremex.jdb.ui;

import com.cyremex.jdb.JDBAssociationMap;
import com.cyremex.jdb.JDBAttributeMap;
import com.cyremex.jdb.JDBClassMap;
import com.cyremex.jdb.JDBHelperMap;
import com.cyremex.util.String2;

import java.util.Vector;

/************************************************************************************************************************/
/*********** CLASS holding one class map to generate, and the developer code kept from its existing source  ****************/
/************************************************************************************************************************/
public class JDBMapGenerationInfo
{
	/* OWNERSHIP MARKERS: lines between begin and end, and lines carrying the member comment, belong to the generator */
	public static final String ownershipClassCommentBegin = "//#JDB-GENERATED-BEGIN";
	/**
	 * Every non-empty fragment from the field, accessor, role, subtype, static and constructor
	 * writers is framed by ownershipClassCommentBegin and this marker, each on its own line.
	 */
	public static final String ownershipClassCommentEnd   = "//#JDB-GENERATED-END";
	public static final String ownershipMemberComment     = "//#JDB-GENERATED";

	/* INSTANCE VARIABLES */
	public JDBClassMap classMap;
	public boolean isClass;
	public boolean isMap;

	// Filled by JDBJavaCodeGenerator.parseInputLine; null when there is no source to merge with.
	public Vector oldSourceLines;
	public Vector oldSourceLines_no_spaces;
	/**
	 * developerSourceLines is what writeDeveloperCode emits, while the _no_spaces copy is what
	 * developerDeclares scans; null entries are skipped in both.
	 */
	public Vector developerSourceLines;
	public Vector developerSourceLines_no_spaces;
	/**
	 * Emitted verbatim, one per line, right after the class line by writeClassDefinition;
	 * developerImports are emitted the same way by writeDeveloperImports.
	 */
	public Vector developerImplements;
	public Vector developerImports;

	/**
	 * Every generated line, developer lines included, ends with CR LF.
	 */
	private String cr = "\r\n";

	public JDBMapGenerationInfo(JDBClassMap classMap, boolean isClass, boolean isMap)
	{
		this.classMap = classMap;
		this.isClass = isClass;
		this.isMap = isMap;
	}

	public String getClassName()
	{
		return classMap.getClassNameWithoutPackageName();
	}

	/**
	 * The java name with dots replaced, e.g. "a.b.Order" gives "inita_b_Order".
	 */
	public String initMapMethodName()
	{
		return "init" + String2.replaceAll(classMap.getJavaName(), ".", "_");
	}

	public String writeHeader()
	{
		int i = classMap.getJavaName().lastIndexOf(".");
		// A java name without a dot means the default package, so no package line is written;
		// "a.b.Order" gives "package a.b;".
		if (i < 0) return "";
		return "package " + classMap.getJavaName().substring(0, i) + ";" + cr;
	}

	public String writeDeveloperImports()
	{
		StringBuffer sb = new StringBuffer();
		// The null check sits in the loop condition, so a null vector yields an empty string.
		for (int i = 0; developerImports != null && i < developerImports.size(); i++)
		{
			sb.append(developerImports.elementAt(i)).append(cr);
		}
		return sb.toString();
	}

	/**
	 * The class line, the developer's implements lines, then the class brace alone on its line.
	 */
	public String writeClassDefinition()
	{
		StringBuffer sb = new StringBuffer("public class ");
		// No implements keyword is written here; the developer implements lines follow exactly as
		// kept.
		sb.append(getClassName()).append(" extends ").append(classMap.getJavaSuperclassName()).append(cr);
		for (int i = 0; developerImplements != null && i < developerImplements.size(); i++)
		{
			sb.append(developerImplements.elementAt(i)).append(cr);
		}
		sb.append("{").append(cr);
		return sb.toString();
	}

	public String writePersistentAttributes()
	{
		StringBuffer sb = new StringBuffer();
		// ownAttributeMaps drops attributes imported from a super class and repeated java names,
		// so an inherited field is not redeclared.
		Vector attributes = ownAttributeMaps();
		for (int i = 0; i < attributes.size(); i++)
		{
			JDBAttributeMap attribute = (JDBAttributeMap) attributes.elementAt(i);
			String type = attribute.getAttributeRetriever().javaType();
			// Both suffixes are checked, so a declaration with an initializer, e.g.
			// privateStringname="x"; with its spaces removed, also counts.
			if (developerDeclares("private", type, attribute.getJavaName() + ";") || developerDeclares("private", type, attribute.getJavaName() + "=")) continue;
			sb.append("\tprivate ").append(type).append(" ").append(attribute.getJavaName()).append(";").append(cr);
		}
		// When there is nothing to write, the result is an empty string rather than an empty pair
		// of markers; the getter, setter and role writers do the same.
		return sb.length() == 0 ? "" : ownershipClassCommentBegin + cr + sb + ownershipClassCommentEnd + cr;
	}

	public String writeGetters()
	{
		StringBuffer sb = new StringBuffer();
		Vector attributes = ownAttributeMaps();
		for (int i = 0; i < attributes.size(); i++)
		{
			JDBAttributeMap attribute = (JDBAttributeMap) attributes.elementAt(i);
			String type = attribute.getAttributeRetriever().javaType();
			if (developerDeclares("public", type, attribute.getterName() + "(")) continue;
			// The getter declares javaType() while the setter below uses javaClass().getName();
			// both come from the same retriever.
			sb.append("\tpublic ").append(type).append(" ").append(attribute.getterName()).append("() { return ").append(attribute.getJavaName()).append("; }").append(cr);
		}
		return sb.length() == 0 ? "" : ownershipClassCommentBegin + cr + sb + ownershipClassCommentEnd + cr;
	}

	/**
	 * The parameter type is the retriever's java class, the type JDBAttributeMap.invokeSetter looks for.
	 */
	public String writeSetters()
	{
		StringBuffer sb = new StringBuffer();
		Vector attributes = ownAttributeMaps();
		for (int i = 0; i < attributes.size(); i++)
		{
			JDBAttributeMap attribute = (JDBAttributeMap) attributes.elementAt(i);
			String name = attribute.getJavaName();
			// The check uses void and the setter name up to the parenthesis, so a developer setter
			// with any parameter type suppresses this one.
			if (developerDeclares("public", "void", attribute.setterName() + "(")) continue;
			sb.append("\tpublic void ").append(attribute.setterName()).append("(").append(attribute.getAttributeRetriever().javaClass().getName()).append(" ").append(name).append(") { this.").append(name).append(" = ").append(name).append("; }").append(cr);
		}
		return sb.length() == 0 ? "" : ownershipClassCommentBegin + cr + sb + ownershipClassCommentEnd + cr;
	}

	/**
	 * Getter and setter of each own role, through the role broker of the object.
	 */
	public String writeRoles()
	{
		StringBuffer sb = new StringBuffer();
		Vector associations = classMap.getAssociationMaps();
		for (int i = 0; i < associations.size(); i++)
		{
			JDBAssociationMap association = (JDBAssociationMap) associations.elementAt(i);
			if (association.wasImportedFromSuperClass()) continue;
			// The first three characters of the getter name are cut, e.g. getOrders gives Orders,
			// and the setter is named from the same stem.
			String name = association.getterName().substring(3);
			String broker = "getRoleBroker(" + literal(association.getRoleName()) + ")";
			// A unary role is typed by its target class name and read with a cast from getRole;
			// any other cardinality is a Vector from getRoleAsVector.
			String type = association.isUnaryRelation() ? association.getTargetClassName() : "java.util.Vector";
			// Getter and setter are checked separately, so a developer may replace one and keep
			// the generated other.
			if (!developerDeclares("public", type, "get" + name + "("))
			{
				sb.append("\tpublic ").append(type).append(" get").append(name).append("() { return ");
				if (association.isUnaryRelation()) sb.append("(").append(type).append(") ").append(broker).append(".getRole(); }").append(cr);
				else sb.append(broker).append(".getRoleAsVector(); }").append(cr);
			}
			if (!developerDeclares("public", "void", "set" + name + "("))
			{
				sb.append("\tpublic void set").append(name).append("(").append(type).append(" o) { ").append(broker).append(".setRole(o); }").append(cr);
			}
		}
		return sb.length() == 0 ? "" : ownershipClassCommentBegin + cr + sb + ownershipClassCommentEnd + cr;
	}

	/**
	 * Only for a map with mapped super classes: tells whether className names one of them.
	 */
	public String writeIsSubtypeOfMethods()
	{
		Vector superMaps = classMap.getAllSuperMaps();
		// An empty super map list, or an isSubtypeOf already declared by the developer, means no
		// method is written; the class's own name is never among the names tested.
		if (superMaps.size() == 0 || developerDeclares("public", "boolean", "isSubtypeOf(")) return "";
		StringBuffer sb = new StringBuffer("\tpublic boolean isSubtypeOf(String className) { return ");
		for (int i = 0; i < superMaps.size(); i++)
		{
			// Two supers a.A and a.B give: return "a.A".equals(className) ||
			// "a.B".equals(className); }
			if (i > 0) sb.append(" || ");
			sb.append(literal(((JDBClassMap) superMaps.elementAt(i)).getJavaName())).append(".equals(className)");
		}
		sb.append("; }").append(cr);
		return ownershipClassCommentBegin + cr + sb + ownershipClassCommentEnd + cr;
	}

	/**
	 * A static retrieveAll(session, where) through JDBPersistentObject.retrieveAll.
	 */
	public String writeStaticMethods()
	{
		// The modifier is publicstatic because the space-free developer lines join public and
		// static.
		if (developerDeclares("publicstatic", "java.util.Vector", "retrieveAll(")) return "";
		// The generated method passes null for the two arguments between session and where.
		return ownershipClassCommentBegin + cr
			+ "\tpublic static java.util.Vector retrieveAll(com.cyremex.jdb.JDBSession session, String where) throws java.sql.SQLException, com.cyremex.util.ObjectAccessException {" + cr
			+ "\t\treturn com.cyremex.jdb.JDBPersistentObject.retrieveAll(" + literal(classMap.getJavaName()) + ", session, null, null, where);" + cr
			+ "\t}" + cr
			+ ownershipClassCommentEnd + cr;
	}

	/**
	 * The public constructor without parameters that JDBObjectBroker.instantiateClient needs.
	 */
	public String writeSubtypeConstructor()
	{
		// With an empty type the check is public, then the name, then (), e.g. publicOrder(), so
		// only a developer constructor without parameters suppresses this one.
		if (developerDeclares("public", "", getClassName() + "()")) return "";
		return ownershipClassCommentBegin + cr
			+ "\tpublic " + getClassName() + "() { super(); }" + cr
			+ ownershipClassCommentEnd + cr;
	}

	/**
	 * The kept developer lines, the original closing brace among them.
	 */
	public String writeDeveloperCode()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; developerSourceLines != null && i < developerSourceLines.size(); i++)
		{
			if (developerSourceLines.elementAt(i) != null) sb.append(developerSourceLines.elementAt(i)).append(cr);
		}
		return sb.toString();
	}

	/**
	 * The initializer method that rebuilds this class map, its attributes, associations and helper maps, and adds it.
	 */
	public String writeClassMap()
	{
		JDBClassMap m = classMap;
		StringBuffer sb = new StringBuffer();
		sb.append("/**").append(cr).append(" * Map of ").append(m.getJavaName()).append(cr).append(" */").append(cr);
		sb.append("public void ").append(initMapMethodName()).append("() {").append(cr);
		// The generated method declares one variable each for the map, a helper, an attribute and
		// a role, and reuses them for every object it builds.
		sb.append("\tJDBClassMap map = new JDBClassMap();").append(cr);
		sb.append("\tJDBHelperMap helper = null;").append(cr);
		sb.append("\tJDBAttributeMap a = null;").append(cr);
		sb.append("\tJDBAssociationMap r = null;").append(cr);
		// Each string goes through literal, so a null property is written as the null keyword and
		// special characters are escaped.
		sb.append("\tmap.setClassName(" + literal(m.getJavaName()) + ");").append(cr);
		sb.append("\tmap.setTableName(" + literal(m.getTableName()) + ");").append(cr);
		sb.append("\tmap.setJavaSuperclassName(" + literal(m.getJavaSuperclassName()) + ");").append(cr);
		sb.append("\tmap.setMapInitializerClassName(" + literal(m.getMapInitializerClassName()) + ");").append(cr);
		sb.append("\tmap.setBrokerClassName(" + literal(m.getBrokerClassName()) + ");").append(cr);
		sb.append("\tmap.setXmlName(" + literal(m.getXmlName()) + ");").append(cr);
		sb.append("\tmap.setAdditionalWhereClause(" + literal(m.getAdditionalWhereClause()) + ");").append(cr);
		// isGlobalCache and setGlobalWeakCache may turn isCacheUsed on, so it is set last
		sb.append("\tmap.isGlobalCache(" + m.isGlobalCache() + ");").append(cr);
		sb.append("\tmap.setGlobalWeakCache(" + m.isGlobalWeakCache() + ");").append(cr);
		sb.append("\tmap.isTableCache(" + m.isTableCache() + ");").append(cr);
		sb.append("\tmap.isCacheUsed(" + m.isCacheUsed() + ");").append(cr);
		sb.append("\tmap.isReadOnly(" + m.isReadOnly() + ");").append(cr);
		sb.append("\tmap.isView(" + m.isView() + ");").append(cr);
		sb.append("\tmap.limitInstancesTo(" + m.getRowsNbrLimit() + ");").append(cr);
		// setMixedManagedDBsession may turn the internal management off, so it comes first
		sb.append("\tmap.setMixedManagedDBsession(" + m.isMixedManagedDBsession() + ");").append(cr);
		sb.append("\tmap.isInternallyManagedDBsession(" + m.isInternallyManagedDBsession() + ");").append(cr);
		sb.append("\tmap.setUsedSetNull(" + m.isUsedSetNull() + ");").append(cr);
		sb.append("\tmap.setIsTableNameUsedInInsertingFieldsAlias(" + m.isTableNameUsedInInsertingFieldsAlias() + ");").append(cr);
		// The parent class call is written only when the map has a parent class.
		if (m.getParentClassName() != null) sb.append("\tmap.addParentClass(" + literal(m.getParentClassName()) + ");").append(cr);

		/* attributes of the map (h == -1), then each helper map with its attributes */
		for (int h = -1; h < m.getHelperMaps().size(); h++)
		{
			// Pass -1 reads the map's own attributes into map; each later pass starts a helper,
			// adds it to map, then adds the helper's attributes to helper through target.
			JDBClassMap owner = m;
			String target = "map";
			if (h >= 0)
			{
				owner = (JDBHelperMap) m.getHelperMaps().elementAt(h);
				target = "helper";
				sb.append("\thelper = new JDBHelperMap();").append(cr);
				// The helper gets the map's java name as its class name, and only its own table
				// name.
				sb.append("\thelper.setClassName(" + literal(m.getJavaName()) + ");").append(cr);
				sb.append("\thelper.setTableName(" + literal(owner.getTableName()) + ");").append(cr);
				sb.append("\tmap.addHelper(helper);").append(cr);
			}
			// Attributes come from the owner's own list, so each lands on the map or helper that
			// holds it, imported ones included, unlike ownAttributeMaps.
			for (int i = 0; i < owner.getAttributeMaps().size(); i++)
			{
				JDBAttributeMap a = (JDBAttributeMap) owner.getAttributeMaps().elementAt(i);
				sb.append("\ta = new JDBAttributeMap();").append(cr);
				sb.append("\ta.setJavaName(" + literal(a.getJavaName()) + ");").append(cr);
				sb.append("\ta.setDatabaseName(" + literal(a.getDatabaseName()) + ");").append(cr);
				sb.append("\ta.isPrimaryKey(" + a.isPrimaryKey() + ");").append(cr);
				// Retriever and saver classes are written only when set, while the other string
				// properties are written even when null.
				if (a.getAttributeRetrieverClass() != null) sb.append("\ta.setAttributeRetrieverClass(" + literal(a.getAttributeRetrieverClass()) + ");").append(cr);
				if (a.getAttributeSaverClass() != null) sb.append("\ta.setAttributeSaverClass(" + literal(a.getAttributeSaverClass()) + ");").append(cr);
				sb.append("\ta.isDiscriminator(" + a.isDiscriminator() + ");").append(cr);
				sb.append("\ta.setDiscriminatorValue(" + literal(a.getDiscriminatorValue()) + ");").append(cr);
				sb.append("\ta.isSuperTypeDiscriminator(" + a.isSuperTypeDiscriminator() + ");").append(cr);
				sb.append("\ta.isUpdateControllerIncrementor(" + a.isUpdateControllerIncrementor() + ");").append(cr);
				sb.append("\ta.isUpdateControllerTimestamp(" + a.isUpdateControllerTimestamp() + ");").append(cr);
				sb.append("\ta.isAutoIncrementor(" + a.isAutoIncrementor() + ");").append(cr);
				sb.append("\ta.isIdentityColumn(" + a.isIdentityColumn() + ");").append(cr);
				// setRetrieveDefinition may clear read only, so it comes first
				sb.append("\ta.setRetrieveDefinition(" + literal(a.getRetrieveDefinition()) + ");").append(cr);
				sb.append("\ta.isReadOnly(" + a.isReadOnly() + ");").append(cr);
				sb.append("\ta.setPreSaveMethod(" + literal(a.getPreSaveMethod()) + ");").append(cr);
				sb.append("\ta.setPostRetrieveMethod(" + literal(a.getPostRetrieveMethod()) + ");").append(cr);
				sb.append("\ta.setPreInsertAutoIncrementorSQL(" + literal(a.getPreInsertAutoIncrementorSQL()) + ");").append(cr);
				sb.append("\ta.setPostInsertIdentitySQL(" + literal(a.getPostInsertIdentitySQL()) + ");").append(cr);
				// Numbers and booleans are concatenated as their text, e.g. false or 2.
				sb.append("\ta.setBigDecimalScale(" + a.getBigDecimalScale() + ");").append(cr);
				sb.append("\ta.setNotNullable(" + a.isNotNullable() + ");").append(cr);
				sb.append("\ta.setUserDocumentation(" + literal(a.getUserDocumentation()) + ");").append(cr);
				sb.append("\ta.setInitializerLiteralString(" + literal(a.getInitializerLiteralString()) + ");").append(cr);
				sb.append("\ta.setXmlName(" + literal(a.getXmlName()) + ");").append(cr);
				// The imported flag is kept, so the rebuilt map still tells its inherited
				// attributes apart.
				sb.append("\ta.wasImportedFromSuperClass(" + a.wasImportedFromSuperClass() + ");").append(cr);
				sb.append("\t" + target + ".addAttribute(a);").append(cr);
			}
		}

		for (int i = 0; i < m.getAssociationMaps().size(); i++)
		{
			JDBAssociationMap r = (JDBAssociationMap) m.getAssociationMaps().elementAt(i);
			sb.append("\tr = new JDBAssociationMap();").append(cr);
			sb.append("\tr.setRoleName(" + literal(r.getRoleName()) + ");").append(cr);
			sb.append("\tr.setTargetClassName(" + literal(r.getTargetClassName()) + ");").append(cr);
			sb.append("\tr.setTargetCardinality(" + literal(r.getTargetCardinality()) + ");").append(cr);
			// Foreign and target keys are paired by index over the foreign key count, so the
			// target list must hold at least as many entries.
			for (int k = 0; k < r.getForeignKeyAttributes().size(); k++)
			{
				sb.append("\tr.addForeignKey(" + literal(r.getForeignKeyAttributes().elementAt(k)) + ", " + literal(r.getTargetKeyAttributes().elementAt(k)) + ");").append(cr);
			}
			sb.append("\tr.setXmlName(" + literal(r.getXmlName()) + ");").append(cr);
			sb.append("\tr.setOrderBy(" + literal(r.getOrderBy()) + ");").append(cr);
			sb.append("\tr.setAdditionalWhereClause(" + literal(r.getAdditionalWhereClause()) + ");").append(cr);
			sb.append("\tr.setRefreshRole(" + r.getRefreshRole() + ");").append(cr);
			sb.append("\tr.setJoined(" + r.isJoined() + ");").append(cr);
			sb.append("\tr.wasImportedFromSuperClass(" + r.wasImportedFromSuperClass() + ");").append(cr);
			sb.append("\tmap.addAssociation(r);").append(cr);
		}

		// addAttribute sets it from a discriminator only outside schema loading, so it is set explicitly
		sb.append("\tmap.setSubTypeDiscriminatorValue(" + literal(m.getSubTypeDiscriminatorValue()) + ");").append(cr);
		// The rebuilt map is registered through addMap last, after every attribute, role and
		// discriminator value is set.
		sb.append("\taddMap(map);").append(cr);
		sb.append("}").append(cr);
		return sb.toString();
	}

	/**
	 * The attributes of the map and of its helper maps, once per java name, without those imported from a super class.
	 */
	private Vector ownAttributeMaps()
	{
		Vector attributes = new Vector();
		Vector names = new Vector();
		Vector all = classMap.getAllAttributeMaps();
		for (int i = 0; i < all.size(); i++)
		{
			JDBAttributeMap attribute = (JDBAttributeMap) all.elementAt(i);
			// The first attribute with a given java name wins, e.g. a helper attribute named like
			// one of the map's is left out; imported attributes are skipped before names is
			// updated, so they never block a later own attribute of the same name.
			if (attribute.wasImportedFromSuperClass() || names.contains(attribute.getJavaName())) continue;
			names.addElement(attribute.getJavaName());
			attributes.addElement(attribute);
		}
		return attributes;
	}

	/**
	 * True when a developer line without spaces starts with modifier + type + rest, the type being
	 * written in full or without its package, e.g. "publicIntegergetId(".
	 */
	private boolean developerDeclares(String modifier, String type, String rest)
	{
		// java.util.Vector gives Vector; a type without a dot, or an empty one, stays as it is
		// because lastIndexOf returns -1.
		String simpleType = type.substring(type.lastIndexOf(".") + 1);
		for (int i = 0; developerSourceLines_no_spaces != null && i < developerSourceLines_no_spaces.size(); i++)
		{
			String line = (String) developerSourceLines_no_spaces.elementAt(i);
			// The trailing (, ; or = in rest stops a longer name such as getIdentifier from
			// matching getId; a line with another word before the type, e.g. privatefinal, does
			// not match.
			if (line != null && (line.startsWith(modifier + type + rest) || line.startsWith(modifier + simpleType + rest))) return true;
		}
		return false;
	}

	/**
	 * Java source for a value: null, an escaped string literal, or "new <class>("<text>")" for other values.
	 */
	private String literal(Object value)
	{
		if (value == null) return "null";
		// Any other value becomes a constructor call on its class with its text, e.g. Integer 5
		// gives new java.lang.Integer("5"), which needs a String constructor.
		if (!(value instanceof String)) return "new " + value.getClass().getName() + "(" + literal(value.toString()) + ")";
		String s = (String) value;
		StringBuffer sb = new StringBuffer("\"");
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Quote and backslash get a backslash; newline, return and tab get their short
			// escapes.
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c == '\n') sb.append("\\n");
			else if (c == '\r') sb.append("\\r");
			else if (c == '\t') sb.append("\\t");
			else if (c < 32 || c > 126)
			{
				// Any other character below 32 or above 126 becomes a four-digit unicode escape: é
				// has hex e9, which "0000".substring(2) pads with 00, giving backslash-u 00e9.
				String hex = Integer.toHexString(c);
				sb.append("\\u").append("0000".substring(hex.length())).append(hex);
			}
			else sb.append(c);
		}
		return sb.append("\"").toString();
	}
}
