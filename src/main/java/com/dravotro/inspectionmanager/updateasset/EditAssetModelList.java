/*
 * Wraps one EditAssetModel under the Gson key "asset"; the empty model built in the constructor
 * remains when that key is absent.
 */
package com.dravotro.inspectionmanager.updateasset;

import com.google.gson.annotations.SerializedName;

public class EditAssetModelList {
    @SerializedName(value = "asset")
    private
    EditAssetModel mEditAssetModel;

    public EditAssetModelList(){
        mEditAssetModel = new EditAssetModel();
    }

    public EditAssetModel getEditAssetModel() {
        return mEditAssetModel;
    }



}
