/*
 * Gson target for the "assetStatuses" array; the list starts empty and the getter returns it
 * directly, not a copy.
 */
package com.dravotro.inspectionmanager.add_asset_model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AssetStatusList {
    @SerializedName(value = "assetStatuses")
    private ArrayList<AssetStatus> statuses = new ArrayList<>();

    public ArrayList<AssetStatus> getAssetStatuses() {
        return statuses;
    }
}
