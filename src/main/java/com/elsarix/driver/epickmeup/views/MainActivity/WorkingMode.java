/*
 * The three modes of work: normal, pooling and delivery.
 */
package com.elsarix.driver.epickmeup.views.MainActivity;

public enum WorkingMode{
    NORMAL,
    POOLING,
    DELIVERY
}
