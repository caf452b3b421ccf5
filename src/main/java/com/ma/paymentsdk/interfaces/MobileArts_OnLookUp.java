package com.ma.paymentsdk.interfaces;

/**
 * Callback Interface that notifies about the phone number lookup result.
 */
public interface MobileArts_OnLookUp {
    /**
     *
     * @param resultCode code describing the outcome of the lookup
     * @param resultMsg description when more info needed
     */
    void lookupResult(int resultCode, String resultMsg);
}
