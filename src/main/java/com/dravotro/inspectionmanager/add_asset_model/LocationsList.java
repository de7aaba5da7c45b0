/*
 * Gson target for the "locations" array, starting empty and returned by reference.
 */
package com.dravotro.inspectionmanager.add_asset_model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LocationsList {
    @SerializedName(value = "locations")
    private ArrayList<Locations> locations = new ArrayList<Locations>();

    public ArrayList<Locations> getLocationList() {
        return locations;
    }

}
