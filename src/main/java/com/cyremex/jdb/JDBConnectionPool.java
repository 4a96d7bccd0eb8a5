package com.cyremex.jdb;

import com.cyremex.util.ObjectPoolAcquireException;
import com.cyremex.util.ObjectPoolException;
import com.cyremex.util.PooledObjectCreateException;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The internal pool of sessions. Released sessions are reused; the pool grows by the grow increment
 * up to its maximum; a session idle longer than the expiration time is closed instead of reused.
 */
public class JDBConnectionPool {

	private static final long RETRY_WAIT_MILLIS = 500;

	private long expirationTime;
	private int initialSize, growIncrement, maxSize, acquireRetries;
	private String url, user, password;
	private boolean debugSql;

	private Vector freeSessions = new Vector();
	private Hashtable releaseTimes = new Hashtable();
	private Vector usedSessions = new Vector();

public JDBConnectionPool(long expirationTime, int initialSize, int growIncrement, int maxSize, int acquireRetries) {
	this.expirationTime = expirationTime;
	this.initialSize = initialSize;
	this.growIncrement = growIncrement;
	this.maxSize = maxSize;
	this.acquireRetries = acquireRetries;
}
/**
 * Takes a free session, or grows the pool; when the pool is exhausted it waits and retries
 * acquireRetries times.
 */
public synchronized JDBSession acquireConnection() throws ObjectPoolException {
	for (int retry = 0; ; retry++) {
		closeExpiredSessions();
		if (freeSessions.isEmpty()) {
			int size = usedSessions.size();
			int grow = Math.min(size == 0 ? Math.max(initialSize, 1) : Math.max(growIncrement, 1), maxSize - size);
			for (int i = 0; i < grow; i++) {
				freeSessions.addElement(createSession());
			}
		}
		if (!freeSessions.isEmpty()) {
			JDBSession session = (JDBSession) freeSessions.remove(freeSessions.size() - 1);
			releaseTimes.remove(session);
			usedSessions.addElement(session);
			return session;
		}
		if (retry >= acquireRetries) {
			throw new ObjectPoolAcquireException("No session available in the pool of " + maxSize + " after " + acquireRetries + " retries", null);
		}
		try {
			wait(RETRY_WAIT_MILLIS);
		} catch (InterruptedException e) {
			throw new ObjectPoolAcquireException("Interrupted while waiting for a session", e);
		}
	}
}
private void closeExpiredSessions() {
	long now = System.currentTimeMillis();
	for (int i = freeSessions.size() - 1; i >= 0; i--) {
		JDBSession session = (JDBSession) freeSessions.elementAt(i);
		if (now - ((Long) releaseTimes.get(session)).longValue() > expirationTime) {
			freeSessions.removeElementAt(i);
			releaseTimes.remove(session);
			try {
				session.getConnection().close();
			} catch (SQLException e) {
				// the session is dropped either way
			}
		}
	}
}
private JDBSession createSession() throws PooledObjectCreateException {
	try {
		return JDBSession.openSession(DriverManager.getConnection(url, user, password), debugSql);
	} catch (SQLException e) {
		throw new PooledObjectCreateException("Cannot open a connection to " + url + ": " + e.getMessage());
	}
}
/**
 * Returns the session to the pool. An open internal transaction is rolled back first, and the
 * caller then gets RollbackUncommitedSession.
 */
public void releaseConnection(JDBSession session) throws RollbackUncommitedSession, SQLException {
	boolean notCommited = session.getNestedTransactionLevel() != 0;
	try {
		if (notCommited) {
			session.rollbackInternalTransaction();
		}
		session.detachCache();
	} finally {
		synchronized (this) {
			if (usedSessions.removeElement(session) && !session.getConnection().isClosed()) {
				freeSessions.addElement(session);
				releaseTimes.put(session, Long.valueOf(System.currentTimeMillis()));
			}
			notifyAll();
		}
	}
	if (notCommited) {
		throw new RollbackUncommitedSession("Session found in transaction mode when released back to pool. Session was rollbacked. Bussiness data not commited was lost.");
	}
}
public void setSessionParameters(String url, String user, String password, boolean debugSql) {
	this.url = url;
	this.user = user;
	this.password = password;
	this.debugSql = debugSql;
}
}
