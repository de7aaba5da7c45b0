package com.dravotro.inspectionmanager.add_asset_model;

/**
 * One entry of LinkedAssetsList: an asset that can be picked as the linked asset. Product and
 * status are guids.
 */
public class Assets {

    private String guid;
    private String name;
    private String product;
    private String status;

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getProduct() {
        return product;
    }

    public String getStatus() {
        return status;
    }
}
