/*
 * Mutable holder for the fields of one asset, read and written only through plain getters and
 * setters with no checks or conversion. Dates, period values and linked assets are kept as raw
 * strings, so any text is accepted and nothing is parsed here. AddAssetPost wraps an instance
 * under the JSON key "asset". Because no field here carries @SerializedName, Gson uses the Java
 * field names as the nested keys, so renaming a field changes the JSON.
 */
package com.dravotro.inspectionmanager.add_asset_model;

public class AddAssetModel {

    /**
     * Every reference field starts null, so an unset value is left out by Gson's default settings
     * and reaches callers as null; the explicit null initializers match the Java default.
     */
    private String rfid = null;
    private String manufacturedDate = null;
    private String name = null;
    private String serial = null;
    private String serviceContact = null;
    private String scheduleDate = null;
    private String warrantyPeriodValue = null;
    private String lastServiceDate = null;
    private String nextServiceDate = null;
    private String inServiceDate = null;
    private String compliance = null;
    private String comments = null;
    /**
     * The setter stores the caller's array and the getter hands back that same array, so edits to
     * it on either side change this model.
     */
    private String[] attachments = null;
    private String product = null;
    private String productFamily=null;
    private String user = null;
    private String status = null;
    private String location = null;
    private String serviceScheduleType = null;
    private String servicePeriodType = null;
    private String company = null;
    private String type = null;
    private String warrantyPeriodType = null;
    private String linkedAssets = null;
    /**
     * Keeps its "is" prefix while the accessors are isAssignable and setAssignable, so
     * field-name-based JSON uses the key "isAssignable".
     */
    private boolean isAssignable;
    /**
     * Declared without an initializer but, as a field, still starts null like the other strings.
     */
    private String servicePeriodValue;
    /**
     * This and the following boolean flags start false until a setter runs.
     */
    private boolean restricted;
    private boolean inspectionInProgress;
    private boolean compliant;
    private boolean userTrainingCompliant;
    /**
     * Like isAssignable, the field keeps the "is" prefix, so the setter is
     * setInspectionStepAvailable while the JSON key stays "isInspectionStepAvailable".
     */
    private boolean isInspectionStepAvailable;


    public boolean isAssignable() {
        return isAssignable;
    }

    public void setAssignable(boolean assignable) {
        isAssignable = assignable;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public String getManufacturedDate() {
        return manufacturedDate;
    }

    public void setManufacturedDate(String manufacturedDate) {
        this.manufacturedDate = manufacturedDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * Text, not a number; nothing here checks it or ties it to servicePeriodType.
     */
    public String getServicePeriodValue() {
        return servicePeriodValue;
    }

    public void setServicePeriodValue(String servicePeriodValue) {
        this.servicePeriodValue = servicePeriodValue;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public String getServiceContact() {
        return serviceContact;
    }

    public void setServiceContact(String serviceContact) {
        this.serviceContact = serviceContact;
    }

    public boolean isInspectionInProgress() {
        return inspectionInProgress;
    }

    public void setInspectionInProgress(boolean inspectionInProgress) {
        this.inspectionInProgress = inspectionInProgress;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    /**
     * Stored as text, so a non-numeric value is kept as given; nothing here keeps it consistent
     * with warrantyPeriodType.
     */
    public String getWarrantyPeriodValue() {
        return warrantyPeriodValue;
    }

    public void setWarrantyPeriodValue(String warrantyPeriodValue) {
        this.warrantyPeriodValue = warrantyPeriodValue;
    }

    public String getLastServiceDate() {
        return lastServiceDate;
    }

    public void setLastServiceDate(String lastServiceDate) {
        this.lastServiceDate = lastServiceDate;
    }

    public String getNextServiceDate() {
        return nextServiceDate;
    }

    public void setNextServiceDate(String nextServiceDate) {
        this.nextServiceDate = nextServiceDate;
    }

    public String getInServiceDate() {
        return inServiceDate;
    }

    public void setInServiceDate(String inServiceDate) {
        this.inServiceDate = inServiceDate;
    }

    /**
     * compliance is a free string while isCompliant reads a separate boolean; setting one never
     * updates the other.
     */
    public String getCompliance() {
        return compliance;
    }

    public void setCompliance(String compliance) {
        this.compliance = compliance;
    }

    public boolean isCompliant() {
        return compliant;
    }

    public void setCompliant(boolean compliant) {
        this.compliant = compliant;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public boolean isUserTrainingCompliant() {
        return userTrainingCompliant;
    }

    public void setUserTrainingCompliant(boolean userTrainingCompliant) {
        this.userTrainingCompliant = userTrainingCompliant;
    }

    public boolean isInspectionStepAvailable() {
        return isInspectionStepAvailable;
    }

    public void setInspectionStepAvailable(boolean inspectionStepAvailable) {
        isInspectionStepAvailable = inspectionStepAvailable;
    }

    public String[] getAttachments() {
        return attachments;
    }

    public void setAttachments(String[] attachments) {
        this.attachments = attachments;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getProductFamily() {
        return productFamily;
    }

    public void setProductFamily(String productFamily) {
        this.productFamily = productFamily;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getServiceScheduleType() {
        return serviceScheduleType;
    }

    public void setServiceScheduleType(String serviceScheduleType) {
        this.serviceScheduleType = serviceScheduleType;
    }

    public String getServicePeriodType() {
        return servicePeriodType;
    }

    public void setServicePeriodType(String servicePeriodType) {
        this.servicePeriodType = servicePeriodType;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWarrantyPeriodType() {
        return warrantyPeriodType;
    }

    public void setWarrantyPeriodType(String warrantyPeriodType) {
        this.warrantyPeriodType = warrantyPeriodType;
    }

    /**
     * A single string rather than a list, holding whatever the caller sets.
     */
    public String getLinkedAssets() {
        return linkedAssets;
    }

    public void setLinkedAssets(String linkedAssets) {
        this.linkedAssets = linkedAssets;
    }
}
