/*
 * Declares the local schema of the tables kept in sync, using the sync framework's annotations
 * instead of SQL. Each nested interface stands for one table: its @Table annotation gives the
 * shared scope DS, the primary-key column and readonly = false. Its @TableName constant holds the
 * table name, and each @Column constant holds one column name with its ColumnType and nullability.
 * Other code refers to tables and columns through these constants, so a constant's string value is
 * the real column name and its Java identifier is only a handle. Tables relate to each other only
 * through matching column names such as ProjectId, AssetId or CompanyId.
 */
package com.dravotro.inspectionmanager.databasesync.provider;

import pl.selvin.android.syncframework.ColumnType;
import pl.selvin.android.syncframework.anotation.Column;
import pl.selvin.android.syncframework.anotation.Table;
import pl.selvin.android.syncframework.anotation.TableName;

public class Database {
	static final String DS = "AssetInspectionManagerScope";

	/**
	 * Person table keyed by PersonId. The key is written as a string literal in primaryKeys rather
	 * than through the PersonId constant, so the literal and the constant's value have to be kept
	 * equal by hand. This pattern repeats for every table below. Manager_PersonId and
	 * UserProfileId share their names with this table's key and with the key of
	 * SS_UM_UserProfiles.
	 */
	@Table(scope = DS, primaryKeys = "PersonId", readonly = false)
	public interface SS_WM_Persons {
		@TableName
		static final String TABLE_NAME = "SS_WM_Persons";

		/**
		 * The key column is declared nullable = true. Most key columns in this class are declared
		 * the same way. The exceptions set nullable = false or leave nullable out, for example
		 * SS_WM_PersonJobFunctions or SS_AM_Inspections.
		 */
		@Column(nullable = true, type = ColumnType.integer)
		static final String PersonId = "PersonId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String isManager = "isManager";

		@Column(nullable = true, type = ColumnType.integer)
		static final String Manager_PersonId = "Manager_PersonId";

		/**
		 * Parent_CompanyId also appears in SS_WM_Companies and SS_WM_Locations, and matches the
		 * name of the SS_WM_Companies key CompanyId only after the prefix.
		 */
		@Column(nullable = true, type = ColumnType.integer)
		static final String Parent_CompanyId = "Parent_CompanyId";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Identifier1 = "Identifier1";

		@Column(nullable = true, type = ColumnType.integer)
		static final String UserProfileId = "UserProfileId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String Status = "Status";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		/**
		 * Deleted is the only column in this table declared without nullable = true. Every
		 * interface in this class declares an integer Deleted column, so a filter on it can be
		 * written the same way for any table.
		 */
		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";
	}

	/**
	 * User-profile table keyed by UserProfileId. SS_WM_Persons and SS_UM_Users both carry a column
	 * of that same name, which is how their rows line up with a profile.
	 */
	@Table(scope = DS, primaryKeys = "UserProfileId", readonly = false)
	public interface SS_UM_UserProfiles {
		@TableName
		static final String TABLE_NAME = "SS_UM_UserProfiles";

		@Column(nullable = true, type = ColumnType.integer)
		static final String UserProfileId = "UserProfileId";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Salutation = "Salutation";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String FirstName = "FirstName";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String MiddleName = "MiddleName";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String LastName = "LastName";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String BusinessEmail = "BusinessEmail";

		/**
		 * ProjectId is a nullable integer column present in every table here except
		 * SS_PC_Projects, which uses a guid key instead.
		 */
		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";
	}

	/**
	 * User-account table keyed by UserId. It points to a profile through UserProfileId and to a
	 * group through GroupId, the key of SS_UM_Groups.
	 */
	@Table(scope = DS, primaryKeys = "UserId", readonly = false)
	public interface SS_UM_Users {
		@TableName
		static final String TABLE_NAME = "SS_UM_Users";

		@Column(nullable = true, type = ColumnType.integer)
		static final String UserId = "UserId";

		/**
		 * LoginID and Deleted are the only columns in this table declared without nullable = true.
		 */
		@Column(type = ColumnType.varchar)
		static final String LoginID = "LoginID";

