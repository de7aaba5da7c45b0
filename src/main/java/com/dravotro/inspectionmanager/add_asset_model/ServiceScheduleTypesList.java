/*
 * Gson target for the "serviceScheduleTypes" array; the list starts empty and callers share the
 * instance the getter returns.
 */
package com.dravotro.inspectionmanager.add_asset_model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServiceScheduleTypesList {
    @SerializedName(value = "serviceScheduleTypes")
    private ArrayList<ServiceScheduleTypes> mServiceScheduleTypesList = new ArrayList<>();

    public ArrayList<ServiceScheduleTypes> getServiceScheduleTypesList() {
        return mServiceScheduleTypesList;
    }
}
