package com.ma.paymentsdk.objects;

import com.ma.trackingsdk.Utilities.Utility;

/**
 * The phone's operator (getPLMN) and device id (getDeviceId), read as the tracking SDK reads them.
 */
public class MobileArts_PhoneDetails extends Utility {
}
