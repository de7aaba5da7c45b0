package com.dravotro.inspectionmanager.add_asset_model;

/**
 * One entry of ProductMetaAttributesList, shown as a name/value row.
 */
public class ProductMetaAttributes {

    private String name;
    private String defaultValue;

    public String getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
