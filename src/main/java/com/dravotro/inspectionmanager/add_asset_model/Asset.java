package com.dravotro.inspectionmanager.add_asset_model;

/**
 * One asset as read from the JSON key "asset" of AddAssetsList. The basic-info binding shows its
 * name, serial, RFID, location and service contact.
 */
public class Asset {

    private String name;
    private String serial;
    private String rfid;
    private String location;
    private String serviceContact;

    public String getName() {
        return name;
    }

    public String getSerial() {
        return serial;
    }

    public String getRfid() {
        return rfid;
    }

    public String getLocation() {
        return location;
    }

    public String getServiceContact() {
        return serviceContact;
    }
}
