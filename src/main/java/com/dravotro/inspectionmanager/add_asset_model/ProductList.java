package com.dravotro.inspectionmanager.add_asset_model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Holds the list found under the JSON key "products".
 */
public class ProductList {
    @SerializedName(value = "products")
    private ArrayList<Product> productList = new ArrayList<>();

    public ArrayList<Product> getProductList() {
        return productList;
    }
}
