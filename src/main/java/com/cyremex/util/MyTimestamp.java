package com.cyremex.util;

import java.sql.Timestamp;

/**
 * The current time, for messages.
 */
public class MyTimestamp {

public static Timestamp now() {
	return new Timestamp(System.currentTimeMillis());
}
}
