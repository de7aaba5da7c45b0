/*
 * Gson target for the "assetTypes" array, starting as an empty list returned by reference.
 */
package com.dravotro.inspectionmanager.add_asset_model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AssetTypesList {
    @SerializedName(value = "assetTypes")
    private ArrayList<AssetTypes> assetTypes = new ArrayList<>();

    public ArrayList<AssetTypes> getAssetTypes() {
        return assetTypes;
    }
}