		@Column(nullable = true, type = ColumnType.integer)
		static final String UserProfileId = "UserProfileId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String GroupId = "GroupId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String Status = "Status";

		@Column(nullable = true, type = ColumnType.integer)
		static final String FirstLogin = "FirstLogin";

		@Column(nullable = true, type = ColumnType.integer)
		static final String EULA_IsSigned = "EULA_IsSigned";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

	}

	/**
	 * The only table keyed by a ColumnType.guid column rather than an integer. It is also the only
	 * table with no ProjectId column, so code that filters every table by ProjectId has to treat
	 * this one separately.
	 */
	@Table(scope = DS, primaryKeys = "PC_ProjectGuid", readonly = false)
	public interface SS_PC_Projects {
		@TableName
		static final String TABLE_NAME = "SS_PC_Projects";

		@Column(nullable = true, type = ColumnType.guid)
		static final String PC_ProjectGuid = "PC_ProjectGuid";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String ProjectType = "ProjectType";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

	}

	/**
	 * Group table keyed by GroupId, the same name as the SS_UM_Users column. ParentGroupId names
	 * the same key inside this table. The remaining integer columns are per-group settings, each
	 * declared nullable.
	 */
	@Table(scope = DS, primaryKeys = "GroupId", readonly = false)
	public interface SS_UM_Groups {

		@TableName
		static final String TABLE_NAME = "SS_UM_Groups";

		@Column(nullable = true, type = ColumnType.integer)
		static final String GroupId = "GroupId";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Description = "Description";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ParentGroupId = "ParentGroupId";

		/**
		 * The Java identifier IsCustomerAdministor differs from its value IsCustomerAdministrator.
		 * The value is the column name, so code should use the constant rather than a name spelled
		 * from the identifier.
		 */
		@Column(nullable = true, type = ColumnType.integer)
		static final String IsCustomerAdministor = "IsCustomerAdministrator";

		@Column(nullable = true, type = ColumnType.integer)
		static final String IsSiteCoordinator = "IsSiteCoordinator";

		@Column(nullable = true, type = ColumnType.integer)
		static final String IsInspector = "IsInspector";

		@Column(nullable = true, type = ColumnType.integer)
		static final String IsManager = "IsManager";

		@Column(nullable = true, type = ColumnType.integer)
		static final String AssignInspection = "AssignInspection";

		/**
		 * The identifier spells "worker" in lower case while the value spells "Worker". As with
		 * every constant here, the value is what names the column.
		 */
		@Column(nullable = true, type = ColumnType.integer)
		static final String AssignInspectionToworkerAtSiteLevel = "AssignInspectionToWorkerAtSiteLevel";

		/**
		 * Same naming pattern as the line above: the identifier has lower-case "worker" and the
		 * column value has "Worker".
		 */
		@Column(nullable = true, type = ColumnType.integer)
		static final String AssignInspectionToworkerAtTeamLevel = "AssignInspectionToWorkerAtTeamLevel";

		@Column(nullable = true, type = ColumnType.integer)
		static final String AssociateAssetToWorkerAtTeamLevel = "AssociateAssetToWorkerAtTeamLevel";

		@Column(nullable = true, type = ColumnType.integer)
		static final String AssociateAssetToWorkerAtSiteLevel = "AssociateAssetToWorkerAtSiteLevel";

		@Column(nullable = true, type = ColumnType.integer)
		static final String PerformInspection = "PerformInspection";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

	}

	/**
	 * Asset table keyed by AssetId. It holds integer columns named after other tables' keys
	 * (ProductId, CompanyId, LocationId, AssetStatusId, AssignedTo_PersonId), several datetime
	 * columns, and the LastModified_UserId and DT_LastModified pair.
	 */
	@Table(scope = DS, primaryKeys = "AssetId", readonly = false)
	public interface SS_AM_Assets {

		@TableName
		static final String TABLE_NAME = "SS_AM_Assets";

