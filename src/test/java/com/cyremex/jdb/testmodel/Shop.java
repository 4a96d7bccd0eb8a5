/*
 * Defines the Shop test entities and the JDBMapInitializer that maps them onto five H2 tables. It
 * also has helpers that tests use to build maps and to capture what an action prints. createTables
 * fills the tables with known rows, and the tests check their results against those rows. Role
 * accessors on the entities go through role brokers instead of fields.
 */
package com.cyremex.jdb.testmodel;

import com.cyremex.jdb.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Vector;

/**
 * Test domain (customers with a helper table and a VIP sub table; orders with sub types) and its
 * map initializer.
 */
public class Shop extends JDBMapInitializer {

	/**
	 * Nested classes are named by their binary name with a $, and the maps use the same form.
	 */
	public static final String P = "com.cyremex.jdb.testmodel.Shop$";

	public static class Customer extends JDBPersistentObject {
		private Integer id;
		private String name, email;
		public Integer getId() { return id; }
		public void setId(Integer v) { id = v; }
		public String getName() { return name; }
		public void setName(String v) { name = v; }
		public String getEmail() { return email; }
		public void setEmail(String v) { email = v; }
		/**
		 * The orders list lives in the role broker, so reading and setting it go through the
		 * broker.
		 */
		public Vector getOrders() { return getRoleBroker("orders").getRoleAsVector(); }
		public void setOrders(Vector v) { getRoleBroker("orders").setRole(v); }
	}

	public static class VipCustomer extends Customer {
		private Integer level;
		public Integer getLevel() { return level; }
		public void setLevel(Integer v) { level = v; }
	}

	public static class Order extends JDBPersistentObject {
		private Integer id, customerId;
		private String item, kind;
		/**
		 * postRetrieve increments this counter, so tests can count the calls.
		 */
		public int postRetrieveCalls;
		public Integer getId() { return id; }
		public void setId(Integer v) { id = v; }
		public Integer getCustomerId() { return customerId; }
		public void setCustomerId(Integer v) { customerId = v; }
		public String getItem() { return item; }
		public void setItem(String v) { item = v; }
		public String getKind() { return kind; }
		public void setKind(String v) { kind = v; }
		public Customer getCustomer() { return (Customer) getRoleBroker("customer").getRole(); }
		public void setCustomer(Customer c) { getRoleBroker("customer").setRole(c); }
		public void postRetrieve() { postRetrieveCalls++; }
	}

	public static class RushOrder extends Order {
	}

	public static class GiftOrder extends Order {
		private String message;
		public String getMessage() { return message; }
		public void setMessage(String v) { message = v; }
	}

	/**
	 * Uses the same binder to retrieve and to save, adds the attribute to the map, and returns it
	 * so callers can set more on it.
	 */
	public static JDBAttributeMap attr(JDBClassMap map, String javaName, String column, String binder, boolean pk) {
		JDBAttributeMap a = new JDBAttributeMap();
		a.setJavaName(javaName);
		a.setDatabaseName(column);
		a.isPrimaryKey(pk);
		a.setAttributeRetrieverClass(binder);
		a.setAttributeSaverClass(binder);
		map.addAttribute(a);
		return a;
	}

	/**
	 * The XML name is the short class name. The map is not registered here, so callers pass it to
	 * addMap.
	 */
	public static JDBClassMap map(String name, String table, String superclass) {
		JDBClassMap map = new JDBClassMap();
		map.setClassName(P + name);
		map.setTableName(table);
		map.setXmlName(name);
		map.setJavaSuperclassName(superclass);
		map.setMapInitializerClassName(Shop.class.getName());
		return map;
	}

	/**
	 * Adds a single pair from the foreign key to the target key. The cardinality is passed as
	 * given: "m" for the orders list, "1" for the single customer.
	 */
	public static JDBAssociationMap role(JDBClassMap map, String role, String target, String cardinality, String fk, String targetKey) {
		JDBAssociationMap a = new JDBAssociationMap();
		a.setRoleName(role);
		a.setTargetClassName(P + target);
		a.setTargetCardinality(cardinality);
		a.addForeignKey(fk, targetKey);
		map.addAssociation(a);
		return a;
	}

