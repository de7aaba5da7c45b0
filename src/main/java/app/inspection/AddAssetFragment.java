/*
 * Runs the add-asset form. onCreateView binds the views, routes every header, row, checkbox and
 * button to this fragment's handlers, and queues lookup loads through messageHandler. fetchData
 * sends one Volley request per numeric code and stores each parsed result in a field. All requests
 * share the pendingRequests counter with a single progress dialog, so the dialog closes when the
 * last one finishes. Selection dialogs from showSelectionDialog write chosen ids into
 * addAssetModel and labels into the form, and picked images go through messageHandler into a
 * multipart upload. Pressing create needs four lookup lists loaded; it then copies the form into
 * addAssetModel, validates it and posts addAssetPost as JSON.
 */
package app.inspection;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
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
import com.dravotro.inspectionmanager.add_asset_model.AddAssetsList;
import com.dravotro.inspectionmanager.add_asset_model.Asset;
import com.dravotro.inspectionmanager.add_asset_model.AssetStatus;
import com.dravotro.inspectionmanager.add_asset_model.AssetStatusList;
import com.dravotro.inspectionmanager.add_asset_model.AssetTypes;
import com.dravotro.inspectionmanager.add_asset_model.AssetTypesList;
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
import com.dravotro.inspectionmanager.add_asset_model.TimeUnits;
import com.dravotro.inspectionmanager.add_asset_model.TimeUnitsList;
import com.dravotro.inspectionmanager.customvolley.CustomGsonRequest;
import com.dravotro.inspectionmanager.customvolley.CustomMultipartRequest;
import com.dravotro.inspectionmanager.customvolley.CustomNetworkManager;
import com.dravotro.inspectionmanager.uidisplay.CustomButtonView;
import com.dravotro.inspectionmanager.uidisplay.CustomEditTextView;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFont;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for clicks, checkbox changes and attachment deletes. Every
 * interactive view therefore lands in onClick, onCheckedChanged or onDeleteAttachment, and each of
 * these picks its action by switching on the view id.
 */
public final class AddAssetFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AttachmentListAdapter.AttachmentDeleteListener {

	final int codeZero = 0;
	final int codeOne = 1;
	final int codeTwo = 2;
	private RelativeLayout basicInfoHeader = null;
	private RelativeLayout assetDetailsHeader = null;
	private RelativeLayout scheduleHeader = null;
	private RelativeLayout attachmentHeader = null;
	private LinearLayout additionalInfoLayout = null;

	private CheckBox outForServiceCheckBox = null;
	private CheckBox retiredCheckBox = null;
	private CheckBox sharedCheckBox = null;
	private CustomTextViewWithFontForLabel outForServiceLabel = null;
	private CustomTextViewWithFontForLabel retiredLabel = null;
	private CustomTextViewWithFontForLabel sharedLabel = null;
	private RelativeLayout productLayout = null;
	private RelativeLayout assignToLayout = null;
	private RelativeLayout locationLayout = null;
	private RelativeLayout linkedAssetLayout = null;
	private RelativeLayout frequencyLayout = null;
	private RelativeLayout durationLayout = null;
	private RelativeLayout manufactureDateLayout = null;
	private RelativeLayout inServiceDateLayout = null;
	private RelativeLayout durationTypeLayout = null;
	private RelativeLayout calendarLayout = null;
	private LinearLayout attachmentListLayout = null;
	private CustomTextViewWithFont attachmentValue = null;
	private CustomTextViewWithFontForLabel noteInfoLabel = null;

	private CustomEditTextView nameValue = null;
	private CustomEditTextView serialNoValue = null;
	private CustomEditTextView rfidValue = null;
	private CustomEditTextView serviceContactValue = null;
	private CustomEditTextView commentsValue = null;
	private CustomTextViewWithFont calendarValue = null;
	private CustomTextViewWithFont siteValue = null;

	private CustomTextViewWithFont productFamilyValue;
	private CustomTextViewWithFont assignToValue;
	private CustomTextViewWithFont locationValue;
	private CustomTextViewWithFont linkedAssetValue;
	private CustomTextViewWithFont frequencyValue;
	private CustomEditTextView durationValue;
	private CustomTextViewWithFont manufactureDateValue;
	private CustomTextViewWithFont inServiceDateValue;
	private CustomTextViewWithFont durationTypeValue;

	private RelativeLayout frequencyDurationHeader = null;
	private RelativeLayout calendarHeader = null;
	private RelativeLayout daysHeader = null;
	private LinearLayout basicInfoSection = null;
	private LinearLayout assetDetailsSection = null;
	private LinearLayout warrantySection = null;
	private LinearLayout attachmentsSection = null;

	private CustomButtonView createButton;
	private CustomButtonView cancelButton;
	private ListView additionalInfoList = null;
	ListView attachmentList = null;
	private ImageView attachmentIcon = null;
	private ImageView assignToDropdown = null;
	private ImageView locationDropdown = null;
	private ImageView linkedAssetDropdown = null;

	/**
	 * Data-binding handle for the inflated layout. Its root is the fragment's view, and fetchData
	 * code 3 pushes a loaded Asset into it through setAsset.
	 */
	private AddAssetFormBinding binding;
	/**
	 * Set to true during product selection when the chosen product has a non-empty inspection
	 * template. isSetupPending reads it to block creation for schedule types "1", "2" and "4".
	 */
	private boolean hasProductTemplate = false;

	/**
	 * Each lookup list stays null until its fetchData response arrives. The create button refuses
	 * to proceed while the schedule-type, time-unit, status or asset-type list is still null.
	 */
	private ProductList productList = null;
	private LinkedAssetsList linkedAssetsList = null;
	private LocationsList locationsList = null;
	private ProductUserList productUsersList = null;
	private ProductMetaAttributesList metaAttributesList = null;
	private ServiceScheduleTypesList serviceScheduleTypesList = null;
	private TimeUnitsList timeUnitsList = null;
	private AssetStatusList assetStatusList = null;
	private AssetTypesList assetTypesList = null;
	/**
	 * Holds the most recent upload response; the upload listener copies its data object into
	 * attachments.
	 */
	FileUploadList fileUploadList = null;

	/**
	 * Holds one single-entry map per uploaded file, keyed by the file's guid. The list is created
	 * on the first successful upload, so it is still null at create time if nothing was uploaded.
	 */
	ArrayList<HashMap<String, FileUpload>> attachments = null;

	/**
	 * Wrapper that is serialised as the request body on create. addAssetModel is the model object
	 * taken from it, and every field setter in this class goes through addAssetModel.
	 */
	private AddAssetPost addAssetPost = null;
	private AddAssetModel addAssetModel = null;
	private AdditionalInfoAdapter metaAdapter;
	// number of running requests; the progress dialog is closed when it gets back to zero
	int pendingRequests = 0;
	AttachmentListAdapter attachmentAdapter = null;

	/**
	 * A single dialog is shared by the lookup loads, the attachment upload, the delete and the
	 * create post. Whichever callback finishes last is the one that dismisses it.
	 */
	ProgressDialog progressDialog = null;
	private boolean retiredChecked = false;
	private boolean outForServiceChecked = false;

	public AddAssetFragment() {
		super();
	}

