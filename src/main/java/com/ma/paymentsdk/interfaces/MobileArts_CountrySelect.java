package com.ma.paymentsdk.interfaces;

/**
 * Callback Interface that notifies when a country is selected.
 */
public interface MobileArts_CountrySelect {
    /**
     * @param countryCode country shortcode, for example US, RU
     * @param countryName Full country name, for example United States, Russia
     */
    void onCountrySelected(String countryCode, String countryName);
}
