package com.cyremex.jdb;

/**
 * The session bound to the current thread, which JDBSystem.acquireConnection hands back while its
 * connection is open.
 */
public class JDBSessionThreadLocal {

	private static ThreadLocal session = new ThreadLocal();

public static JDBSession getSession() {
	return (JDBSession) session.get();
}
/**
 * Binds the session to the current thread; null unbinds it.
 */
public static void setSession(JDBSession aSession) {
	if (aSession == null) {
		session.remove();
	} else {
		session.set(aSession);
	}
}
}
