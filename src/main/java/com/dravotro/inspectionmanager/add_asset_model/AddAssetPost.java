/*
 * Wraps one AddAssetModel so Gson nests it under "asset"; the getter returns the same live
 * instance for callers to fill in.
 */
package com.dravotro.inspectionmanager.add_asset_model;

import com.google.gson.annotations.SerializedName;

public class AddAssetPost {
    @SerializedName(value = "asset")
    private AddAssetModel mAddAssetModel = new AddAssetModel();

    public AddAssetModel getmAddAssetModelPostObj() {
        return mAddAssetModel;
    }
}
