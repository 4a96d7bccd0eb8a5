package com.cyremex.jdb.ui;

import com.cyremex.frame.ui.OVWindowInterface;

/**
 * The mapping workbench in its plainest form: messages are printed as lines on standard output,
 * errors on standard error.
 */
public class Workbench implements OVWindowInterface {

	private static Workbench instance;

public static synchronized Workbench getInstance() {
	if (instance == null) {
		instance = new Workbench();
	}
	return instance;
}
public void appendMessage(String message) {
	System.out.println(message);
}
public void showError(String message) {
	System.err.println(message);
}
}
