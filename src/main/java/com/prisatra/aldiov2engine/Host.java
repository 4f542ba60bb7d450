/*
 * Constants for the login host and scheme; STATIC_URL and DISPATCH_URL alias the same host string.
 * LANGUAGE_CODE is read from the default locale once, when the class is first loaded.
 */
package com.prisatra.aldiov2engine;

import java.util.Locale;

public class Host
{
    public static final String PRODUCTION_URL ="login-gateway.example";

    public static final String STATIC_URL = PRODUCTION_URL;
    public static final String aldiov2_URL = "login-gateway.example";

    public static final String DISPATCH_URL = aldiov2_URL;
    public static final String HTTP_SCHEME = "https";
    public static final String LANGUAGE_CODE = Locale.getDefault().getLanguage();
}