		@Column(nullable = true, type = ColumnType.integer)
		static final String AssetId = "AssetId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProductId = "ProductId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String CompanyId = "CompanyId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String AssignedTo_PersonId = "AssignedTo_PersonId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String LocationId = "LocationId";

		/**
		 * Date columns in this table use ColumnType.datetime and are all nullable, except
		 * DT_LastModified further down.
		 */
		@Column(nullable = true, type = ColumnType.datetime)
		static final String ScheduleDate = "ScheduleDate";

		@Column(nullable = true, type = ColumnType.datetime)
		static final String LastServiceDate = "LastServiceDate";

		@Column(nullable = true, type = ColumnType.datetime)
		static final String NextServiceDate = "NextServiceDate";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String InventoryID = "InventoryID";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String SerialNumber = "SerialNumber";

		/**
		 * Same column name as the key of SS_AM_AssetStatuses.
		 */
		@Column(nullable = true, type = ColumnType.integer)
		static final String AssetStatusId = "AssetStatusId";

		@Column(nullable = true, type = ColumnType.datetime)
		static final String InserviceDate = "InserviceDate";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String AssetType = "AssetType";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ServiceTimePeriod = "ServiceTimePeriod";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String ServiceTimePeriodType = "ServiceTimePeriodType";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String ServiceContact = "ServiceContact";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String MaintenanceScheduleType = "MaintenanceScheduleType";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String RFID = "RFID";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

		@Column(nullable = true, type = ColumnType.integer)
		static final String LastModified_UserId = "LastModified_UserId";

		/**
		 * DT_LastModified is declared without nullable = true, unlike LastModified_UserId just
		 * above it.
		 */
		@Column(type = ColumnType.datetime)
		static final String DT_LastModified = "DT_LastModified";

	}

	/**
	 * Asset-status table keyed by AssetStatusId, the column SS_AM_Assets uses to name a status.
	 * Five columns here are declared without nullable = true: CheckedIn, Deleted, ServiceTime,
	 * LastModified_UserId and ResetServiceTime.
	 */
	@Table(scope = DS, primaryKeys = "AssetStatusId", readonly = false)
	public interface SS_AM_AssetStatuses {

		@TableName
		static final String TABLE_NAME = "SS_AM_AssetStatuses";

		@Column(nullable = true, type = ColumnType.integer)
		static final String AssetStatusId = "AssetStatusId";

		/**
		 * Status here is a varchar. Status in SS_WM_Persons and SS_UM_Users is an integer, so
		 * equal column names across tables do not mean equal types.
		 */
		@Column(nullable = true, type = ColumnType.varchar)
		static final String Status = "Status";

		@Column(nullable = true, type = ColumnType.integer)
		static final String SortOrder = "SortOrder";

		@Column(type = ColumnType.integer)
		static final String CheckedIn = "CheckedIn";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

		@Column(type = ColumnType.integer)
		static final String ServiceTime = "ServiceTime";

		@Column(nullable = true, type = ColumnType.integer)
		static final String AllowInspections = "AllowInspections";

		@Column(type = ColumnType.integer)
		static final String LastModified_UserId = "LastModified_UserId";

		@Column(type = ColumnType.integer)
		static final String ResetServiceTime = "ResetServiceTime";

	}

	/**
	 * Inspection table keyed by InspectionId. Unlike most keys in this class, InspectionId is
	 * declared without nullable = true, as are Deleted, DT_LastModified and DT_Created.
	 * InspectionTemplateId and AssetId match the keys of SS_AM_InspectionTemplates and
	 * SS_AM_Assets.
	 */
	@Table(scope = DS, primaryKeys = "InspectionId", readonly = false)
	public interface SS_AM_Inspections {

		@TableName
		static final String TABLE_NAME = "SS_AM_Inspections";

		@Column(type = ColumnType.integer)
		static final String InspectionId = "InspectionId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String InspectionTemplateId = "InspectionTemplateId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String AssetId = "AssetId";