	/**
	 * Inflates the layout through data binding, then looks up every view and attaches this
	 * fragment as its listener. It queues the startup lookups and prepares the model, adapters and
	 * default values. The progress dialog must exist before the messages are queued, because
	 * fetchData shows it.
	 */
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.add_asset_fragment, viewGroup, false);
		View rootView = binding.getRoot();
		MIMFragmentsActivity.currentScreen = 143;
		basicInfoHeader = (RelativeLayout) rootView.findViewById(R.id.basic_information_textview);
		assetDetailsHeader = (RelativeLayout) rootView.findViewById(R.id.asset_details_textview);
		scheduleHeader = (RelativeLayout) rootView.findViewById(R.id.inspection_schedules_textview);
		attachmentHeader = (RelativeLayout) rootView.findViewById(R.id.attachment_textview);
		additionalInfoLayout = (LinearLayout) rootView.findViewById(R.id.additional_info_layout);
		retiredCheckBox = (CheckBox) rootView.findViewById(R.id.option_retired);
		outForServiceCheckBox = (CheckBox) rootView.findViewById(R.id.option_out_for_service);
		sharedCheckBox = (CheckBox) rootView.findViewById(R.id.option_shared);
		outForServiceLabel = (CustomTextViewWithFontForLabel) rootView.findViewById(R.id.label_out_for_service);
		retiredLabel = (CustomTextViewWithFontForLabel) rootView.findViewById(R.id.label_retired);
		sharedLabel = (CustomTextViewWithFontForLabel) rootView.findViewById(R.id.label_shared);
		productLayout = (RelativeLayout) rootView.findViewById(R.id.add_asset_product_layout);
		productFamilyValue = (CustomTextViewWithFont) rootView.findViewById(R.id.add_asset_product_family);
		assignToLayout = (RelativeLayout) rootView.findViewById(R.id.add_asset_assign_to_layout);
		assignToValue = (CustomTextViewWithFont) rootView.findViewById(R.id.add_asset_assignto_value);
		nameValue = (CustomEditTextView) rootView.findViewById(R.id.add_asset_name);
		serialNoValue = (CustomEditTextView) rootView.findViewById(R.id.add_asset_serial_no_value);
		siteValue = (CustomTextViewWithFont) rootView.findViewById(R.id.site_value);
		rfidValue = (CustomEditTextView) rootView.findViewById(R.id.add_asset_rfid_value);
		locationLayout = (RelativeLayout) rootView.findViewById(R.id.add_asset_location_layout);
		locationValue = (CustomTextViewWithFont) rootView.findViewById(R.id.add_asset_location_value);
		serviceContactValue = (CustomEditTextView) rootView.findViewById(R.id.add_asset_service_contact_value);
		manufactureDateLayout = (RelativeLayout) rootView.findViewById(R.id.manufacture_date_layout);
		manufactureDateValue = (CustomTextViewWithFont) rootView.findViewById(R.id.manufacture_date_value);
		inServiceDateLayout = (RelativeLayout) rootView.findViewById(R.id.inservice_date_layout);
		inServiceDateValue = (CustomTextViewWithFont) rootView.findViewById(R.id.inservice_date_value);
		linkedAssetLayout = (RelativeLayout) rootView.findViewById(R.id.linked_asset_layout);
		linkedAssetValue = (CustomTextViewWithFont) rootView.findViewById(R.id.add_asset_linked_asset_value);
		frequencyLayout = (RelativeLayout) rootView.findViewById(R.id.inspection_frequency_layout);
		frequencyValue = (CustomTextViewWithFont) rootView.findViewById(R.id.inspection_frequency_value);
		durationLayout = (RelativeLayout) rootView.findViewById(R.id.inspection_duration_layout);
		durationValue = (CustomEditTextView) rootView.findViewById(R.id.inspection_duration_value);
		durationTypeLayout = (RelativeLayout) rootView.findViewById(R.id.inspection_duration_type_layout);
		durationTypeValue = (CustomTextViewWithFont) rootView.findViewById(R.id.inspection_duration_type_value);
		calendarLayout = (RelativeLayout) rootView.findViewById(R.id.inspection_calender_layout);
		calendarValue = (CustomTextViewWithFont) rootView.findViewById(R.id.inspection_calendar_value);
		commentsValue = (CustomEditTextView) rootView.findViewById(R.id.add_asset_comments_value);
		attachmentValue = (CustomTextViewWithFont) rootView.findViewById(R.id.add_asset_attachment_value);
		noteInfoLabel = (CustomTextViewWithFontForLabel) rootView.findViewById(R.id.note_info);

		// Picks the attachment note for the preferred language. Only en, fr, de and es are
		// matched, so any other language value leaves the label empty.
		String prefLang = Application.getPreferences().getString(R.string.prefPreferredLanguage, "");
		String notetext = "";
		if (prefLang.equalsIgnoreCase("en")) {
			notetext = "Common file formats accepted\n.pdf, .doc, .docx, .key, .ppt, .pptx, .pps, .ppsx, .odt, .xls, .xlsx, .zip, .jpg, .jpeg, .png, .gif, .txt, .csv, .rtf\n\nMax file size 1 MB";
		} else if (prefLang.equalsIgnoreCase("fr")) {
			notetext = "Formats de fichiers courants acceptés\n.pdf, .doc, .docx, .key, .ppt, .pptx, .pps, .ppsx, .odt, .xls, .xlsx, .zip, .jpg, .jpeg, .png, .gif, .txt, .csv, .rtf\n\nTaille maximale du fichier 1 MB";
		} else if (prefLang.equalsIgnoreCase("de")) {
			notetext = "Gängige Dateiformate werden akzeptiert\n.pdf, .doc, .docx, .key, .ppt, .pptx, .pps, .ppsx, .odt, .xls, .xlsx, .zip, .jpg, .jpeg, .png, .gif, .txt, .csv, .rtf\n\nMaximale Dateigröße 1 MB";
		} else if (prefLang.equalsIgnoreCase("es")) {
			notetext = "Formatos de archivo comunes aceptados\n.pdf, .doc, .docx, .key, .ppt, .pptx, .pps, .ppsx, .odt, .xls, .xlsx, .zip, .jpg, .jpeg, .png, .gif, .txt, .csv, .rtf\n\nTamaño máximo de archivo 1 MB";
		}

		noteInfoLabel.setText(notetext);
		frequencyDurationHeader = (RelativeLayout) rootView.findViewById(R.id.inspection_frequency_duration_header);
		calendarHeader = (RelativeLayout) rootView.findViewById(R.id.inspection_calendar_header);
		daysHeader = (RelativeLayout) rootView.findViewById(R.id.inspection_days_header);

		additionalInfoList = (ListView) rootView.findViewById(R.id.additional_info_listview);
		attachmentList = (ListView) rootView.findViewById(R.id.attachment_listview);
		attachmentListLayout = (LinearLayout) rootView.findViewById(R.id.attachment_listview_layout);
		createButton = (CustomButtonView) rootView.findViewById(R.id.create_add_asset);
		cancelButton = (CustomButtonView) rootView.findViewById(R.id.cancel_add_asset);
		attachmentIcon = (ImageView) rootView.findViewById(R.id.attachment_icon);
		basicInfoHeader.setOnClickListener(this);
		assetDetailsHeader.setOnClickListener(this);
		scheduleHeader.setOnClickListener(this);
		attachmentHeader.setOnClickListener(this);
		additionalInfoLayout.setOnClickListener(this);
		linkedAssetLayout.setOnClickListener(this);
		basicInfoSection = (LinearLayout) rootView.findViewById(R.id.include_basic_info);
		assetDetailsSection = (LinearLayout) rootView.findViewById(R.id.include_asset_details);
		warrantySection = (LinearLayout) rootView.findViewById(R.id.include_warranty);
		attachmentsSection = (LinearLayout) rootView.findViewById(R.id.include_attachments);
		assignToDropdown = (ImageView) rootView.findViewById(R.id.assign_to_dropdown);
		locationDropdown = (ImageView) rootView.findViewById(R.id.location_dropdown);
		linkedAssetDropdown = (ImageView) rootView.findViewById(R.id.linkedasset_dropdown);
		productLayout.setOnClickListener(this);
		inServiceDateLayout.setOnClickListener(this);
		manufactureDateLayout.setOnClickListener(this);
		calendarLayout.setOnClickListener(this);
		frequencyLayout.setOnClickListener(this);
		durationTypeLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		assignToLayout.setOnClickListener(this);
		retiredCheckBox.setOnCheckedChangeListener(this);
		sharedCheckBox.setOnCheckedChangeListener(this);
		outForServiceCheckBox.setOnCheckedChangeListener(this);
		outForServiceLabel.setOnClickListener(this);
		retiredLabel.setOnClickListener(this);
		sharedLabel.setOnClickListener(this);
		createButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		attachmentIcon.setOnClickListener(this);
		attachmentValue.setOnClickListener(this);

		progressDialog = new ProgressDialog(getActivity());
		// These messages run on the main thread after onCreateView returns, and messageHandler
		// turns each what into fetchData with the same code. The codes are 1 linked assets, 2
		// products, 8 time units, 7 schedule types, 9 asset types, 0 statuses and 10 site name.
		// That is seven requests, so pendingRequests climbs to 7 and the dialog closes only after
		// all seven have answered or failed.
		messageHandler.sendEmptyMessage(1);
		messageHandler.sendEmptyMessage(2);
		messageHandler.sendEmptyMessage(8);
		messageHandler.sendEmptyMessage(7);
		messageHandler.sendEmptyMessage(9);
		messageHandler.sendEmptyMessage(0);
		messageHandler.sendEmptyMessage(10);

		// Created empty here. It receives items only when a product's metadata response has at
		// least one attribute.
		metaAdapter = new AdditionalInfoAdapter(getActivity());

		addAssetPost = new AddAssetPost();
		addAssetPost.getmAddAssetModelPostObj();
		// From here on the form writes into this model. That includes
		// AssetApiHelper.setupAddAssetModel, the selection dialogs and the create handler.
		addAssetModel = addAssetPost.getmAddAssetModelPostObj();
		AssetApiHelper.prepare();
		AssetApiHelper.setupAddAssetModel(addAssetModel);
		// The additional-info block stays hidden until a selected product returns metadata
		// attributes.
		additionalInfoLayout.setVisibility(View.GONE);
		// The assign-to arrow is hidden and replaced by the no-user hint. It reappears only when a
		// users response has at least one user in its first job function.
		assignToDropdown.setVisibility(View.GONE);
		String noUserAvailableJobFunctions = Application.getPreferences().getLabel(
				"NO_USER_AVAILABLE_JOB_FUNCTIONS", "");
		assignToValue.setHint(noUserAvailableJobFunctions);
		// The location and linked-asset arrows are shown again by their fetchData responses, but
		// only when those lists are non-empty.
		locationDropdown.setVisibility(View.GONE);
		linkedAssetDropdown.setVisibility(View.GONE);

		attachmentAdapter = new AttachmentListAdapter(getActivity(), this);

		// Prefills the in-service date with today, so this required field passes validation unless
		// the user clears it.
		String dateNow = MIMUtilities.getCurrentDate();
		inServiceDateValue.setText(dateNow);
		return rootView;
	}

	/**
	 * Tags a screen-visit event and a screen name with the analytics library each time the
	 * fragment resumes.
	 */
	public final void onResume() {
		super.onResume();
		Localytics.tagEvent("Screen Visits", MIMUtilities.createSingleEntryMap("Name", "Add Asset Screen"));
		Localytics.tagScreen("Settings");
	}

	/**
	 * Keeps retired and out-for-service mutually exclusive and swaps the checkbox drawables to
	 * match. The shared box is independent of the other two. Every recognised id ends in
	 * updateAssignToState, because any of the three states can block assignment.
	 */
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

		switch (buttonView.getId()) {

		case R.id.option_retired:
			if (isChecked) {
				retiredChecked = true;
				// setChecked on the other box fires this listener again for that box whenever its
				// state actually changes. That nested call then runs the out-for-service branch
				// with isChecked false.
				outForServiceCheckBox.setChecked(false);
				retiredCheckBox.setButtonDrawable(R.drawable.check_box_on);
			} else {
				retiredChecked = false;
				retiredCheckBox.setButtonDrawable(R.drawable.check_box_off);
			}
			outForServiceChecked = false;
			outForServiceCheckBox.setButtonDrawable(R.drawable.check_box_off);
			break;

		case R.id.option_out_for_service:
			if (isChecked) {
				outForServiceChecked = true;
				retiredCheckBox.setChecked(false);
				outForServiceCheckBox.setButtonDrawable(R.drawable.check_box_on);
			} else {
				outForServiceChecked = false;
				outForServiceCheckBox.setButtonDrawable(R.drawable.check_box_off);
			}
			retiredChecked = false;
			retiredCheckBox.setButtonDrawable(R.drawable.check_box_off);
			break;

		case R.id.option_shared:
			if (sharedCheckBox.isChecked()) {
				sharedCheckBox.setButtonDrawable(R.drawable.check_box_on);
			} else {
				sharedCheckBox.setButtonDrawable(R.drawable.check_box_off);
			}
			break;
			// An unrecognised id returns early, so updateAssignToState is not run for it.
			default:
				return;
		}

		updateAssignToState();
	}

	/**
	 * Dispatches on the clicked view id. Headers toggle their section. Rows open a selection
	 * dialog or a date picker, and labels toggle their checkbox. Create builds, validates and
	 * posts the asset, while cancel leaves the screen.
	 */
	public final void onClick(final View v) {
		switch (v.getId()) {
		case R.id.basic_information_textview:
			if (basicInfoSection.getVisibility() == View.VISIBLE) {
				basicInfoSection.setVisibility(View.GONE);
			} else {
				basicInfoSection.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.asset_details_textview:
			if (assetDetailsSection.getVisibility() == View.VISIBLE) {
				assetDetailsSection.setVisibility(View.GONE);
			} else {
				assetDetailsSection.setVisibility(View.VISIBLE);
			}
			break;
		// The schedules header toggles warrantySection, which is the same section that product
		// selection forces visible.
		case R.id.inspection_schedules_textview:
			if (warrantySection.getVisibility() == View.VISIBLE) {
				warrantySection.setVisibility(View.GONE);
			} else {
				warrantySection.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.additional_info_layout:
			if (additionalInfoList.getVisibility() == View.VISIBLE) {
				additionalInfoList.setVisibility(View.GONE);
			} else {
				additionalInfoList.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.attachment_textview:
			if (attachmentsSection.getVisibility() == View.VISIBLE) {
				attachmentsSection.setVisibility(View.GONE);
			} else {
				attachmentsSection.setVisibility(View.VISIBLE);
			}
			break;
		// The text and the icon both open the gallery picker. Request code 100 is what
		// onActivityResult checks before handing the Uri to messageHandler for upload.
		case R.id.add_asset_attachment_value:
		case R.id.attachment_icon:
			Intent pickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickerIntent, 100);
			break;
		// The frequency title depends on the preferred language and is empty for languages other
		// than en, fr, de and es. The same four-way choice is used for every localized title
		// below.
		case R.id.inspection_frequency_layout:
			String frequencyTitle = "";
			if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
				frequencyTitle = "Select Inspection Frequency";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("fr")) {
				frequencyTitle = "Sélectionnez la fréquence d'inspection";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("de")) {
				frequencyTitle = "Wählen Sie Inspektionsfrequenz";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("es")) {
				frequencyTitle = "Seleccionar frecuencia de inspección";
			}
			AssetApiHelper.prepare();
			// The choices are built from serviceScheduleTypesList, and showSelectionDialog does
			// nothing when it is given a null item list. fromField 5 makes the pick update only
			// the frequency label and the section visibility.
			showSelectionDialog(5, frequencyTitle, AssetApiHelper.getScheduleTypeItems(serviceScheduleTypesList));
			break;
		case R.id.inspection_calender_layout:
			new DatePickerPlugin(getActivity()).showPicker(dateHandler, 5);
			break;
		case R.id.inspection_duration_type_layout:
			String durationTypeTitle = "";
			if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
				durationTypeTitle = "Select Inspection Duration Type";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("fr")) {
				durationTypeTitle = "Sélectionnez le type de durée d'inspection";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("de")) {
				durationTypeTitle = "Wählen Sie Inspektionsdauer";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("es")) {
				durationTypeTitle = "Seleccionar tipo de duración de inspección";
			}
			AssetApiHelper.prepare();
			// fromField 6 only sets the duration-type label. The create handler later turns that
			// label back into a time-unit guid by matching names.
			showSelectionDialog(6, durationTypeTitle, AssetApiHelper.getTimeUnitItems(timeUnitsList));
			break;
		case R.id.add_asset_product_layout:
			String title = Application.getPreferences().getLabel("SELECT_PRODUCT", "");
			AssetApiHelper.prepare();
			// Picking a product (fromField 1) starts three dependent loads and copies the
			// product's default schedule into the form.
			showSelectionDialog(1, title, AssetApiHelper.getProductItems(productList));
			break;
		case R.id.add_asset_assign_to_layout:
			String assigneeTitle = "";
			if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
				assigneeTitle = "Select an User to assign";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("fr")) {
				assigneeTitle = "Sélectionnez un utilisateur à affecter";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("de")) {
				assigneeTitle = "Wählen Sie einen Benutzer zum Zuweisen aus";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("es")) {
				assigneeTitle = "Seleccione un usuario para asignar";
			}
			AssetApiHelper.prepare();
			// productUsersList is filled only after a product is picked, through fetchData code 4
			// with that product's family.
			showSelectionDialog(2, assigneeTitle, AssetApiHelper.getUserItems(productUsersList, getActivity()));
			break;
		case R.id.add_asset_location_layout:
			String locationTitle = "";
			if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
				locationTitle = "Select an Asset Location";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("fr")) {
				locationTitle = "Sélectionnez un emplacement d'actif";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("de")) {
				locationTitle = "Wählen Sie einen Asset-Standort aus";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("es")) {
				locationTitle = "Seleccione una ubicación de activo";
			}
			AssetApiHelper.prepare();
			showSelectionDialog(3, locationTitle, AssetApiHelper.getLocationItems(locationsList));
			break;
		case R.id.manufacture_date_layout:
			new DatePickerPlugin(getActivity()).showPicker(dateHandler, 4);
			break;
		case R.id.inservice_date_layout:
			new DatePickerPlugin(getActivity()).showPicker(dateHandler, 3);
			break;
		case R.id.linked_asset_layout:
			String linkedAssetTitle = "";
			if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
				linkedAssetTitle = "Select an Asset as linked";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("fr")) {
				linkedAssetTitle = "Sélectionnez un actif comme lié";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("de")) {
				linkedAssetTitle = "Wählen Sie ein Asset als verknüpft aus";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("es")) {
				linkedAssetTitle = "Seleccione un activo como vinculado";
			}
			AssetApiHelper.prepare();
			// Linked-asset choices are built from the linked assets together with the product and
			// status lists, so a still-null list is passed straight through to the helper.
			showSelectionDialog(4, linkedAssetTitle, AssetApiHelper.getLinkedAssetItems(linkedAssetsList, productList, assetStatusList));
			break;
		// The label toggles its box in code. setChecked also fires onCheckedChanged, so
		// updateAssignToState runs twice, and the explicit call here sees the final states of all
		// three boxes.
		case R.id.label_out_for_service:
			if (outForServiceCheckBox.isChecked()) {
				outForServiceCheckBox.setChecked(false);
				outForServiceCheckBox.setButtonDrawable(R.drawable.check_box_off);
			} else {
				outForServiceCheckBox.setChecked(true);
				outForServiceCheckBox.setButtonDrawable(R.drawable.check_box_on);
			}
			retiredCheckBox.setChecked(false);
			retiredCheckBox.setButtonDrawable(R.drawable.check_box_off);

			updateAssignToState();
			break;
		case R.id.label_retired:
			if (retiredCheckBox.isChecked()) {
				retiredCheckBox.setChecked(false);
				retiredCheckBox.setButtonDrawable(R.drawable.check_box_off);
			} else {
				retiredCheckBox.setChecked(true);
				retiredCheckBox.setButtonDrawable(R.drawable.check_box_on);
			}
			outForServiceCheckBox.setChecked(false);
			outForServiceCheckBox.setButtonDrawable(R.drawable.check_box_off);

			updateAssignToState();
			break;
		case R.id.label_shared:
			if (sharedCheckBox.isChecked()) {
				sharedCheckBox.setChecked(false);
				sharedCheckBox.setButtonDrawable(R.drawable.check_box_off);
			} else {
				sharedCheckBox.setChecked(true);
				sharedCheckBox.setButtonDrawable(R.drawable.check_box_on);
			}

			updateAssignToState();
			break;
		case R.id.create_add_asset:
			// Lookup lists that failed to load at startup are requested again before an asset
			// can be created.
			if (serviceScheduleTypesList == null || timeUnitsList == null || assetStatusList == null
					|| assetTypesList == null) {
				// Each missing list is requested again and the click ends here. The user has to
				// press create again once the loads finish, because nothing resumes creation
				// automatically.
				if (serviceScheduleTypesList == null) fetchData(7, null);
				if (timeUnitsList == null) fetchData(8, null);
				if (assetStatusList == null) fetchData(0, null);
				if (assetTypesList == null) fetchData(9, null);
				break;
			}
			// The dialog is shown before validation, and each validation exit dismisses it before
			// leaving the switch.
			String addasset = Application.getPreferences().getLabel("ADD_ASSET_PROGRESS", "");
			progressDialog.setMessage(addasset);
			progressDialog.show();

			String rfid = rfidValue.getText().toString();
			String manufacturedDate = manufactureDateValue.getText().toString();
			String name = nameValue.getText().toString();

			String serialno = serialNoValue.getText().toString();
			String serviceCon = serviceContactValue.getText().toString();
			String dateInService = inServiceDateValue.getText().toString();
			String comments = commentsValue.getText().toString();

			// service schedule details
			String frequency = frequencyValue.getText().toString();
			String duration = durationValue.getText().toString();

			// Resolves the frequency by matching the displayed text, case-insensitively, against
			// the schedule-type names. If no name matches, the form sets no schedule type, period
			// or date on the model.
			for (ServiceScheduleTypes obj : serviceScheduleTypesList.getServiceScheduleTypesList()) {
				if (frequency.equalsIgnoreCase(obj.getName())) {
					addAssetModel.setServiceScheduleType(obj.getGuid());
					String servicename = obj.getName();
					String serviceguid = obj.getGuid();
					frequencyValue.setText(servicename);
					// Type "1" uses a duration. The duration-type label is matched by name to a
					// time-unit guid, and an empty duration text sends a null period value.
					if (serviceguid.equalsIgnoreCase("1")) {
						String duration_type = durationTypeValue.getText().toString();
						if (!timeUnitsList.getTimeUnitsList().isEmpty()) {
							for (TimeUnits units : timeUnitsList.getTimeUnitsList()) {
								if (units.getName().equalsIgnoreCase(duration_type)) {
									addAssetModel.setServicePeriodType(units.getGuid());
									break;
								}
							}
						}
						if (duration.length() > 0) {
							addAssetModel.setServicePeriodValue(duration);
						} else {
							addAssetModel.setServicePeriodValue(null);
						}
					} else if (serviceguid.equalsIgnoreCase("3")) {
						addAssetModel.setServiceScheduleType(obj.getGuid());
						addAssetModel.setServicePeriodType(null);
						addAssetModel.setServicePeriodValue(null);
					} else if (serviceguid.equalsIgnoreCase("2") || serviceguid.equalsIgnoreCase("4")) {
						addAssetModel.setServiceScheduleType(obj.getGuid());
						String scheduleDate = calendarValue.getText().toString();
						addAssetModel.setScheduleDate(scheduleDate);
					}
					break;
				}
			}

			// asset status
			if (assignToValue.getText().toString().length() > 0) {
				if (!assetStatusList.getAssetStatuses().isEmpty()) {
					for (AssetStatus value : assetStatusList.getAssetStatuses()) {
						if (value.isInUse() == true) {
							addAssetModel.setStatus(value.getGuid());
							break;
						}
					}
				}
			} else if (outForServiceCheckBox.isChecked()) {
				if (!assetStatusList.getAssetStatuses().isEmpty()) {
					for (AssetStatus value : assetStatusList.getAssetStatuses()) {
						if (value.isOutForService() == true) {
							addAssetModel.setStatus(value.getGuid());
							break;
						}
					}
				}
			} else if (retiredCheckBox.isChecked()) {
				if (!assetStatusList.getAssetStatuses().isEmpty()) {
					for (AssetStatus value : assetStatusList.getAssetStatuses()) {
						if (value.isRetired() == true) {
							addAssetModel.setStatus(value.getGuid());
							break;
						}
					}
				}
			} else {
				for (AssetStatus value : assetStatusList.getAssetStatuses()) {
					if (value.isAvailable() == true) {
						addAssetModel.setStatus(value.getGuid());
						break;
					}
				}
			}
			// asset type details
			if (sharedCheckBox.isChecked()) {
				for (AssetTypes type : assetTypesList.getAssetTypes()) {
					if ("0".equalsIgnoreCase(type.getGuid())) {
						addAssetModel.setType(type.getGuid());
						break;
					}
				}
			} else {
				for (AssetTypes type : assetTypesList.getAssetTypes()) {
					if ("1".equalsIgnoreCase(type.getGuid())) {
						addAssetModel.setType(type.getGuid());
						break;
					}
				}
			}

			// company details
			String id = Application.getSyncManager().companyId;

			// The company id comes from the sync manager, the same id that goes into the POST URL
			// query.
			addAssetModel.setCompany(id);
			// Optional fields are copied only when non-empty, so blank fields never overwrite
			// model values with empty strings.
			if (rfid.length() > 0) {
				addAssetModel.setRfid(rfid);
			}
			if (manufacturedDate.length() > 0) {
				addAssetModel.setManufacturedDate(manufacturedDate);
			}
			// Name, serial and in-service date are turned into local nulls when blank. The
			// validation below only checks those nulls.
			if (name.length() > 0) {
				addAssetModel.setName(name);
			} else {
				name = null;
			}
			if (serialno.length() > 0) {
				addAssetModel.setSerial(serialno);
			} else {
				serialno = null;
			}
			if (serviceCon.length() > 0) {
				addAssetModel.setServiceContact(serviceCon);
			}
			if (dateInService.length() > 0) {
				addAssetModel.setInServiceDate(dateInService);
			} else {
				dateInService = null;
			}
			if (comments.length() > 0) {
				addAssetModel.setComments(comments);
			}
			AssetApiHelper.prepare();
			// attachments is null when nothing was uploaded, and it is passed to the helper as is.
			addAssetModel.setAttachments(AssetApiHelper.getAttachmentList(attachments));
			// Field errors are joined into one message. For example, a blank name and a blank
			// serial, with a product chosen and a date set, give the localized name error followed
			// by the SERIALNO_INSPECTIONNO_REQUIRED label.
			String errorMessage = "";
			if (name == null) {
				if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
						.equalsIgnoreCase("en")) {
					errorMessage = "Name is a required field.";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
					errorMessage = "Le nom est un champ obligatoire.\n";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
					errorMessage = "Name ist ein Pflichtfeld.\n";
				} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
					errorMessage = "El nombre es un campo obligatorio.\n";
				}
			}
			String product = addAssetPost.getmAddAssetModelPostObj().getProduct();
			if (product == null || product.length() == 0) {
				errorMessage = errorMessage + Application.getPreferences().getLabel("PRODUCT_REQUIRED", "");
			}
			if (dateInService == null) {
				errorMessage = errorMessage + Application.getPreferences().getLabel("INSERVICEDATE_REQUIRED", "");
			}
			if (serialno == null) {
				errorMessage = errorMessage + Application.getPreferences().getLabel("SERIALNO_INSPECTIONNO_REQUIRED", "");
			}

			// The pending-setup check runs first. When it fires, the setup-pending labels become
			// the title and any field errors collected so far become the body, so both problems
			// are reported in one dialog.
			if (isSetupPending()) {
				String error1 = Application.getPreferences().getLabel("INSPECTION_SETUP_PENDING", "") + " "
						+ Application.getPreferences().getLabel("INSPECTION_SETUP_PENDING_PRODUCT", "");
				MIMUtilities.showAlertDialog(error1, errorMessage, getActivity());
				progressDialog.dismiss();
				break;
			}
			// Any field error stops the post. The message is never empty for a blank product,
			// in-service date or serial, because those errors come from labels rather than from
			// the language branches.
			if (errorMessage.length() > 0) {
				String error = Application.getPreferences().getLabel("FOLLOWING_FIELDS_INVALID", "");
				MIMUtilities.showAlertDialog(error, errorMessage, getActivity());
				progressDialog.dismiss();
				break;
			}

			AddAssetJsonBuilder builder = new AddAssetJsonBuilder();
			// The builder's omitNulls flag is set before serialising, so the model's null fields
			// are left to that builder's handling.
			builder.omitNulls = true;

			String requestBody = builder.getBuilder().toJson(addAssetPost);
			System.out.println(requestBody);
			JSONObject jsonObject = null;
			try {
				// The JSON string is parsed back into a JSONObject because JsonObjectRequest takes
				// an object. A JSONException ends the click here.
				jsonObject = new JSONObject(requestBody);
			} catch (JSONException e) {
				break;
			}
			String url = MIMUtilities.getServiceUrl() + "assets?company="
					+ Application.getSyncManager().companyId;
			System.out.println("post : " + url);
			// Posts the asset. On success the dismiss dialog from showPopBackStackDialog follows,
			// and every failure path closes the progress dialog before reporting.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
					new Response.Listener<JSONObject>() {
						public void onResponse(final JSONObject response) {
							progressDialog.dismiss();
							String notificationmsg = Application.getPreferences().getLabel("ASSET_ADDED_SUCCESFULLY", "");
							System.out.println("Response: " + response.toString());
							MIMUtilities.showPopBackStackDialog(
									Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""),
									notificationmsg, getActivity());

						}
					}, new Response.ErrorListener() {
				public void onErrorResponse(final VolleyError error) {
					progressDialog.dismiss();
					// Without a network response, such as a timeout or no connection, only the
					// progress dialog closes and no message is shown.
					if (error.networkResponse == null) {
						return;
					}
					JSONObject obj = null;
					// For a conflict, the body's "error" string is mapped to a string resource id
					// and shown. If the body is not JSON, the raw object text is shown if it
					// parsed, and otherwise the generic failure text.
					if (error.networkResponse.statusCode == HttpStatus.SC_CONFLICT) {
						String resultResponse = new String(error.networkResponse.data);

						try {
							obj = new JSONObject(resultResponse);
							if (!obj.isNull("error")) {
								String errorString = obj.getString("error");
								int resoureceId = MIMUtilities.getStringResourceId(errorString);
								MIMUtilities.showAlertDialog(null,
										getActivity().getString(resoureceId), getActivity());
							}
						} catch (JSONException e) {
							String message = "";
							if (obj != null) {
								message = obj.toString();
							} else {
								message = unableToAddMessage();
							}
							MIMUtilities.showAlertDialog(null, message, getActivity());
						}
					} else if (error.networkResponse.statusCode == HttpStatus.SC_CREATED) {
						String notificationMsg = Application.getPreferences().getLabel("ASSET_ADDED_SUCCESFULLY", "");
						MIMUtilities.showPopBackStackDialog(
								Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""),
								notificationMsg, getActivity());
					} else {
						MIMUtilities.showAlertDialog(null, unableToAddMessage(), getActivity());
					}
				}
			}) {
				// Headers for the create post: a JSON content type, a bearer Authorization value
				// built from AppConstants.userName, and a JSON Accept list.
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/json; charset=utf-8");
					headers.put("Authorization", "Bearer " + AppConstants.userName);
					headers.put("Accept", " application/json, text/javascript");
					return headers;
				}
			};

			CustomNetworkManager manager = CustomNetworkManager.getInstance(Application.getAppContext());
			manager.addToRequestQueue(jsonObjectRequest);
			break;
		// Cancel pops the back stack without sending anything, and the model contents are simply
		// dropped.
		case R.id.cancel_add_asset:
			getFragmentManager().popBackStack();
			break;
			default:
				return;
		}

	}

	/**
	 * The create-failure text in the preferred language; empty for any other language.
	 */
	private static String unableToAddMessage() {
		String message = "";
		if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
				.equalsIgnoreCase("en")) {
			message = "Unable to add an asset!";
		} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
			message = "Impossible d'ajouter un élément!";
		} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
			message = "Ein Asset kann nicht hinzugefügt werden!";
		} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
			message = "No se puede agregar un activo!";
		}
		return message;
	}

	/**
	 * Disables assignment when out-for-service, retired or shared is checked, in that order of
	 * priority, and shows the matching label as the hint. For example, with both shared and
	 * retired checked, the hint is RETIRED_CANNOT_ASSIGNED. Otherwise the row is enabled and its
	 * arrow shows only if the first job function has users.
	 */
	private void updateAssignToState(){
		boolean disableAssignTo = false;
		String errorMessage = null;
		if (outForServiceCheckBox.isChecked()) {
			errorMessage = Application.getPreferences().getLabel("OUT_FOR_SERVICE_CANNOT_ASSIGNED", "");
			disableAssignTo = true;
		} else if (retiredCheckBox.isChecked()) {
			errorMessage = Application.getPreferences().getLabel("RETIRED_CANNOT_ASSIGNED", "");
			disableAssignTo = true;
		} else if (sharedCheckBox.isChecked()) {
			errorMessage = Application.getPreferences().getLabel("SHARED_CANNOT_ASSIGNED", "");
			disableAssignTo = true;
		}
		// Disabling clears both the displayed assignee and the model's user. This also keeps the
		// create handler from choosing the in-use status.
		if (disableAssignTo) {
			assignToValue.setText("");
			addAssetModel.setUser(null);
			assignToLayout.setEnabled(false);
			assignToDropdown.setVisibility(View.GONE);
			assignToValue.setHint(errorMessage);
		} else {
			assignToLayout.setEnabled(true);
			// Only the first job function's user count is checked; users under later job functions
			// do not make the arrow appear.
			if (productUsersList != null && productUsersList.getCompanyJobFunctions() != null && productUsersList.getCompanyJobFunctions().size() > 0
					&& productUsersList.getCompanyJobFunctions().get(0).getUsers().size() > 0) {
				assignToDropdown.setVisibility(View.VISIBLE);
				assignToValue.setHint("");
			} else {
				String error = Application.getPreferences().getLabel("NO_USER_AVAILABLE_JOB_FUNCTIONS", "");
				assignToValue.setHint(error);
			}
		}
	}

	/**
	 * Runs on the main thread and maps each what code to the fetchData call with the same code.
	 * Code 11 carries an id for a delete, and code 100 carries a picked image Uri to upload.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				fetchData(1, null);

				break;
			case 2:
				fetchData(2, null);
				break;
			case 3:
				fetchData(3, null);
				break;
			case 7:
				fetchData(7, null);
				break;
			case 8:
				fetchData(8, null);
				break;
			case 9:
				fetchData(9, null);
				break;
			case 10:
				fetchData(10, null);
				break;

			case 0:
				fetchData(0, null);
				break;
			case 11:
				String deleteurl = (String) msg.obj;
				fetchData(11, deleteurl);
				break;
			// Builds a multipart body by hand from the picked file plus three text fields and
			// posts it. A successful response appends the file to attachments and resizes the
			// list.
			case 100:

				Uri targetUri = (Uri) msg.obj;
				AssetApiHelper.prepare();
				String filePath = AssetApiHelper.getPathFromUri(targetUri, getActivity().getApplicationContext());
				File photoFile = new File(filePath);

				progressDialog.setMessage("Upload in progress...");
				progressDialog.show();

				// The boundary includes the current time in milliseconds, which makes it unlikely
				// to collide with the file bytes. The same string goes into both the content type
				// and every part delimiter.
				String boundary = "apiclient-" + System.currentTimeMillis();
				String mimeType = "multipart/form-data;boundary=" + boundary;
				byte[] multipartBody = null;

				AssetApiHelper.prepare();
				// The whole file is read into memory before it is written into the body.
				byte[] data = AssetApiHelper.readFileBytes(photoFile);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);

				String LINE_FEED = "\r\n";
				String twoHyphens = "--";

				try {

					AssetApiHelper.prepare();
					// The parts are written in a fixed order: the file bytes under "file", then
					// "type" set to doc, "object" set to asset, and "token" set to
					// AppConstants.userName.
					AssetApiHelper.writeMultipartField(dos, data, "file", photoFile.getName(), LINE_FEED,
							twoHyphens, boundary);
					AssetApiHelper.prepare();
					AssetApiHelper.writeMultipartField(dos, null, "type", "doc", LINE_FEED, twoHyphens, boundary);
					AssetApiHelper.prepare();
					AssetApiHelper
							.writeMultipartField(dos, null, "object", "asset", LINE_FEED, twoHyphens, boundary);
					AssetApiHelper.prepare();
					AssetApiHelper.writeMultipartField(dos, null, "token", AppConstants.userName, LINE_FEED,
							twoHyphens, boundary);

					// The closing delimiter is the boundary wrapped in two hyphens on both sides
					// and followed by CRLF, which ends the multipart body.
					dos.writeBytes(twoHyphens + boundary + twoHyphens + LINE_FEED);
					multipartBody = bos.toByteArray();

				} catch (IOException e) {
					e.printStackTrace();
				}

				CustomMultipartRequest mCustomRequest = new CustomMultipartRequest(MIMUtilities.getFilesUrl()
																																				,FileUploadList.class
																																				, null
																																				, mimeType
																																				, multipartBody
																																				, new Response.Listener<FileUploadList>() {
					public void onResponse(FileUploadList response) {
						fileUploadList = response;
						HashMap<String, FileUpload> file = new HashMap<String, FileUpload>();
						// The response's data object is stored under its own guid, so each map has
						// exactly one entry for one upload.
						file.put(fileUploadList.getFileUploadData().getGuid(), fileUploadList.getFileUploadData());

						if (attachments == null) {
							attachments = new ArrayList<HashMap<String, FileUpload>>();
						}

						attachments.add(file);

						// The list height is set to 50 dp per attachment and converted to pixels.
						// Three attachments give dpToPx(150).
						int pixels = MIMUtilities.dpToPx(attachments.size() * 50);
						attachmentAdapter.items = attachments;
						attachmentList.setAdapter(attachmentAdapter);
						ViewGroup.LayoutParams params = attachmentList.getLayoutParams();
						params.height = pixels;
						attachmentList.setLayoutParams(params);
						progressDialog.dismiss();
						System.out.println("File Attachment on response of products api");
					}
				}, new Response.ErrorListener() {
					// A failed upload only closes the dialog and logs, so attachments is left
					// unchanged.
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						System.out.println("VolleyError on response of products api");
					}
				}

				);
				CustomNetworkManager.getInstance(getActivity()).addToRequestQueue(mCustomRequest);

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Increments pendingRequests, shows the localized loading dialog if it is not already showing,
	 * and enqueues one GET or DELETE chosen by code. Each listener stores its result, adjusts the
	 * related views, decrements the counter and dismisses the dialog at zero. id is used by codes
	 * 4 (product family), 5 (product id) and 11 (delete target).
	 */
	private void fetchData(final int code, final String id) {

		// Every call adds one here, and each code's success or error listener takes exactly one
		// back off.
		pendingRequests++;
		if (!progressDialog.isShowing()) {
			String loadingFormat = "";
			if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
				loadingFormat = "Loading Please wait...";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("fr")) {
				loadingFormat = "Chargement, veuillez patienter...";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("de")) {
				loadingFormat = "Laden, bitte warten...";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("es")) {
				loadingFormat = "Cargando por favor espere...";
			}
			progressDialog.setMessage(loadingFormat);
			progressDialog.show();
		}
		// These headers carry only the bearer Authorization value and are passed to the Gson-based
		// requests; codes 10 and 11 build their own headers instead.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + AppConstants.userName);

		String baseUrl = MIMUtilities.getServiceUrl();
		switch (code) {
		// Loads the product list that feeds the product selector, linked-asset choices and
		// findProduct.
		case 2:
			AssetApiHelper.prepare();
			String productsUrl = AssetApiHelper.getProductsUrl();
			CustomGsonRequest<ProductList> productsRequest = new CustomGsonRequest<ProductList>(productsUrl,
					ProductList.class, headers, new Response.Listener<ProductList>() {
				public void onResponse(final ProductList response) {
					productList = response;
					pendingRequests--;
					if (pendingRequests == 0)
						progressDialog.dismiss();
				}
			},

					new Response.ErrorListener() {
						public void onErrorResponse(final VolleyError error) {
							pendingRequests--;
							if (pendingRequests == 0)
								progressDialog.dismiss();
							System.out.println("VolleyError on response of products api");
						}
					}

			);
			CustomNetworkManager.getInstance(Application.getAppContext()).addToRequestQueue(productsRequest);
			break;
		// Loads one asset from a fixed path for the current company and pushes it into the binding
		// for display.
		case 3:
			AssetApiHelper.prepare();
			StringBuilder assetUrlBuilder = new StringBuilder(MIMUtilities.getServiceUrl());
			assetUrlBuilder.append("assets");
			assetUrlBuilder.append("/");
			assetUrlBuilder.append("1869");
			assetUrlBuilder.append("?");
			assetUrlBuilder.append("company=");
			assetUrlBuilder.append(Application.getSyncManager().companyId);
			System.out.println("urlForAsset :" + assetUrlBuilder.toString());
			String assetUrl = assetUrlBuilder.toString();
			CustomGsonRequest<AddAssetsList> assetRequest = new CustomGsonRequest<AddAssetsList>(assetUrl,
					AddAssetsList.class, headers, new Response.Listener<AddAssetsList>() {
				public void onResponse(final AddAssetsList response) {
					Asset asset = response.getAsset();
					binding.setAsset(asset);
					pendingRequests--;
					if (pendingRequests == 0)
						progressDialog.dismiss();
				}
			},

					new Response.ErrorListener() {
						public void onErrorResponse(final VolleyError error) {
							pendingRequests--;
							if (pendingRequests == 0)
								progressDialog.dismiss();
							System.out.println("VolleyError on response of products api");
						}
					}

			);
			CustomNetworkManager.getInstance(Application.getAppContext()).addToRequestQueue(assetRequest);
			break;
		// Loads locations, and the location arrow appears only when at least one location is
		// returned.
		case 6:
			AssetApiHelper.prepare();
			String assetLocUrl = AssetApiHelper.getLocationsUrl();
			CustomGsonRequest<LocationsList> assetLocRequest = new CustomGsonRequest<LocationsList>(assetLocUrl,
					LocationsList.class, headers, new Response.Listener<LocationsList>() {
				public void onResponse(final LocationsList response) {
					locationsList = response;
					if (locationsList.getLocationList().size() > 0) {
						locationDropdown.setVisibility(View.VISIBLE);
					}
					pendingRequests--;
					if (pendingRequests == 0)
						progressDialog.dismiss();
				}
			},

					new Response.ErrorListener() {
						public void onErrorResponse(final VolleyError error) {
							pendingRequests--;
							if (pendingRequests == 0)
								progressDialog.dismiss();
							System.out.println("VolleyError on response of products api");
						}
					}

			);
			CustomNetworkManager.getInstance(Application.getAppContext()).addToRequestQueue(assetLocRequest);
			break;
		// Loads the assignable users for the given product family. The arrow appears and the hint
		// clears only if the first job function has users.
		case 4:
			AssetApiHelper.prepare();
			String assignToUrl = AssetApiHelper.getProductUsersUrl(id);
			CustomGsonRequest<ProductUserList> assignToRequest = new CustomGsonRequest<ProductUserList>(assignToUrl,
					ProductUserList.class, headers, new Response.Listener<ProductUserList>() {
				public void onResponse(final ProductUserList response) {
					productUsersList = response;
					if(productUsersList.getCompanyJobFunctions() != null && productUsersList.getCompanyJobFunctions().size() > 0
							&& productUsersList.getCompanyJobFunctions().get(0).getUsers().size() > 0) {
						assignToDropdown.setVisibility(View.VISIBLE);
						assignToValue.setHint("");
					}
					pendingRequests--;
					if (pendingRequests == 0)
						progressDialog.dismiss();
				}
			},

					new Response.ErrorListener() {
						public void onErrorResponse(final VolleyError error) {
							pendingRequests--;
							if (pendingRequests == 0)
								progressDialog.dismiss();
							System.out.println("VolleyError on response of products api");
						}
					}

			);
			CustomNetworkManager.getInstance(Application.getAppContext()).addToRequestQueue(assignToRequest);
			break;
		// Loads the chosen product's metadata attributes. When there are any, the additional-info
		// block is shown with a list sized to fit them.
		case 5:
			AssetApiHelper.prepare();
			String metaDataUrl = AssetApiHelper.getProductMetaUrl(id);
			CustomGsonRequest<ProductMetaAttributesList> metaDataRequest = new CustomGsonRequest<ProductMetaAttributesList>(
					metaDataUrl, ProductMetaAttributesList.class, headers,
					new Response.Listener<ProductMetaAttributesList>() {
						public void onResponse(final ProductMetaAttributesList response) {
							metaAttributesList = response;
							if (metaAttributesList != null
									&& metaAttributesList.getProductMetaAttributesList().size() > 0) {
								additionalInfoLayout.setVisibility(View.VISIBLE);
								metaAdapter.items = metaAttributesList.getProductMetaAttributesList();
								additionalInfoList.setAdapter(metaAdapter);
								// Each attribute row gets 100 dp, so three attributes ask for
								// dpToPx(300). The result becomes the ListView's fixed height,
								// which lets it show every row without scrolling.
								int wantedHeight = metaAttributesList.getProductMetaAttributesList().size() * 100;
								if (metaAttributesList.getProductMetaAttributesList().size() == 1)
									wantedHeight = 100;
								int pixels = MIMUtilities.dpToPx(wantedHeight);
								ViewGroup.LayoutParams params = additionalInfoList.getLayoutParams();
								params.height = pixels;
								additionalInfoList.setVisibility(View.VISIBLE);
								additionalInfoList.setLayoutParams(params);
								additionalInfoList.requestLayout();
								metaAdapter.notifyDataSetChanged();
							}
							pendingRequests--;
							if (pendingRequests == 0)
								progressDialog.dismiss();
						}
					},

					new Response.ErrorListener() {
						public void onErrorResponse(final VolleyError error) {
							pendingRequests--;
							if (pendingRequests == 0)
								progressDialog.dismiss();
							System.out.println("VolleyError on response of products api");
						}
					}

			);
			CustomNetworkManager.getInstance(Application.getAppContext()).addToRequestQueue(metaDataRequest);
			break;
		// Loads linked-asset candidates, and the linked-asset arrow appears only when the list is
		// non-empty.
		case 1:
			AssetApiHelper.prepare();
			String linkedAssetUrl = AssetApiHelper.linkedAssetsUrl();
			CustomGsonRequest<LinkedAssetsList> linkedAssetRequest = new CustomGsonRequest<LinkedAssetsList>(
					linkedAssetUrl, LinkedAssetsList.class, headers, new Response.Listener<LinkedAssetsList>() {
				public void onResponse(final LinkedAssetsList response) {
					linkedAssetsList = response;
					if (linkedAssetsList.getAssetsList().size() > 0) {
						linkedAssetDropdown.setVisibility(View.VISIBLE);
					}
					pendingRequests--;
					if (pendingRequests == 0)
						progressDialog.dismiss();
				}
			},

					new Response.ErrorListener() {
						public void onErrorResponse(final VolleyError error) {
							pendingRequests--;
							if (pendingRequests == 0)
								progressDialog.dismiss();
							System.out.println("VolleyError on response of products api");
						}
					}

			);
			CustomNetworkManager.getInstance(Application.getAppContext()).addToRequestQueue(linkedAssetRequest);
			break;
		// Loads schedule types from the service base URL. The create handler and isSetupPending
		// both match frequency labels against this list.
		case 7:
			String serviceSchedulesUrl = baseUrl + "serviceScheduleTypes";
			CustomGsonRequest<ServiceScheduleTypesList> serviceSchedulesRequest = new CustomGsonRequest<ServiceScheduleTypesList>(
					serviceSchedulesUrl, ServiceScheduleTypesList.class, headers,
					new Response.Listener<ServiceScheduleTypesList>() {
						public void onResponse(final ServiceScheduleTypesList response) {
							serviceScheduleTypesList = response;
							pendingRequests--;
							if (pendingRequests == 0)
								progressDialog.dismiss();
						}
					},

					new Response.ErrorListener() {
						public void onErrorResponse(final VolleyError error) {
							pendingRequests--;
							if (pendingRequests == 0)
								progressDialog.dismiss();
							System.out.println("VolleyError on response of asset status api");
						}
					}

			);
			CustomNetworkManager.getInstance(Application.getAppContext()).addToRequestQueue(serviceSchedulesRequest);
			break;
		case 8:
			// Loads time units, which convert between duration-type labels and guids on product
			// selection and on create.
			String timeUnitsUrl = baseUrl + "timeUnits?";
			CustomGsonRequest<TimeUnitsList> timeUnitsRequest = new CustomGsonRequest<TimeUnitsList>(timeUnitsUrl,
					TimeUnitsList.class, headers, new Response.Listener<TimeUnitsList>() {
				public void onResponse(final TimeUnitsList response) {
					timeUnitsList = response;
					pendingRequests--;
					if (pendingRequests == 0)
						progressDialog.dismiss();
				}
			},

					new Response.ErrorListener() {
						public void onErrorResponse(final VolleyError error) {
							pendingRequests--;
							if (pendingRequests == 0)
								progressDialog.dismiss();
							System.out.println("VolleyError on response of asset status api");
						}
					}

			);
			CustomNetworkManager.getInstance(Application.getAppContext()).addToRequestQueue(timeUnitsRequest);
			break;
		case 9:
			// Loads asset types, from which create picks guid "0" for shared assets and "1"
			// otherwise.
			String assetTypesUrl = baseUrl + "assetTypes?";
			CustomGsonRequest<AssetTypesList> assetTypesRequest = new CustomGsonRequest<AssetTypesList>(assetTypesUrl,
					AssetTypesList.class, headers, new Response.Listener<AssetTypesList>() {
				public void onResponse(final AssetTypesList response) {
					assetTypesList = response;
					pendingRequests--;
					if (pendingRequests == 0)
						progressDialog.dismiss();
				}
			},

					new Response.ErrorListener() {
						public void onErrorResponse(final VolleyError error) {
							pendingRequests--;
							if (pendingRequests == 0)
								progressDialog.dismiss();
							System.out.println("VolleyError on response of asset status api");
						}
					}

			);
			CustomNetworkManager.getInstance(Application.getAppContext()).addToRequestQueue(assetTypesRequest);
			break;
		// Loads asset statuses, from which create picks the in-use, out-for-service, retired or
		// available guid.
		case 0:
			AssetApiHelper.prepare();
			String assetStatusUrl = AssetApiHelper.getAssetStatusUrl();
			CustomGsonRequest<AssetStatusList> assetStatusRequest = new CustomGsonRequest<AssetStatusList>(
					assetStatusUrl, AssetStatusList.class, headers, new Response.Listener<AssetStatusList>() {
				public void onResponse(final AssetStatusList response) {
					assetStatusList = response;
					pendingRequests--;
					if (pendingRequests == 0)
						progressDialog.dismiss();
				}
			},

					new Response.ErrorListener() {
						public void onErrorResponse(final VolleyError error) {
							System.out.println("VolleyError on response of asset status api");
							pendingRequests--;
							if (pendingRequests == 0)
								progressDialog.dismiss();
						}
					}

			);
			CustomNetworkManager.getInstance(Application.getAppContext()).addToRequestQueue(assetStatusRequest);
			break;
		// Reads the company record from a separate site-management endpoint and shows its "name"
		// under company in the site field.
		case 10:
			String compId = Application.getSyncManager().companyId;
			String siteUrl = MIMUtilities.getBaseUrl()
					+ getString(R.string.webservice_api) + "SiteManagement3S.svc/companies/" + compId;

			JsonObjectRequest jsonObjectRequestSite = new JsonObjectRequest(Request.Method.GET, siteUrl, (JSONObject) null,
					new Response.Listener<JSONObject>() {
						public void onResponse(final JSONObject response) {
							JSONObject jsonObject = response;
							try {
								// The counter is decremented before parsing, so a response missing
								// "company" or "name" still lets the dialog close at zero.
								pendingRequests--;
								if (pendingRequests == 0)
									progressDialog.dismiss();
								JSONObject json = jsonObject.getJSONObject("company");
								String siteName = json.getString("name");
								siteValue.setText(siteName);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				public void onErrorResponse(final VolleyError error) {
					pendingRequests--;
					if (pendingRequests == 0)
						progressDialog.dismiss();
				}
			}

			) {
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/json; charset=utf-8");
					headers.put("Authorization", "Bearer " + AppConstants.userName);
					headers.put("Accept", " application/json, text/javascript");
					return headers;
				}
			};
			CustomNetworkManager.getInstance(Application.getAppContext()).addToRequestQueue(jsonObjectRequestSite);
			break;
		// Sends a DELETE for the attachment whose id was passed in.
		case 11:
			AssetApiHelper.prepare();
			String deleteAttachmentUrl = AssetApiHelper.getDeleteAttachmentUrl(id);
			StringRequest stringReq = new StringRequest(Request.Method.DELETE, deleteAttachmentUrl, new Response.Listener<String>() {

				public void onResponse(String response) {

					pendingRequests--;
					// Both delete listeners dismiss the dialog right away, whatever other loads
					// are still counted in pendingRequests.
					progressDialog.dismiss();
					System.out.println("Response: " + response.toString());
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(final VolleyError error) {
					pendingRequests--;
					progressDialog.dismiss();
					if (error.networkResponse != null) {
						System.out.println("error Response: " + new String(error.networkResponse.data));
					} else {
						System.out.println("error Response: " + error.getLocalizedMessage());
					}
				}
			}) {
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/json; charset=utf-8");
					headers.put("Authorization", "Bearer " + AppConstants.userName);
					return headers;
				}
			};

			CustomNetworkManager.getInstance(Application.getAppContext()).addToRequestQueue(stringReq);
			break;
		default:
				break;
		}
	}

	/**
	 * Shows a dialog with an auto-complete field filtered over items. Each item is a map whose
	 * first key is an id and first value a display label, and fromField tells the pick handler
	 * which form field to fill. A null items list means no dialog at all.
	 */
	private void showSelectionDialog(final int fromField, final String title, final ArrayList<HashMap<String, String>> items) {

		if (items != null) {
			final UserDropdownAdapter adapter = new UserDropdownAdapter(getActivity());
			adapter.setItems(items);

			LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View viewLayout = inflater.inflate(R.layout.assign_inspection_popup, null);
			final AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) viewLayout
					.findViewById(R.id.autocomplete_view);
			CustomTextViewWithFontForLabel titleLabel = (CustomTextViewWithFontForLabel) viewLayout
					.findViewById(R.id.title);
			titleLabel.setText(title);

			autoCompleteTextView.setDropDownBackgroundResource(R.drawable.edit_text_rounded);
			autoCompleteTextView.setAdapter(adapter);

			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			dialog.setContentView(viewLayout);

			// The initial drop-down height depends on device class: 200 on seven-inch tablets, 400
			// on other tablets and 500 otherwise.
			if (getActivity().getResources().getBoolean(R.bool.isSevenInchTablet)) {
				autoCompleteTextView.setDropDownHeight(200);
			} else if (getActivity().getResources().getBoolean(R.bool.isTablet)) {

				autoCompleteTextView.setDropDownHeight(400);

			} else {
				autoCompleteTextView.setDropDownHeight(500);
			}

			dialog.show();
			String filterHint = "";

			if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("en")) {
				filterHint = "Click/Enter Text to show/filter list";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("fr")) {
				filterHint = "Cliquez/Entrée pour afficher/filtrer la liste";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("de")) {
				filterHint = "Klicken Sie auf/Enter um die Liste anzuzeigen/zu filtern";
			} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
					.equalsIgnoreCase("es")) {
				filterHint = "Haga clic/Entrar para mostrar/filtrar la lista";
			}

			autoCompleteTextView.setHint(filterHint);
			autoCompleteTextView.setHintTextColor(getResources().getColor(R.color.light_grey));
			// Tapping the field opens the full list without typing. The seven-inch tablet height
			// is raised to 300 at this point.
			autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					autoCompleteTextView.showDropDown();
					if (getActivity().getResources().getBoolean(R.bool.isSevenInchTablet)) {
						autoCompleteTextView.setDropDownHeight(300);
					} else if (getActivity().getResources().getBoolean(R.bool.isTablet)) {

						autoCompleteTextView.setDropDownHeight(400);

					} else {
						autoCompleteTextView.setDropDownHeight(500);
					}
				}
			});
			autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(final AdapterView<?> av, final View arg1, final int indexInAdapter, final long arg3) {
					// The adapter item is cast back to the map given in items. Its first key is
					// taken as the id and its first value as the label.
					@SuppressWarnings("unchecked")
					HashMap<String, String> item = (HashMap<String, String>) av.getAdapter().getItem(
							indexInAdapter);
					switch (fromField) {
					// Looks up the picked product and records whether it has a template. It then
					// loads users for the product's family, locations and metadata, which raises
					// pendingRequests by three, and copies the product's default schedule into the
					// form.
					case 1:
						String product = item.values().iterator().next();
						String product_id = item.keySet().iterator().next();
						String family = "";
						AssetApiHelper.prepare();
						Product productObj = AssetApiHelper.findProduct(product_id, productList);
						family = productObj.getFamily();
						if (productObj.getInspectionTemplate() != null && productObj.getInspectionTemplate().length() > 0) {
							hasProductTemplate = true;
						}
						productFamilyValue.setText(product);
						fetchData(4, family);
						fetchData(6, product_id);
						fetchData(5, product_id);
						String servicetype = productObj.getServiceScheduleType();
						String servicedur = productObj.getServicePeriodValue();
						String servicetimeunit = productObj.getServicePeriodType();
						// Defaults are applied only when the schedule types are already loaded.
						// The product's schedule guid picks the section layout and, for types "2"
						// and "4", the calendar text; any other type fills duration and duration
						// type.
						if (serviceScheduleTypesList != null)
						for (ServiceScheduleTypes obj : serviceScheduleTypesList.getServiceScheduleTypesList()) {
							if (obj.getGuid().equalsIgnoreCase(servicetype)) {
								String name = obj.getName();
								String servicetypeguid = obj.getGuid();
								frequencyValue.setText(name);
								if (servicetypeguid.equalsIgnoreCase("3")) {
									updateSectionVisibility(servicetypeguid);
								} else if (servicetypeguid.equalsIgnoreCase("2") || servicetypeguid.equalsIgnoreCase("4")) {
									String scheduleDate = productObj.getScheduleDate();
									calendarValue.setText(scheduleDate);
									updateSectionVisibility(servicetypeguid);
								} else {
									updateSectionVisibility(servicetypeguid);
									if (timeUnitsList != null && !timeUnitsList.getTimeUnitsList().isEmpty()) {
										for (TimeUnits units : timeUnitsList.getTimeUnitsList()) {
											if (units.getGuid().equalsIgnoreCase(servicetimeunit)) {
												durationTypeValue.setText(units.getName());
												break;
											}
										}
									}
									durationValue.setText(servicedur);
									// The name field is set to its own text, and the keyboard is
									// hidden from the fragment's window.
									nameValue.setText(nameValue.getText());
									InputMethodManager methodManager = (InputMethodManager) getActivity()
																																.getSystemService(
																																		Context.INPUT_METHOD_SERVICE);
									methodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
								}
								break;
							}
						}
						// The product and family go into the model and the detail and schedule
						// sections open. The assignee is cleared, because the user list is
						// reloaded for the new product's family.
						addAssetModel.setProduct(product_id);
						addAssetModel.setProductFamily(family);
						assetDetailsSection.setVisibility(View.VISIBLE);
						warrantySection.setVisibility(View.VISIBLE);
						assignToValue.setText("");
						addAssetModel.setUser(null);
						break;

					// Stores the picked user id in the model and shows the name. Its presence
					// later makes create choose the in-use status.
					case 2:
						String userid = item.keySet().iterator().next();
						String username = item.values().iterator().next();
						assignToValue.setText(username);
						addAssetModel.setUser(userid);
						break;
					case 3:
						String location_id = item.keySet().iterator().next();
						String location_value = item.values().iterator().next();
						locationValue.setText(location_value);
						addAssetModel.setLocation(location_id);
						break;
					case 4:
						String asset_id = item.keySet().iterator().next();
						String asset_value = item.values().iterator().next();
						linkedAssetValue.setText(asset_value);
						addAssetModel.setLinkedAssets(asset_id);
						break;
					// Only the label and section layout change here. The schedule-type guid is
					// resolved again at create time by matching this label's text.
					case 5:
						String servicetypevalue = item.values().iterator().next();
						String serviceguid = item.keySet().iterator().next();
						frequencyValue.setText(servicetypevalue);
						updateSectionVisibility(serviceguid);
						break;
					case 6:
						String timeunit = item.values().iterator().next();
						durationTypeValue.setText(timeunit);
						break;
				default:
					break;
					}
					// After any pick, the additional-info list collapses and the assign-to arrow
					// hides. When no status box is checked, the no-user hint returns until a users
					// response shows the arrow again.
					dialog.dismiss();
					additionalInfoList.setVisibility(View.GONE);
					assignToDropdown.setVisibility(View.GONE);
					if (!retiredCheckBox.isChecked() && !outForServiceCheckBox.isChecked() && !sharedCheckBox.isChecked()) {
						String userError = Application.getPreferences().getLabel(
								"NO_USER_AVAILABLE_JOB_FUNCTIONS", "");
						assignToValue.setHint(userError);
					}

					InputMethodManager methodManager = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					methodManager.hideSoftInputFromWindow(arg1.getWindowToken(), 0);

				}
			});

		}

	}

	/**
	 * Shows the schedule input rows that match a schedule-type guid. "3" hides all three rows, "2"
	 * and "4" show only the calendar row, and "1" shows the frequency-duration and days rows. Any
	 * other guid leaves visibility unchanged.
	 */
	private void updateSectionVisibility(final String serviceguid) {
		switch (serviceguid){
			case ("3"):
				frequencyDurationHeader.setVisibility(View.GONE);
				calendarHeader.setVisibility(View.GONE);
				daysHeader.setVisibility(View.GONE);
				break;
			case ("2"):
			case ("4"):
				frequencyDurationHeader.setVisibility(View.GONE);
				calendarHeader.setVisibility(View.VISIBLE);
				daysHeader.setVisibility(View.GONE);
				break;
			case ("1"):
				frequencyDurationHeader.setVisibility(View.VISIBLE);
				calendarHeader.setVisibility(View.GONE);
				daysHeader.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true when the displayed frequency matches a schedule type with guid "1", "2" or "4"
	 * and the selected product had no inspection template. serviceScheduleTypesList must be
	 * non-null, which the create handler ensures before calling.
	 */
	private boolean isSetupPending() {
		boolean isSetupPending = false;
		String frequency = frequencyValue.getText().toString();
		durationValue.getText().toString();

		for (ServiceScheduleTypes obj : serviceScheduleTypesList.getServiceScheduleTypesList()) {
			if (frequency.equalsIgnoreCase(obj.getName())) {
				String serviceguid = obj.getGuid();
				if (serviceguid.equalsIgnoreCase("1") || serviceguid.equalsIgnoreCase("2")
						|| serviceguid.equalsIgnoreCase("4")) {
					if (!hasProductTemplate) {
						isSetupPending = true;
						break;
					}
				}
			}
		}
		return isSetupPending;
	}

	/**
	 * Called by the attachment adapter with the id to delete, which becomes a code 11 DELETE
	 * request.
	 */
	public void onDeleteAttachment(final String s) {
		fetchData(11, s);
	}

	/**
	 * Only a successful result for request code 100 is handled. Its Uri is wrapped in a what 100
	 * message, so the upload runs on messageHandler.
	 */
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == getActivity().RESULT_OK) {
			if (requestCode == 100) {
				Uri targetUri = data.getData();
				Message msg = new Message();
				msg.what = 100;
				msg.obj = targetUri;
				messageHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Receives picked dates: what 3 fills the in-service date, what 5 the scheduled inspection
	 * date and what 4 the manufacture date. The text "Due Date" clears the matching field instead.
	 */
	Handler dateHandler = new Handler() {
		public void handleMessage(final Message msg) {

			if (msg.what == 3) {
				if (msg.obj.toString().equals("Due Date")) {
					inServiceDateValue.setText("");
				} else {
					inServiceDateValue.setText(msg.obj.toString());
				}
			} else if (msg.what == 5) {

				if (msg.obj.toString().equals("Due Date")) {
					calendarValue.setText("");
				} else {
					String d1 = msg.obj.toString();

					// The scheduled date is parsed as yyyy-MM-dd, which gives midnight, and
					// accepted only if now is before it. Today's date is rejected because its
					// midnight has already passed, while tomorrow's date is accepted.
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

					try {
						Date d = sdf1.parse(d1);
						Date today = new Date();
						if (today.before(d)) {
							calendarValue.setText(msg.obj.toString());
						} else {
							String title = "";

							if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
									.equalsIgnoreCase("en")) {
								title = "Inspection date cannot occur in past";
							} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
									.equalsIgnoreCase("fr")) {
								title = "La date d’inspection ne peut pas avoir lieu dans le passé";
							} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
									.equalsIgnoreCase("de")) {
								title = "Prüfdatum kann nicht in der Vergangenheit liegen";
							} else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "")
									.equalsIgnoreCase("es")) {
								title = "La fecha de fabricación no puede ser en el pasado";
							}
							MIMUtilities.showAlertDialog(null, title, getActivity());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
			} else if (msg.what == 4) {
				if (msg.obj.toString().equals("Due Date")) {
					manufactureDateValue.setText("");
				} else {
					manufactureDateValue.setText(msg.obj.toString());
				}
			}
		}

	};
}
