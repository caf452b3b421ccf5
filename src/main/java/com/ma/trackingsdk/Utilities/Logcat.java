/*
 * Wraps the android.util.Log level methods so that every call is dropped unless the public static
 * ALLOW_LOG flag is true, and the flag starts false. The shown SDK classes log through it, so
 * setting that one flag turns all their output on together.
 */
package com.ma.trackingsdk.Utilities;

import android.util.Log;

public class Logcat {
    public static boolean ALLOW_LOG = false;

    public static void e(String tag, String message)
    {
        if(ALLOW_LOG)
            Log.e(tag, message);
    }

    public static void d(String tag, String message)
    {
        if(ALLOW_LOG)
            Log.d(tag, message);
    }

    public static void v(String tag, String message)
    {
        if(ALLOW_LOG)
            Log.v(tag, message);
    }

    public static void i(String tag, String message)
    {
        if(ALLOW_LOG)
            Log.i(tag, message);
    }

    public static void w(String tag, String message)
    {
        if(ALLOW_LOG)
            Log.w(tag, message);
    }

    public static void wtf(String tag, String message)
    {
        if(ALLOW_LOG)
            Log.wtf(tag, message);
    }

}
