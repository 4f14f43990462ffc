package com.galvonex.utils;

/**
 * Display names of public accounts and persons as the server gives them. The server already
 * sends them in the company's language and the app ships one set of texts, so a name is shown
 * as given.
 */
public class SystemNameTranslator {

    public static String translate(String name) {
        return name;
    }
}
