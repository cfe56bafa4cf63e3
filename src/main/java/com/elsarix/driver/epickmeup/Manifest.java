/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package com.elsarix.driver.epickmeup;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elsarix.driver.epickmeup.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.elsarix.driver.epickmeup.permission.MAPS_RECEIVE";
    }
}
