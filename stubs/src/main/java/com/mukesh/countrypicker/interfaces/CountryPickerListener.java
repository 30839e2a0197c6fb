/*
 * Stand-in for com.mukesh.countrypicker.interfaces.CountryPickerListener (the "country-picker"
 * library, not served by any registry). Written from the app's calls only.
 */
package com.mukesh.countrypicker.interfaces;

public interface CountryPickerListener {

    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