		/**
		 * Named ServiceTechnician_PersonId here, while SS_AM_InspectionSteps declares its column
		 * as ServiceTechinician_PersonId. A query relating the two tables has to use each table's
		 * own constant.
		 */
		@Column(nullable = true, type = ColumnType.integer)
		static final String ServiceTechnician_PersonId = "ServiceTechnician_PersonId";

		@Column(nullable = true, type = ColumnType.datetime)
		static final String NextServiceDate = "NextServiceDate";

		@Column(nullable = true, type = ColumnType.datetime)
		static final String ActualServiceDate = "ActualServiceDate";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String ServiceResults = "ServiceResults";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String ServiceStatus = "ServiceStatus";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

		@Column(nullable = true, type = ColumnType.integer)
		static final String LastModified_UserId = "LastModified_UserId";

		@Column(type = ColumnType.datetime)
		static final String DT_LastModified = "DT_LastModified";

		@Column(type = ColumnType.datetime)
		static final String DT_Created = "DT_Created";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Comment = "Comment";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String ServiceType = "ServiceType";

	}

	/**
	 * Inspection-step table keyed by InspectionStepId. Each row carries the names of several other
	 * keys: InspectionStepTemplateId, InspectionTemplateId, AssetId and InspectionId.
	 * DT_LastModified and Deleted are its only columns without nullable = true.
	 */
	@Table(scope = DS, primaryKeys = "InspectionStepId", readonly = false)
	public interface SS_AM_InspectionSteps {

		@TableName
		static final String TABLE_NAME = "SS_AM_InspectionSteps";

		@Column(nullable = true, type = ColumnType.integer)
		static final String InspectionStepId = "InspectionStepId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String InspectionStepTemplateId = "InspectionStepTemplateId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String InspectionTemplateId = "InspectionTemplateId";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Title = "Title";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Body = "Body";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String AnswerType = "AnswerType";

		@Column(nullable = true, type = ColumnType.integer)
		static final String Sequence = "Sequence";

		@Column(nullable = true, type = ColumnType.integer)
		static final String Completed = "Completed";

		@Column(nullable = true, type = ColumnType.integer)
		static final String Passed = "Passed";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Value = "Value";

		@Column(nullable = true, type = ColumnType.datetime)
		static final String CompletedDate = "CompletedDate";

		@Column(nullable = true, type = ColumnType.integer)
		static final String AssetId = "AssetId";

		/**
		 * Spelled ServiceTechinician_PersonId, which differs from the ServiceTechnician_PersonId
		 * column in SS_AM_Inspections. Both spellings are real column names in their own tables.
		 */
		@Column(nullable = true, type = ColumnType.integer)
		static final String ServiceTechinician_PersonId = "ServiceTechinician_PersonId";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String BoolTrue = "BoolTrue";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String BoolFalse = "BoolFalse";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Snapshot = "Snapshot";

		@Column(nullable = true, type = ColumnType.integer)
		static final String InspectionId = "InspectionId";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Comment = "Comment";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

		@Column(nullable = true, type = ColumnType.integer)
		static final String LastModified_UserId = "LastModified_UserId";

		@Column(type = ColumnType.datetime)
		static final String DT_LastModified = "DT_LastModified";

	}

	/**
	 * Company-preamble table keyed by PreambleId. It is the only table that sets nullable = false
	 * explicitly on every column except ProjectId, so inserts need PreambleId, Preamble, CompanyId
	 * and Deleted all set.
	 */
	@Table(scope = DS, primaryKeys = "PreambleId", readonly = false)
	public interface SS_AM_CompanyPreambles {

		@TableName
		static final String TABLE_NAME = "SS_AM_CompanyPreambles";

		@Column(nullable = false, type = ColumnType.integer)
		static final String PreambleId = "PreambleId";

		@Column(nullable = false, type = ColumnType.varchar)
		static final String Preamble = "Preamble";

		@Column(nullable = false, type = ColumnType.integer)
		static final String CompanyId = "CompanyId";
		@Column(nullable = false, type = ColumnType.integer)
		static final String Deleted = "Deleted";
		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

	}

