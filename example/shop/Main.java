/*
 * A demo that creates and fills CUSTOMER and ORDERS in an in-memory H2 database through plain
 * JDBC. It then reads the customers through the library, using the maps from ShopMaps, and loads
 * each customer's orders role. It writes the first customer as XML with its relations and reads
 * that XML back into a copy. The session comes from JDBSystem and is released in a finally block.
 */
package shop;

import com.cyremex.jdb.JDBPersistentObject;
import com.cyremex.jdb.JDBSession;
import com.cyremex.jdb.JDBSystem;
import com.cyremex.jdb.XmlBroker;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Creates two tables on H2 in memory, then reads customers and their orders through the library
 * and writes one customer as XML and reads it back.
 */
public class Main {

	public static void main(String[] args) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
		// the tables remain for the library's sessions.
		Connection c = DriverManager.getConnection("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1", "sa", "sa");
		Statement s = c.createStatement();
		s.execute("CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(40))");
		s.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, CUSTOMER_ID INT, ITEM VARCHAR(40))");
		s.execute("INSERT INTO CUSTOMER VALUES (1, 'Ann'), (2, 'Bob')");
		s.execute("INSERT INTO ORDERS VALUES (10, 1, 'pen'), (11, 1, 'ink'), (20, 2, 'cup')");
		c.close();

		JDBSystem system = JDBSystem.getInstance();
		System.out.print("checkForErrors:\n" + system.checkForErrors());

		JDBSession session = JDBSystem.acquireConnection();
		try {
			// The empty key dictionary and the null where add no conditions, so every customer is
			// read, ordered by ID: Ann (1), then Bob (2).
			Vector customers = JDBPersistentObject.retrieveAll("shop.Customer", session, new Hashtable(), "CUSTOMER.ID", null);
			for (int i = 0; i < customers.size(); i++) {
				Customer customer = (Customer) customers.elementAt(i);
				customer.getRoleBroker("orders").realizeRole(session);
				// The orders Vector prints through Order.toString, for example "[Order 10 (pen),
				// Order 11 (ink)]" for Ann.
				System.out.println("Customer " + customer.getId() + " " + customer.getName() + ": " + customer.getOrders());
			}
			String xml = ((Customer) customers.firstElement()).toXml(true, true);
			System.out.print("toXml:\n" + xml);
			Customer copy = (Customer) XmlBroker.fromXml(xml).firstElement();
			System.out.println("fromXml: Customer " + copy.getId() + " " + copy.getName() + ": " + copy.getOrders());
		} finally {
			// The session is returned even when reading or XML conversion throws.
			JDBSystem.releaseConnection(session);
		}
	}
}
