package com.ma.paymentsdk.utilities;

import com.ma.trackingsdk.Utilities.TrackingSDK_JSONParser;

/**
 * The payment SDK's JSON calls: the tracking SDK's parser.
 */
public class MobileArts_JSONParser extends TrackingSDK_JSONParser {
    private static MobileArts_JSONParser parserObject;

    public static MobileArts_JSONParser getInstance() {
        if (parserObject == null) {
            parserObject = new MobileArts_JSONParser();
        }
        return parserObject;
    }
}
