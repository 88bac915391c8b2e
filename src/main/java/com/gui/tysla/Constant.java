/*
 * Reads the server base URL from the app.url system property, defaulting to localhost.
 */
package com.gui.tysla;

public class Constant {
    public static final String APP_URL = System.getProperty("app.url", "http://localhost:8000/");
}
