/*
 * Mutable data holder for one subscription: its limits, current usage counts, alert thresholds,
 * dates, project and support details, and status flags. Each field has a plain getter and setter
 * with no checks or conversion, so every numeric quantity and date travels as text and must be
 * parsed by whoever uses it. SubscriptionDetailsList holds these for Gson, which by default
 * matches JSON keys to the field names here, so renaming a field changes which key fills it.
 * Strings start null and flags start false until set.
 */
package com.dravotro.inspectionmanager.add_asset_model;

public class SubscriptionDetails {

	/**
	 * Usage counts are kept as strings, so comparing them with the maximum fields needs parsing
	 * first; a null means the value was never set.
	 */
	private String alreadyCreatedAssets;
	private String alreadyCreatedCompanies;
	private String alreadyCreatedWorkers;
	/**
	 * Stored exactly as received; nothing here checks that it is numeric or relates it to the
	 * maximum counts.
	 */
	private String assetUsageAlertThreshold;
	/**
	 * Kept as text like the other limits; this class never parses it, so a malformed value only
	 * fails where a caller converts it.
	 */
	private String attachmentFileSizeInKB;
	/**
	 * Dates are plain strings in whatever format was supplied; no parsing or ordering check ties
	 * expiredDate to subscribedDate.
	 */
	private String expiredDate;
	private String expiryAlertDurationInDays;
	private String guid;
	private String imageFileSizeInKB;
	private String inspectionRecordsCreated;
	/**
	 * These flags are stored separately from the counts and maximums and nothing here recomputes
	 * them, so they can disagree with the string fields if only one side is updated.
	 */
	private boolean isCrossedMaximumAssets;
	private boolean isCrossedMaximumCompanies;
	private boolean isCrossedMaximumWorkers;
	private boolean isDeactivated;
	private boolean isExpired;
	private boolean isExternalAuthentication;
	private String maximumAssets;
	private String maximumCompanies;
	private String maximumCustomFields;
	private String maximumLimitofAttachments;
	private String maximumLimitofImages;
	private String maximumWorkers;
	private String name;
	/**
	 * periodUnit and periodValue form one setting but are set independently, so a reader must
	 * check both for null.
	 */
	private String periodUnit;
	private String periodValue;
	private String projectGuid;
	private String projectName;
	private String subscribedDate;
	private String supportEmail;
	private String supportedAttachmentFiles;
	private String trainingRecordsCreated;
	private String workerUsageAlertThreshold;

	/**
	 * A no-argument constructor lets Gson create instances; it sets nothing, leaving strings null
	 * and flags false.
	 */
	public SubscriptionDetails() {
	}

	/**
	 * Returns the stored text as set, or null if never set; the same holds for every String getter
	 * below.
	 */
	public String getPeriodValue() {
		return periodValue;
	}

	public void setPeriodValue(String periodValue) {
		this.periodValue = periodValue;
	}

	public String getAlreadyCreatedAssets() {
		return alreadyCreatedAssets;
	}

	public void setAlreadyCreatedAssets(String alreadyCreatedAssets) {
		this.alreadyCreatedAssets = alreadyCreatedAssets;
	}

	public String getAlreadyCreatedCompanies() {
		return alreadyCreatedCompanies;
	}

	public void setAlreadyCreatedCompanies(String alreadyCreatedCompanies) {
		this.alreadyCreatedCompanies = alreadyCreatedCompanies;
	}

	public String getAlreadyCreatedWorkers() {
		return alreadyCreatedWorkers;
	}

	public void setAlreadyCreatedWorkers(String alreadyCreatedWorkers) {
		this.alreadyCreatedWorkers = alreadyCreatedWorkers;
	}

	public String getAssetUsageAlertThreshold() {
		return assetUsageAlertThreshold;
	}

	public void setAssetUsageAlertThreshold(String assetUsageAlertThreshold) {
		this.assetUsageAlertThreshold = assetUsageAlertThreshold;
	}

	public String getAttachmentFileSizeInKB() {
		return attachmentFileSizeInKB;
	}

	public void setAttachmentFileSizeInKB(String attachmentFileSizeInKB) {
		this.attachmentFileSizeInKB = attachmentFileSizeInKB;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}

	public String getExpiryAlertDurationInDays() {
		return expiryAlertDurationInDays;
	}

