/*
 * Callback the picker's adapter is given to report a chosen CountryItem.
 */
package com.elsarix.driver.epickmeup.other.CountryPicker;

public interface SelectCountryListener {
    void onSelectCountry(CountryItem countryItem);
}
