/*
 * Gson wrapper that reads the JSON array under the key timeUnits into TimeUnits objects; the list
 * starts empty, not null.
 */
package com.dravotro.inspectionmanager.add_asset_model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TimeUnitsList {

    public TimeUnitsList() {

    }

    public ArrayList<TimeUnits> getTimeUnitsList() {
        return mTimeUnitsList;
    }

    @SerializedName("timeUnits")
    private ArrayList<TimeUnits> mTimeUnitsList = new ArrayList<>();
}
