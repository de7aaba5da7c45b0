/*
 * Gson target for the "assets" array; its setter swaps in the caller's list, so a list obtained
 * earlier stops tracking this holder.
 */
package com.dravotro.inspectionmanager.add_asset_model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LinkedAssetsList {
    @SerializedName(value = "assets")
    private ArrayList<Assets> mAssetsList = new ArrayList<>();

    public void setAssetList(ArrayList<Assets> mAssetsList) {
        this.mAssetsList = mAssetsList;
    }

    public ArrayList<Assets> getAssetsList() {
        return mAssetsList;
    }
}