	/**
	 * Inspection-template table keyed by InspectionTemplateId. SS_AM_Inspections,
	 * SS_AM_InspectionSteps and SS_AM_InspectionStepTemplates all carry that column name.
	 * Sequential and Deleted are declared without nullable = true.
	 */
	@Table(scope = DS, primaryKeys = "InspectionTemplateId", readonly = false)
	public interface SS_AM_InspectionTemplates {

		@TableName
		static final String TABLE_NAME = "SS_AM_InspectionTemplates";

		@Column(nullable = true, type = ColumnType.integer)
		static final String InspectionTemplateId = "InspectionTemplateId";

		@Column(type = ColumnType.integer)
		static final String Sequential = "Sequential";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String InspectionTemplateName = "InspectionTemplateName";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Description = "Description";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProductId = "ProductId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

	}

	/**
	 * Step-template table keyed by InspectionStepTemplateId. Both that key and
	 * InspectionTemplateId are declared without nullable = true, so each step template row names
	 * its template.
	 */
	@Table(scope = DS, primaryKeys = "InspectionStepTemplateId", readonly = false)
	public interface SS_AM_InspectionStepTemplates {

		@TableName
		static final String TABLE_NAME = "SS_AM_InspectionStepTemplates";

		@Column(type = ColumnType.integer)
		static final String InspectionStepTemplateId = "InspectionStepTemplateId";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Body = "Body";

		@Column(nullable = true, type = ColumnType.integer)
		static final String Sequence = "Sequence";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Title = "Title";

		@Column(type = ColumnType.integer)
		static final String InspectionTemplateId = "InspectionTemplateId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String AssetId = "AssetId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		/**
		 * Blob column, one of two in this class; the other is the Image column of SS_AM_Products.
		 */
		@Column(nullable = true, type = ColumnType.blob)
		static final String Image = "Image";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

	}

	/**
	 * Product-family table keyed by ProductFamilyId. That key is declared nullable = false and
	 * shares its name with columns in SS_AM_Products and SS_AM_ProductFamilyCompanyJobfunction.
	 */
	@Table(scope = DS, primaryKeys = "ProductFamilyId", readonly = false)
	public interface SS_AM_ProductFamily {

		@TableName
		static final String TABLE_NAME = "SS_AM_ProductFamily";

		@Column(nullable = false, type = ColumnType.integer)
		static final String ProductFamilyId = "ProductFamilyId";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Name = "Name";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

	}

	/**
	 * Product table keyed by ProductId, the column name SS_AM_Assets and SS_AM_InspectionTemplates
	 * also carry.
	 */
	@Table(scope = DS, primaryKeys = "ProductId", readonly = false)
	public interface SS_AM_Products {

		@TableName
		static final String TABLE_NAME = "SS_AM_Products";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProductId = "ProductId";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Name = "Name";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String ShortDescription = "ShortDescription";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProductFamilyId = "ProductFamilyId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String LocationId = "LocationId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		/**
		 * The value is the lower-case "image" although the identifier is Image and the
		 * step-template table's column value is "Image". Code should reach this column through the
		 * constant.
		 */
		@Column(nullable = true, type = ColumnType.blob)
		static final String Image = "image";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String MfgPartNo = "MfgPartNo";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String MfgName = "MfgName";

	}

	/**
	 * Company table keyed by CompanyId. Parent_CompanyId gives a second company id inside the same
	 * table.
	 */
	@Table(scope = DS, primaryKeys = "CompanyId", readonly = false)
	public interface SS_WM_Companies {

		@TableName
		static final String TABLE_NAME = "SS_WM_Companies";

		@Column(nullable = true, type = ColumnType.integer)
		static final String CompanyId = "CompanyId";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Name = "Name";

		@Column(nullable = true, type = ColumnType.integer)
		static final String Parent_CompanyId = "Parent_CompanyId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

	}

	/**
	 * Rows pair a PersonId with a JobFunctionId. Each pairing has its own nullable = false key,
	 * PersonJobFunctionId.
	 */
	@Table(scope = DS, primaryKeys = "PersonJobFunctionId", readonly = false)
	public interface SS_WM_PersonJobFunctions {

