/*
 * Holds one company model's guid and name, exposed only through the two getters.
 */
package com.dravotro.inspectionmanager.add_asset_model;

/**
 * One entry of CompanyModelList.
 */
public class CompanyModel {

    private String guid;
    private String name;

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }
}