	public void initMaps() {
		JDBClassMap customer = map("Customer", "CUSTOMER", "com.cyremex.jdb.JDBPersistentObject");
		attr(customer, "id", "ID", "IntegerBinder", true);
		attr(customer, "name", "NAME", "StringBinder", false);
		// Sorting by descending id returns Ann's orders as 12, 11, 10.
		role(customer, "orders", "Order", "m", "id", "customerId").setOrderBy("ORDERS.ID DESC");
		// The helper table shares the class name and the ID primary key, so the SQL joins it on ID
		// to supply email.
		JDBHelperMap info = new JDBHelperMap();
		info.setClassName(P + "Customer");
		info.setTableName("CUSTOMER_INFO");
		customer.addHelper(info);
		attr(info, "id", "ID", "IntegerBinder", true);
		attr(info, "email", "EMAIL", "StringBinder", false);
		addMap(customer);

		// A sub table keyed by ID. Only customer 1 has a row in it.
		JDBClassMap vip = map("VipCustomer", "VIP_CUSTOMER", P + "Customer");
		attr(vip, "id", "ID", "IntegerBinder", true);
		attr(vip, "level", "LEVEL", "IntegerBinder", false);
		addMap(vip);

		JDBClassMap order = orderMap("Order", "com.cyremex.jdb.JDBPersistentObject");
		role(order, "customer", "Customer", "1", "customerId", "id");
		addMap(order);

		// RushOrder shares ORDERS and names Order as its parent class, so it gets Order's columns
		// and customer role. Its kind attribute is the discriminator, and the value R marks a rush
		// order.
		JDBClassMap rush = map("RushOrder", "ORDERS", P + "Order");
		rush.addParentClass(P + "Order");
		JDBAttributeMap kind = attr(rush, "kind", "KIND", "StringBinder", false);
		kind.isDiscriminator(true);
		kind.setDiscriminatorValue("R");
		rush.addAttribute(kind);
		addMap(rush);

		// GiftOrder keeps its message in its own GIFT_ORDER table, joined on ID. Its discriminator
		// value G is set on the map directly.
		JDBClassMap gift = map("GiftOrder", "GIFT_ORDER", P + "Order");
		attr(gift, "id", "ID", "IntegerBinder", true);
		attr(gift, "message", "MESSAGE", "StringBinder", false);
		gift.setSubTypeDiscriminatorValue("G");
		addMap(gift);
	}

	/**
	 * Order's four ORDERS columns. ID is the primary key.
	 */
	private static JDBClassMap orderMap(String name, String superclass) {
		JDBClassMap order = map(name, "ORDERS", superclass);
		attr(order, "id", "ID", "IntegerBinder", true);
		attr(order, "customerId", "CUSTOMER_ID", "IntegerBinder", false);
		attr(order, "item", "ITEM", "StringBinder", false);
		attr(order, "kind", "KIND", "StringBinder", false);
		return order;
	}

	/**
	 * Lets test lambdas throw checked exceptions.
	 */
	public interface Action {
		void run() throws Exception;
	}

	/**
	 * What the action prints on standard output.
	 */
	public static String out(Action action) throws Exception {
		// Puts an auto-flushing buffer in place of System.out and restores the old stream in
		// finally, even if the action throws. The bytes are decoded with the default charset.
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			System.setOut(old);
		}
		return bytes.toString();
	}

	/**
	 * Creates and fills the tables once per JVM.
	 */
	public static synchronized void createTables() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1", "sa", "sa");
		Statement s = c.createStatement();
		s.execute("CREATE TABLE IF NOT EXISTS CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(40))");
		s.execute("CREATE TABLE IF NOT EXISTS CUSTOMER_INFO (ID INT PRIMARY KEY, EMAIL VARCHAR(40))");
		s.execute("CREATE TABLE IF NOT EXISTS VIP_CUSTOMER (ID INT PRIMARY KEY, LEVEL INT)");
		s.execute("CREATE TABLE IF NOT EXISTS ORDERS (ID INT PRIMARY KEY, CUSTOMER_ID INT, ITEM VARCHAR(40), KIND VARCHAR(1))");
		s.execute("CREATE TABLE IF NOT EXISTS GIFT_ORDER (ID INT PRIMARY KEY, MESSAGE VARCHAR(40))");
		s.execute("MERGE INTO CUSTOMER VALUES (1, 'Ann'), (2, 'Bob'), (3, 'Cy')");
		s.execute("MERGE INTO CUSTOMER_INFO VALUES (1, 'ann@x'), (2, 'bob@x'), (3, 'cy@x')");
		// Only customer 1 is a VIP.
		s.execute("MERGE INTO VIP_CUSTOMER VALUES (1, 5)");
		// Customer 1 has one order of each kind: N, R and G. Order 20 has kind G but no GIFT_ORDER
		// row, which the failing cast-down test relies on.
		s.execute("MERGE INTO ORDERS VALUES (10, 1, 'pen', 'N'), (11, 1, 'ink', 'R'), (12, 1, 'box', 'G'), (20, 2, 'cup', 'G')");
		s.execute("MERGE INTO GIFT_ORDER VALUES (12, 'enjoy')");
		c.close();
	}
}
