/*
 * Plain mutable record of one product's data, read and written only through getters and setters
 * with no validation. No field has an initializer, so strings and lists start null, the two
 * booleans start false and productIDFrom starts at 0. Several fields share names and String types
 * with AddAssetModel: company, name, scheduleDate, serviceContact, and the service and warranty
 * period fields. Their values can therefore be copied across directly.
 */
package com.dravotro.inspectionmanager.add_asset_model;

import java.util.ArrayList;

public class Product {

    /**
     * Both list fields, this one and metaAttributes, are stored and returned by reference, so
     * caller edits reach this object.
     */
    private ArrayList<String> assets;
    private String associationPartNumber;
    /**
     * A single String here, whereas AddAssetModel keeps attachments as String[], so copying
     * between them needs a conversion.
     */
    private String attachments;
    private String company;
    private String customerPartNumber;
    /**
     * exclude and includeTemplate default to false; their getters use the "is" prefix, so
     * bean-style tools see the properties as exclude and includeTemplate.
     */
    private boolean exclude;
    private String family;
    /**
     * guid is stored as given; nothing here checks its format or uniqueness.
     */
    private String guid;
    private String image;
    private boolean includeTemplate;
    /**
     * inspectionTemplate is a plain string independent of includeTemplate; setting one does not
     * change the other.
     */
    private String inspectionTemplate;
    private String longDesc;
    private String manufacturer;
    private String manufacturerPartNumber;
    private ArrayList<String> metaAttributes;
    private String name;
    /**
     * An int, so it reads 0 when never set and cannot express absence.
     */
    private int productIDFrom;
    private String scheduleDate;
    private String serviceContact;
    private String servicePeriodType;
    /**
     * Kept as text like the matching AddAssetModel field, so neither side checks that it is
     * numeric.
     */
    private String servicePeriodValue;
    private String serviceScheduleType;
    private String shortDesc;
    private String supplierPartNumber;
    /**
     * trainings, like attachments, is one String; any list structure inside it is not parsed here.
     */
    private String trainings;
    private String upc;
    private String vendorPartNumber;
    private String warrantyPeriodType;
    private String warrantyPeriodValue;
    /**
     * The only field starting with an uppercase letter, so field-name-based mappers key it as
     * "NameWithMfgPartNoandSite".
     */
    private String NameWithMfgPartNoandSite;

    public String getNameWithMfgPartNoandSite() {
        return NameWithMfgPartNoandSite;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the assignment
     * needs no this qualifier.
     */
    public void setNameWithMfgPartNoandSite(String nameWithMfgPartNoandSite) {
        NameWithMfgPartNoandSite = nameWithMfgPartNoandSite;
    }

    public ArrayList<String> getAssets() {
        return assets;
    }

    public void setAssets(ArrayList<String> assets) {
        this.assets = assets;
    }

    public String getAssociationPartNumber() {
        return associationPartNumber;
    }

    public void setAssociationPartNumber(String associationPartNumber) {
        this.associationPartNumber = associationPartNumber;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCustomerPartNumber() {
        return customerPartNumber;
    }

    public void setCustomerPartNumber(String customerPartNumber) {
        this.customerPartNumber = customerPartNumber;
    }

    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * image is kept as a plain String and is never loaded or checked here.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isIncludeTemplate() {
        return includeTemplate;
    }

    public void setIncludeTemplate(boolean includeTemplate) {
        this.includeTemplate = includeTemplate;
    }

    public String getInspectionTemplate() {
        return inspectionTemplate;
    }

    public void setInspectionTemplate(String inspectionTemplate) {
        this.inspectionTemplate = inspectionTemplate;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public void setLongDesc(String longDesc) {
        this.longDesc = longDesc;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturerPartNumber() {
        return manufacturerPartNumber;
    }

    public void setManufacturerPartNumber(String manufacturerPartNumber) {
        this.manufacturerPartNumber = manufacturerPartNumber;
    }

    /**
     * Returns null until setMetaAttributes is called, so callers should check for null before
     * iterating.
     */
    public ArrayList<String> getMetaAttributes() {
        return metaAttributes;
    }

    public void setMetaAttributes(ArrayList<String> metaAttributes) {
        this.metaAttributes = metaAttributes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProductIDFrom() {
        return productIDFrom;
    }

    public void setProductIDFrom(int productIDFrom) {
        this.productIDFrom = productIDFrom;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getServiceContact() {
        return serviceContact;
    }

    public void setServiceContact(String serviceContact) {
        this.serviceContact = serviceContact;
    }

    public String getServicePeriodType() {
        return servicePeriodType;
    }

    public void setServicePeriodType(String servicePeriodType) {
        this.servicePeriodType = servicePeriodType;
    }

    public String getServicePeriodValue() {
        return servicePeriodValue;
    }

    public void setServicePeriodValue(String servicePeriodValue) {
        this.servicePeriodValue = servicePeriodValue;
    }

    public String getServiceScheduleType() {
        return serviceScheduleType;
    }

    public void setServiceScheduleType(String serviceScheduleType) {
        this.serviceScheduleType = serviceScheduleType;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getSupplierPartNumber() {
        return supplierPartNumber;
    }

    public void setSupplierPartNumber(String supplierPartNumber) {
        this.supplierPartNumber = supplierPartNumber;
    }

    public String getTrainings() {
        return trainings;
    }

    public void setTrainings(String trainings) {
        this.trainings = trainings;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public String getVendorPartNumber() {
        return vendorPartNumber;
    }

    public void setVendorPartNumber(String vendorPartNumber) {
        this.vendorPartNumber = vendorPartNumber;
    }

    public String getWarrantyPeriodType() {
        return warrantyPeriodType;
    }

    public void setWarrantyPeriodType(String warrantyPeriodType) {
        this.warrantyPeriodType = warrantyPeriodType;
    }

    public String getWarrantyPeriodValue() {
        return warrantyPeriodValue;
    }

    public void setWarrantyPeriodValue(String warrantyPeriodValue) {
        this.warrantyPeriodValue = warrantyPeriodValue;
    }
}
