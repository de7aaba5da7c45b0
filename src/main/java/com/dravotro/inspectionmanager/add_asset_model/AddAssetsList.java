/*
 * Gson target holding one Asset from the "asset" key, starting as an empty Asset rather than null.
 */
package com.dravotro.inspectionmanager.add_asset_model;

import com.google.gson.annotations.SerializedName;

public class AddAssetsList {
    @SerializedName(value = "asset")
    private Asset asset=new Asset();

    public Asset getAsset() {
        return asset;
    }
}
