package com.cyremex.frame.ui;

/**
 * A window that can show an error.
 */
public interface OVWindowInterface {

public void showError(String message);
}
