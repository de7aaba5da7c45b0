/*
 * Holds the editable fields of one asset as a plain mutable bean: text values, dates kept as
 * unparsed strings, an attachments array and several boolean flags. Each field is read and written
 * through a matching getter and setter, with no checks or conversion. EditAssetModelList wraps one
 * instance under the Gson key "asset", so when that wrapper goes through Gson these fields map to
 * JSON keys named exactly as the Java fields. No method depends on another, so calls may come in
 * any order.
 */
package com.dravotro.inspectionmanager.updateasset;

public class EditAssetModel {

    /**
     * Every String field starts as null, so a getter returns null until its setter runs or a JSON
     * value fills it. Callers must check for null before calling String methods such as equals or
     * isEmpty on the result.
     */
    private String rfid = null;
    /**
     * This and the other date fields keep whatever text the caller supplies; nothing in this class
     * parses, validates or compares them.
     */
    private String manufacturedDate = null;
    private String name = null;
    private String serial = null;
    private String serviceContact = null;
    private String scheduleDate = null;
    /**
     * Warranty and service periods are each split into a value string and a separate type string
     * (warrantyPeriodType, servicePeriodType). Nothing ties the two together, so changing one
     * never clears or checks the other.
     */
    private String warrantyPeriodValue = null;
    private String lastServiceDate = null;
    private String nextServiceDate = null;
    private String inServiceDate = null;
    private String compliance = null;
    private String comments = null;
    /**
     * Stores the caller's array reference, so changes made to that array after setAttachments also
     * show up through getAttachments.
     */
    private String[] attachments = null;
    private String product = null;
    private String productFamily = null;
    private String user = null;
    private String status = null;
    private String location = null;
    private String serviceScheduleType = null;
    private String servicePeriodType = null;
    private String company = null;
    private String type = null;
    private String warrantyPeriodType = null;
    /**
     * Stored as one string as given, although the name is plural; this class never splits it.
     */
    private String linkedAssets = null;
    private String guid = null;
    private String inspectionStatus = null;
    /**
     * Primitive booleans start false, unlike the String fields, so an unset flag cannot be told
     * apart from one explicitly set to false.
     */
    private boolean inspectionInProgress;
    private boolean userTrainingCompliant;
    /**
     * Independent of the compliance string above; setting one never updates the other.
     */
    private boolean compliant;
    /**
     * This field and isAssignable keep an "is" prefix that Gson's default naming carries into the
     * JSON key, while the accessors setAssignable and setInspectionStepAvailable drop it. Renaming
     * either field therefore changes the serialized key.
     */
    private boolean isInspectionStepAvailable;
    /**
     * Declared without an initializer but, as an object field, it still starts null like the other
     * strings.
     */
    private String servicePeriodValue;
    private boolean restricted;
    private boolean isAssignable;



    public String getInspectionStatus() {
        return inspectionStatus;
    }

    public void setInspectionStatus(String inspectionStatus) {
        this.inspectionStatus = inspectionStatus;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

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

    public void setInspectionInProgress(boolean isInspectionInProgress) {
        this.inspectionInProgress = isInspectionInProgress;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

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

    /**
     * Returns the stored array itself, or null if it was never set.
     */
    public String[] getAttachments() {
        return attachments;
    }

    /**
     * Keeps the passed reference rather than copying it; passing null clears the attachments.
     */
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

    public String getLinkedAssets() {
        return linkedAssets;
    }

    public void setLinkedAssets(String linkedAssets) {
        this.linkedAssets = linkedAssets;
    }



}
