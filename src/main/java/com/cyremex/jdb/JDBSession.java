package com.cyremex.jdb;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * A session on one JDBC connection: its nested internal transaction, the objects it has read
 * (identity cache) and the logging of its SQL.
 */
public class JDBSession {

	private Connection connection;
	private boolean debugSql;
	private boolean externalTransactionMonitor;
	private int nestedTransactionLevel = 0;
	private Hashtable cache = new Hashtable();

private JDBSession(Connection connection, boolean debugSql, boolean externalTransactionMonitor) {
	this.connection = connection;
	this.debugSql = debugSql;
	this.externalTransactionMonitor = externalTransactionMonitor;
}
public static JDBSession openSession(Connection connection, boolean debugSql) {
	return openSession(connection, debugSql, false);
}
/**
 * With an external transaction monitor the session never commits or rolls back the connection
 * itself.
 */
public static JDBSession openSession(Connection connection, boolean debugSql, boolean externalTransactionMonitor) {
	return new JDBSession(connection, debugSql, externalTransactionMonitor);
}
/**
 * Opens a level of the internal transaction; the outermost level turns auto-commit off.
 */
public void beginInternalTransaction() throws SQLException {
	if (nestedTransactionLevel == 0 && !externalTransactionMonitor) {
		connection.setAutoCommit(false);
	}
	nestedTransactionLevel++;
}
/**
 * Closes a level of the internal transaction; closing the outermost level commits.
 */
public void commitInternalTransaction() throws SQLException {
	if (nestedTransactionLevel == 0) {
		return;
	}
	nestedTransactionLevel--;
	if (nestedTransactionLevel == 0 && !externalTransactionMonitor) {
		connection.commit();
		connection.setAutoCommit(true);
	}
}
/**
 * Drops the objects the session holds.
 */
public void detachCache() {
	cache.clear();
}
/**
 * Stops the logging of the session's SQL.
 */
public void detachLogListener() {
	debugSql = false;
}
protected JDBPersistentObject getFromCache(String key) {
	return key == null ? null : (JDBPersistentObject) cache.get(key);
}
protected void addToCache(String key, JDBPersistentObject obj) {
	if (key != null) {
		cache.put(key, obj);
	}
}
public Connection getConnection() {
	return connection;
}
public int getNestedTransactionLevel() {
	return nestedTransactionLevel;
}
protected void logSql(String sql) {
	if (debugSql) {
		System.out.println("SQL: " + sql);
	}
}
/**
 * Rolls back the whole internal transaction, whatever its level.
 */
public void rollbackInternalTransaction() throws SQLException {
	if (nestedTransactionLevel == 0) {
		return;
	}
	nestedTransactionLevel = 0;
	if (!externalTransactionMonitor) {
		connection.rollback();
		connection.setAutoCommit(true);
	}
}
}
