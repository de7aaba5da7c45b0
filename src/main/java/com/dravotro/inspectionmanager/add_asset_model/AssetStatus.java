package com.dravotro.inspectionmanager.add_asset_model;

/**
 * One entry of AssetStatusList. Each status carries one flag telling which state it stands for.
 */
public class AssetStatus {

    private String guid;
    private boolean inUse;
    private boolean outForService;
    private boolean retired;
    private boolean available;

    public String getGuid() {
        return guid;
    }

    public boolean isInUse() {
        return inUse;
    }

    public boolean isOutForService() {
        return outForService;
    }

    public boolean isRetired() {
        return retired;
    }

    public boolean isAvailable() {
        return available;
    }
}
