/*
 * Holds one country's code and display name; CountryPicker filters these by name.
 */
package com.elsarix.driver.epickmeup.other.CountryPicker;

public class CountryItem {

    public String code;
    public String name;

    public CountryItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

}
