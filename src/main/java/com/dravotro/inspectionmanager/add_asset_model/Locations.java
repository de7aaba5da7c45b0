/*
 * Holds one location's guid and name, exposed only through the two getters.
 */
package com.dravotro.inspectionmanager.add_asset_model;

/**
 * One entry of LocationsList.
 */
public class Locations {

    private String guid;
    private String name;

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }
}
