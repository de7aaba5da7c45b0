package com.dravotro.inspectionmanager.add_asset_model;

/**
 * One entry of AssetTypesList. Guid "0" is the shared type and "1" the regular one.
 */
public class AssetTypes {

    private String guid;

    public String getGuid() {
        return guid;
    }
}
