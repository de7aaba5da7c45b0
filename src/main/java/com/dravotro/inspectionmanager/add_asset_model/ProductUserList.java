/*
 * Gson target for the "companyJobFunctions" array of CompanyJobFunctions, starting empty and
 * returned by reference rather than copied.
 */
package com.dravotro.inspectionmanager.add_asset_model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductUserList {

    @SerializedName(value = "companyJobFunctions")
    private ArrayList<CompanyJobFunctions> companyJobFunctions = new ArrayList<>();

    public ArrayList<CompanyJobFunctions> getCompanyJobFunctions() {
        return companyJobFunctions;
    }
}
