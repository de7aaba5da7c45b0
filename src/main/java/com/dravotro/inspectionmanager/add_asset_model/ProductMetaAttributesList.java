/*
 * Gson target for the "productMetaAttributes" array of ProductMetaAttributes, created empty so the
 * getter returns a list even before parsing.
 */
package com.dravotro.inspectionmanager.add_asset_model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductMetaAttributesList {
    @SerializedName(value = "productMetaAttributes")
    private ArrayList<ProductMetaAttributes> productMetaAttributes = new ArrayList<>();

    public ArrayList<ProductMetaAttributes> getProductMetaAttributesList() {
        return productMetaAttributes;
    }
}
