/*
 * Tests how JDBRoleBroker realizes roles over the Shop test tables. It follows the orders role
 * from customer to orders and the customer role back again. It also covers extra where clauses,
 * copying keys from one side of a role to the other, serializing a broker, casting down to sub
 * types, and the global and table caches. Each test gets its own session from the internal pool
 * and gives it back afterwards. Tests that change shared map settings reset them in a finally
 * block.
 */
package com.cyremex.jdb;

import static com.cyremex.jdb.testmodel.Shop.P;
import static org.junit.jupiter.api.Assertions.*;

import com.cyremex.jdb.testmodel.Shop;
import com.cyremex.jdb.testmodel.Shop.Customer;
import com.cyremex.jdb.testmodel.Shop.Order;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JDBRoleBrokerTest {

	/**
	 * Acquired before each test and released after it, so no test sees a session left over from
	 * another.
	 */
	JDBSession session;

	@BeforeAll
	static void tables() throws Exception {
		// createTables uses CREATE IF NOT EXISTS and MERGE, so other test classes can call it
		// again without harm.
		Shop.createTables();
	}

	@BeforeEach
	void acquire() throws Exception {
		session = JDBSystem.acquireConnection();
	}

	@AfterEach
	void release() throws Exception {
		JDBSystem.releaseConnection(session);
	}

	/**
	 * Retrieves by a key table that holds only "id". Vector.firstElement throws if no row matches,
	 * so only the seeded ids 1 to 3 are safe here.
	 */
	Customer customer(int id) throws Exception {
		Hashtable keys = new Hashtable();
		keys.put("id", Integer.valueOf(id));
		return (Customer) JDBPersistentObject.retrieveAll(P + "Customer", session, keys, null, null).firstElement();
	}

	/**
	 * Keeps the order of the role vector, so the assertions also check how the rows are sorted.
	 */
	static List ids(Vector orders) {
		Vector ids = new Vector();
		for (Object o : orders) {
			ids.add(((Order) o).getId());
		}
		return ids;
	}

	@Test
	void realizesRolesThroughForeignKeys() throws Exception {
		Customer ann = customer(1);
		assertEquals("ann@x", ann.getEmail());
		assertTrue(ann.isSavedInDatabase());
		// The orders role joins Customer.id to Order.customerId and sorts by ORDERS.ID DESC. Ann's
		// rows 10, 11 and 12 therefore come back as 12, 11, 10.
		JDBRoleBroker orders = new JDBRoleBroker("orders", ann).realizeRole(session);
		assertEquals(List.of(12, 11, 10), ids(orders.getRoleAsVector()));
		// The last element is order 10, "pen".
		Order pen = (Order) orders.getRoleAsVector().lastElement();
		assertEquals("pen", pen.getItem());
		// postRetrieve ran exactly once for this object during retrieval.
		assertEquals(1, pen.postRetrieveCalls);
		// Realizing the back role yields the same Customer instance that is already held, not a
		// second copy.
		pen.getRoleBroker("customer").realizeRole(session);
		assertSame(ann, pen.getCustomer());
	}

	@Test
	void customWhereIsAndedAndNotReused() throws Exception {
		JDBRoleBroker orders = customer(1).getRoleBroker("orders");
		Vector all = orders.realizeRole(session).getRoleAsVector();
		// A second plain realizeRole returns the same Vector, so a realized role is not queried
		// again.
		assertSame(all, orders.realizeRole(session).getRoleAsVector());
		// The extra where clause is ANDed with the foreign key condition. It removes order 10,
		// whose kind is 'N', and leaves 12 and 11.
		orders.realizeRole(session, "ORDERS.ITEM", "ORDERS.KIND <> 'N'", false);
		assertEquals(List.of(12, 11), ids(orders.getRoleAsVector()));
		// A later plain call brings back all three rows, so the custom clause was used for one
		// call only.
		assertEquals(List.of(12, 11, 10), ids(orders.realizeRole(session).getRoleAsVector()));
		// The association's own clause keeps kinds N and R (orders 10 and 11). The call's "ID >
		// 10" then leaves only 11.
		orders.getAssociationMap().setAdditionalWhereClause("ORDERS.KIND = 'N' OR ORDERS.KIND = 'R'");
		try {
			orders.realizeRole(session, "ORDERS.ITEM", "ORDERS.ID > 10", false);
			assertEquals(List.of(11), ids(orders.getRoleAsVector()));
		} finally {
			// The association map belongs to the shared schema, so the clause must be cleared for
			// the other tests.
			orders.getAssociationMap().setAdditionalWhereClause(null);
		}
	}

	@Test
	void keysAreHandedAcrossAndMissingKeysSkipTheQuery() throws Exception {
		Order order = new Order();
		// A new Order has a null customerId, so realizing its customer role runs no query and
		// gives null.
		assertNull(order.getRoleBroker("customer").realizeRole(session).getRole());
		Customer ann = customer(1);
		// Setting the role copies the target's id into customerId, and setting it to null clears
		// the key again.
		order.setCustomer(ann);
		assertEquals(1, order.getCustomerId());
		order.setCustomer(null);
		assertNull(order.getCustomerId());
		Customer fresh = new Customer();
		fresh.setId(7);
		fresh.setSessionName("s1");
		// Setting the to-many role on the owner pushes the owner's id 7 and its session name into
		// each order.
		fresh.setOrders(new Vector(List.of(order)));
		assertEquals(7, order.getCustomerId());
		assertEquals("s1", order.getSessionName());
		// No customer 7 exists in the table. Getting back the list that was set shows the role set
		// in memory is kept.
		assertEquals(List.of(order), fresh.getRoleBroker("orders").realizeRole(session).getRoleAsVector());
		// A serialized and deserialized broker still carries its owner's key: setRole on the copy
		// gives the new order customerId 7.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(fresh.getRoleBroker("orders"));
		out.close();
		JDBRoleBroker copy = (JDBRoleBroker) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		Order next = new Order();
		copy.setRole(next);
		assertEquals(7, next.getCustomerId());
	}

	@Test
	void castsDownThroughDiscriminatorAndSubTable() throws Exception {
		// Passing true casts each order down. Order 12 has kind G and a GIFT_ORDER row, so it
		// becomes a GiftOrder. Order 11 has kind R and becomes a RushOrder. Order 10 has kind N,
		// which has no sub map, so it stays an Order.
		Vector orders = customer(1).getRoleBroker("orders").realizeRole(session, true).getRoleAsVector();
		assertEquals(List.of(Shop.GiftOrder.class, Shop.RushOrder.class, Order.class), List.of(orders.get(0).getClass(), orders.get(1).getClass(), orders.get(2).getClass()));
		assertEquals("enjoy", ((Shop.GiftOrder) orders.get(0)).getMessage());
		// Customer 1 has a VIP_CUSTOMER row with level 5. Customer 3 has none and keeps its
		// Customer class.
		Shop.VipCustomer vip = (Shop.VipCustomer) customer(1).castDownToSubType(session);
		assertEquals(5, vip.getLevel());
		assertEquals("Ann", vip.getName());
		assertEquals(Customer.class, customer(3).castDownToSubType(session).getClass());
	}

	@Test
	void globalAndTableCachesServeRepeatedReads() throws Exception {
		// The class map belongs to the JDBSystem singleton, so any cache flags set here apply to
		// every session.
		JDBClassMap map = JDBSystem.getInstance().getMapForClassName(P + "Customer");
		Customer first = customer(1);
		// detachCache drops the session's cache. Without the global cache, the next read builds a
		// new instance.
		session.detachCache();
		assertNotSame(first, customer(1));
		// With the global cache on, the instance outlives the session cache. With the table cache
		// on, the same query returns the same Vector.
		map.isGlobalCache(true);
		map.isTableCache(true);
		try {
			first = customer(1);
			session.detachCache();
			assertSame(first, customer(1));
			Vector all = JDBPersistentObject.retrieveAll(P + "Customer", session, new Hashtable(), null, null);
			assertSame(all, JDBPersistentObject.retrieveAll(P + "Customer", session, new Hashtable(), null, null));
		} finally {
			// Clears both caches and all the flags, so later tests read from an uncached map.
			map.resetCache();
			map.resetCollectionCache();
			map.isGlobalCache(false);
			map.isTableCache(false);
			map.isCacheUsed(false);
		}
	}

	@Test
	void debugSessionPrintsItsSqlUntilDetached() throws Exception {
		// A separate connection opened with debug set to true, so the session prints each SQL
		// statement it runs.
		JDBSession debug = JDBSession.openSession(DriverManager.getConnection("jdbc:h2:mem:shop", "sa", "sa"), true);
		Hashtable keys = new Hashtable();
		keys.put("id", Integer.valueOf(1));
		Shop.Action read = () -> JDBPersistentObject.retrieveAll(P + "Customer", debug, keys, null, "CUSTOMER.NAME <> 'x'");
		// The printed statement joins the CUSTOMER_INFO helper table on ID and binds the key as a
		// parameter, which is listed as [1]. The extra where clause is put in parentheses and
		// ANDed.
		assertEquals("SQL: SELECT CUSTOMER.ID, CUSTOMER.NAME, CUSTOMER_INFO.ID, CUSTOMER_INFO.EMAIL FROM CUSTOMER, CUSTOMER_INFO"
			+ " WHERE CUSTOMER.ID = CUSTOMER_INFO.ID AND CUSTOMER.ID = ? AND (CUSTOMER.NAME <> 'x') [1]", Shop.out(read).trim());
		// Once the log listener is detached, the same read prints nothing.
		debug.detachLogListener();
		assertEquals("", Shop.out(read));
		debug.getConnection().close();
	}

	@Test
	void castDownWithMissingSubTypeRowThrows() throws Exception {
		// Customer 2's only order, 20, has kind G but no GIFT_ORDER row, so casting it down
		// throws.
		JDBRoleBroker orders = customer(2).getRoleBroker("orders");
		assertThrows(UnexpectedValueRuntimeException.class, () -> orders.realizeRole(session, true));
		// A role name that the Customer map lacks is rejected when the broker is built.
		assertThrows(MappingException.class, () -> new JDBRoleBroker("nope", customer(2)));
	}
}
