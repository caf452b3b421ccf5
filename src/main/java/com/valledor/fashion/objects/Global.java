/*
 * Shares app-wide constants: two base URLs ending in "?" for appended query parameters, plus one
 * tracker.
 */
package com.valledor.fashion.objects;

import com.ma.trackingsdk.MATracker;

public class Global {

    public static final String REDIRECTION_URL = "http://contenthub.example/API/Auth/Content/ContentRedirection.aspx?";


    /**
     * Mutable and not set here, so it is null until assigned.
     */
    public static MATracker maTracker;
    public static final String CHECK_VERSION_PATH = "http://contenthub.example/API/CheckVersion.aspx?";

}
