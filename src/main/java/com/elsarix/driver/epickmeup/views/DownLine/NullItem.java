/*
 * Spacer item whose offset is the width in pixels its view is given.
 */
package com.elsarix.driver.epickmeup.views.DownLine;

public class NullItem {
    private int offset;

    public NullItem(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
