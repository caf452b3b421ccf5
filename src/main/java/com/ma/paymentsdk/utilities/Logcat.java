package com.ma.paymentsdk.utilities;

/**
 * The payment SDK's log: the tracking SDK's Logcat, sharing its ALLOW_LOG flag.
 */
public class Logcat extends com.ma.trackingsdk.Utilities.Logcat {
}
