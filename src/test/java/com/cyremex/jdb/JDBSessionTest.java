/*
 * Tests the ways a JDBSession is acquired and released. Sessions can come from the internal pool
 * behind JDBSystem, from a session bound to the thread, from a connection the caller supplies,
 * from a standalone JDBConnectionPool with its limits, retries, expiry and failure to create, and
 * from an external DataSource found through JNDI. The helper releaseWithOpenTransaction is shared
 * by two tests. It checks that releasing a session while an internal transaction is open throws
 * and rolls the insert back.
 */
package com.cyremex.jdb;

import static org.junit.jupiter.api.Assertions.*;

import com.cyremex.jdb.testmodel.Shop;
import com.cyremex.util.ObjectPoolAcquireException;
import com.cyremex.util.ObjectPoolException;
import com.cyremex.util.PooledObjectCreateException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JDBSessionTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database, with its tables, alive after its last
	 * connection closes.
	 */
	static final String URL = "jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1";

	@BeforeAll
	static void tables() throws Exception {
		Shop.createTables();
	}

	/**
	 * Uses plain JDBC on the session's own connection, so it sees rows that session has not
	 * committed yet. Returns null when no row matches.
	 */
	static String name(JDBSession session, int id) throws Exception {
		ResultSet rs = session.getConnection().createStatement().executeQuery("SELECT NAME FROM CUSTOMER WHERE ID = " + id);
		return rs.next() ? rs.getString(1) : null;
	}

	/**
	 * Used by the tests below: with it, two acquires succeed and a third fails. The password
	 * argument is what lets a test try a wrong one.
	 */
	static JDBConnectionPool pool(long expiration, String password) {
		JDBConnectionPool pool = new JDBConnectionPool(expiration, 1, 1, 2, 1);
		pool.setSessionParameters(URL, "sa", password, false);
		return pool;
	}

	/**
	 * Writes a row inside an internal transaction, then releases the session.
	 */
	static void releaseWithOpenTransaction(JDBSession session, int id) throws Exception {
		// The insert runs inside the session's internal transaction and is visible through that
		// same connection.
		session.beginInternalTransaction();
		session.getConnection().createStatement().execute("INSERT INTO CUSTOMER VALUES (" + id + ", 'tmp')");
		assertEquals("tmp", name(session, id));
		// The release throws RollbackUncommitedSession, and a separate connection then finds no
		// row. Each caller passes its own id (97, 98), so the insert never meets a row that
		// already exists.
		assertThrows(RollbackUncommitedSession.class, () -> JDBSystem.releaseConnection(session));
		Connection other = DriverManager.getConnection(URL, "sa", "sa");
		assertFalse(other.createStatement().executeQuery("SELECT * FROM CUSTOMER WHERE ID = " + id).next());
		other.close();
	}

	@Test
	void internalPoolHandsOutAndReusesSessions() throws Exception {
		JDBSession session = JDBSystem.acquireConnection();
		assertEquals("Ann", name(session, 1));
		JDBSystem.releaseConnection(session);
		JDBSession again = JDBSystem.acquireConnection();
		// A released session is handed out again on the next acquire.
		assertSame(session, again);
		releaseWithOpenTransaction(again, 97);
	}

	@Test
	void threadBoundSessionIsHandedBackAndNotReleased() throws Exception {
		JDBSession session = JDBSystem.acquireConnection();
		JDBSession other = null;
		// While a session is bound to the thread, acquire returns it, and release does not put it
		// back in the pool. Once unbound, acquire therefore hands out a different session.
		JDBSessionThreadLocal.setSession(session);
		try {
			assertSame(session, JDBSystem.acquireConnection());
			JDBSystem.releaseConnection(session);
			JDBSessionThreadLocal.setSession(null);
			other = JDBSystem.acquireConnection();
			assertNotSame(session, other);
		} finally {
			// The session is unbound before the releases, so both sessions really go back.
			JDBSessionThreadLocal.setSession(null);
			JDBSystem.releaseConnection(session);
			JDBSystem.releaseConnection(other);
		}
	}

	@Test
	void callerConnectionsAreCheckedAndWrapped() throws Exception {
		// Both a null connection and a closed one are rejected.
		assertThrows(ObjectPoolException.class, () -> JDBSystem.acquireConnection(null));
		Connection closed = DriverManager.getConnection(URL, "sa", "sa");
		closed.close();
		assertThrows(ObjectPoolException.class, () -> JDBSystem.acquireConnection(closed));
		Connection conn = DriverManager.getConnection(URL, "sa", "sa");
		// With the flag true, beginInternalTransaction leaves autocommit on. The internal session
		// counts nested begins and turns autocommit back on only after the second commit.
		JDBSession external = JDBSystem.acquireConnection(conn, true);
		external.beginInternalTransaction();
		assertTrue(conn.getAutoCommit());
		JDBSession internal = JDBSystem.acquireConnection(conn);
		assertSame(conn, internal.getConnection());
		internal.beginInternalTransaction();
		internal.beginInternalTransaction();
		internal.commitInternalTransaction();
		assertFalse(conn.getAutoCommit());
		internal.commitInternalTransaction();
		assertTrue(conn.getAutoCommit());
		conn.close();
	}

	@Test
	void exhaustedPoolFailsAfterRetries() throws Exception {
		JDBConnectionPool pool = pool(600000, "sa");
		JDBSession first = pool.acquireConnection();
		pool.acquireConnection();
		long start = System.currentTimeMillis();
		// With both sessions out, the third acquire keeps retrying for at least 400 ms and then
		// throws. Releasing one makes that same instance available again.
		assertThrows(ObjectPoolAcquireException.class, pool::acquireConnection);
		assertTrue(System.currentTimeMillis() - start >= 400);
		pool.releaseConnection(first);
		assertSame(first, pool.acquireConnection());
	}

	@Test
	void wrongPasswordCannotCreateSessions() {
		// The pool cannot open a connection with the wrong password, so creating a session fails.
		assertThrows(PooledObjectCreateException.class, pool(600000, "wrong")::acquireConnection);
	}

	@Test
	void expiredSessionIsClosedNotReused() throws Exception {
		// With an expiration of 0, the session released here has expired 5 ms later. It is closed
		// and a new one is created.
		JDBConnectionPool pool = pool(0, "sa");
		JDBSession first = pool.acquireConnection();
		pool.releaseConnection(first);
		Thread.sleep(5);
		assertNotSame(first, pool.acquireConnection());
		assertTrue(first.getConnection().isClosed());
	}

	@Test
	void externalPoolServesSessionsThroughJndi() throws Exception {
		JDBSystem sys = JDBSystem.getInstance();
		// The flag makes JDBSystem take connections from the DataSource under jdbc/ShopDS. A
		// released session's connection is then closed rather than pooled, and the flag is turned
		// off again in finally.
		sys.setSystemParameterNamed(JDBSystem.PROP_DB_CONNECTION_POOL_USE_EXTERNAL_POOL, "true");
		try {
			assertTrue(sys.getInitialContext().lookup("jdbc/ShopDS") instanceof DataSource);
			JDBSession session = JDBSystem.acquireConnection();
			assertEquals("Ann", name(session, 1));
			releaseWithOpenTransaction(session, 98);
			assertTrue(session.getConnection().isClosed());
		} finally {
			sys.setSystemParameterNamed(JDBSystem.PROP_DB_CONNECTION_POOL_USE_EXTERNAL_POOL, "false");
		}
	}
}
