/*
 * Pairs one row's adapter with the id of the user whose children it lists, null for the top row.
 */
package com.elsarix.driver.epickmeup.views.DownLine;

public class RootModel {
    private String parentId;
    private DownLineAdapter adapter;

    public RootModel(String parentId, DownLineAdapter adapter) {
        this.parentId = parentId;
        this.adapter = adapter;
    }

    public String getParentId() {
        return parentId;
    }

    public DownLineAdapter getAdapter() {
        return adapter;
    }
}
