/*
 * Edits one existing asset: it loads the asset and its lookup lists from web services, fills the
 * form from them, and sends the edited asset back with a PUT. Loading is a chain: onCreateView
 * asks for the subscription details, a live subscription triggers the asset request, and the asset
 * reply fans out into ten list requests through initWebService and RequestHandler. Those requests
 * share mWebServiceRequestCount and one ProgressDialog, and checkAndDismissDialoguePostResponseTo
 * runs initBindingData once the count returns to zero, copying the asset into the views and into
 * the AddAssetModel held by mAddAssetPostObj. Popups and date pickers then edit the views and that
 * model. The save button resolves schedules, status and type, validates, serializes and posts,
 * while attachments are loaded, uploaded and deleted through the same request machinery.
 */
package com.dravotro.inspectionmanager.updateasset;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.add_asset_model.AddAssetModel;
import com.dravotro.inspectionmanager.add_asset_model.AddAssetPost;
import com.dravotro.inspectionmanager.add_asset_model.AssetStatus;
import com.dravotro.inspectionmanager.add_asset_model.AssetStatusList;
import com.dravotro.inspectionmanager.add_asset_model.AssetTypes;
import com.dravotro.inspectionmanager.add_asset_model.AssetTypesList;
import com.dravotro.inspectionmanager.add_asset_model.AttachmentFileList;
import com.dravotro.inspectionmanager.add_asset_model.CompanyModel;
import com.dravotro.inspectionmanager.add_asset_model.CompanyModelList;
import com.dravotro.inspectionmanager.add_asset_model.FileUpload;
import com.dravotro.inspectionmanager.add_asset_model.FileUploadList;
import com.dravotro.inspectionmanager.add_asset_model.LinkedAssetsList;
import com.dravotro.inspectionmanager.add_asset_model.LocationsList;
import com.dravotro.inspectionmanager.add_asset_model.Product;
import com.dravotro.inspectionmanager.add_asset_model.ProductList;
import com.dravotro.inspectionmanager.add_asset_model.ProductMetaAttributesList;
import com.dravotro.inspectionmanager.add_asset_model.ProductUserList;
import com.dravotro.inspectionmanager.add_asset_model.ServiceScheduleTypes;
import com.dravotro.inspectionmanager.add_asset_model.ServiceScheduleTypesList;
import com.dravotro.inspectionmanager.add_asset_model.SubscriptionDetails;
import com.dravotro.inspectionmanager.add_asset_model.SubscriptionDetailsList;
import com.dravotro.inspectionmanager.add_asset_model.TimeUnits;
import com.dravotro.inspectionmanager.add_asset_model.TimeUnitsList;
import com.dravotro.inspectionmanager.customvolley.CustomGsonRequest;
import com.dravotro.inspectionmanager.customvolley.CustomMultipartRequest;
import com.dravotro.inspectionmanager.customvolley.CustomNetworkManager;
import com.dravotro.inspectionmanager.uidisplay.CustomButtonView;
import com.dravotro.inspectionmanager.uidisplay.CustomEditTextView;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFont;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;
import com.localytics.android.Localytics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import app.inspection.AddAssetJsonBuilder;
import app.inspection.AddAssetBinding2;
import app.inspection.AssetApiHelper;
import app.inspection.AttachmentListAdapter;
import app.inspection.AppConstants;
import app.inspection.DatePickerPlugin;
import app.inspection.InspectionDatabaseHelper;
import app.inspection.AdditionalInfoAdapter;
import app.inspection.UserDropdownAdapter;

/**
 * Acts as the click listener for the section headers, fields, arrows and buttons wired in
 * onCreateView, as the checked-change listener for the three status boxes, and as the attachment
 * adapter's delete callback, dispatching each event on the view id.
 */
public class UpdateAssetFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AttachmentListAdapter.AttachmentDeleteListener {

	/**
	 * Status boxes: out-for-service and retired are kept mutually exclusive, and any of the three
	 * checked blocks assignment to a user in setAssignToTextHint.
	 */
	private CheckBox mSharedCheckBox, mRetiredCheckBox,
			mOutForServiceCheckBox;
	private CustomTextViewWithFontForLabelBold mHeaderAssetNameTxtView,
			mHeaderAssignToVal;

	private CustomTextViewWithFont mHeaderInspectionTxtView,
			mHeaderDueDateTxtView, mHeaderLastServiceDate;;

	private HashMap<String, String> mProductUsersForAssignment;
	
	/**
	 * Request codes understood by requestWebService; RequestHandler dispatches the same values
	 * taken from Message.what, so they must stay distinct from BROWSE_REQUEST_FOR_ATTACHMENT
	 * (100), which shares that handler.
	 */
	private static final int ASSET_STATUSES = 0;
	private static final int ASSETS = 1;
	private static final int PRODUCTS = 2;
	private static final int ASSET = 3;
	private static final int GET_PRODUCT_USERLIST = 4;
	private static final int GET_PRODUCT_META_ATTRIBUTES = 5;
	private static final int GET_LOCATIONS = 6;
	private static final int GET_SCHEDULE_TYPES = 7;
	private static final int GET_TIME_UNITS = 8;
	private static final int GET_ASSET_TYPES = 9;
	private static final int GET_COMPANY = 10;
	private static final int DELETE_ATTACHMENT = 11;
	private static final int GET_SUBCRIPTION_DETAILS = 12;
	private static final int GET_ASSET_UPDATE_PERMISSION = 13;
	private static final int GET_ATTACHMENT = 14;
	/**
	 * Section header strips; a click on one toggles its matching content layout between VISIBLE
	 * and GONE in onClick.
	 */
	private RelativeLayout mBasicInfmHeaderView = null,
			mAssetDetailsHeaderView = null,
			mInspectionSchedulesHeaderView = null,
			mAttachmentHeaderView = null;
	private LinearLayout mAdditionalInfmHeaderView = null;

	private CustomTextViewWithFontForLabel mOutForServiceTextView = null,
			mRetiredTextView = null, mShareTextView = null, mNoteInfo = null;

	private RelativeLayout mProductView = null, mAssignToView = null,
			mLocationsView = null, mLinkedAssetView = null,
			mInspectionFreqView = null, mInspectionDurationView = null,
			mManufactureDateView = null, mInServiceDateView = null,
			mInspectionDurationTypeView = null,
			mInspectionCalenderView = null;
	private LinearLayout mAttachmentListViewLayout = null;
	private CustomTextViewWithFont mProductTextView, mAssignToTextView,
			mLocationTextView, mLinkedAssetTextView, mInspectionFreqTextView,
			mManufactureDateTextView, mInServiceDateTextView,
			mInspectionDurationTypeTextView, 
			mInspectionCalendarDateTextView,mSiteTextView;
	private CustomTextViewWithFont mAttachmentsViewLayout = null;
	private CustomEditTextView mAssetNameEditTextView = null,
			mAssetSerailNoEditTextView = null,
			mAssetRFIDEditTextView = null,
			mAssetServiceContactEditTextView = null,
			mCommentsEditTextView = null, mInspectionDurationTextView = null;
	private RelativeLayout mInspection_DurationHeaderView = null,
			mInspectionCalendarHeaderView = null,
			mInspectionDaysHeaderView = null;
	/**
	 * Collapsible content sections shown and hidden by the header strips; choosing a product also
	 * forces the details and schedule sections open.
	 */
	private LinearLayout mBasicView = null, mAssetDetailsView = null,
			mInspectionSchedulesView = null, mAttachmentView = null;

	/**
	 * The additional info list is given an explicit height after the product meta attributes load,
	 * and the attachment list after every attachment is added, since both have their height set by
	 * hand rather than by content.
	 */
	private ListView mAdditionalInfmListView = null, mAddAttachmentListView = null;


	private AdditionalInfoAdapter mAdditionalInfmAdapter;
	private ImageView mHeaderAssetImageView;
	private CustomButtonView mAssetCreateButton, mAssetCancelButton;
	private ImageView mAttachmentIcon = null;
	/**
	 * Set to true in initBindingData only when the asset's product has a non-empty inspection
	 * template; checkInspectionStepsNotAvailable reads it to block saving a scheduled asset whose
	 * product has no inspection steps.
	 */
	private boolean isInspectionStepsAvailable = false;
	/**
	 * Binding returned by the inflate call; the views themselves are still fetched with
	 * findViewById from its root.
	 */
	private AddAssetBinding2 mBinding;
	private ImageView mHeaderComplainceImgView;
	private RelativeLayout mHeaderInspectionStatus_Val_layout;
	private ImageView mDropdownArrowAssignTo = null,
			mDropdownArrowLocation = null,
			mDropdownArrowLinkedAsset = null;

	/**
	 * Lookup lists filled by the web service replies; each stays null until its reply arrives, and
	 * stays null if that request fails, so the lookups in initBindingData and the popup builders
	 * receive whatever is there at that moment.
	 */
	private ProductList mProductList;
	private LinkedAssetsList mAssetsList;
	private LocationsList mLocationsList;
	private ProductUserList mProductUserList;
	private ProductMetaAttributesList mProductMetaAttributesList;
	private ServiceScheduleTypesList mServiceScheduleTypesList;
	private TimeUnitsList mTimeUnitsList;
	private AssetStatusList mAssetStatusList;
	private AssetTypesList mAssetTypesList;
	private FileUploadList mFileUploadList; 
	private SubscriptionDetailsList mSubscriptionDetailsList;
	/**
	 * Attachments of the form as single-entry maps keyed by file guid; created on the first loaded
	 * or uploaded file, handed to the attachment adapter for display and to
	 * AssetApiHelper.getAttachmentList when saving.
	 */
	private ArrayList<HashMap<String, FileUpload>> mFileUploadHashMapList;
	private CompanyModelList mCompanyList;
	
	/**
	 * Request body that getResponseObj serializes to JSON; initBindingData and the company popup
	 * write into the model it returns.
	 */
	private AddAssetPost mAddAssetPostObj;
	/**
	 * Model obtained from mAddAssetPostObj during onCreateView; the popups, setAssignToTextHint
	 * and the schedule, status and type resolution write the values to send into it.
	 */
	private AddAssetModel mAddAssetModel;
	/**
	 * The asset as returned by the ASSET request; null until that reply arrives, and read by
	 * initWebService and initBindingData.
	 */
	private EditAssetModel mEditAssetModel;
	
	/**
	 * Written by onCheckedChanged and initBindingData; the save path reads the check boxes
	 * themselves to decide status and type.
	 */
	private boolean isSharedChecked = false, isRetiredChecked = false,
			isOutForServiceChecked = false;
	/**
	 * Request code for the image picker, reused as the Message.what that carries the picked URI
	 * into RequestHandler.
	 */
	private static final int BROWSE_REQUEST_FOR_ATTACHMENT = 100;
	/**
	 * Identify which field a popup selection fills; showProductPopup passes the code through to
	 * setTextForSelectedField.
	 */
	private static final int FEILD_PRODUCT = 1;
	private static final int FEILD_USERS = 2;
	private static final int FEILD_LOCATIONS = 3;
	private static final int FEILD_LINKED_ASSETS = 4;
	private static final int FEILD_INSPECTION_FREQUENCY = 5;
	private static final int FEILD_INSPECTION_DURATION_TYPE = 6;
	private static final int FEILD_COMPANIES = 7;
	/**
	 * Message codes handed to DatePickerPlugin.showPicker and matched in mHandler; they only need
	 * to differ from each other within that handler.
	 */
	private static final int DISPLAY_INSERVICE_DATE_DATA = 3;
	private static final int DISPLAY_MANUFACTURE_DATE_DATA = 4;
	private static final int DISPLAY_INSPECTION_DATE_DATA = 5;
	
	/**
	 * Number of requests sent through requestWebService whose replies have not yet been counted;
	 * it rises on every send and falls on every reply, and a return to zero in
	 * checkAndDismissDialoguePostResponseTo triggers initBindingData.
	 */
	private int mWebServiceRequestCount = 0;
	/**
	 * One adapter serves both attachments loaded with the asset and files uploaded here; it
	 * reports deletions back through onDeleteAttachment.
	 */
	private AttachmentListAdapter addAttachmentAdapter = null;
	/**
	 * One dialog serves the loading chain, the save and uploads; requestWebService only shows it
	 * when it is not already showing, so many overlapping requests still use a single dialog.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Asset id from the fragment arguments; used for the asset GET, the save PUT and the local
	 * image path lookup.
	 */
	private String mSelectedAssetID = null;
	
	final int NEVER = 0, ONCE = 1, REGULARLY = 2;

	/**
	 * Defers work to the main thread's message queue: initWebService posts eight list codes here
	 * so those requests are issued after it returns, and onActivityResult posts the picked image
	 * so the upload starts after the result callback finishes.
	 */
	private Handler RequestHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case ASSET_STATUSES:
				requestWebService(ASSET_STATUSES, null);
				break;

			case ASSETS:
				requestWebService(ASSETS, null);
				break;

			case PRODUCTS:
				requestWebService(PRODUCTS, null);
				break;

			case ASSET:
				requestWebService(ASSET, null);
				break;
				
			case GET_LOCATIONS:
				requestWebService(GET_LOCATIONS, null);
				break;
				
			case GET_SCHEDULE_TYPES:
				requestWebService(GET_SCHEDULE_TYPES, null);
				break;
				
			case GET_TIME_UNITS:
				requestWebService(GET_TIME_UNITS, null);
				break;
				
			case GET_ASSET_TYPES:
				requestWebService(GET_ASSET_TYPES, null);
				break;
				
			case GET_COMPANY:
				requestWebService(GET_COMPANY, null);
				break;
				
			case DELETE_ATTACHMENT:
				// The message object carries the id of the attachment to delete.
				requestWebService(DELETE_ATTACHMENT, (String) msg.obj);
				break;
				
			case GET_SUBCRIPTION_DETAILS:
				requestWebService(GET_SUBCRIPTION_DETAILS, null);
				break;

			case BROWSE_REQUEST_FOR_ATTACHMENT:
				// The picked content URI is turned into a file path by AssetApiHelper and the file
				// at that path is uploaded as a new attachment.
				Uri selectedImageUri = (Uri) msg.obj;
				AssetApiHelper.prepare();
				String selectedImagePath = AssetApiHelper.getPathFromUri(
						selectedImageUri,
						(getActivity().getApplicationContext()));
				File imageFile = new File(selectedImagePath);
				uploadFileToServer(imageFile);

