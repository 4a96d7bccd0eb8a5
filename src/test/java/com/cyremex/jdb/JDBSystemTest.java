/*
 * Tests the JDBSystem singleton. It covers reading properties with macros and a version check,
 * loading the schema from the initializer classes, wiring sub type discriminators, rejecting a
 * duplicate map, error reports per map, removing a map and tracing. All tests share one instance,
 * so every test that changes parameters, config properties or the schema puts them back in
 * finally.
 */
package com.cyremex.jdb;

import static com.cyremex.jdb.testmodel.Shop.P;
import static org.junit.jupiter.api.Assertions.*;

import com.cyremex.jdb.testmodel.Shop;
import com.cyremex.jdb.ui.Workbench;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JDBSystemTest {

	/**
	 * The singleton is shared with the other test classes in the same JVM.
	 */
	static JDBSystem sys = JDBSystem.getInstance();

	static JDBClassMap map(String name) {
		return sys.getMapForClassName(P + name);
	}

	@BeforeEach
	void noRefresh() {
		// Refresh mode is switched off before each test, so each test starts from the same
		// setting.
		sys.setRefreshMode(false);
	}

	@Test
	void readsPropertiesWithMacros(@TempDir Path dir) throws Exception {
		String version = System.getProperty("java.specification.version");
		// Both macro forms in the property file resolve to the running Java specification version,
		// and NULL_BY_METHOD resolves to null.
		assertEquals(version, sys.getSystemParameterNamed("JAVA_VERSION"));
		assertEquals(version, sys.getSystemParameterNamed("JAVA_VERSION_BY_METHOD"));
		assertEquals("trial", sys.getSystemParameterNamed("STAGE_LABEL"));
		assertNull(sys.getSystemParameterNamed("NULL_BY_METHOD"));
		// The macro calls System.getProperty on a property that is not set, which gives null.
		// objectview.config points readPropertyFile at the temp file, and the property is cleared
		// so later reads use the default file.
		Path file = Files.writeString(dir.resolve("null.properties"), "NULL_BY_URL=@classMethod(java.lang.System,getProperty,no.such.property)\n");
		System.setProperty("objectview.config", file.toUri().toString());
		try {
			JDBSystem.readPropertyFile();
		} finally {
			System.clearProperty("objectview.config");
		}
		assertNull(sys.getSystemParameterNamed("NULL_BY_URL"));
		// Parameters from the default file can still be read after the extra file is loaded.
		assertEquals(2, sys.getIntegerSystemParameterNamed("DB_CONNECTION_POOL_MAX_SIZE"));
		assertFalse(sys.getBooleanSystemParameterNamed("DB_CONNECTION_DEBUG"));
		// An unknown name throws instead of reading as false.
		assertThrows(PropertyNotFoundRuntimeException.class, () -> sys.getBooleanSystemParameterNamed("NO_SUCH"));
		assertEquals(Arrays.asList("AUDIT", "TMP_LOG"), sys.getExcludedTables());
		assertEquals("objectDump.xml", sys.getXMLErrorLogName());
		// A backslash in the location becomes a slash, and the log name is added after it.
		sys.setSystemParameterNamed("XML_LOG_FILE_LOCATION", "logs\\out");
		try {
			assertEquals("logs/out/objectDump.xml", sys.getXMLErrorLogName());
		} finally {
			sys.setSystemParameterNamed("XML_LOG_FILE_LOCATION", null);
		}
	}

	@Test
	void rejectsBadMacroAndWrongVersion(@TempDir Path dir) throws Exception {
		// The text "(STAGE)x" cannot be resolved as a macro, so reading the file fails.
		Path file = Files.writeString(dir.resolve("bad.properties"), "BAD=(STAGE)x\n");
		System.setProperty("objectview.config", file.toUri().toString());
		try {
			assertThrows(PropertyNotFoundRuntimeException.class, JDBSystem::readPropertyFile);
		} finally {
			System.clearProperty("objectview.config");
		}
		// The file does not match a required version of 0.1, so reading it fails.
		System.setProperty("objectview.properties.requiredversion", "0.1");
		try {
			assertThrows(PropertyNotFoundRuntimeException.class, JDBSystem::readPropertyFile);
		} finally {
			System.clearProperty("objectview.properties.requiredversion");
		}
		// Reloads the default file so the parameters are whole again after the failed reads.
		JDBSystem.readPropertyFile();
		// Clears the instance field by reflection so getInstance has to build a new one from a
		// missing file. The failure leaves the field null. finally puts back the shared instance.
		Field instance = JDBSystem.class.getDeclaredField("instance");
		instance.setAccessible(true);
		System.setProperty("objectview.config", dir.resolve("missing.properties").toUri().toString());
		try {
			instance.set(null, null);
			assertThrows(PropertyNotFoundRuntimeException.class, JDBSystem::getInstance);
			assertNull(instance.get(null));
		} finally {
			instance.set(null, sys);
			System.clearProperty("objectview.config");
		}
	}

	@Test
	void loadsSchemaFromInitializers() {
		assertArrayEquals(new String[] { Shop.class.getName(), "com.cyremex.jdb.testmodel.MissingMaps" }, sys.getInitializerClassNames());
		assertSame(map("Customer"), sys.getMapForClass(Shop.Customer.class));
		assertSame(map("Order"), sys.getMapForXmlName("Order"));
		Vector names = new Vector();
		// getAllClassMaps returns the maps in name order, not in the order Shop added them.
		for (Object m : sys.getAllClassMaps()) {
			names.add(((JDBClassMap) m).getJavaName().substring(P.length()));
		}
		assertEquals(List.of("Customer", "GiftOrder", "Order", "RushOrder", "VipCustomer"), names);
		// Order and RushOrder both map to ORDERS. GiftOrder has its own table.
		assertEquals(2, sys.getAllClassMapsForTable("ORDERS").size());
		// RushOrder names Order as its parent class: it holds the parent's role and columns.
		assertEquals(P + "Customer", map("RushOrder").getAssociationMap("customer").getTargetClassName());
		assertEquals("ITEM", map("RushOrder").findJavaAttributeMapFor("item").getDatabaseName());
		// Loading the schema does not count as a change.
		assertFalse(sys.wasAltered());
	}

	@Test
	void wiresSubTypeDiscriminatorAfterLoad() {
		JDBClassMap order = map("Order");
		// RushOrder marks its kind attribute as a discriminator with value R. After loading,
		// Order's kind becomes the super type discriminator. G comes from GiftOrder's own value,
		// and N has no sub map.
		assertTrue(order.getSuperTypeDiscriminator().isSuperTypeDiscriminator());
		assertEquals("kind", order.getSuperTypeDiscriminator().getJavaName());
		assertEquals("R", map("RushOrder").getSubTypeDiscriminatorValue());
		assertSame(map("RushOrder"), order.getSubMapForDiscriminator("R"));
		assertSame(map("GiftOrder"), order.getSubMapForDiscriminator("G"));
		assertNull(order.getSubMapForDiscriminator("N"));
		// The parent class link is counted in getAllSuperMaps but not in getSuperMaps.
		assertEquals(List.of(map("Order")), map("RushOrder").getAllSuperMaps());
		assertEquals(List.of(), map("RushOrder").getSuperMaps());
	}

	@Test
	void keepsFirstOfTwoMapsForOneClass() {
		// Registering a second map for Customer keeps the first one and its table. isNew is false
		// for a map whose class already has a map, and true for a map of an unknown class.
		JDBClassMap other = Shop.map("Customer", "OTHER", "com.cyremex.jdb.JDBPersistentObject");
		sys.addMap(other);
		assertEquals("CUSTOMER", map("Customer").getDatabaseName());
		assertFalse(other.isNew());
		assertTrue(Shop.map("Nowhere", "T", "com.cyremex.jdb.JDBPersistentObject").isNew());
		String report = sys.checkForErrors(other);
		assertTrue(report.contains("Cannot have two maps for the same java class name"));
		assertTrue(report.contains(P + "Customer HAS ERRORS"));
	}

	@Test
	void checkForErrorsGivesVerdictPerMap() {
		String report = sys.checkForErrors();
		for (String name : List.of("Customer", "VipCustomer", "Order", "RushOrder", "GiftOrder")) {
			assertTrue(report.contains(P + name + " SUCCESSFULLY checked"), name);
		}
		// The clone gets a role whose name is already used by the name attribute. The check runs
		// on the clone, so the registered map stays unchanged.
		JDBClassMap clash = (JDBClassMap) map("Customer").clone();
		Shop.role(clash, "name", "Order", "m", "id", "customerId");
		assertTrue(sys.checkForErrors(clash).contains("A java attribute is already using this java name"));
		assertTrue(sys.checkForErrors(clash).contains(P + "Customer HAS ERRORS"));
		JDBClassMap cardinality = (JDBClassMap) map("Customer").clone();
		// Adding a second to-many role to Order on the same keys is reported as a cardinality
		// error.
		Shop.role(cardinality, "extra", "Order", "n", "id", "customerId");
		assertTrue(sys.checkForErrors(cardinality).contains("Relationship Cardinality"));
		assertTrue(sys.checkForErrors(cardinality).contains(P + "Customer HAS ERRORS"));
		JDBClassMap retrievers = (JDBClassMap) map("Customer").clone();
		// Every binder name is replaced with an unknown class, which is looked up in the binders
		// package. The report names that class and does not mention the orders accessor.
		for (Object a : retrievers.getAttributeMaps()) {
			((JDBAttributeMap) a).setAttributeRetrieverClass("NoSuchBinder");
		}
		report = sys.checkForErrors(retrievers);
		assertTrue(report.contains("ClassNotFoundException: com.cyremex.binders.NoSuchBinder"), report);
		assertFalse(report.contains("getOrders"), report);
	}

	@Test
	void removeMapReportsWhatItDeletes() throws Exception {
		try {
			// removeMap prints every map it deletes, including Order's customer role, which
			// pointed at Customer. Afterwards Order no longer has that role.
			String out = Shop.out(() -> sys.removeMap(map("Customer"), Workbench.getInstance()));
			assertTrue(out.contains("Mapping: Deleted: JDBClassMap { " + P + "Customer"), out);
			assertTrue(out.contains("Mapping: Deleted: JDBAssociationMap { customer"), out);
			assertNull(map("Customer"));
			assertNull(map("Order").getAssociationMap("customer"));
		} finally {
			// Rebuilds the schema from the initializers and turns refresh mode off again, so the
			// tests after this one see the full schema.
			sys.reInitializeSchema(sys.getInitializerClassNames());
			sys.setRefreshMode(false);
		}
		assertNotNull(map("Order").getAssociationMap("customer"));
	}

	@Test
	void tracesListedClassesOnly() throws Exception {
		// This class has no BeforeAll, so the tables are made here.
		Shop.createTables();
		JDBSession session = JDBSystem.acquireConnection();
		try {
			// Tracing is set for VipCustomer only. Retrieving it prints a trace line and a stack
			// dump, and retrieving Customer prints nothing.
			String out = Shop.out(() -> JDBPersistentObject.retrieveAll(P + "VipCustomer", session, new Hashtable(), null, null));
			assertTrue(out.contains("Tracing: retrieve: " + P + "VipCustomer@"), out);
			assertTrue(out.contains("StackTraceDumper: Code stack where operation requested"), out);
			assertEquals("", Shop.out(() -> JDBPersistentObject.retrieveAll(P + "Customer", session, new Hashtable(), null, null)));
		} finally {
			JDBSystem.releaseConnection(session);
		}
	}
}