	public void setExpiryAlertDurationInDays(String expiryAlertDurationInDays) {
		this.expiryAlertDurationInDays = expiryAlertDurationInDays;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getImageFileSizeInKB() {
		return imageFileSizeInKB;
	}

	public void setImageFileSizeInKB(String imageFileSizeInKB) {
		this.imageFileSizeInKB = imageFileSizeInKB;
	}

	public String getInspectionRecordsCreated() {
		return inspectionRecordsCreated;
	}

	public void setInspectionRecordsCreated(String inspectionRecordsCreated) {
		this.inspectionRecordsCreated = inspectionRecordsCreated;
	}

	/**
	 * Boolean accessors follow JavaBeans naming, an is-prefixed getter and a setter without the
	 * prefix, while the field itself keeps the is prefix that Gson uses as its key.
	 */
	public boolean isCrossedMaximumAssets() {
		return isCrossedMaximumAssets;
	}

	public void setCrossedMaximumAssets(boolean isCrossedMaximumAssets) {
		this.isCrossedMaximumAssets = isCrossedMaximumAssets;
	}

	public boolean isCrossedMaximumCompanies() {
		return isCrossedMaximumCompanies;
	}

	public void setCrossedMaximumCompanies(boolean isCrossedMaximumCompanies) {
		this.isCrossedMaximumCompanies = isCrossedMaximumCompanies;
	}

	public boolean isCrossedMaximumWorkers() {
		return isCrossedMaximumWorkers;
	}

	public void setCrossedMaximumWorkers(boolean isCrossedMaximumWorkers) {
		this.isCrossedMaximumWorkers = isCrossedMaximumWorkers;
	}

	public boolean isDeactivated() {
		return isDeactivated;
	}

	public void setDeactivated(boolean isDeactivated) {
		this.isDeactivated = isDeactivated;
	}

	public boolean isExpired() {
		return isExpired;
	}

	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}

	public boolean isExternalAuthentication() {
		return isExternalAuthentication;
	}

	public void setExternalAuthentication(boolean isExternalAuthentication) {
		this.isExternalAuthentication = isExternalAuthentication;
	}

	/**
	 * Maximum limits are text; a caller comparing them with the alreadyCreated counts must parse
	 * both, and a null or non-numeric value makes that parse fail.
	 */
	public String getMaximumAssets() {
		return maximumAssets;
	}

	public void setMaximumAssets(String maximumAssets) {
		this.maximumAssets = maximumAssets;
	}

	public String getMaximumCompanies() {
		return maximumCompanies;
	}

	public void setMaximumCompanies(String maximumCompanies) {
		this.maximumCompanies = maximumCompanies;
	}

	public String getMaximumCustomFields() {
		return maximumCustomFields;
	}

	public void setMaximumCustomFields(String maximumCustomFields) {
		this.maximumCustomFields = maximumCustomFields;
	}

	public String getMaximumLimitofAttachments() {
		return maximumLimitofAttachments;
	}

	public void setMaximumLimitofAttachments(String maximumLimitofAttachments) {
		this.maximumLimitofAttachments = maximumLimitofAttachments;
	}

	public String getMaximumLimitofImages() {
		return maximumLimitofImages;
	}

	public void setMaximumLimitofImages(String maximumLimitofImages) {
		this.maximumLimitofImages = maximumLimitofImages;
	}

	public String getMaximumWorkers() {
		return maximumWorkers;
	}

	public void setMaximumWorkers(String maximumWorkers) {
		this.maximumWorkers = maximumWorkers;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPeriodUnit() {
		return periodUnit;
	}

	public void setPeriodUnit(String periodUnit) {
		this.periodUnit = periodUnit;
	}

	public String getProjectGuid() {
		return projectGuid;
	}

	public void setProjectGuid(String projectGuid) {
		this.projectGuid = projectGuid;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getSubscribedDate() {
		return subscribedDate;
	}

	public void setSubscribedDate(String subscribedDate) {
		this.subscribedDate = subscribedDate;
	}

	public String getSupportEmail() {
		return supportEmail;
	}

	public void setSupportEmail(String supportEmail) {
		this.supportEmail = supportEmail;
	}

	public String getSupportedAttachmentFiles() {
		return supportedAttachmentFiles;
	}

	public void setSupportedAttachmentFiles(String supportedAttachmentFiles) {
		this.supportedAttachmentFiles = supportedAttachmentFiles;
	}

	public String getTrainingRecordsCreated() {
		return trainingRecordsCreated;
	}

	public void setTrainingRecordsCreated(String trainingRecordsCreated) {
		this.trainingRecordsCreated = trainingRecordsCreated;
	}

	public String getWorkerUsageAlertThreshold() {
		return workerUsageAlertThreshold;
	}

	/**
	 * Setters replace the value outright and accept null or empty text.
	 */
	public void setWorkerUsageAlertThreshold(String workerUsageAlertThreshold) {
		this.workerUsageAlertThreshold = workerUsageAlertThreshold;
	}
}