				break;
			}
		}
	};

	// receives the dates chosen in the date pickers
	Handler mHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			// When the picker reports the text "Due Date" the field is cleared instead of showing
			// that text.
			if (msg.what == DISPLAY_INSERVICE_DATE_DATA) {
				if (msg.obj.toString().equals("Due Date")) {
					mInServiceDateTextView.setText("");
				} else {
					mInServiceDateTextView.setText(msg.obj.toString());
				}
			} else if (msg.what == DISPLAY_INSPECTION_DATE_DATA) {
				if (msg.obj.toString().equals("Due Date")) {
					mInspectionCalendarDateTextView.setText("");
				} else {
					String selectedDate = msg.obj.toString();
					try {
						// The chosen date parses to midnight of that day, so picking today is
						// rejected because the current time is already past midnight; only
						// tomorrow or later reaches the text view.
						Date inspectionDate = new SimpleDateFormat("yyyy-MM-dd").parse(selectedDate);
						if (!new Date().before(inspectionDate)) {
							// The alert text is chosen by the preferred language; any language
							// other than en, fr, de or es leaves it empty.
							String pastDateError = "";
							if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
									.equalsIgnoreCase("en")) {
								pastDateError = "Inspection date cannot occur in past";
							} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
									.equalsIgnoreCase("fr")) {
								pastDateError = "La date d’inspection ne peut pas avoir lieu dans le passé";
							} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
									.equalsIgnoreCase("de")) {
								pastDateError = "Prüfdatum kann nicht in der Vergangenheit liegen";
							} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
									.equalsIgnoreCase("es")) {
								pastDateError = "La fecha de fabricación no puede ser en el pasado";
							}
							MIMUtilities.showAlertDialog(null, pastDateError, getActivity());
						} else {
							mInspectionCalendarDateTextView.setText(msg.obj.toString());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == DISPLAY_MANUFACTURE_DATE_DATA) {
				if (msg.obj.toString().equals("Due Date")) {
					mManufactureDateTextView.setText("");
				} else {
					mManufactureDateTextView.setText(msg.obj.toString());
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates the layout through data binding, keeps the binding, and looks up every view
		// this fragment works with.
		mBinding = DataBindingUtil.inflate(inflater,
				R.layout.update_asset_fragment, container, false);
		View convertView = mBinding.getRoot();
		MIMFragmentsActivity.currentScreen = 143;

		// Requires arguments holding "assetID"; without arguments getArguments returns null and
		// this call throws.
		mSelectedAssetID = getArguments().getString("assetID");
		mHeaderAssetImageView = (ImageView) convertView
				.findViewById(R.id.asset_image);
		mHeaderAssetNameTxtView = (CustomTextViewWithFontForLabelBold) convertView
				.findViewById(R.id.header_asset_name);

		mHeaderDueDateTxtView = (CustomTextViewWithFont) convertView
				.findViewById(R.id.header_duedate_value);

		mHeaderLastServiceDate = (CustomTextViewWithFont) convertView
				.findViewById(R.id.last_servicedate_val);

		mHeaderAssignToVal = (CustomTextViewWithFontForLabelBold) convertView
				.findViewById(R.id.header_assetassigned_val);
		
		mHeaderComplainceImgView = (ImageView) convertView
				.findViewById(R.id.complaince_img_id);
		
		mHeaderInspectionStatus_Val_layout = (RelativeLayout) convertView
				.findViewById(R.id.inspection_status_val_layout);
		
		mHeaderInspectionTxtView = (CustomTextViewWithFont) convertView
				.findViewById(R.id.inspection_status_value);
		
	
		// for Details Strip
		mBasicInfmHeaderView = (RelativeLayout) convertView
				.findViewById(R.id.basic_information_textview);
		mAssetDetailsHeaderView = (RelativeLayout) convertView
				.findViewById(R.id.asset_details_textview);
		mInspectionSchedulesHeaderView = (RelativeLayout) convertView
				.findViewById(R.id.inspection_schedules_textview);
		mAttachmentHeaderView = (RelativeLayout) convertView
				.findViewById(R.id.attachment_textview);
		mAdditionalInfmHeaderView = (LinearLayout) convertView
				.findViewById(R.id.additional_info_layout);

		mRetiredCheckBox = (CheckBox) convertView
				.findViewById(R.id.option_retired);
		mOutForServiceCheckBox = (CheckBox) convertView
				.findViewById(R.id.option_out_for_service);
		mSharedCheckBox = (CheckBox) convertView.findViewById(R.id.option_shared);

		mOutForServiceTextView = (CustomTextViewWithFontForLabel) convertView
				.findViewById(R.id.label_out_for_service);
		mRetiredTextView = (CustomTextViewWithFontForLabel) convertView
				.findViewById(R.id.label_retired);
		mShareTextView = (CustomTextViewWithFontForLabel) convertView
				.findViewById(R.id.label_shared);
		
		
		// Strip for Basic Information
		mProductView = (RelativeLayout) convertView
				.findViewById(R.id.add_asset_product_layout);
		mProductTextView = (CustomTextViewWithFont) convertView
				.findViewById(R.id.add_asset_product_family);
		mAssignToView = (RelativeLayout) convertView
				.findViewById(R.id.add_asset_assign_to_layout);
		mAssignToTextView = (CustomTextViewWithFont) convertView
				.findViewById(R.id.add_asset_assignto_value);
		mAssetNameEditTextView = (CustomEditTextView) convertView
				.findViewById(R.id.add_asset_name);
		mAssetSerailNoEditTextView = (CustomEditTextView) convertView
				.findViewById(R.id.add_asset_serial_no_value);
		mSiteTextView = (CustomTextViewWithFont) convertView
				.findViewById(R.id.site_value);
		// The site value is shown in grey and opens the company popup when clicked.
		mSiteTextView.setTextColor(getResources().getColor(R.color.light_grey));
		mAssetRFIDEditTextView = (CustomEditTextView) convertView
				.findViewById(R.id.add_asset_rfid_value);
		mLocationsView = (RelativeLayout) convertView
				.findViewById(R.id.add_asset_location_layout);
		mLocationTextView = (CustomTextViewWithFont) convertView
				.findViewById(R.id.add_asset_location_value);
		mAssetServiceContactEditTextView = (CustomEditTextView) convertView
				.findViewById(R.id.add_asset_service_contact_value);
		mManufactureDateView = (RelativeLayout) convertView
				.findViewById(R.id.manufacture_date_layout);
		mManufactureDateTextView = (CustomTextViewWithFont) convertView
				.findViewById(R.id.manufacture_date_value);

		// Strip for Asset Details
		mInServiceDateView = (RelativeLayout) convertView
				.findViewById(R.id.inservice_date_layout);
		mInServiceDateTextView = (CustomTextViewWithFont) convertView
				.findViewById(R.id.inservice_date_value);
		mLinkedAssetView = (RelativeLayout) convertView
				.findViewById(R.id.linked_asset_layout);
		mLinkedAssetTextView = (CustomTextViewWithFont) convertView
				.findViewById(R.id.add_asset_linked_asset_value);

		// Strip for Inspection Schedules
		mInspectionFreqView = (RelativeLayout) convertView
				.findViewById(R.id.inspection_frequency_layout);
		mInspectionFreqTextView = (CustomTextViewWithFont) convertView
				.findViewById(R.id.inspection_frequency_value);
		mInspectionDurationView = (RelativeLayout) convertView
				.findViewById(R.id.inspection_duration_layout);
		mInspectionDurationTextView = (CustomEditTextView) convertView
				.findViewById(R.id.inspection_duration_value);
		mInspectionDurationTypeView = (RelativeLayout) convertView
				.findViewById(R.id.inspection_duration_type_layout);
		mInspectionDurationTypeTextView = (CustomTextViewWithFont) convertView
				.findViewById(R.id.inspection_duration_type_value);
		mInspectionCalenderView = (RelativeLayout) convertView
				.findViewById(R.id.inspection_calender_layout);
		mInspectionCalendarDateTextView = (CustomTextViewWithFont) convertView
				.findViewById(R.id.inspection_calendar_value);
		
		// Strip for Attachment
		mCommentsEditTextView = (CustomEditTextView) convertView
				.findViewById(R.id.add_asset_comments_value);
		mAttachmentsViewLayout = (CustomTextViewWithFont) convertView
				.findViewById(R.id.add_asset_attachment_value);
		// Inspection Schedules Lisiting
		mInspection_DurationHeaderView = (RelativeLayout) convertView
				.findViewById(R.id.inspection_frequency_duration_header);
		mInspectionCalendarHeaderView = (RelativeLayout) convertView
				.findViewById(R.id.inspection_calendar_header);
		mInspectionDaysHeaderView = (RelativeLayout) convertView
				.findViewById(R.id.inspection_days_header);
		mAdditionalInfmListView = (ListView) convertView
				.findViewById(R.id.additional_info_listview);
		mAddAttachmentListView = (ListView) convertView
				.findViewById(R.id.attachment_listview);
		mAttachmentListViewLayout = (LinearLayout) convertView
				.findViewById(R.id.attachment_listview_layout);

		// Asset Buttons
		mAssetCreateButton = (CustomButtonView) convertView
				.findViewById(R.id.create_add_asset);
		mAssetCancelButton = (CustomButtonView) convertView
				.findViewById(R.id.cancel_add_asset);
		mAttachmentIcon = (ImageView) convertView
				.findViewById(R.id.attachment_icon);

		ImageView productDropDownArrow = (ImageView) convertView
				.findViewById(R.id.product_dropdown_arrow);
		mBasicInfmHeaderView.setOnClickListener(this);
		mAssetDetailsHeaderView.setOnClickListener(this);
		mInspectionSchedulesHeaderView.setOnClickListener(this);
		mAttachmentHeaderView.setOnClickListener(this);
		mAdditionalInfmHeaderView.setOnClickListener(this);
		mLinkedAssetView.setOnClickListener(this);

		mBasicView = (LinearLayout) convertView
				.findViewById(R.id.include_basic_info);
		mAssetDetailsView = (LinearLayout) convertView
				.findViewById(R.id.include_asset_details);
		mInspectionSchedulesView = (LinearLayout) convertView
				.findViewById(R.id.include_warranty);
		mAttachmentView = (LinearLayout) convertView
				.findViewById(R.id.include_attachments);
		mNoteInfo = (CustomTextViewWithFontForLabel) convertView
				.findViewById(R.id.note_info);
		// The note is chosen by preferred language; this en/fr/de/es chain recurs throughout the
		// class, and any other language leaves the text empty.
		String acceptedFormats = "";
		if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
				.equalsIgnoreCase("en")) {
			acceptedFormats = "Common file formats accepted\n.pdf, .doc, .docx, .key, "
					+ ".ppt, .pptx, .pps, .ppsx, .odt, .xls, .xlsx, .zip, "
					+ ".jpg, .jpeg, .png, .gif, .txt, .csv,"
					+ " .rtf\n\nMax file size 1 MB";
		} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
				.equalsIgnoreCase("fr")) {
			acceptedFormats = "Formats de fichiers courants acceptés\n.pdf, .doc, "
					+ ".docx, .key, .ppt, .pptx, .pps, .ppsx, .odt, .xls, .xlsx,"
					+ " .zip, .jpg, .jpeg, .png, .gif, .txt, .csv, .rtf\n\nTaille"
					+ " maximale du fichier 1 MB";
		} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
				.equalsIgnoreCase("de")) {
			acceptedFormats = "Gängige Dateiformate werden akzeptiert\n.pdf, .doc, "
					+ ".docx, .key, .ppt, .pptx, .pps, .ppsx, .odt, .xls, "
					+ ".xlsx, .zip, .jpg, .jpeg, .png, .gif, .txt, .csv, .rtf"
					+ "\n\nMaximale Dateigröße 1 MB";
		}  else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
				.equalsIgnoreCase("es")) {
			acceptedFormats = "Formatos de archivo comunes aceptados\n.pdf, .doc, "
					+ ".docx, .key, .ppt, .pptx, .pps, .ppsx, .odt, .xls, .xlsx,"
					+ " .zip, .jpg, .jpeg, .png, .gif, .txt, .csv, .rtf\n\nTamaño"
					+ " máximo de archivo 1 MB";
		}
		mNoteInfo.setText(acceptedFormats);
	
		mDropdownArrowAssignTo = (ImageView) convertView
				.findViewById(R.id.assign_to_dropdown);
		mDropdownArrowLocation = (ImageView) convertView
				.findViewById(R.id.location_dropdown);
		mDropdownArrowLinkedAsset = (ImageView) convertView
				.findViewById(R.id.linkedasset_dropdown);
	
		// The product cannot be changed on this screen: its arrow is hidden, its text greyed, and
		// no click listener is set on mProductView here.
		productDropDownArrow.setVisibility(View.GONE);
		mProductTextView
				.setTextColor(getResources().getColor(R.color.padding_box_color));
		mInServiceDateView.setOnClickListener(this);
		mManufactureDateView.setOnClickListener(this);
		mInspectionCalenderView.setOnClickListener(this);
		mInspectionFreqView.setOnClickListener(this);
		mInspectionDurationTypeView.setOnClickListener(this);
		mLocationsView.setOnClickListener(this);
		mAssignToView.setOnClickListener(this);
		mSiteTextView.setOnClickListener(this);
		mDropdownArrowAssignTo.setOnClickListener(this);
		mDropdownArrowLocation.setOnClickListener(this);
		mDropdownArrowLinkedAsset.setOnClickListener(this);
		mRetiredCheckBox.setOnCheckedChangeListener(this);
		mSharedCheckBox.setOnCheckedChangeListener(this);
		mOutForServiceCheckBox.setOnCheckedChangeListener(this);
		mOutForServiceTextView.setOnClickListener(this);
		mRetiredTextView.setOnClickListener(this);
		mShareTextView.setOnClickListener(this);
		mAssetCreateButton.setOnClickListener(this);
		mAssetCancelButton.setOnClickListener(this);
		mAttachmentIcon.setOnClickListener(this);
		mAttachmentsViewLayout.setOnClickListener(this);
		// Created before any request so that requestWebService can test and show it.
		mProgressDialog = new ProgressDialog(getActivity());

		mAdditionalInfmAdapter = new AdditionalInfoAdapter(getActivity());
		mAddAssetPostObj = new AddAssetPost();
		mAddAssetPostObj.getmAddAssetModelPostObj();
		// From here on mAddAssetModel is the model written to by the popups and the save path.
		mAddAssetModel = mAddAssetPostObj.getmAddAssetModelPostObj();
		
		// Every AssetApiHelper call in this class is preceded by prepare(), and new calls keep
		// that pairing.
		AssetApiHelper.prepare();
		AssetApiHelper.setupAddAssetModel(mAddAssetModel);
		
		// The additional info header and the three dropdown arrows start hidden; the replies that
		// bring meta attributes, users, locations and assets show them when they have content.
		mAdditionalInfmHeaderView.setVisibility(View.GONE);
		mDropdownArrowAssignTo.setVisibility(View.GONE);

		String noUserHint = Application.getPreferences().getLabel(
				"NO_USER_AVAILABLE_JOB_FUNCTIONS", "");
		mAssignToTextView.setHint(noUserHint);
		mDropdownArrowLocation.setVisibility(View.GONE);
		mDropdownArrowLinkedAsset.setVisibility(View.GONE);
		addAttachmentAdapter = new AttachmentListAdapter(getActivity(), this);
		
		// The in-service date defaults to today; initBindingData replaces it when the loaded asset
		// has one.
		String todayDate = MIMUtilities.getCurrentDate();
		
		mInServiceDateTextView.setText(todayDate);
	
		// The whole loading chain starts only for a logged-in user; otherwise no request is sent
		// and the form keeps its defaults.
		if (AppConstants.isLoggedIn)
			RequestHandler.sendEmptyMessage(GET_SUBCRIPTION_DETAILS);
			
		return convertView;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        Map<String, String> attributes = MIMUtilities.createSingleEntryMap("Name", "Add Asset Screen");
        Localytics.tagEvent("Screen Visits", attributes);
        Localytics.tagScreen("Settings");
    }

	/**
	 * Fires for user taps and also for programmatic setChecked calls that change the state, as
	 * made by initBindingData and the label clicks. Checking out-for-service unchecks retired and
	 * vice versa; the nested callback for the other box resets this box's drawable, which is why
	 * the "on" drawable is set after the setChecked(false) call. Every handled box ends by
	 * refreshing the assign-to field.
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {

		switch (buttonView.getId()) {

		case R.id.option_out_for_service:
			if (isChecked) {
				isOutForServiceChecked = true;
				mRetiredCheckBox.setChecked(false);
				mOutForServiceCheckBox.setButtonDrawable(R.drawable.check_box_on);
			} else {
				isOutForServiceChecked = false;
				mOutForServiceCheckBox.setButtonDrawable(R.drawable.check_box_off);
			}

			// Whatever the new state, the retired flag and drawable are reset, since the two
			// states cannot hold together.
			isRetiredChecked = false;
			mRetiredCheckBox
					.setButtonDrawable(R.drawable.check_box_off);

			break;

		case R.id.option_retired:
			if (isChecked) {
				isRetiredChecked = true;
				mOutForServiceCheckBox.setChecked(false); 
				mRetiredCheckBox.setButtonDrawable(R.drawable.check_box_on);
				
			} else {
				isRetiredChecked = false;
				mRetiredCheckBox
				.setButtonDrawable(R.drawable.check_box_off);
			}

			isOutForServiceChecked = false;
			mOutForServiceCheckBox
					.setButtonDrawable(R.drawable.check_box_off);

			break;

		case R.id.option_shared:
			if (mSharedCheckBox.isChecked()) {
				mSharedCheckBox
						.setButtonDrawable(R.drawable.check_box_on);
			} else {
				mSharedCheckBox
						.setButtonDrawable(R.drawable.check_box_off);
			}

			break;

		// Views other than the three boxes return before the assign-to hint is refreshed.
		default:
			return;

		}
		// A checked status box clears any chosen user and locks the assign-to field; all boxes
		// clear re-enables it.
		setAssignToTextHint();
	}
	
	/**
	 * When isInuse is true the assign-to field is cleared, disabled and given the hint passed in;
	 * otherwise it is enabled, and the arrow and a select-worker hint appear only when the first
	 * job function of the loaded user list has at least one user.
	 */
	private void setupDropdown(boolean isInuse, String hint){
		if (isInuse) {
			mAssignToTextView.setText("");
			mAssignToView.setEnabled(false);
			mDropdownArrowAssignTo.setVisibility(View.GONE);
			mAssignToTextView.setHint(hint);
		} else {
			mAssignToView.setEnabled(true);
			if (mProductUserList != null
					&& mProductUserList.getCompanyJobFunctions() != null
					&& mProductUserList.getCompanyJobFunctions().size() > 0
					&& mProductUserList.getCompanyJobFunctions().get(0)
							.getUsers().size() > 0) {
				mDropdownArrowAssignTo.setVisibility(View.VISIBLE);
				String selectUser = "";
				if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("en")) {
					selectUser = "Select an worker";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("fr")) {
					selectUser = "Sélectionnez un travailleur";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("de")) {
					selectUser = "Wählen Sie einen Arbeiter aus";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("es")) {
					selectUser = "Seleccione un trabajador";
				}
				mAssignToTextView.setHint(selectUser);
			}
		}
	}

	/**
	 * Runs once, right after the asset reply. Meta attributes and users are requested at once with
	 * the asset's product and product family; the other eight lists go through RequestHandler.
	 * Count trace: it enters at 1 (the subscription), the two direct requests bring it to 3, the
	 * final decrement to 2, and the eight queued messages to 10, so the ten replies bring it to
	 * zero and trigger binding.
	 */
	private void initWebService() {
		requestWebService(GET_PRODUCT_META_ATTRIBUTES,mEditAssetModel.getProduct());
		requestWebService(GET_PRODUCT_USERLIST,mEditAssetModel.getProductFamily());
		RequestHandler.sendEmptyMessage(ASSETS);
		RequestHandler.sendEmptyMessage(PRODUCTS);
		RequestHandler.sendEmptyMessage(GET_TIME_UNITS);
		RequestHandler.sendEmptyMessage(GET_ASSET_TYPES);
		RequestHandler.sendEmptyMessage(ASSET_STATUSES);
		RequestHandler.sendEmptyMessage(GET_COMPANY);
		RequestHandler.sendEmptyMessage(GET_SCHEDULE_TYPES);
		RequestHandler.sendEmptyMessage(GET_LOCATIONS);
		mWebServiceRequestCount--; // the subscription request is counted but its response never decrements
	}
	
	/**
	 * Copies the loaded asset into the views and into the post model, resolving ids to display
	 * names from the lookup lists; it runs when the request count returns to zero, so every list
	 * that loaded is in place.
	 */
	private void initBindingData(){
		String user = mEditAssetModel.getUser();
		if ( user != null) {
			AssetApiHelper.prepare();
			// The user field may list several ids separated by commas; for "12, 34" the trimmed
			// ids are ["12","34"] and placeholders becomes "?,?", so each id is bound as a query
			// argument.
			String[] userIds = user.split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < userIds.length; i++) {
				userIds[i] = userIds[i].trim();
				placeholders.append(i == 0 ? "?" : ",?");
			}
			// The replace applies to the WHERE literal alone, putting one placeholder per id
			// inside the IN clause.
			final String sqlQuery = "SELECT UP.Firstname, UP.Lastname, PR.Personid" 
			        +" FROM SS_UM_USERPROFILES UP JOIN SS_WM_PERSONS PR"
			        +" on UP.UserprofileId = PR.Userprofileid"
			        +" WHERE PR.Personid in (%s)".replace("%s", placeholders.toString());
			Cursor myCursor = InspectionDatabaseHelper.getInstance(getActivity()).query(sqlQuery, userIds);
			String userName = null;
			// Only the first matching row names the user; with no row userName stays null and both
			// views get no text.
			if (myCursor.moveToFirst()) {
				userName = myCursor.getString(0) + " " + myCursor.getString(1);
			}
			myCursor.close();
			mAssignToTextView.setText(userName);
			mHeaderAssignToVal.setText(userName);				
			// The close icon marks the arrow as a clear action: onClick clears the user when the
			// assign-to text is not empty.
			mDropdownArrowAssignTo.setVisibility(View.VISIBLE);
			mDropdownArrowAssignTo.setImageResource(R.drawable.ic_close_icon);
			mAddAssetPostObj.getmAddAssetModelPostObj().setUser(user);
		} else {
			// With no user, the header shows the unassigned label and the model's user is null.
			String txt = Application.getPreferences().getLabel("INSPECTION_UN_ASSIGNED", "");
			
			mHeaderAssignToVal.setText(txt);
			mAddAssetPostObj.getmAddAssetModelPostObj().setUser(null);
		}
		
		AssetApiHelper.prepare();
		// The product is null when the product list failed to load or does not hold it; its name
		// then stays empty.
		Product mAssetProduct = AssetApiHelper.findProduct(mEditAssetModel.getProduct(), mProductList);
		if (mAssetProduct != null && mAssetProduct.getInspectionTemplate() != null && mAssetProduct.getInspectionTemplate().length()>0) { 
			isInspectionStepsAvailable = true;
		}
		String productName = mAssetProduct == null ? null : mAssetProduct.getName();
		mProductTextView.setText(productName);
		// Product, product family and company are copied from the asset itself, not from the
		// lookup result, so they are sent even when the product list failed to load.
		mAddAssetPostObj.getmAddAssetModelPostObj().setProduct(mEditAssetModel.getProduct());
		mAddAssetPostObj.getmAddAssetModelPostObj().setProductFamily(mEditAssetModel.getProductFamily());
		mAddAssetPostObj.getmAddAssetModelPostObj().setCompany(mEditAssetModel.getCompany());
		
		String assetName = mEditAssetModel.getName(); 
		mAssetNameEditTextView.setText(assetName);
		mAddAssetPostObj.getmAddAssetModelPostObj().setName(assetName);
		
		String serialNo = mEditAssetModel
				.getSerial();
		mAssetSerailNoEditTextView.setText(serialNo);
		mAddAssetPostObj.getmAddAssetModelPostObj().setSerial(serialNo);
		
		String rfid = mEditAssetModel
				.getRfid();
		// An existing RFID is shown locked; an asset without one gets an editable field.
		if ( rfid != null && rfid.length() > 0) {
			mAssetRFIDEditTextView.setText(rfid);
			mAddAssetPostObj.getmAddAssetModelPostObj().setRfid(rfid);
			mAssetRFIDEditTextView.setEnabled(false);
		} else {
			mAssetRFIDEditTextView.setEnabled(true);
		}
		
		String serviceContact = mEditAssetModel
				.getServiceContact();
		if ( serviceContact != null && serviceContact.length() > 0) {
			mAssetServiceContactEditTextView.setText(serviceContact);
			mAddAssetPostObj.getmAddAssetModelPostObj().setServiceContact(serviceContact);
		}
		
		String manufactureDate = mEditAssetModel
				.getManufacturedDate();
		if ( manufactureDate != null && manufactureDate.length() > 0) {
			mManufactureDateTextView.setText(manufactureDate);
			mAddAssetPostObj.getmAddAssetModelPostObj().setManufacturedDate(manufactureDate);
		}
		
		String inServiceDate = mEditAssetModel
				.getInServiceDate();
		if ( inServiceDate != null && inServiceDate.length() > 0) {
			mInServiceDateTextView.setText(inServiceDate);
			mAddAssetPostObj.getmAddAssetModelPostObj().setInServiceDate(inServiceDate);
		}
		
		// The company id is resolved to a name from the company list for the site field.
		String siteText = mEditAssetModel.getCompany();
		AssetApiHelper.prepare();
		String companyName = AssetApiHelper.findCompanyName(siteText, mCompanyList);
		mSiteTextView.setText(companyName);
		
		String location = mEditAssetModel.getLocation();
		if ( location != null) {
			AssetApiHelper.prepare();
			String tmp = AssetApiHelper.findLocationName(location, mLocationsList);
			mLocationTextView.setText(tmp);
			mAddAssetPostObj.getmAddAssetModelPostObj().setLocation(location);
			mDropdownArrowLocation.setImageResource(R.drawable.ic_close_icon);
		}
		
		// Compliance picks the green or red header style and icon and is copied into the model as
		// a boolean.
		if (mEditAssetModel
				.isCompliant()) {
			mHeaderInspectionStatus_Val_layout
					.setBackgroundResource(R.drawable.roundedrect_green_box);
			mHeaderComplainceImgView
					.setImageResource(R.drawable.complaince);
			mHeaderInspectionTxtView
					.setBackgroundResource(R.drawable.roundedrect_green_box);
			String inspection = Application.getPreferences()
					.getLabel("INSPECTION", "");
			mHeaderInspectionTxtView
					.setText(inspection);
			
			mAddAssetPostObj.getmAddAssetModelPostObj().setCompliant(true);
		} else {
			mHeaderInspectionStatus_Val_layout
					.setBackgroundResource(R.drawable.roundedrect_red_box);
			String inspection = Application.getPreferences()
					.getLabel("INSPECTION", "");
			mHeaderInspectionTxtView
					.setText(inspection);
			mHeaderComplainceImgView
					.setImageResource(R.drawable.non_complaince);
			mHeaderInspectionTxtView
					.setBackgroundResource(R.drawable.roundedrect_red_box);
			mAddAssetPostObj.getmAddAssetModelPostObj().setCompliant(false);
		}
		
		String status = mEditAssetModel.getStatus();
		
		// The status guid is matched against the status list; an out-for-service or retired match
		// checks its box, whose callback runs setAssignToTextHint and clears the user bound above,
		// and turns the header grey with the matching label.
		if (status != null) {
			mAddAssetPostObj.getmAddAssetModelPostObj().setStatus(status);
			Iterator<AssetStatus> assetStatusIter = mAssetStatusList == null ? Collections.<AssetStatus>emptyIterator()
					: mAssetStatusList.getAssetStatuses().iterator();
			while (assetStatusIter.hasNext()) {
				AssetStatus assetStatus = (AssetStatus) assetStatusIter.next();
				if (assetStatus.getGuid().equalsIgnoreCase(status)) {
					if (assetStatus.isOutForService()) {
						mOutForServiceCheckBox.setChecked(true);
						mHeaderInspectionStatus_Val_layout
								.setBackgroundResource(R.drawable.roundedrect_grey_box);
						mHeaderInspectionTxtView
								.setBackgroundResource(R.drawable.roundedrect_grey_box);
						mHeaderComplainceImgView
								.setVisibility(View.GONE);
						
						String outForService = Application.getPreferences()
								.getLabel("OUT_FOR_SERVICE", "");
						mHeaderInspectionTxtView
								.setText(outForService);
						
						mHeaderInspectionTxtView.setTextColor(getResources().getColor(R.color.light_grey));

						// The loop stops at the first out-for-service or retired match.
						break;
					}
					if (assetStatus.isRetired()) {
						mHeaderInspectionTxtView.setTextColor(getResources().getColor(R.color.light_grey));
						mHeaderInspectionStatus_Val_layout
								.setBackgroundResource(R.drawable.roundedrect_grey_box);
						mHeaderInspectionTxtView
								.setBackgroundResource(R.drawable.roundedrect_grey_box);
						mHeaderComplainceImgView
								.setVisibility(View.GONE);
						String retired = Application.getPreferences()
								.getLabel("RETIRED", "");
						mHeaderInspectionTxtView
								.setText(retired);
						mRetiredCheckBox.setChecked(true);
						break;
					}
				}
			}
		}
		
		// Type "0" checks the shared box, which through onCheckedChanged also locks the assign-to
		// field.
		String type = mEditAssetModel.getType();
		if ( type != null && type.length() > 0) {
			mAddAssetPostObj.getmAddAssetModelPostObj().setType(type);
			AssetApiHelper.prepare();
			AssetApiHelper.findAssetType(type, mAssetTypesList);
			 if (type != null && type.equalsIgnoreCase("0")) {
				mSharedCheckBox.setChecked(true);
				isSharedChecked = true;
			} 
		}
		

		// Schedule type "1" binds a period value and time unit, "2" and "4" bind a schedule date,
		// and any other known type shows N/A as the due date.
		String serviceScheduleType = mEditAssetModel.getServiceScheduleType();
		if ( serviceScheduleType != null) {
			mAddAssetPostObj.getmAddAssetModelPostObj().setServiceScheduleType(serviceScheduleType);
			AssetApiHelper.prepare();
			String selectedInspectionScheduleType = AssetApiHelper
					.findScheduleTypeName(serviceScheduleType,
							mServiceScheduleTypesList);
			
			if (selectedInspectionScheduleType != null) {
				mInspectionFreqTextView
						.setText(selectedInspectionScheduleType);
				setInspectionFrequencyViewVisiblity(serviceScheduleType);
				
				// With type "1", a period value such as "6" goes into the duration field and the
				// period type is shown by its time unit name; the header due date is the asset's
				// next service date.
				if (serviceScheduleType.equalsIgnoreCase("1")) {
					String servicePeriodValue = mEditAssetModel.getServicePeriodValue();
					mInspectionDurationTextView.setText(servicePeriodValue);
					
					String servicePeriodType = mEditAssetModel.getServicePeriodType();
					AssetApiHelper.prepare();
					String durationType = AssetApiHelper.findTimeUnitName(servicePeriodType,
							mTimeUnitsList);
					mInspectionDurationTypeTextView.setText(durationType);
					mHeaderDueDateTxtView.setText(mEditAssetModel.getNextServiceDate());
					mAddAssetPostObj.getmAddAssetModelPostObj().setServicePeriodType(servicePeriodType);
					mAddAssetPostObj.getmAddAssetModelPostObj().setServicePeriodValue(servicePeriodValue);
					
				} else if (serviceScheduleType.equalsIgnoreCase("2") || serviceScheduleType.equalsIgnoreCase("4")) {
					String scheduleDate = mEditAssetModel.getScheduleDate();
					if ( scheduleDate != null && scheduleDate.length() > 0) {
						mInspectionCalendarDateTextView
								.setText(scheduleDate);
						mHeaderDueDateTxtView.setText(scheduleDate);
						mAddAssetPostObj.getmAddAssetModelPostObj().setScheduleDate(scheduleDate);
					}
				} else if (serviceScheduleType.equalsIgnoreCase("3")) {
					mHeaderDueDateTxtView.setText("N/A");
				} else {
					mHeaderDueDateTxtView.setText("N/A");
				}
			}
		}
		
		
		mHeaderAssetNameTxtView.setText(mEditAssetModel.getName());

		// The asset image path comes from the local database adapter, not from the asset reply.
		String imagepath = Application.getDatabaseAdapter().getAssetImagePath(mSelectedAssetID);

		// the stored path carries a 7 character scheme prefix
		if (imagepath != null && imagepath.length() >= 7) {
			Bitmap productImage = BitmapFactory.decodeFile(imagepath
					.substring(7));
			mHeaderAssetImageView.setImageBitmap(productImage);
		}

		String lastServiceDate = mEditAssetModel.getLastServiceDate();
		if ( lastServiceDate != null && lastServiceDate.length() > 0) {
			mHeaderLastServiceDate.setText(lastServiceDate);
			mAddAssetPostObj.getmAddAssetModelPostObj().setLastServiceDate(lastServiceDate);
		} else {
			mHeaderLastServiceDate.setText("N/A");
		}
		
		// Linked assets are shown by name from the asset list and their id is kept in the model.
		String linkedAssets = mEditAssetModel.getLinkedAssets();
		if ( linkedAssets != null) {
			AssetApiHelper.prepare();
			String tmp = AssetApiHelper.findLinkedAssetName(linkedAssets, mAssetsList);
			mLinkedAssetTextView.setText(tmp);
			mAddAssetPostObj.getmAddAssetModelPostObj().setLinkedAssets(linkedAssets);
			mDropdownArrowLinkedAsset.setImageResource(R.drawable.ic_close_icon);
		}
		
		if ( mEditAssetModel.getComments() != null) {
			mCommentsEditTextView.setText(mEditAssetModel.getComments());
			mAddAssetPostObj.getmAddAssetModelPostObj().setComments(mEditAssetModel.getComments());
		}
		
		// Each attachment id starts its own GET_ATTACHMENT request; those raise the request count,
		// but their replies lower it directly and do not pass through
		// checkAndDismissDialoguePostResponseTo, so they do not start another binding.
		String[] attachmentsArray = mEditAssetModel.getAttachments();
		int count = attachmentsArray.length;
		
		if ( count > 0) {
			System.out.println("attachment counts : "+count);
			for (int i = 0; i < count; i++) {
				requestWebService(GET_ATTACHMENT, attachmentsArray[i]);
			}
			mAddAssetPostObj.getmAddAssetModelPostObj().setAttachments(attachmentsArray);
		}
	}

	/**
	 * Dispatches on the clicked view's id: headers toggle sections, labels toggle their boxes,
	 * arrows clear or open popups, layouts open popups or date pickers, and the buttons save or
	 * leave.
	 */
	@Override
	public final void onClick(View clickView) {

		switch (clickView.getId()) {

		case R.id.basic_information_textview:
			if (mBasicView.getVisibility() == View.VISIBLE) {
				mBasicView.setVisibility(View.GONE);
			} else {
				mBasicView.setVisibility(View.VISIBLE);
			}
			break;
			
		case R.id.asset_details_textview:
			if (mAssetDetailsView.getVisibility() == View.VISIBLE) {
				mAssetDetailsView.setVisibility(View.GONE);
			} else {
				mAssetDetailsView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.inspection_schedules_textview:
			if (mInspectionSchedulesView.getVisibility() == View.VISIBLE) {
				mInspectionSchedulesView.setVisibility(View.GONE);
			} else {
				mInspectionSchedulesView.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.additional_info_layout:
			if (mAdditionalInfmListView.getVisibility() == View.VISIBLE) {
				mAdditionalInfmListView.setVisibility(View.GONE);
			} else {
				mAdditionalInfmListView.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.attachment_textview:
			if (mAttachmentView.getVisibility() == View.VISIBLE) {
				mAttachmentView.setVisibility(View.GONE);
			} else {
				mAttachmentView.setVisibility(View.VISIBLE);
			}
			break;

		// Both the attachment text and icon open the image picker.
		case R.id.add_asset_attachment_value:
		case R.id.attachment_icon:
			imageBrowse();
			break;

		// Toggling the box here also fires onCheckedChanged, which keeps the two status boxes
		// exclusive; the drawables and hint are then set again here.
		case R.id.label_out_for_service:

			if (mOutForServiceCheckBox.isChecked()) {
				mOutForServiceCheckBox.setChecked(false);
				mOutForServiceCheckBox
						.setButtonDrawable(R.drawable.check_box_off);
			} else {
				mOutForServiceCheckBox.setChecked(true);
				mOutForServiceCheckBox
						.setButtonDrawable(R.drawable.check_box_on);
			}

			mRetiredCheckBox.setChecked(false);
			mRetiredCheckBox
					.setButtonDrawable(R.drawable.check_box_off);

			setAssignToTextHint();
			break;

		case R.id.label_retired:

			if (mRetiredCheckBox.isChecked()) {
				mRetiredCheckBox.setChecked(false);
				mRetiredCheckBox
						.setButtonDrawable(R.drawable.check_box_off);
			} else {
				mRetiredCheckBox.setChecked(true);
				mRetiredCheckBox
						.setButtonDrawable(R.drawable.check_box_on);
			}

			mOutForServiceCheckBox.setChecked(false);
			mOutForServiceCheckBox
					.setButtonDrawable(R.drawable.check_box_off);

			setAssignToTextHint();
			break;

		case R.id.label_shared:

			if (mSharedCheckBox.isChecked()) {
				mSharedCheckBox.setChecked(false);
				mSharedCheckBox
						.setButtonDrawable(R.drawable.check_box_off);
			} else {
				mSharedCheckBox.setChecked(true);
				mSharedCheckBox
						.setButtonDrawable(R.drawable.check_box_on);
			}

			setAssignToTextHint();
			break;

		
		// popups for items with dropdown arrows

		case R.id.add_asset_product_layout:
			
			// The product popup lists the loaded products; AssetApiHelper builds the id-to-name
			// maps from mProductList.
			String selectProduct = Application.getPreferences()
					.getLabel("SELECT_PRODUCT", "");
		
			AssetApiHelper.prepare();
			ArrayList<HashMap<String, String>> mProsctList = AssetApiHelper.getProductItems(mProductList);
			showProductPopup(FEILD_PRODUCT, selectProduct, mProsctList);
			break;

		case R.id.add_asset_assign_to_layout:
			String selectUser = "";
			if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
				selectUser = "Select an User to assign";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("fr")) {
				selectUser = "Sélectionnez un utilisateur à affecter";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("de")) {
				selectUser = "Wählen Sie einen Benutzer zum Zuweisen aus";
			}  else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("es")) {
				selectUser = "Seleccione un usuario para asignar";
			}
			
			AssetApiHelper.prepare();
			ArrayList<HashMap<String, String>> mUserList = AssetApiHelper.getUserItems(mProductUserList, getActivity());
			showProductPopup(FEILD_USERS, selectUser, mUserList);
			break;
			
		// With a user shown, the arrow clears it from the view and the model and turns back into a
		// dropdown caret; with none shown, it opens the user popup.
		case R.id.assign_to_dropdown:
			
			if ( mAssignToTextView.getText().length() > 0) {
				mAssignToTextView.setText("");
				mAddAssetPostObj.getmAddAssetModelPostObj().setUser(null);
				mDropdownArrowAssignTo.setVisibility(View.VISIBLE);
				mDropdownArrowAssignTo.setImageResource(R.drawable.ic_caret_dropdown_icon);
			} else {
					String selectUserType = "";
					if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("en")) {
					selectUserType = "Select an User to assign";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
							.equalsIgnoreCase("fr")) {
					selectUserType = "Sélectionnez un utilisateur à affecter";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
							.equalsIgnoreCase("de")) {
					selectUserType = "Wählen Sie einen Benutzer zum Zuweisen aus";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
							.equalsIgnoreCase("es")) {
					selectUserType = "Seleccione un usuario para asignar";
				}
				
				AssetApiHelper.prepare();
				ArrayList<HashMap<String, String>> mUser = AssetApiHelper
							.getUserItems(mProductUserList, getActivity());
				showProductPopup(FEILD_USERS, selectUserType, mUser);
			}
		
			break;

		case R.id.add_asset_location_layout:
			String locationType = "";
			if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
				locationType = "Select an Asset Location";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("fr")) {
				locationType = "Sélectionnez un emplacement d'actif";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("de")) {
				locationType = "Wählen Sie einen Asset-Standort aus";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("es")) {
				locationType = "Seleccione una ubicación de activo";
			}
			
			AssetApiHelper.prepare();
			ArrayList<HashMap<String, String>> mLocations = AssetApiHelper.getLocationItems(mLocationsList);
			showProductPopup(FEILD_LOCATIONS, locationType, mLocations);
			break;
			
		// With a location shown, the arrow clears it from the view and the model and gets a new
		// hint; otherwise it opens the location popup.
		case R.id.location_dropdown:
			
			if ( mLocationTextView.getText().length() > 0) {
				mLocationTextView.setText("");
				String newIndicationOfType = "";
				if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
					newIndicationOfType = "Select a location for an asset";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("fr")) {
					newIndicationOfType = "Sélectionnez un emplacement pour un actif";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("de")) {
					newIndicationOfType = "Wählen Sie einen Speicherort für ein Asset";
				}  else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("es")) {
					newIndicationOfType = "Seleccione una ubicación para un activo";
				}
				
				mLocationTextView.setHint(newIndicationOfType);
				mAddAssetPostObj.getmAddAssetModelPostObj().setLocation(null);
				mDropdownArrowLocation.setVisibility(View.VISIBLE);
				mDropdownArrowLocation.setImageResource(R.drawable.ic_caret_dropdown_icon);
			} else {
				String newLocationType = "";
				if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
					newLocationType = "Select a location for an asset";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("fr")) {
					newLocationType = "Sélectionnez un emplacement pour un actif";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("de")) {
					newLocationType = "Wählen Sie einen Speicherort für ein Asset";
				}  else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("es")) {
					newLocationType = "Seleccione una ubicación para un activo";
				}
				
				AssetApiHelper.prepare();
				ArrayList<HashMap<String, String>> mLocationItems = AssetApiHelper.getLocationItems(mLocationsList);
				showProductPopup(FEILD_LOCATIONS, newLocationType, mLocationItems);
			}
		
			
			break;
			
		case R.id.site_value:
			
			String companyType = "";
			if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
				companyType = "Select a Company";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("fr")) {
				companyType = "Sélectionnez une entreprise";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("de")) {
				companyType = "Wählen Sie eine Firma aus";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("es")) {
				companyType = "Selecciona una empresa";
			}
			AssetApiHelper.prepare();
			// This local list shadows the field; it is built from the field as one guid-to-name
			// map per company, and stays null when no companies loaded, in which case
			// showProductPopup shows nothing.
			ArrayList<HashMap<String, String>> mCompanyList = null;
			if ( this.mCompanyList != null && this.mCompanyList.getCompanyListData().size() > 0) {
				mCompanyList = new ArrayList<HashMap<String,String>>();
				for (CompanyModel company : this.mCompanyList.getCompanyListData()) {
					HashMap<String, String> companyMap = new HashMap<String, String>();
					companyMap.put(company.getGuid(), company.getName());
					mCompanyList.add(companyMap);
				}
			}
			showProductPopup(FEILD_COMPANIES, companyType, mCompanyList);
			break;
			
		// Each date picker reports back through mHandler with its own DISPLAY_ code.
		case R.id.manufacture_date_layout:
			DatePickerPlugin displayPicker = new DatePickerPlugin(getActivity());
			displayPicker.showPicker(mHandler, DISPLAY_MANUFACTURE_DATE_DATA);
			break;

		case R.id.inservice_date_layout:
			DatePickerPlugin displayPickerInService = new DatePickerPlugin(
					getActivity());
			displayPickerInService.showPicker(mHandler, DISPLAY_INSERVICE_DATE_DATA);
			break;
			
		case R.id.linked_asset_layout:
			String selectLinkedAsset = "";
			if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
				selectLinkedAsset = "Select an Asset as linked";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("fr")) {
				selectLinkedAsset = "Sélectionnez un actif comme lié";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("de")) {
				selectLinkedAsset = "Wählen Sie ein Asset als verknüpft aus";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("es")) {
				selectLinkedAsset = "Seleccione un activo como vinculado";
			}
			AssetApiHelper.prepare();
			// Linked asset choices are built from the asset, product and status lists together.
			ArrayList<HashMap<String, String>> assetList = AssetApiHelper.getLinkedAssetItems(mAssetsList, mProductList, mAssetStatusList);
			showProductPopup(FEILD_LINKED_ASSETS, selectLinkedAsset, assetList );
			break;
			
		case R.id.linkedasset_dropdown:
			
			if ( mLinkedAssetTextView.getText().length() > 0) {
				mLinkedAssetTextView.setText("");
				String selectLinkedAssetHint = "";
				if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("en")) {
					selectLinkedAssetHint = "Select an asset to link";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("fr")) {
					selectLinkedAssetHint = "Sélectionnez un élément à lier";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("de")) {
					selectLinkedAssetHint = "Wählen Sie ein zu verknüpfendes Asset aus";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("es")) {
					selectLinkedAssetHint = "Seleccione un activo para vincular";
				}
				mLinkedAssetTextView.setHint(selectLinkedAssetHint);
				mAddAssetPostObj.getmAddAssetModelPostObj().setLinkedAssets(null);
				mDropdownArrowLinkedAsset.setVisibility(View.VISIBLE);
				mDropdownArrowLinkedAsset.setImageResource(R.drawable.ic_caret_dropdown_icon);
			} else {
				String selectLinkedAssetInitial = "";
				if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("en")) {
					selectLinkedAssetInitial = "Select an asset to link";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("fr")) {
					selectLinkedAssetInitial = "Sélectionnez un élément à lier";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("de")) {
					selectLinkedAssetInitial = "Wählen Sie ein zu verknüpfendes Asset aus";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("es")) {
					selectLinkedAssetInitial = "Seleccione un activo para vincular";
				}
				AssetApiHelper.prepare();
				ArrayList<HashMap<String, String>> assetListTmp = AssetApiHelper.getLinkedAssetItems(mAssetsList, mProductList, mAssetStatusList);
				showProductPopup(FEILD_LINKED_ASSETS, selectLinkedAssetInitial, assetListTmp );
			}
			
			break;

		case R.id.inspection_frequency_layout:
			String inspectionFreq = "";
			if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
				inspectionFreq = "Select Inspection Frequency";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("fr")) {
				inspectionFreq = "Sélectionnez la fréquence d'inspection";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("de")) {
				inspectionFreq = "Wählen Sie Inspektionsfrequenz";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("es")) {
				inspectionFreq = "Seleccionar frecuencia de inspección";
			}
			
			AssetApiHelper.prepare();
			ArrayList<HashMap<String, String>> mSchedules = AssetApiHelper.getScheduleTypeItems(mServiceScheduleTypesList);
			showProductPopup(FEILD_INSPECTION_FREQUENCY, inspectionFreq, mSchedules );
			break;
			
		case R.id.inspection_calender_layout:
			DatePickerPlugin displayPickerInspection= new DatePickerPlugin(
					getActivity());
			displayPickerInspection.showPicker(mHandler, DISPLAY_INSPECTION_DATE_DATA);
			break;
			
		case R.id.inspection_duration_type_layout:
			String inspectionDurationType = "";
			if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
				inspectionDurationType = "Select Inspection Duration Type";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("fr")) {
				inspectionDurationType = "Sélectionnez le type de durée d'inspection";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("de")) {
				inspectionDurationType = "Wählen Sie Inspektionsdauer";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("es")) {
				inspectionDurationType = "Seleccionar tipo de duración de inspección";
			}
			
			AssetApiHelper.prepare();
			ArrayList<HashMap<String, String>> mTimeUnits = AssetApiHelper.getTimeUnitItems(mTimeUnitsList);
			showProductPopup(FEILD_INSPECTION_DURATION_TYPE, inspectionDurationType, mTimeUnits );
			break;
	
		// Validates the form and, when valid, sends the update.
		case R.id.create_add_asset:
			getResponseObj();
			break;

		// Leaves without saving by popping the back stack.
		case R.id.cancel_add_asset:
			getFragmentManager().popBackStack();
			break;

		default:
			break;
		}
	}

	/**
	 * Decides whether the asset can be assigned: out-for-service, then retired, then shared take
	 * priority for the reason shown; any of them clears the user and disables the field, otherwise
	 * the field is enabled with an empty hint or a no-user label.
	 */
	private void setAssignToTextHint() {
			boolean isLockedProduct = false;
			String reason = null;

			if (mOutForServiceCheckBox.isChecked()) {
				isLockedProduct = true;
				reason = Application.getPreferences().getLabel(
						"OUT_FOR_SERVICE_CANNOT_ASSIGNED", "");
			} else if (mRetiredCheckBox.isChecked()) {
				isLockedProduct = true;
				reason = Application.getPreferences().getLabel(
						"RETIRED_CANNOT_ASSIGNED", "");
			} else if (mSharedCheckBox.isChecked()) {
				isLockedProduct = true;
				reason = Application.getPreferences().getLabel(
						"SHARED_CANNOT_ASSIGNED", "");
			}

			if (isLockedProduct) {
				mAssignToTextView.setText("");
				// The user is cleared in the model too, so a locked asset is saved without one.
				mAddAssetModel.setUser(null);
				mAssignToView.setEnabled(false);
				mDropdownArrowAssignTo.setVisibility(View.GONE);
				mAssignToTextView.setHint(reason);
			} else {
				String noUsers = null;
				mAssignToView.setEnabled(true);
				// Only the first job function's users decide whether the arrow shows.
				if (mProductUserList != null
						&& mProductUserList.getCompanyJobFunctions() != null
						&& mProductUserList.getCompanyJobFunctions().size() > 0
						&& mProductUserList.getCompanyJobFunctions().get(0)
								.getUsers().size() > 0) {
					mDropdownArrowAssignTo.setVisibility(View.VISIBLE);
					noUsers = "";
				} else {
					noUsers = Application.getPreferences().getLabel(
							"NO_USER_AVAILABLE_JOB_FUNCTIONS", "");
				}
				mAssignToTextView.setHint(noUsers);
			}
	}

	
	/**
	 * Counts the request, shows the shared dialog, builds the request for the code with a bearer
	 * header, and queues it on CustomNetworkManager; selectedId carries the product, family,
	 * attachment or asset id the code needs and is ignored by the rest.
	 */
	private void requestWebService(final int WEBSERVICE_CODE,
			String selectedId) {
		
		final String BEARER_TOKEN_KEY = "Authorization";
		final String BEARER = "Bearer ";
	
		mWebServiceRequestCount++;
		if (!mProgressDialog.isShowing()) {
			String loadingText = "";
			if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
				loadingText = "Loading Please wait...";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("fr")) {
				loadingText = "Chargement, veuillez patienter...";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("de")) {
				loadingText = "Laden, bitte warten...";
			}  else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("es")) {
				loadingText = "Cargando por favor espere...";
			}
			
			mProgressDialog.setMessage(loadingText);
			mProgressDialog.show();
		}
		

		CustomGsonRequest<?> mCustomGsonRequest = null;
		Map<String, String> mRequestHeaders = new HashMap<String, String>();
		// The bearer token is built from AppConstants.userName.
		mRequestHeaders.put(BEARER_TOKEN_KEY, BEARER + AppConstants.userName);
		// The common service URL is used directly by the schedule type, time unit and asset type
		// requests; the others build their URLs through AssetApiHelper or other MIMUtilities
		// bases.
		String serviceUrl = MIMUtilities.getServiceUrl();
		switch (WEBSERVICE_CODE) {

		case ASSET_STATUSES:
			System.out.println("ASSET_STATUSES : "+mWebServiceRequestCount);
			AssetApiHelper.prepare();
			String urlForGetAssetStatus = AssetApiHelper.getAssetStatusUrl();
			mCustomGsonRequest = new CustomGsonRequest<AssetStatusList>(
					urlForGetAssetStatus, AssetStatusList.class,
					mRequestHeaders, new Response.Listener<AssetStatusList>() {

						@Override
						public final void onResponse(
								AssetStatusList assetStatusList) {
							// Success and failure both report through
							// checkAndDismissDialoguePostResponseTo, so a failed list still lets
							// the count reach zero.
							mAssetStatusList = assetStatusList;

							checkAndDismissDialoguePostResponseTo();
						}
					}, new Response.ErrorListener() {

						@Override
						public final void onErrorResponse(VolleyError error) {
							System.out.println("VolleyError on response of asset status api");
							checkAndDismissDialoguePostResponseTo();
						}
					});
			CustomNetworkManager.getInstance(
					com.dravotro.inspectionmanager.utilities.common.Application.getAppContext()).addToRequestQueue(mCustomGsonRequest);
			break;

		case ASSETS:
			System.out.println("ASSETS : "+mWebServiceRequestCount);
			AssetApiHelper.prepare();
			String urlForGetAssets = AssetApiHelper.linkedAssetsUrl();
			
			mCustomGsonRequest = new CustomGsonRequest<LinkedAssetsList>(
					urlForGetAssets, LinkedAssetsList.class, mRequestHeaders,
					new Response.Listener<LinkedAssetsList>() {

						@Override
						public final void onResponse(
								LinkedAssetsList assetsList) {
							mAssetsList = assetsList;
							// The linked asset arrow appears only when at least one asset came
							// back.
							if (mAssetsList.getAssetsList().size() > 0) {
								mDropdownArrowLinkedAsset
										.setVisibility(View.VISIBLE);
							}

							checkAndDismissDialoguePostResponseTo();
						}
					}, new Response.ErrorListener() {

						@Override
						public final void onErrorResponse(VolleyError error) {
							checkAndDismissDialoguePostResponseTo();
							System.out
									.println("VolleyError on response of products api");
						}
					});
			CustomNetworkManager.getInstance(
					com.dravotro.inspectionmanager.utilities.common.Application.getAppContext()).addToRequestQueue(mCustomGsonRequest);
			break;

		case PRODUCTS:
			System.out.println("PRODUCTS : "+mWebServiceRequestCount);
			AssetApiHelper.prepare();
			String urlForGetProducts = AssetApiHelper.getProductsUrl();
			mCustomGsonRequest = new CustomGsonRequest<ProductList>(
					urlForGetProducts, ProductList.class, mRequestHeaders,
					new Response.Listener<ProductList>() {

						@Override
						public final void onResponse(ProductList productList) {
							mProductList = productList;
							checkAndDismissDialoguePostResponseTo();
						}
					}, new Response.ErrorListener() {

						@Override
						public final void onErrorResponse(VolleyError error) {
							checkAndDismissDialoguePostResponseTo();
							System.out
									.println("VolleyError on response of products api");
						}
					});
			CustomNetworkManager.getInstance(
					com.dravotro.inspectionmanager.utilities.common.Application.getAppContext()).addToRequestQueue(mCustomGsonRequest);
			break;

		case ASSET:
			System.out.println("ASSET : "+mWebServiceRequestCount);
			AssetApiHelper.prepare();
			String assetID = mSelectedAssetID;
			StringBuilder urlBuilderForAsset = new StringBuilder(
					MIMUtilities.getServiceUrl()).append("assets").append("/")
					.append(assetID) 
					.append("?")
					.append("company=").append(Application.getSyncManager().companyId);
			String urlForAsset = urlBuilderForAsset.toString();
			System.out.println("urlForAsset :" + urlBuilderForAsset.toString());
			
			mCustomGsonRequest = new CustomGsonRequest<EditAssetModelList>(
					urlForAsset, EditAssetModelList.class, mRequestHeaders,
					new Response.Listener<EditAssetModelList>() {

						@Override
						public final void onResponse(
								EditAssetModelList editAssetList) {
							
							// The model is stored first and the count lowered from 2 to 1 before
							// initWebService runs, so it cannot reach zero and bind before the
							// list requests are sent.
							mEditAssetModel = editAssetList.getEditAssetModel();
							checkAndDismissDialoguePostResponseTo();
							initWebService();
						}
					}, new Response.ErrorListener() {

						@Override
						public final void onErrorResponse(VolleyError error) {
							// No asset was loaded, so the asset and the subscription are both
							// paid back without binding.
							mWebServiceRequestCount -= 2;
							mProgressDialog.dismiss();
							System.out
									.println("VolleyError on response of products api");
						}
					});
			CustomNetworkManager.getInstance(
					com.dravotro.inspectionmanager.utilities.common.Application.getAppContext()).addToRequestQueue(mCustomGsonRequest);
			break;


		case GET_PRODUCT_USERLIST:
			System.out.println("GET_PRODUCT_USERLIST : "+mWebServiceRequestCount);
			AssetApiHelper.prepare();
			String urlForGetProductUsers = AssetApiHelper.getProductUsersUrl(selectedId);
			mCustomGsonRequest = new CustomGsonRequest<ProductUserList>(
					urlForGetProductUsers, ProductUserList.class,
					mRequestHeaders, new Response.Listener<ProductUserList>() {

						@Override
						public final void onResponse(
								ProductUserList productUserList) {
							mProductUserList = productUserList;
							// When the first job function has users, the arrow shows and the
							// no-user hint set in onCreateView is cleared.
							if (mProductUserList.getCompanyJobFunctions() != null
									&& mProductUserList
											.getCompanyJobFunctions().size() > 0
									&& mProductUserList
											.getCompanyJobFunctions().get(0)
											.getUsers().size() > 0) {
								mDropdownArrowAssignTo
										.setVisibility(View.VISIBLE);
								mAssignToTextView.setHint("");
							}
							checkAndDismissDialoguePostResponseTo();
						}
					}, new Response.ErrorListener() {

						@Override
						public final void onErrorResponse(VolleyError error) {
							checkAndDismissDialoguePostResponseTo();
							System.out
									.println("VolleyError on response of products api");
						}
					});
			CustomNetworkManager.getInstance(
					com.dravotro.inspectionmanager.utilities.common.Application.getAppContext()).addToRequestQueue(mCustomGsonRequest);
			break;

		case GET_PRODUCT_META_ATTRIBUTES:
			System.out.println("GET_PRODUCT_META_ATTRIBUTES : "+mWebServiceRequestCount);
			AssetApiHelper.prepare();
			String urlForProductMetaAttributes = AssetApiHelper.getProductMetaUrl(selectedId);
			mCustomGsonRequest = new CustomGsonRequest<ProductMetaAttributesList>(
					urlForProductMetaAttributes, ProductMetaAttributesList.class,
					mRequestHeaders, new Response.Listener<ProductMetaAttributesList>() {

						@Override
						public final void onResponse(
								ProductMetaAttributesList productMetaAttributeList) {
							mProductMetaAttributesList = productMetaAttributeList;
							if (mProductMetaAttributesList != null
									&& mProductMetaAttributesList.getProductMetaAttributesList().size() > 0) {
								mAdditionalInfmHeaderView.setVisibility(View.VISIBLE);
								mAdditionalInfmAdapter.items = mProductMetaAttributesList.getProductMetaAttributesList();
								mAdditionalInfmListView.setAdapter(mAdditionalInfmAdapter);
								// The list gets 100 dp per attribute; three attributes give 300
								// dp, converted to pixels before being set on the layout params.
								int requiredListViewHeight = (mProductMetaAttributesList.getProductMetaAttributesList().size() == 1) ? 1 : mProductMetaAttributesList.getProductMetaAttributesList().size();
								requiredListViewHeight *= 100;
								requiredListViewHeight = (int) MIMUtilities.dpToPx(requiredListViewHeight);

								ViewGroup.LayoutParams params = mAdditionalInfmListView.getLayoutParams();
									 params.height = requiredListViewHeight;
									 mAdditionalInfmListView.setVisibility(View.VISIBLE);
						             mAdditionalInfmListView.setLayoutParams(params);
						             mAdditionalInfmListView.requestLayout();
						             mAdditionalInfmAdapter.notifyDataSetChanged();
							}
								
								
							checkAndDismissDialoguePostResponseTo();
						}
					}, new Response.ErrorListener() {

						@Override
						public final void onErrorResponse(VolleyError error) {
							checkAndDismissDialoguePostResponseTo();
							System.out
									.println("VolleyError on response of products api");
						}
					});
			CustomNetworkManager.getInstance(
					com.dravotro.inspectionmanager.utilities.common.Application.getAppContext()).addToRequestQueue(mCustomGsonRequest);
			
			break;
			
		case GET_LOCATIONS:
			System.out.println("GET_LOCATIONS : "+mWebServiceRequestCount);
			AssetApiHelper.prepare();
			String urlForGetLocations = AssetApiHelper.getLocationsUrl();
			mCustomGsonRequest = new CustomGsonRequest<LocationsList>(
					urlForGetLocations, LocationsList.class, mRequestHeaders,
					new Response.Listener<LocationsList>() {

						@Override
						public final void onResponse(LocationsList locationList) {
							mLocationsList = locationList;
						// The location arrow appears only when at least one location came back.
						if(mLocationsList.getLocationList().size() > 0){
							mDropdownArrowLocation.setVisibility(View.VISIBLE);
						}
							checkAndDismissDialoguePostResponseTo();
						} 
					}, new Response.ErrorListener() {

						@Override
						public final void onErrorResponse(VolleyError error) {
							checkAndDismissDialoguePostResponseTo();
							System.out
									.println("VolleyError on response of products api");
						}
					});
			CustomNetworkManager.getInstance(
					com.dravotro.inspectionmanager.utilities.common.Application.getAppContext()).addToRequestQueue(mCustomGsonRequest);		
			break;
			
			
		case GET_SCHEDULE_TYPES:
			System.out.println("GET_SCHEDULE_TYPES : "+mWebServiceRequestCount);
			// Schedule types, time units and asset types come from fixed paths on the common
			// service URL.
			String urlForGetSchedules = (serviceUrl + "serviceScheduleTypes");
			mCustomGsonRequest = new CustomGsonRequest<ServiceScheduleTypesList>(
					urlForGetSchedules, ServiceScheduleTypesList.class, mRequestHeaders,
					new Response.Listener<ServiceScheduleTypesList>() {

						@Override
						public final void onResponse(ServiceScheduleTypesList scheduleTypeList) {
							mServiceScheduleTypesList = scheduleTypeList;
							checkAndDismissDialoguePostResponseTo();
						} 
					}, new Response.ErrorListener() {

						@Override
						public final void onErrorResponse(VolleyError error) {
							checkAndDismissDialoguePostResponseTo();
							System.out
									.println("VolleyError on response of asset status api");
						}
					});
			CustomNetworkManager.getInstance(
					com.dravotro.inspectionmanager.utilities.common.Application.getAppContext()).addToRequestQueue(mCustomGsonRequest);
			break;
			
		case GET_TIME_UNITS:
			System.out.println("GET_TIME_UNITS : "+mWebServiceRequestCount);
			String urlForGetTimeUnits = (serviceUrl + "timeUnits?");
			mCustomGsonRequest = new CustomGsonRequest<TimeUnitsList>(
					urlForGetTimeUnits, TimeUnitsList.class, mRequestHeaders,
					new Response.Listener<TimeUnitsList>() {

						@Override
						public final void onResponse(TimeUnitsList scheduleTypeList) {
							mTimeUnitsList = scheduleTypeList;
							checkAndDismissDialoguePostResponseTo();
						} 
					}, new Response.ErrorListener() {

						@Override
						public final void onErrorResponse(VolleyError error) {
							checkAndDismissDialoguePostResponseTo();
							System.out
									.println("VolleyError on response of asset status api");
						}
					});
			CustomNetworkManager.getInstance(
					com.dravotro.inspectionmanager.utilities.common.Application.getAppContext()).addToRequestQueue(mCustomGsonRequest);
			break;
			
			
		case GET_ASSET_TYPES:
			System.out.println("GET_ASSET_TYPES : "+mWebServiceRequestCount);
			String urlForGetAssetTypes = (serviceUrl + "assetTypes?");
			mCustomGsonRequest = new CustomGsonRequest<AssetTypesList>(
					urlForGetAssetTypes, AssetTypesList.class, mRequestHeaders,
					new Response.Listener<AssetTypesList>() {

						@Override
						public final void onResponse(AssetTypesList assetTypelist) {
							mAssetTypesList = assetTypelist;
							checkAndDismissDialoguePostResponseTo();
						} 
					}, new Response.ErrorListener() {

						@Override
						public final void onErrorResponse(VolleyError error) {
							checkAndDismissDialoguePostResponseTo();
							System.out
									.println("VolleyError on response of asset status api");
						}
					});
			CustomNetworkManager.getInstance(
					com.dravotro.inspectionmanager.utilities.common.Application.getAppContext()).addToRequestQueue(mCustomGsonRequest);
			break;
			
		case GET_COMPANY:
			System.out.println("GET_COMPANY : "+mWebServiceRequestCount);
			String urlForGetCompanies = MIMUtilities
					.getBaseUrl()
					+ getString(R.string.webservice_api)
					+ "SiteManagement3S.svc/companies?company="+ Application.getSyncManager().companyId;
			
			mCustomGsonRequest = new CustomGsonRequest<CompanyModelList>(
					urlForGetCompanies, CompanyModelList.class, mRequestHeaders,
					new Response.Listener<CompanyModelList>() {

						@Override
						public final void onResponse(CompanyModelList mCompanyList) {
							// The qualified this is needed because the reply parameter shadows the
							// field.
							UpdateAssetFragment.this.mCompanyList = mCompanyList;
							checkAndDismissDialoguePostResponseTo();
						} 
					}, new Response.ErrorListener() {

						@Override
						public final void onErrorResponse(VolleyError error) {
							checkAndDismissDialoguePostResponseTo();
							if ( error.networkResponse != null)
								System.out.println("GET_COMPANY api error :" + new String(error.networkResponse.data));
							else
								System.out.println("GET_COMPANY api error :" + error.getLocalizedMessage());
						}
					});
			CustomNetworkManager.getInstance(
					com.dravotro.inspectionmanager.utilities.common.Application.getAppContext()).addToRequestQueue(mCustomGsonRequest);
			break;
			
		// Deletes one attachment by id with its own headers; the reply lowers the count and
		// dismisses the dialog directly, without binding.
		case DELETE_ATTACHMENT:
			AssetApiHelper.prepare();
		 	String urlForDeleteAttachment = AssetApiHelper.getDeleteAttachmentUrl(selectedId);
		 	String deleteAttachmentUrl = urlForDeleteAttachment + "?company="+ Application.getSyncManager().companyId;
		 	
		 	StringRequest stringRequest = new StringRequest(Request.Method.DELETE,deleteAttachmentUrl, 
		 		new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		            	mWebServiceRequestCount--;
		     			mProgressDialog.dismiss();
		                System.out.println("Response: " +response.toString());
		            }
		        }, 
		            new Response.ErrorListener() {
		            		@Override
		                    public void onErrorResponse(VolleyError error) {
		            			mWebServiceRequestCount--;
		            			mProgressDialog.dismiss();
		                    	if ( error.networkResponse != null)
		                    	System.out.println("error Response: " + new String(error.networkResponse.data));
		                    	else 
		                    		System.out.println("error Response: " + error.getLocalizedMessage() );
		                    }
		                }
		        ) {
		            @Override
					public Map<String, String> getHeaders() throws AuthFailureError {
		            	HashMap<String, String> headers = new HashMap<String, String>();
		                headers.put("Content-Type", "application/json; charset=utf-8");
		                headers.put("Authorization", "Bearer " + AppConstants.userName);
		                return headers;
		            }
		        };

			CustomNetworkManager.getInstance(Application.getAppContext()).addToRequestQueue(stringRequest);
			break;
			
		case GET_SUBCRIPTION_DETAILS:
			System.out.println("GET_SUBCRIPTION_DETAILS : "+mWebServiceRequestCount);
			AssetApiHelper.prepare();
			String urlForGetSubcriptionDetails = new StringBuilder(MIMUtilities.getSubscriptionUrl()).append("subscriptionDetails?").append("company=").append(Application.getSyncManager().companyId).toString();
			mCustomGsonRequest = new CustomGsonRequest<SubscriptionDetailsList>(
					urlForGetSubcriptionDetails,
					SubscriptionDetailsList.class,
					mRequestHeaders, new Response.Listener<SubscriptionDetailsList>() {

						@Override
						public final void onResponse(
								SubscriptionDetailsList subcriptionDetailList) {
							mSubscriptionDetailsList = subcriptionDetailList;
							// Only the first subscription entry decides whether loading goes on.
							SubscriptionDetails mSubscriptionDetails = mSubscriptionDetailsList.getSubscriptionDetailsList().get(0);
							
							// An expired or deactivated subscription ends the chain here: the
							// asset is never requested and nothing is bound.
							if(mSubscriptionDetails.isExpired() || mSubscriptionDetails.isDeactivated())
								return;
							
							// The asset request raises the count to 2 while the subscription's own
							// count is still held; initWebService pays that one back.
							requestWebService(ASSET, mSelectedAssetID );
						}
					}, new Response.ErrorListener() {

						@Override
						public final void onErrorResponse(VolleyError error) {
							// No asset was loaded, so the count is paid back without binding.
							mWebServiceRequestCount--;
							mProgressDialog.dismiss();
							System.out
									.println("VolleyError on response of GET_SUBCRIPTION_DETAILS api");
						}
					});
			CustomNetworkManager.getInstance(
					com.dravotro.inspectionmanager.utilities.common.Application.getAppContext()).addToRequestQueue(mCustomGsonRequest);
			break;

		// Fetches one attachment's file record and appends it to the shared attachment list.
		case GET_ATTACHMENT:
			AssetApiHelper.prepare();
			final String urlForAttachment = new StringBuilder(MIMUtilities.getCommonServiceUrl()).append("files/").append(selectedId)
						.append("?").append("company=").append(Application.getSyncManager().companyId).toString();
			System.out.println("urlForGetAttachment : "+urlForAttachment);
			mCustomGsonRequest = new CustomGsonRequest<AttachmentFileList>(
					urlForAttachment, AttachmentFileList.class,
					mRequestHeaders, new Response.Listener<AttachmentFileList>() {

						@Override
						public final void onResponse(
								AttachmentFileList mAttachmentFileList) {

							// A reply without file data adds nothing, but the count is still
							// lowered.
							if(mAttachmentFileList.getFileAttachmentData() != null){
	 							HashMap<String, FileUpload> singleMap= new HashMap<String, FileUpload>();
	 							if(mFileUploadHashMapList == null){
	 								mFileUploadHashMapList  = new ArrayList<HashMap<String, FileUpload>>();
	 							}
								singleMap.put(mAttachmentFileList.getFileAttachmentData().getGuid(), mAttachmentFileList.getFileAttachmentData());
								mFileUploadHashMapList.add(singleMap);

								// Each attachment row gets 50 dp, so three attachments give a 150
								// dp list.
								int listHeight = MIMUtilities.dpToPx(mFileUploadHashMapList.size() * 50);
								addAttachmentAdapter.items = mFileUploadHashMapList;
								mAddAttachmentListView.setAdapter(addAttachmentAdapter);

								ViewGroup.LayoutParams params = mAddAttachmentListView.getLayoutParams();
								params.height = listHeight;
								mAddAttachmentListView.setLayoutParams(params);
							}
							mWebServiceRequestCount--;
							// The dialog is dismissed on each attachment reply, even while other
							// requests are still pending.
							mProgressDialog.dismiss();
						}
					}, new Response.ErrorListener() {

						@Override
						public final void onErrorResponse(VolleyError error) {
							mWebServiceRequestCount--;
							mProgressDialog.dismiss();
							System.out
									.println("VolleyError on response of products api");
						}
					});
			CustomNetworkManager.getInstance(
					com.dravotro.inspectionmanager.utilities.common.Application.getAppContext()).addToRequestQueue(mCustomGsonRequest);
			break;
		}

	}

	/**
	 * Lowers the shared count for a finished request; at zero it dismisses the dialog and binds
	 * the loaded asset into the form.
	 */
	private void checkAndDismissDialoguePostResponseTo() {
		
		mWebServiceRequestCount--;
		System.out.println("mWebServiceRequestCount : "+mWebServiceRequestCount);
		
		if (mWebServiceRequestCount == 0) {
			mProgressDialog.dismiss();
			initBindingData(); 
		}
	}

	/**
	 * Shows a searchable dialog listing mPopUpList, one single-entry map of id to name per item; a
	 * chosen item is passed with the field code to setTextForSelectedField. A null list shows
	 * nothing.
	 */
	private void showProductPopup(final int FEILD_REQUEST_CODE,
			String feildText,
			ArrayList<HashMap<String, String>> mPopUpList) {

		if (mPopUpList != null) {
			final UserDropdownAdapter mAdapter = new UserDropdownAdapter(
					getActivity());
			mAdapter.setItems(mPopUpList);

			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			View alertLayout = inflater.inflate(
					R.layout.assign_inspection_popup, null);

			final AutoCompleteTextView autocomplete = (AutoCompleteTextView) alertLayout
					.findViewById(R.id.autocomplete_view);

			CustomTextViewWithFontForLabel assign_to = (CustomTextViewWithFontForLabel) alertLayout
					.findViewById(R.id.title);
			assign_to.setText(feildText);
			autocomplete
					.setDropDownBackgroundResource(R.drawable.edit_text_rounded);
			autocomplete.setAdapter(mAdapter);

			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			dialog.setContentView(alertLayout);
			
			// Dropdown height depends on device class: 200, 400 or 500 at first, and 300, 400 or
			// 500 once the field is clicked.
			if (getActivity().getResources().getBoolean(R.bool.isSevenInchTablet)) {
				autocomplete.setDropDownHeight(200);
			} else if (getActivity().getResources().getBoolean(R.bool.isTablet)) { 
				autocomplete.setDropDownHeight(400);
			} else {
				autocomplete.setDropDownHeight(500);
			}
			
			dialog.show();
			
			String clickHint = "";
			if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
				clickHint = "Click/Enter Text to show/filter list";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("fr")) {
				clickHint = "Cliquez/Entrée pour afficher/filtrer la liste";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("de")) {
				clickHint = "Klicken Sie auf/Enter um die Liste anzuzeigen/zu filtern";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("es")) {
				clickHint = "Haga clic/Entrar para mostrar/filtrar la lista";
			}
			
			autocomplete.setHint(clickHint);
			autocomplete.setHintTextColor(getResources().getColor(R.color.light_grey));

			autocomplete.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View view) {

					// A click opens the full list without typing anything.
					autocomplete.showDropDown();
					if (getActivity().getResources().getBoolean(R.bool.isSevenInchTablet)) {
						autocomplete.setDropDownHeight(300);
					} else if (getActivity().getResources().getBoolean(R.bool.isTablet)) { 
						autocomplete.setDropDownHeight(400);
					} else {
						autocomplete.setDropDownHeight(500);
					}
				}
			});
			
			
			
			autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public final void onItemClick(AdapterView<?> adapter, View arg1,
						int position, long arg3) {
					
					// The chosen item is the adapter's single-entry map, whose key is the id and
					// whose value is the name shown.
					int selectionType = FEILD_REQUEST_CODE;
					@SuppressWarnings("unchecked")
					HashMap<String, String> userMap = (HashMap<String, String>) adapter.getAdapter().getItem(position);
					setTextForSelectedField(selectionType, userMap);
					
					dialog.dismiss();
					// Any selection hides the additional info list.
					mAdditionalInfmListView.setVisibility(View.GONE);
					
					// With no status box checked, the assign-to hint becomes a select-user prompt
					// when products are loaded, or the no-user label when the product list is
					// empty.
					if (mRetiredCheckBox.isChecked() == false 
							&& mOutForServiceCheckBox.isChecked() == false
							&& mSharedCheckBox.isChecked() == false) {
						
						String noUsers = "";
						if (mProductList.getProductList().size() > 0) {
							if (Application.getPreferences()
									.getString(R.string.prefPreferredLanguage, "")
									.equalsIgnoreCase("en")) {
								noUsers = "Select an User to assign";
							} else if (Application
									.getPreferences()
									.getString(R.string.prefPreferredLanguage, "")
									.equalsIgnoreCase("fr")) {
								noUsers = "Sélectionnez un utilisateur à affecter";
							} else if (Application
									.getPreferences()
									.getString(R.string.prefPreferredLanguage, "")
									.equalsIgnoreCase("de")) {
								noUsers = "Wählen Sie einen Benutzer zum Zuweisen aus";
							} else if (Application
									.getPreferences()
									.getString(R.string.prefPreferredLanguage, "")
									.equalsIgnoreCase("es")) {
								noUsers = "Seleccione un usuario para asignar";
							} 
							
							mAssignToTextView.setHint(noUsers);
						} else {
							noUsers = Application.getPreferences().getLabel(
									"NO_USER_AVAILABLE_JOB_FUNCTIONS", "");
							mAssignToTextView.setHint(noUsers);
						}
					}
					// The keyboard opened by the search field is hidden after the selection.
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(arg1.getWindowToken(), 0);
				}
			});
			
		}
	}

	/**
	 * Applies a popup selection to the field named by the code; each map holds one entry, key as
	 * id and value as display name, and only the first entry is read.
	 */
	private void setTextForSelectedField(int selectedItem,
			HashMap<String, String> ObjectData) {
		switch (selectedItem) {
		case FEILD_PRODUCT:
			final String productName = ObjectData.values().iterator().next(); 
			final String product =  ObjectData.keySet().iterator().next(); 
			
			AssetApiHelper.prepare();
			// The product must be found in mProductList, since its family drives the user request
			// and its schedule feeds the default inspection schedule.
			Product mAssetProduct = AssetApiHelper.findProduct(product, mProductList);
			final String productFamily = mAssetProduct.getFamily();
			mProductTextView.setText(productName);
			// Choosing a product reloads users by family, and locations and meta attributes by
			// product, then fills the default schedule from the product.
			requestWebService(GET_PRODUCT_USERLIST, productFamily); 
			requestWebService(GET_LOCATIONS, product);
			requestWebService(GET_PRODUCT_META_ATTRIBUTES, product); 
			setDefaultInspectionSchedules(mAssetProduct);
			mAddAssetModel.setProduct(product);
			mAddAssetModel.setProductFamily(productFamily);
			mAssetDetailsView.setVisibility(View.VISIBLE);
			mInspectionSchedulesView.setVisibility(View.VISIBLE);
			mAssignToTextView.setText("");
			break;

		// The user id goes to the model, and the arrow becomes a clear icon.
		case FEILD_USERS:
			String userId = ObjectData.keySet().iterator().next();
			String userDetail = ObjectData.values().iterator().next();
			mAssignToTextView.setText(userDetail);
			mAddAssetModel.setUser(userId);
			mDropdownArrowAssignTo.setVisibility(View.VISIBLE);
			mDropdownArrowAssignTo.setImageResource(R.drawable.ic_close_icon);
			break;
			
		case FEILD_LOCATIONS:
			final String locationId = ObjectData.keySet().iterator().next();
			final String locationName = ObjectData.values().iterator().next();
			mLocationTextView.setText(locationName);
			mAddAssetModel.setLocation(locationId);
			mDropdownArrowLocation.setVisibility(View.VISIBLE);
			mDropdownArrowLocation.setImageResource(R.drawable.ic_close_icon);
			break;
			
		case FEILD_LINKED_ASSETS:
			String assetId = ObjectData.keySet().iterator().next();
			String assetName = ObjectData.values().iterator().next();
			mLinkedAssetTextView.setText(assetName);
			mAddAssetModel.setLinkedAssets(assetId);
			mDropdownArrowLinkedAsset.setVisibility(View.VISIBLE);
			mDropdownArrowLinkedAsset.setImageResource(R.drawable.ic_close_icon);
	
			break;
			
		// Only the text and visibility change here; getResponseObj maps the shown name back to a
		// schedule guid when saving.
		case FEILD_INSPECTION_FREQUENCY:
			String inspectionFreqValue = ObjectData.values().iterator().next();
			mInspectionFreqTextView.setText(inspectionFreqValue);
			String guid = ObjectData.keySet().iterator().next();
			setInspectionFrequencyViewVisiblity(guid);
			break;
			
		// Only the shown name is set; the time unit guid is resolved by name when saving.
		case FEILD_INSPECTION_DURATION_TYPE:
			String durationType = ObjectData.values().iterator().next();
			mInspectionDurationTypeTextView.setText(durationType);
			break;
			
		// The company id is written to the post model directly.
		case FEILD_COMPANIES:
			String companyId = ObjectData.keySet().iterator().next();
			String companyName = ObjectData.values().iterator().next();
			mSiteTextView.setText(companyName);
			mAddAssetPostObj.getmAddAssetModelPostObj().setCompany(companyId);
			break;

		default:
			break;
		}
	}


	/**
	 * Type "1" shows the duration and days rows, "2" and "4" the calendar row, "3" hides all
	 * three; any other value leaves visibility as it was.
	 */
	private void setInspectionFrequencyViewVisiblity(String scheduleType){
		
		if (scheduleType.equalsIgnoreCase("1")) {
			mInspection_DurationHeaderView.setVisibility(View.VISIBLE);
			mInspectionCalendarHeaderView.setVisibility(View.GONE);
			mInspectionDaysHeaderView.setVisibility(View.VISIBLE);
		} else if (scheduleType.equalsIgnoreCase("2") || scheduleType.equalsIgnoreCase("4")) {
			mInspection_DurationHeaderView.setVisibility(View.GONE);
			mInspectionCalendarHeaderView.setVisibility(View.VISIBLE);
			mInspectionDaysHeaderView.setVisibility(View.GONE);
		} else if (scheduleType.equalsIgnoreCase("3")) {
			mInspection_DurationHeaderView.setVisibility(View.GONE);
			mInspectionCalendarHeaderView.setVisibility(View.GONE);
			mInspectionDaysHeaderView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the schedule fields from the product's defaults by matching its schedule guid against
	 * the loaded schedule types; the schedule and time unit lists must already be loaded.
	 */
	private void setDefaultInspectionSchedules(Product productObj) {
		String scheduleTypeGuid = productObj.getServiceScheduleType();
		String scheduleTypeValue = productObj.getServicePeriodValue();
		String scheduleTypeDuration = productObj.getServicePeriodType();

	
		for (ServiceScheduleTypes serviceObj : mServiceScheduleTypesList.getServiceScheduleTypesList()) {
			if (serviceObj.getGuid().equalsIgnoreCase(scheduleTypeGuid)) {
				String serviceName = serviceObj.getName();
				String serviceGuid = serviceObj.getGuid();

				mInspectionFreqTextView.setText(serviceName);

				if (serviceGuid.equalsIgnoreCase("3")) {
					setInspectionFrequencyViewVisiblity(serviceGuid);
					break;
				} else if (serviceGuid.equalsIgnoreCase("2") || serviceGuid.equalsIgnoreCase("4")) {
					mInspectionCalendarDateTextView.setText(productObj.getScheduleDate());
					setInspectionFrequencyViewVisiblity(serviceGuid);
					break;
				} else {
					// Types other than "2", "3" or "4" show the period: the time unit is found by
					// guid and the duration value is copied from the product.
					setInspectionFrequencyViewVisiblity(serviceGuid);

					for (TimeUnits timeObj : mTimeUnitsList.getTimeUnitsList()) {
						if (timeObj.getGuid().equalsIgnoreCase(scheduleTypeDuration)) {

							mInspectionDurationTypeTextView.setText(timeObj.getName());
							break;
						}
					}
					mInspectionDurationTextView.setText(scheduleTypeValue);
					mAssetNameEditTextView.setText(mAssetNameEditTextView.getText());
					
					// The keyboard is hidden and the method returns, ending the loop after this
					// match.
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
					return;
				}

			}
		}
	}
	
	/**
	 * Maps the shown frequency name back to its schedule type and writes the schedule into the
	 * model; for example "Monthly" only resolves if a loaded type has that exact name, ignoring
	 * case, and no match leaves the model unchanged.
	 */
	private void AssignInspectionSchedules(){
		
		String inspectionFreqValue = mInspectionFreqTextView.getText().toString();
		// Holds the text of the duration field.
		String inspectionDurationTypeValue = mInspectionDurationTextView.getText().toString();
		for(ServiceScheduleTypes serviceObj : mServiceScheduleTypesList.getServiceScheduleTypesList()) {
			if (inspectionFreqValue.equalsIgnoreCase(serviceObj.getName())) {	
				mAddAssetModel.setServiceScheduleType(serviceObj.getGuid());
				String serviceName = serviceObj.getName();
				String serviceGuid = serviceObj.getGuid();

				mInspectionFreqTextView.setText(serviceName);

				// Type "3" has no period, so the period type and value are cleared.
				if (serviceGuid.equalsIgnoreCase("3")) {
					mAddAssetModel.setServiceScheduleType(serviceObj.getGuid());
					mAddAssetModel.setServicePeriodType(null);
					mAddAssetModel.setServicePeriodValue(null);
				} else if (serviceGuid.equalsIgnoreCase("2") || serviceGuid.equalsIgnoreCase("4")) { 
					mAddAssetModel.setServiceScheduleType(serviceObj.getGuid());
					mAddAssetModel.setScheduleDate(mInspectionCalendarDateTextView.getText().toString());
				} else if (serviceGuid.equalsIgnoreCase("1")) {
					String freqDurationType = mInspectionDurationTypeTextView.getText().toString();
					for (TimeUnits timeObj : mTimeUnitsList.getTimeUnitsList()) {
						if (timeObj.getName().equalsIgnoreCase(freqDurationType)) {
							mAddAssetModel.setServicePeriodType(timeObj.getGuid());
							break;
						}
					}
					// An empty duration field sends a null period value.
					if (inspectionDurationTypeValue.length() > 0 ) {
						mAddAssetModel.setServicePeriodValue(inspectionDurationTypeValue);
					} else {
						mAddAssetModel.setServicePeriodValue(null);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Returns true on the first schedule type whose name matches the shown frequency, when that
	 * type is "1", "2" or "4" and the product has no inspection template; otherwise false.
	 */
	private boolean checkInspectionStepsNotAvailable(){
		
		String inspectionFreqValue = mInspectionFreqTextView.getText().toString();
		mInspectionDurationTextView.getText().toString();
		for(ServiceScheduleTypes serviceObj : mServiceScheduleTypesList.getServiceScheduleTypesList()) {
			if (inspectionFreqValue.equalsIgnoreCase(serviceObj.getName())) {	
				String serviceGuid = serviceObj.getGuid();
				if (serviceGuid.equalsIgnoreCase("1") || serviceGuid.equalsIgnoreCase("2") || serviceGuid.equalsIgnoreCase("4")) {
					if (!isInspectionStepsAvailable) {
						return true;
					}
				} 
			}
		}
		return false;
	}
	
	/**
	 * Picks the status guid by priority: an assigned user gives in-use, then out-for-service, then
	 * retired, otherwise available; each branch takes the first matching status from the loaded
	 * list.
	 */
	private void setAssetStatus() {

		if (mAssignToTextView.getText().toString().length() > 0) {
			Iterator<AssetStatus> assetStatusIter = mAssetStatusList == null ? Collections.<AssetStatus>emptyIterator()
					: mAssetStatusList.getAssetStatuses().iterator();
			while (assetStatusIter.hasNext()) {
				AssetStatus assetStatus = (AssetStatus) assetStatusIter.next();
				if (assetStatus.isInUse()) {
					mAddAssetModel.setStatus(assetStatus.getGuid());
					break;
				}
			}
			return;
		}
		
		
		if (mOutForServiceCheckBox.isChecked()) {
			Iterator<AssetStatus> assetStatusIter = mAssetStatusList == null ? Collections.<AssetStatus>emptyIterator()
					: mAssetStatusList.getAssetStatuses().iterator();
			while (assetStatusIter.hasNext()) {
				AssetStatus assetStatus = (AssetStatus) assetStatusIter.next();
				if (assetStatus.isOutForService()) {
					mAddAssetModel.setStatus(assetStatus.getGuid());
					break;
				}
			}
			return;
		}

		
		if (mRetiredCheckBox.isChecked()) {
			Iterator<AssetStatus> assetStatusIter = mAssetStatusList == null ? Collections.<AssetStatus>emptyIterator()
					: mAssetStatusList.getAssetStatuses().iterator();
			while (assetStatusIter.hasNext()) {
				AssetStatus assetStatus = (AssetStatus) assetStatusIter.next();
				if (assetStatus.isRetired()) {
					mAddAssetModel.setStatus(assetStatus.getGuid());
					break;
				}
			}
			return;
		}
		
		
		Iterator<AssetStatus> assetStatusIter = mAssetStatusList
				.getAssetStatuses().iterator();
		while (assetStatusIter.hasNext()) {
			AssetStatus assetStatus = (AssetStatus) assetStatusIter.next();
			if (assetStatus.isAvailable()) {
				mAddAssetModel.setStatus(assetStatus.getGuid());
				break;
			}
		}

	}
	
	/**
	 * Shared assets get type "0" and all others type "1", when the loaded type list contains that
	 * guid; otherwise the model's type is left as it was.
	 */
	private void setAssetType(){
		
		if (mSharedCheckBox.isChecked()) {
			Iterator<AssetTypes> assetTypeIter = mAssetTypesList
					.getAssetTypes().iterator();
			while (assetTypeIter.hasNext()) {
				AssetTypes assetObj = (AssetTypes) assetTypeIter.next();
				if ("0".equalsIgnoreCase(assetObj.getGuid())) {
					mAddAssetModel.setType(assetObj.getGuid());
					break;
				}
			}
			return;
		}
		
			Iterator<AssetTypes> assetTypeIter = mAssetTypesList
					.getAssetTypes().iterator();
			while (assetTypeIter.hasNext()) {
				AssetTypes assetObj = (AssetTypes) assetTypeIter.next();
				if ("1".equalsIgnoreCase(assetObj.getGuid())) {
					mAddAssetModel.setType(assetObj.getGuid());
					break;
				}
			}
	}
	
	/**
	 * Reads the form, resolves schedule, status and type into the model, validates the required
	 * fields, and either shows what is missing or sends the PUT.
	 */
	private void getResponseObj() {
		mProgressDialog.setMessage("Updating Asset InProgress...");
		mProgressDialog.show();
		final String assetRfid = mAssetRFIDEditTextView.getText().toString();
		final String manufactureDate = mManufactureDateTextView.getText()
				.toString();
		String assetName = mAssetNameEditTextView.getText().toString();
		String serialNo = mAssetSerailNoEditTextView.getText()
				.toString();
		final String serviceContact = mAssetServiceContactEditTextView.getText()
				.toString();
		String inServiceDate = mInServiceDateTextView.getText()
				.toString();
		final String attachment = mCommentsEditTextView.getText().toString();
		
		// These three run before validation so that the model is complete whatever the outcome.
		AssignInspectionSchedules();
		setAssetStatus();
		setAssetType();
		
		// Only non-empty values are written; an emptied field leaves whatever the model already
		// held from binding.
		if(assetRfid.length() > 0){
			mAddAssetModel.setRfid(assetRfid);
		}
		
		if(manufactureDate.length() > 0){
			mAddAssetModel.setManufacturedDate(manufactureDate);	
		}
		
		
		//Check initial condition for mandatory fields 
		
			if ( assetName.length() > 0) {
				mAddAssetModel.setName(assetName);
			} else {
				assetName = null;
			}
			
			if ( serialNo.length() > 0) {
				mAddAssetModel.setSerial(serialNo);
			} else {
				serialNo = null;
			}
			
			if ( serviceContact.length() > 0) {
				mAddAssetModel.setServiceContact(serviceContact);
			}
			
			if ( inServiceDate.length() > 0) {
				mAddAssetModel.setInServiceDate(inServiceDate);
			} else {
				inServiceDate = null;
			}
			
			if ( attachment.length() > 0) {
				mAddAssetModel.setComments(attachment);
			}
			AssetApiHelper.prepare();
			// The attachments sent are taken from the shared attachment list, covering loaded and
			// uploaded files alike.
			mAddAssetModel.setAttachments(AssetApiHelper.getAttachmentList(mFileUploadHashMapList));
			
			
			// Missing fields add their messages one after another; with no name and no serial the
			// text is the name message followed by the serial label.
			String invalidFields = "";
			if ( assetName == null) {
				invalidFields = "";
				if (Application.getPreferences()
						.getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("en")) {
					invalidFields = "Name is a required field.";
				} else if (Application
						.getPreferences()
						.getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("fr")) {
					invalidFields = "Le nom est un champ obligatoire.\n";
				} else if (Application
						.getPreferences()
						.getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("de")) {
					invalidFields = "Name ist ein Pflichtfeld.\n";
				} else if (Application
						.getPreferences()
						.getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("es")) {
					invalidFields = "El nombre es un campo obligatorio.\n";
				}
			}
			
			String product = mAddAssetPostObj.getmAddAssetModelPostObj().getProduct();
			if ( product == null || product.length() == 0) {
				invalidFields += Application.getPreferences()
						.getLabel("PRODUCT_REQUIRED", "");
			}
			
			if ( inServiceDate == null) {
				invalidFields += Application.getPreferences()
						.getLabel("INSERVICEDATE_REQUIRED", "");
			}
			
			if ( serialNo == null) {
				invalidFields += Application.getPreferences()
						.getLabel("SERIALNO_INSPECTIONNO_REQUIRED", "");
			}
			
			// A missing inspection setup takes precedence and shows the collected field messages
			// as its body.
			if (checkInspectionStepsNotAvailable()) {
				String inspectionSteps = Application.getPreferences()
						.getLabel("INSPECTION_SETUP_PENDING", "")
						+ " "
						+ Application.getPreferences().getLabel("INSPECTION_SETUP_PENDING_PRODUCT",
								"");
				MIMUtilities.showAlertDialog(inspectionSteps, invalidFields,
						getActivity());
				mProgressDialog.dismiss();
			} else if (invalidFields != null && invalidFields.length() > 0) {
				String checkFieldTXT = Application.getPreferences().getLabel(
						"FOLLOWING_FIELDS_INVALID", "");
				MIMUtilities.showAlertDialog(checkFieldTXT, invalidFields,
						getActivity());
				mProgressDialog.dismiss();
			} else { 
				
				// With omitNulls set, null model fields are left out of the JSON body.
				AddAssetJsonBuilder mAddAssetJsonBuilder = new AddAssetJsonBuilder(); 
				mAddAssetJsonBuilder.omitNulls = true;
				String jsonObj = mAddAssetJsonBuilder.getBuilder().toJson(mAddAssetPostObj);  
				System.out.println(jsonObj);
				postRequest(jsonObj);
			}
		
	}
	
	/**
	 * Sends the asset JSON with a PUT to the asset URL for the selected id and company, and
	 * reports the outcome in a dialog.
	 */
	private void postRequest(String assetJson) {
		try {
			JSONObject postObj = new JSONObject(assetJson);  
			String urlForGetAsset = MIMUtilities.getServiceUrl()
					+ "assets/"
					+ mSelectedAssetID
					+ "?company="
					+ com.dravotro.inspectionmanager.utilities.common.Application
							.getSyncManager().companyId;
			System.out.println("post : " + urlForGetAsset);
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(
					com.android.volley.Request.Method.PUT, urlForGetAsset,
					postObj, new Response.Listener<JSONObject>() { 

						@Override
						public final void onResponse(JSONObject response) {

							// On success the user is shown a dialog from
							// MIMUtilities.showPopBackStackDialog with the updated message.
							mProgressDialog.dismiss();
							System.out.println("Response: " + response.toString());

							MIMUtilities
									.showPopBackStackDialog(
											Application.getPreferences()
													.getLabel("NOTIFICATION_LABLE",
															""),
											Application.getPreferences()
													.getLabel("ASSET_UPDATED_SUCCESFULLY",
															""),
											getActivity());
						}
					}, new Response.ErrorListener() {
						@Override
						public final void onErrorResponse(VolleyError error) {

							mProgressDialog.dismiss();
							// Errors without a network response, such as timeouts, only dismiss
							// the progress dialog.
							if (error.networkResponse == null) {
								return;
							}
							// A 409 body carrying an "error" key is mapped to a string resource
							// and shown in an alert.
							if (error.networkResponse.statusCode == HttpStatus.SC_CONFLICT ) {
     							String responseData = new String(error.networkResponse.data);
     							JSONObject responseObj = null;
								try {
									responseObj = new JSONObject(responseData);
									if (!responseObj.isNull("error")) {
	     								String err = responseObj.getString("error");
	     								int stringResouseId = MIMUtilities.getStringResourceId(err);
	     								String errorMsgStr = getActivity().getString(stringResouseId);
	     								MIMUtilities.showAlertDialog(null, errorMsgStr, getActivity());
	     						    }
								} catch (JSONException e) {
									// A body that is not JSON shows nothing; a JSON body without a
									// readable error is shown as raw text.
									if (responseObj == null) {
										return;
									}
									MIMUtilities.showAlertDialog(null, responseObj.toString(), getActivity());
								}
     						} else if (error.networkResponse.statusCode == HttpStatus.SC_CREATED) { 
     								// A 201 arriving on the error path is still reported as a
     								// successful update.
     								MIMUtilities
											.showPopBackStackDialog(
													Application.getPreferences()
															.getLabel("NOTIFICATION_LABLE",
																	""),
													Application.getPreferences()
															.getLabel("ASSET_UPDATED_SUCCESFULLY",
																	""),getActivity());
     						} 
						}
					}) {
				// Sets the JSON content type, the bearer token and the accepted types for this
				// request.
				@Override
				public final Map<String, String> getHeaders()
						throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type",
							"application/json; charset=utf-8");
					headers.put("Authorization", "Bearer "
							+ AppConstants.userName);
					headers.put("Accept", " application/json, text/javascript");
					return headers;
				}
			};
			CustomNetworkManager.getInstance(
					Application.getAppContext()).addToRequestQueue(
					jsObjRequest);

		} catch (JSONException e) {
			// an unparsable asset body is not sent
		}
	}
	
	/**
	 * Builds a multipart body by hand and posts it to the files URL; the boundary is "apiclient-"
	 * followed by the current milliseconds, and the body carries the parts file, type "doc",
	 * object "asset" and the user token.
	 */
	private void uploadFileToServer(File f){
		
		mProgressDialog.setMessage("Upload in progress...");
		mProgressDialog.show();
		
		String BOUNDARY = "apiclient-" + System.currentTimeMillis();
		String mimeType = "multipart/form-data;boundary=" + BOUNDARY;
		byte[] multipartBody = null;

		AssetApiHelper.prepare();
		byte[] fileData = AssetApiHelper.readFileBytes(f);
		
		String type = "doc";
		String object = "asset";
		String fileName = f.getName();
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		String twoHyphens = "--";
		String lineEnd = "\r\n";

		try {
			AssetApiHelper.prepare();
			String name = "file";
			AssetApiHelper.writeMultipartField(dos, fileData, name, fileName, lineEnd, twoHyphens,BOUNDARY);
			
			AssetApiHelper.prepare();
			name = "type";
			AssetApiHelper.writeMultipartField(dos, null, name, type, lineEnd, twoHyphens,BOUNDARY);
			
			AssetApiHelper.prepare();
			name = "object";
			AssetApiHelper.writeMultipartField(dos, null, name, object, lineEnd, twoHyphens,BOUNDARY);
			
			AssetApiHelper.prepare();
			name = "token";
			String token = AppConstants.userName;
			AssetApiHelper.writeMultipartField(dos, null, name, token, lineEnd, twoHyphens,BOUNDARY);
			
			// The closing boundary is written as "--" + BOUNDARY + "--" + CRLF.
			dos.writeBytes(twoHyphens+BOUNDARY+twoHyphens+lineEnd);
			multipartBody = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// No headers are passed; the token travels in the body as its own part.
		CustomMultipartRequest<FileUploadList> mCustomGsonRequest = new CustomMultipartRequest<FileUploadList>(
				MIMUtilities.getFilesUrl(), FileUploadList.class, null,
				mimeType, multipartBody,
				new Response.Listener<FileUploadList>() {
					@Override
					public void onResponse(FileUploadList response) {
						mFileUploadList = response;
						HashMap<String, FileUpload> singleMap= new HashMap<String, FileUpload>(); 
						// The upload reply's file record is keyed by its guid and appended, and
						// the list is resized at 50 dp per row.
						singleMap.put(mFileUploadList.getFileUploadData().getGuid(), mFileUploadList.getFileUploadData());
						if(mFileUploadHashMapList == null){
							mFileUploadHashMapList  = new ArrayList<HashMap<String, FileUpload>>();
						} 
						mFileUploadHashMapList.add(singleMap);

						int listHeight = MIMUtilities.dpToPx(mFileUploadHashMapList.size() * 50);
						addAttachmentAdapter.items = mFileUploadHashMapList;
						mAddAttachmentListView.setAdapter(addAttachmentAdapter);

						ViewGroup.LayoutParams params = mAddAttachmentListView.getLayoutParams();
						params.height = listHeight;
						mAddAttachmentListView.setLayoutParams(params);
						
						mProgressDialog.dismiss();
						System.out.println("File Attachment on response of products api");
					} 
				}, new Response.ErrorListener() { 

					@Override
					public final void onErrorResponse(VolleyError error) {
						mProgressDialog.dismiss();
						System.out
								.println("VolleyError on response of products api");
					}
				});
		CustomNetworkManager.getInstance(getActivity()).addToRequestQueue(mCustomGsonRequest);
	}

	/**
	 * Opens the system image picker; its result returns through onActivityResult with
	 * BROWSE_REQUEST_FOR_ATTACHMENT.
	 */
	private void imageBrowse() {
		Intent browseImage = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(browseImage, BROWSE_REQUEST_FOR_ATTACHMENT);
	}

	

	/**
	 * Called by the attachment adapter; sends the DELETE for that attachment id.
	 */
	@Override
	public void onDeleteAttachment(String id) {
			requestWebService(DELETE_ATTACHMENT, id);
	}

	/**
	 * A picked image's URI is posted to RequestHandler, which resolves its path and uploads it; a
	 * cancelled pick does nothing.
	 */
	@Override
	public final void onActivityResult(final int requestCode,
			final int resultCode, final Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode) {
		case BROWSE_REQUEST_FOR_ATTACHMENT:
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImageUri = imageReturnedIntent.getData();
				
				Message msgTobeSent = new Message();
				msgTobeSent.what = BROWSE_REQUEST_FOR_ATTACHMENT;
				msgTobeSent.obj = selectedImageUri;
				RequestHandler.sendMessage(msgTobeSent);
			}

			break;

		default:
			break;
		}
	}
}
