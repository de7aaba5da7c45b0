/*
 * Gson target for the "companies" array of CompanyModel, starting empty and returned by reference.
 */
package com.dravotro.inspectionmanager.add_asset_model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CompanyModelList {
    @SerializedName(value = "companies")
    private ArrayList<CompanyModel> companiesList = new ArrayList<>();

    public ArrayList<CompanyModel> getCompanyListData() {
        return companiesList;
    }
}
