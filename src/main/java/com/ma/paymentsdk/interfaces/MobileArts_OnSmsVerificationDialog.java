package com.ma.paymentsdk.interfaces;

/**
 * Callback Interface that hands a pincode read from an SMS to the open subscription screen.
 */
public interface MobileArts_OnSmsVerificationDialog {
    /**
     * @param pincode the code parsed from the SMS
     */
    void onSmsDialogVerify(String pincode);
}