		@TableName
		static final String TABLE_NAME = "SS_WM_PersonJobFunctions";

		@Column(nullable = false, type = ColumnType.integer)
		static final String PersonJobFunctionId = "PersonJobFunctionId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String PersonId = "PersonId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String JobFunctionId = "JobFunctionId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";
	}

	/**
	 * Rows pair a CompanyId with a JobFunctionId under their own nullable = false key,
	 * CompanyJobFunctionId, mirroring SS_WM_PersonJobFunctions.
	 */
	@Table(scope = DS, primaryKeys = "CompanyJobFunctionId", readonly = false)
	public interface SS_WM_CompanyJobFunctions {

		@TableName
		static final String TABLE_NAME = "SS_WM_CompanyJobFunctions";

		@Column(nullable = false, type = ColumnType.integer)
		static final String CompanyJobFunctionId = "CompanyJobFunctionId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String CompanyId = "CompanyId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String JobFunctionId = "JobFunctionId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

	}

	/**
	 * Job-function table keyed by JobFunctionId, the name used in both pairing tables above. Name
	 * is declared nullable = false here, unlike the Name columns of other tables.
	 */
	@Table(scope = DS, primaryKeys = "JobFunctionId", readonly = false)
	public interface SS_WM_Jobfunctions {

		@TableName
		static final String TABLE_NAME = "SS_WM_Jobfunctions";

		@Column(nullable = false, type = ColumnType.integer)
		static final String JobFunctionId = "JobFunctionId";

		@Column(nullable = false, type = ColumnType.varchar)
		static final String Name = "Name";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

	}

	/**
	 * Rows hold two integer columns, AssetX and AssetY, under their own nullable = false key,
	 * LinkedId.
	 */
	@Table(scope = DS, primaryKeys = "LinkedId", readonly = false)
	public interface SS_AM_LinkedAssets {

		@TableName
		static final String TABLE_NAME = "SS_AM_LinkedAssets";

		@Column(nullable = false, type = ColumnType.integer)
		static final String LinkedId = "LinkedId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String AssetX = "AssetX";

		@Column(nullable = true, type = ColumnType.integer)
		static final String AssetY = "AssetY";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

	}
	
	/**
	 * Rows combine a ProductFamilyId, a CompanyId and a JobFunctionId under their own nullable =
	 * false key, ProductFamilyCompanyJobfunctionId.
	 */
	@Table(scope = DS, primaryKeys = "ProductFamilyCompanyJobfunctionId", readonly = false)
	public interface SS_AM_ProductFamilyCompanyJobfunction {

		@TableName
		static final String TABLE_NAME = "SS_AM_ProductFamilyCompanyJobfunction";

		@Column(nullable = false, type = ColumnType.integer)
		static final String ProductFamilyCompanyJobfunctionId = "ProductFamilyCompanyJobfunctionId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProductFamilyId = "ProductFamilyId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String CompanyId = "CompanyId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String JobFunctionId = "JobFunctionId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

	}

	/**
	 * Location table keyed by LocationId, the column name SS_AM_Assets and SS_AM_Products carry.
	 * Parent_CompanyId appears here as it does in SS_WM_Companies and SS_WM_Persons.
	 */
	@Table(scope = DS, primaryKeys = "LocationId", readonly = false)
	public interface SS_WM_Locations {

		@TableName
		static final String TABLE_NAME = "SS_WM_Locations";

		@Column(nullable = true, type = ColumnType.integer)
		static final String LocationId = "LocationId";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Name = "Name";

		@Column(nullable = true, type = ColumnType.integer)
		static final String Parent_CompanyId = "Parent_CompanyId";

		@Column(nullable = true, type = ColumnType.integer)
		static final String ProjectId = "ProjectId";

		@Column(nullable = true, type = ColumnType.varchar)
		static final String Website = "Website";

		@Column(type = ColumnType.integer)
		static final String Deleted = "Deleted";

	}
}
