/*
 * Exercises JDBClassMap through maps built by the Shop test helpers. The tests cover the ordering
 * of attributes with primary keys first; replacing and deleting attributes, associations and
 * helper maps, and how that reaches sub maps; copying parent class data and cloning; and the
 * attribute setter that records commit values. Most tests build fresh maps, while the last reads
 * the Customer map from the JDBSystem singleton.
 */
package com.cyremex.jdb;

import static com.cyremex.jdb.testmodel.Shop.P;
import static org.junit.jupiter.api.Assertions.*;

import com.cyremex.jdb.testmodel.Shop;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class JDBClassMapTest {

	static final String BASE = "com.cyremex.jdb.JDBPersistentObject";

	/**
	 * Java names in map order; the Vector equals a List.of value only when the order matches too.
	 */
	static List names(Vector maps) {
		Vector names = new Vector();
		for (Object m : maps) {
			names.add(((JDBJavaToDatabaseMap) m).getJavaName());
		}
		return names;
	}

	/**
	 * JDBSystem.getInstance runs only for its effect, with its result dropped, before Shop.map
	 * builds the map.
	 */
	static JDBClassMap customer(String table) {
		JDBSystem.getInstance();
		return Shop.map("Customer", table, BASE);
	}

	@Test
	void keepsPrimaryKeysFirstAndSorted() {
		JDBClassMap m = customer("T");
		Shop.attr(m, "zip", "ZIP", "StringBinder", false);
		Shop.attr(m, "name", "NAME", "StringBinder", false);
		Shop.attr(m, "id", "ID", "IntegerBinder", true);
		Shop.attr(m, "code", "CODE", "StringBinder", true);
		Shop.attr(m, "age", "AGE", "IntegerBinder", false);
		// The attributes are inserted as zip, name, id, code, age, yet the keys code and id come
		// first in name order, then the rest in name order; the database keys follow the same
		// order.
		assertEquals(List.of("code", "id", "age", "name", "zip"), names(m.getAttributeMaps()));
		assertEquals(List.of("CODE", "ID"), m.getDatabasePrimaryKeys());
		assertEquals(List.of("code", "id"), m.getJavaPrimaryKeys());
	}

	@Test
	void replacingOrDeletingAnAttributeUpdatesKeysAndAssociations() {
		JDBClassMap m = customer("T");
		Shop.attr(m, "id", "ID", "IntegerBinder", true);
		Shop.attr(m, "name", "NAME", "StringBinder", false);
		Shop.role(m, "orders", "Order", "m", "id", "customerId");
		// Adding id again without the key flag replaces the first id in place and leaves no
		// primary key.
		JDBAttributeMap id = Shop.attr(m, "id", "ID", "IntegerBinder", false);
		assertEquals(List.of("id", "name"), names(m.getAttributeMaps()));
		assertEquals(List.of(), m.getJavaPrimaryKeys());
		id.isUpdateControllerIncrementor(true);
		m.addAttribute(id);
		assertTrue(m.hasUpdateController());
		// Deleting id clears the update controller and also drops the orders role built with id.
		m.deleteAttribute(id);
		assertFalse(m.hasUpdateController());
		assertNull(m.getAssociationMap("orders"));
		assertEquals(List.of("name"), names(m.getAttributeMaps()));
	}

	@Test
	void replacesAndDeletesAssociationsThroughSubMaps() {
		JDBClassMap top = customer("T1");
		JDBClassMap sub = Shop.map("VipCustomer", "T2", P + "Customer");
		JDBClassMap subSub = Shop.map("Gold", "T3", P + "VipCustomer");
		top.addSubMap(sub);
		top.addAllSubMap(sub);
		top.addAllSubMap(subSub);
		sub.addAllSubMap(subSub);
		Shop.role(sub, "orders", "Order", "m", "id", "customerId");
		Shop.role(subSub, "orders", "Order", "m", "id", "customerId");
		// Adding orders on top marks the sub map's own orders role as imported.
		JDBAssociationMap first = Shop.role(top, "orders", "Order", "m", "id", "customerId");
		assertTrue(sub.getAssociationMap("orders").wasImportedFromSuperClass());
		JDBAssociationMap other = new JDBAssociationMap();
		first.setTheOtherEndDefinition(other);
		other.setTheOtherEndDefinition(first);
		// A second orders role replaces the first, leaving only one.
		JDBAssociationMap replacement = Shop.role(top, "orders", "Order", "m", "id", "customerId");
		assertSame(replacement, top.getAssociationMap("orders"));
		assertEquals(1, top.getAssociationMaps().size());
		replacement.setTheOtherEndDefinition(other);
		// Deleting the role clears the other end's link back, makes sub's role its own again and
		// removes subSub's copy.
		top.deleteAssociationNamed("orders");
		assertNull(top.getAssociationMap("orders"));
		assertNull(other.theOtherEndDefinition());
		assertFalse(sub.getAssociationMap("orders").wasImportedFromSuperClass());
		assertNull(subSub.getAssociationMap("orders"));
	}

	@Test
	void helperMapsAreUniqueByTableAndFollowTheirMap() {
		JDBClassMap m = customer("T");
		JDBHelperMap[] helpers = new JDBHelperMap[3];
		String[] tables = { "H1", "H2", "H1" };
		for (int i = 0; i < 3; i++) {
			helpers[i] = new JDBHelperMap();
			helpers[i].setClassName(P + "Customer");
			helpers[i].setTableName(tables[i]);
			m.addHelper(helpers[i]);
			Shop.attr(helpers[i], "info" + i, "INFO", "StringBinder", false);
		}
		// The later H1 helper replaces the first one and sits after H2.
		assertEquals(List.of(helpers[1], helpers[2]), m.getHelperMaps());
		assertEquals(List.of(m, helpers[1], helpers[2]), m.allRelatedMaps(true));
		assertEquals(List.of("info1", "info2"), names(m.getAllAttributeMaps()));
		// helpers[0] is no longer held, yet deleting it removes helpers[2], which shares its
		// table, so deletion goes by table.
		m.deleteHelper(helpers[0]);
		assertEquals(List.of(helpers[1]), m.getHelperMaps());
	}

	@Test
	void parentClassDataIsCopiedAndCloneIsIndependent() {
		JDBClassMap rush = Shop.map("RushOrder", "ORDERS", P + "Order");
		rush.addParentClass(P + "Order");
		// addParentClass copies the Order map's attributes and roles and marks them imported.
		assertEquals(List.of("id", "customerId", "item", "kind"), names(rush.getAttributeMaps()));
		assertTrue(((JDBAttributeMap) rush.getAttributeMaps().elementAt(1)).wasImportedFromSuperClass());
		assertTrue(rush.getAssociationMap("customer").wasImportedFromSuperClass());
		rush.getAssociationMap("customer").setJoined(true);
		rush.getJoinedAssociationMaps();
		JDBClassMap clone = (JDBClassMap) rush.clone();
		assertEquals(names(rush.getAttributeMaps()), names(clone.getAttributeMaps()));
		// The clone holds its own role copies, and its joined list points at those copies.
		assertNotSame(rush.getAssociationMap("customer"), clone.getAssociationMap("customer"));
		assertSame(clone.getAssociationMap("customer"), clone.getJoinedAssociationMaps().firstElement());
		// Sub maps, attribute deletions and cache flags changed on the clone leave rush unchanged;
		// isGlobalCache(true) also turns isCacheUsed on.
		clone.addAllSubMap(customer("T"));
		assertEquals(List.of(), rush.getAllSubMaps());
		clone.deleteAttribute((JDBAttributeMap) clone.getJavaAttributeMaps().get("item"));
		assertEquals(4, rush.size());
		clone.isGlobalCache(true);
		assertTrue(clone.isCacheUsed());
		assertFalse(rush.isCacheUsed());
	}

	@Test
	void attributeAccessorsRecordCommitValues() {
		JDBAttributeMap name = (JDBAttributeMap) JDBSystem.getInstance().getMapForClassName(P + "Customer").getJavaAttributeMaps().get("name");
		Shop.Customer c = new Shop.Customer();
		name.invokeSetter(c, name.setterName(), new Object[] { "Ann" }, P + "Customer", true);
		assertEquals("Ann", name.invokeGetter(c));
		// The setter call with true records the value in the commit dictionary under the class
		// name, a dot and the java name.
		assertEquals("Ann", c.getCommitDict().get(P + "Customer.name"));
		name.invokeSetter(c, name.setterName(), new Object[] { null }, P + "Customer", true);
		assertNull(c.getName());
		// A null value still leaves the key present.
		assertTrue(c.getCommitDict().containsKey(P + "Customer.name"));
		// An unknown setter name, x, raises MappingException.
		assertThrows(MappingException.class, () -> name.invokeSetter(c, "x", new Object[] { Integer.valueOf(1) }, P + "Customer"));
	}
}
