/*
 * Derives the API base URL by appending fixed path segments to a root taken from the ebudget.url
 * system property or a built-in default.
 */
package com.cyvario.ebudget.retro;

public class base_url {
    /**
     * The root must end with '/', since each suffix is appended directly; a root ending in app
     * would yield appebudget/.
     */
    public static final String url = System.getProperty("ebudget.url", "https://web.ebudget.example/");
    public static final String url_api = url+"ebudget/";
    public static final String url_folder = url_api+ "budget/";
    public static final String full_url = url_folder+ "ebudget/";
}
