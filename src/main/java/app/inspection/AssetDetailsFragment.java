/*
 * Shows the details of one asset, passed as a JSON array string under the "assetDetails" argument,
 * and lets the user change who the asset is assigned to. onCreateView fills the labels and the
 * compliance colours from fixed array positions, then queries the local database for the workers
 * this user may assign to and for the serial number of any linked asset. Choosing a worker in the
 * popup from showAssigneePicker, or clearing the current one with the dropdown icon, sets
 * selectedUserId. The Update button then writes the asset row through the content resolver and, if
 * exactly one row changed, runs UpdateAssigneeTask to sync and refresh the label. The Inspect
 * button hands the asset id to the hosting activity, which must implement OnAssignRequestListener.
 */
package app.inspection;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.databasesync.provider.EspProvider;
import com.dravotro.inspectionmanager.uidisplay.CustomButtonView;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFont;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

public final class AssetDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach from the hosting activity and used only by the Inspect button's onClick.
     */
    private OnAssignRequestListener listener;
    /**
     * Reused across clicks: each Inspect click overwrites key 1 with the current asset id before
     * the map is passed to the listener.
     */
    private HashMap<Integer, String> listenerArgs = new HashMap<>();
    /**
     * Maps PersonId to "Firstname Lastname" for every worker the user may assign. It stays null
     * when the asset is out for service or retired, when the user has no assignment permission,
     * when the query finds no workers, or when it fails, and null switches the whole assignment UI
     * off.
     */
    private HashMap<String, String> assignableUsers = null;
    private CustomButtonView updateButton = null;
    /**
     * Holds one of three states. The empty string means nothing is pending, so Update does
     * nothing. Null means the current assignee was cleared, so Update saves an unassignment. Any
     * other value is the PersonId chosen in the picker, which Update saves as the new assignee.
     */
    private String selectedUserId = "";
    /**
     * Starts at -1 and is raised only by loadAssignableUsers: 1 when the user's group allows
     * site-level assignment, 0 when it allows team-level only. The info icon handler reads it to
     * pick its message.
     */
    private int assignLevel = -1;
    ProgressDialog progressDialog = null;
    String assetName;
    String dueDate;
    String steps;
    String productName;
    String assetType;
    String assetStatus;
    String location;
    String serialNumber;
    String description;
    CustomButtonView inspectButton;
    String assetId = null;
    String imagePath = null;
    ImageView assetImage;
    ImageView complianceImage;
    RelativeLayout inspectionStatusLayout;
    private CustomTextViewWithFont assetTypeValue;
    private CustomTextViewWithFont assetStatusValue;
    CustomTextViewWithFont assignToValue;
    ImageView assignToDropdown;
    ArrayAdapter<String> userAdapter;
    private CustomTextViewWithFontForLabelBold assignedToLabel;
    private CustomTextViewWithFontForLabelBold productNameLabel;
    private CustomTextViewWithFontForLabelBold productLabel;
    private CustomTextViewWithFontForLabelBold assetTypeLabel;
    private CustomTextViewWithFontForLabelBold assetStatusLabel;
    private CustomTextViewWithFontForLabelBold locationLabel;
    private CustomTextViewWithFontForLabelBold serialNumberLabel;
    private CustomTextViewWithFontForLabelBold descriptionLabel;
    private CustomTextViewWithFont dueDateValue;
    private CustomTextViewWithFont stepsValue;
    private CustomTextViewWithFont productValue;
    private CustomTextViewWithFont serialNumberValue;
    private CustomTextViewWithFont descriptionValue;
    private CustomTextViewWithFont locationValue;

    private ImageView assignedNameLabel;
    private CustomTextViewWithFont inspectionStatusValue;
    /**
     * The parsed fragment argument. Fields are read by position: 0 name, 1 product, 2 type, 3
     * status, 4 location, 5 serial, 6 due date, 7 description, 8 asset id, 10 and 11 joined for
     * the assignee, 12 and 13 for step counts.
     */
    JSONArray assetData = null;


    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // OnAssignRequestListener, so every host of this fragment must implement it.
        listener = (OnAssignRequestListener) activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.assetdetails, container, false);
        MIMFragmentsActivity.currentScreen = 25;
        ((MIMFragmentsActivity)getActivity()).getCurrentScreen();


        assetImage = (ImageView) view.findViewById(R.id.asset_image);
        productNameLabel = (CustomTextViewWithFontForLabelBold) view.findViewById(R.id.assetDetails_productname);
        dueDateValue = (CustomTextViewWithFont) view.findViewById(R.id.assetDetails_dueDate_value);
        stepsValue = (CustomTextViewWithFont) view.findViewById(R.id.assetDetails_steps_value);
        productLabel = (CustomTextViewWithFontForLabelBold) view.findViewById(R.id.product_layout_product_name);
        assetTypeLabel = (CustomTextViewWithFontForLabelBold) view.findViewById(R.id.assetType_layout_assettype_name);
        assetStatusLabel = (CustomTextViewWithFontForLabelBold) view.findViewById(R.id.assetstatus_layout_assetstatus_name);
        locationLabel = (CustomTextViewWithFontForLabelBold) view.findViewById(R.id.location_layout_location_name);
        serialNumberLabel = (CustomTextViewWithFontForLabelBold) view.findViewById(R.id.serialnumber_layout_location_name);
        descriptionLabel = (CustomTextViewWithFontForLabelBold) view.findViewById(R.id.description_layout_location_name);


        productValue = (CustomTextViewWithFont) view.findViewById(R.id.product_layout_product_value);
        assetTypeValue = (CustomTextViewWithFont) view.findViewById(R.id.assetType_layout_assettype_value);
        assetStatusValue = (CustomTextViewWithFont) view.findViewById(R.id.assetstatus_layout_assetstatus_value);
        locationValue = (CustomTextViewWithFont) view.findViewById(R.id.location_layout_location_value);

        serialNumberValue = (CustomTextViewWithFont) view.findViewById(R.id.serialnumber_layout_location_value);

        assignedNameLabel = (ImageView) view.findViewById(R.id.asset_assigned_name_lable);
        assignedToLabel = (CustomTextViewWithFontForLabelBold) view.findViewById(R.id.assetassigned_val);

        descriptionValue = (CustomTextViewWithFont) view.findViewById(R.id.description_layout_location_value);

        inspectionStatusValue = (CustomTextViewWithFont) view.findViewById(R.id.inspection_status_value);
        inspectButton = (CustomButtonView) view.findViewById(R.id.assetdetails_inspect);
        complianceImage = (ImageView) view.findViewById(R.id.complaince_img_id);
        inspectionStatusLayout = (RelativeLayout) view.findViewById(R.id.inspection_status_val_layout);

        assignToValue = (CustomTextViewWithFont) view.findViewById(R.id.assignto_val);
        assignToDropdown = (ImageView)view.findViewById(R.id.assignto_dropdown_img);
        updateButton = (CustomButtonView) view.findViewById(R.id.assetdetails_update);
        CustomTextViewWithFont linkedSerialValue = (CustomTextViewWithFont) view.findViewById(R.id.linked_serialnumber_value);
        ImageView assignInfo = (ImageView)view.findViewById(R.id.assignto_info);
        // Labels come from the preference label table with an empty default, so a missing key
        // shows an empty label, or just ": " on the lines below.
        inspectButton.setText(Application.getPreferences().getLabel("DASHBOARD_INSPECT", ""));
        inspectButton.setOnClickListener(this);
        updateButton.setText("Update");

        productLabel.setText(Application.getPreferences().getLabel("INSPECTIONLIST_PRODUCT_NAME", "") + ": ");
        assetTypeLabel.setText(Application.getPreferences().getLabel("INSPECTIONLIST_ASSET_TYPE", "") + ": ");
        assetStatusLabel.setText(Application.getPreferences().getLabel("INSPECTIONLIST_ASSET_STATUS", "") + ": ");
        locationLabel.setText(Application.getPreferences().getLabel("INSPECTIONLIST_LOCATION", "") + ": ");
        serialNumberLabel.setText(Application.getPreferences().getLabel("INSPECTIONLIST_SERIAL_NUMBER", "") + ": ");
        descriptionLabel.setText(Application.getPreferences().getLabel("INSPECTIONLIST_DESCRIPTION", "") + ": ");

        // getArguments must carry "assetDetails". Without it the JSON parse below throws, the
        // catch swallows it, and every value field stays empty.
        Bundle assetBundle = getArguments();
        String assignedName = null;
        // getting the arguments that are passed to this fragment
        String assetInfo = assetBundle.getString("assetDetails");

        // Any exception inside this block stops filling at that point. Fields and views set before
        // the failure keep their values, and the rest stay null or at their layout defaults.
        try {
            assetData = new JSONArray(assetInfo);
            assetName = assetData.getString(0);

            inspectionStatusValue.setTextColor(getResources().getColor(R.color.rich_white));
            // A due date longer than three characters is treated as a real date. Its first ten
            // characters, the yyyy-MM-dd part, are compared with the company date. Zero or fewer
            // days left turns the status red and non-compliant, and anything more turns it green.
            if (!assetData.isNull(6) && assetData.getString(6).length() > 3) {
                dueDate = (assetData.getString(6)).subSequence(0, Math.min(10, assetData.getString(6).length())).toString();
                int daysLeft = MIMUtilities.compareWithCompanyDate(dueDate);
                if (daysLeft <= 0) {
                    inspectionStatusLayout.setBackgroundResource(R.drawable.roundedrect_red_box);
                    inspectionStatusValue.setBackgroundResource(R.drawable.roundedrect_red_box);
                    complianceImage.setImageResource(R.drawable.non_complaince);

                } else {
                    inspectionStatusLayout.setBackgroundResource(R.drawable.roundedrect_green_box);
                    inspectionStatusValue.setBackgroundResource(R.drawable.roundedrect_green_box);
                    complianceImage.setImageResource(R.drawable.complaince);
                }
                // Reformatting happens after the comparison because compareWithCompanyDate is
                // given the raw yyyy-MM-dd text, while the screen shows the "dd MMM yyyy" form.
                dueDate = formatDate(dueDate);
            } else {
                // Short non-null values, such as "N/A" (three characters), are shown as they are
                // and the Inspect button is disabled. For "N/A" the branch at the status check
                // below also paints the status green.
                if (!assetData.isNull(6)) {
                    dueDate = assetData.getString(6);

                    inspectionStatusValue.setText("Inspection");
                    inspectButton.setVisibility(View.VISIBLE);
                    inspectButton.setTextColor(getResources().getColor(R.color.blue_button_text_color_disabled));
                    inspectButton.setEnabled(false);
                }
            }

            // Index 12 holds the steps done and index 13 the total; the total is read only when
            // index 12 is not null. For example, 3 of 5 gives "3/5", 5 of 5 gives the
            // DASHBOARD_ALL label, and a total of "0" gives "N/A".
            if (!assetData.isNull(12)) {
                String totalSteps = assetData.getString(13);
                if (!totalSteps.equalsIgnoreCase("0")) {
                    if (totalSteps.equalsIgnoreCase(assetData.getString(12))) {
                        steps = Application.getPreferences().getLabel("DASHBOARD_ALL", "");
                    } else {
                        steps = (assetData.getString(12)) + "/" + totalSteps;
                    }
                } else {
                    steps = "N/A";
                }
            } else {
                steps = "N/A";
            }
            if (!assetData.isNull(1)) {
                productName = assetData.getString(1);
            }
            if (!assetData.isNull(2)) {
                assetType = assetData.getString(2);
            }
            if (!assetData.isNull(3)) {
                assetStatus = assetData.getString(3);
            }
            if (!assetData.isNull(4)) {
                location = assetData.getString(4);
            }
            serialNumber = assetData.getString(5);

            if (!assetData.isNull(7)) {
                description = assetData.getString(7);
            }
            // An asset that is out for service or retired overrides whatever the due date set: the
            // status is forced red and non-compliant, Inspect is disabled, due date and steps
            // become "N/A", and the info icon is shown to explain why assignment is unavailable.
            if ("Out for service".equalsIgnoreCase(assetStatus) || "Retired".equalsIgnoreCase(assetStatus)) {
                inspectionStatusValue.setText("Inspection");
                inspectionStatusLayout.setBackgroundResource(R.drawable.roundedrect_red_box);
                inspectionStatusValue.setBackgroundResource(R.drawable.roundedrect_red_box);
                complianceImage.setImageResource(R.drawable.non_complaince);
                assignInfo.setVisibility(View.VISIBLE);
                inspectButton.setEnabled(false);
                inspectButton.setTextColor(getResources().getColor(R.color.blue_button_text_color_disabled));
                dueDate = "N/A";
                steps = "N/A";
            } else {
                // Reached only for active assets. A due date of "N/A" means no inspection is due,
                // so it is shown as compliant with a green status.
                if ("N/A".equalsIgnoreCase(dueDate)) {
                    complianceImage.setImageResource(R.drawable.complaince);
                    inspectionStatusValue.setBackgroundResource(R.drawable.roundedrect_green_box);

                    inspectionStatusValue.setText("Inspection");
                }
            }
            productNameLabel.setText(assetName);
            // The value views carry their own ": " prefix, whereas the label views set earlier end
            // with ": ".
            dueDateValue.setText(": " + dueDate);
            stepsValue.setText(": " + steps);
            productValue.setText(productName);
            assetTypeValue.setText(assetType);
            assetStatusValue.setText(assetStatus);
            locationValue.setText(location);
            serialNumberValue.setText(serialNumber);
            descriptionValue.setText(description);

            assignedName = assetData.getString(10);

            // The comparison ignores case. An unassigned asset leaves the assign field blank with
            // the default caret icon. Otherwise the first and last names are joined and the close
            // icon is shown so the user can clear the assignee.
            if(assignedName.equalsIgnoreCase("Unassigned")) {
                assignedToLabel.setText(assignedName);
                assignToValue.setText("");

            } else {
                assignedName = assignedName + " " +assetData.getString(11);
                assignedToLabel.setText(assignedName);
                assignToValue.setText(assignedName);

                assignToDropdown.setImageResource(R.drawable.ic_close_icon);

            }

            // The asset id is needed by the image lookup, the worker query, the linked-serial
            // lookup and saveAssignment. If index 8 is null, assetId stays null for all of them.
            if (!assetData.isNull(8)) {
                assetId = assetData.getString(8);
                imagePath = Application.getDatabaseAdapter().getAssetImagePath(assetId);
                if (imagePath != null) {
                    // Drops the first seven characters of the stored path before decoding. A path
                    // shorter than that throws, and the outer catch swallows it.
                    Bitmap bm = BitmapFactory.decodeFile(imagePath.substring(7));
                    assetImage.setImageBitmap(bm);
                }
            }


        } catch (Exception ignored) {

        }
        // Workers are loaded only for assets that can be assigned. For unavailable assets
        // assignableUsers stays null, which takes the disabled branch below.
        if(!"Out for service".equalsIgnoreCase(assetStatus) && !"Retired".equalsIgnoreCase(assetStatus)) {
            assignableUsers = loadAssignableUsers(assetId);
        }
        if(assignableUsers != null) {
            // The adapter lists the display names in the map's value order. The item click handler
            // relies on keySet iterating in the same order as values, which holds for a HashMap
            // that is not changed in between.
            String[] assignToArray = assignableUsers.values().toArray(new String[assignableUsers.size()]);
            userAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.assigntodropdownitem, assignToArray);
            assignInfo.setVisibility(View.GONE);
        } else { //No Assignable users found.
            // With no assignable users, the field becomes read-only. It still shows an existing
            // assignee's name, the clear icon is hidden, Update is greyed out, and the info icon
            // explains the reason.
            assignToValue.setEnabled(false);
            assignInfo.setVisibility(View.VISIBLE);
            if(assignedName != null && assignedName.length() > 0 && !assignedName.equalsIgnoreCase("Unassigned")) {
                assignToValue.setText(assignedName);
            } else {
                assignToValue.setText("No Users Available");
            }
            assignToDropdown.setVisibility(View.GONE);
            updateButton.setEnabled(false);
            updateButton.setTextColor(getResources().getColor(R.color.padding_box_color));
            updateButton.setBackgroundResource(R.drawable.white_bg_grey_border);
        }
        assignToValue.setOnClickListener (new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showAssigneePicker();
            }
        });
        assignToDropdown.setOnClickListener (new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Non-empty text means an assignee is shown, so the icon acts as "clear". If the
                // asset is currently assigned, selectedUserId stays null and Update is enabled so
                // saving removes the assignment. If it is already unassigned, selectedUserId is
                // reset to "" and Update stays disabled, because there is nothing to save.
                if(assignToValue.getText().length() > 0) { //Remove assignee - set the dropdown back to default state
                    selectedUserId = null;
                    if(!assignedToLabel.getText().toString().equalsIgnoreCase("Unassigned")) {
                        assignToValue.setEnabled(true);
                        updateButton.setEnabled(true);
                        updateButton.setTextColor(getResources().getColor(R.color.login_box_header_bg));
                        updateButton.setBackgroundResource(R.drawable.white_bg_blue_border);
                    } else {
                        updateButton.setEnabled(false);
                        updateButton.setTextColor(getResources().getColor(R.color.grey));
                        updateButton.setBackgroundResource(R.drawable.white_bg_grey_border);
                        selectedUserId = "";
                    }
                    assignToDropdown.setImageResource(R.drawable.ic_caret_dropdown_icon);
                    assignToValue.setText("");

                } else {
                    showAssigneePicker();
                }
            }
        });
        updateButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Passes for null (unassign) and for a non-empty PersonId, and blocks only the
                // empty string, the "nothing pending" state.
                if((selectedUserId != null && selectedUserId.length() > 0) || selectedUserId == null) {
                    int rc = saveAssignment(selectedUserId, assetId);
                    // update returns the number of rows changed. Syncing starts only when exactly
                    // one asset row matched the asset id; zero or several matches leave the screen
                    // as it is.
                    if(rc == 1) {
                        new UpdateAssigneeTask().execute(true);
                    }
                }
            }
        });
        assignInfo.setOnClickListener (new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // assignLevel is -1 for no permission, 0 for team level and 1 for site level. It
                // is set only by loadAssignableUsers, so the asset status is checked first.
                if("Retired".equalsIgnoreCase(assetStatus)) {
                    MIMUtilities.showMessageDialog("Asset Assignment", AppConstants.assetUnavailableMessage, getActivity());
                } else if("Out for service".equalsIgnoreCase(assetStatus)) {
                    MIMUtilities.showMessageDialog("Asset Assignment", AppConstants.assetServiceMessage, getActivity());
                } else if(assignLevel == -1) { //No permissions for Asset association
                    MIMUtilities.showMessageDialog("Asset Assignment", AppConstants.noWorkersMessage, getActivity());
                } else if(assignLevel == 0) { //No workers associated to the team
                    MIMUtilities.showMessageDialog("Asset Assignment", AppConstants.noWorkersAvailableMessage, getActivity());
                } else {
                    MIMUtilities.showMessageDialog("Asset Assignment", AppConstants.userNotAuthorizedMessage, getActivity());
                }
            }
        });
        // Created once per fragment instance and shared with UpdateAssigneeTask, whose
        // onPreExecute shows it and whose onPostExecute cancels it, so this has to run before any
        // Update click.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

        // Always sets a value: lookupLinkedSerial returns "N/A" when there is no linked asset or a
        // lookup fails.
        linkedSerialValue.setText(lookupLinkedSerial(assetId));
        

        return view;
    }


    /**
     * Parses a yyyy-MM-dd string and rewrites it as "dd MMM yyyy", with the month name in the
     * default locale. If parsing fails, the input is returned unchanged, so callers always get
     * text back.
     */
    private static String formatDate(String dateVal) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
        Date date;
        String str = dateVal;
        try {
            date = inputFormat.parse(dateVal);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public final void onClick(View view) {

        // The permission check uses the user id held by the hosting activity. Only a level above
        // zero opens the inspection, and anything else shows the not-authorized alert from the
        // label table.
        String userId = ((MIMFragmentsActivity) getActivity()).userId;
        if (Application.getDatabaseAdapter().getAssignmentLevel(userId) > 0) {
            listenerArgs.put(1, assetId);
            listener.onAssignRequested(listenerArgs);
        } else {
            String errorMsg = Application.getPreferences().getLabel("USER_NOT_AUTHORIZED", "");
            String errorTitle =  Application.getPreferences().getLabel("NOTIFICATION_LABLE", "");
            MIMUtilities.showAlertDialog(errorTitle, errorMsg, getActivity());
        }
    }
    /**
     * Returns the workers the current user may assign this asset to, keyed by PersonId, or null
     * when there are none. As a side effect it sets assignLevel, which the info icon handler later
     * reads.
     */
    private HashMap<String, String> loadAssignableUsers(String assetId) {
        InspectionDatabaseHelper indatabaseHelper = InspectionDatabaseHelper.getInstance(getActivity());
        HashMap<String, String> workerList = null;
        Cursor cur =null;

        String personId = Application.getSyncManager().personGuid;
        // read if this user has authorization to associate assets
        String query = "select ifnull(AssociateAssetToWorkerAtSiteLevel,0), ifnull(AssociateAssetToWorkerAtTeamLevel, 0) from SS_UM_Groups where groupId in (select u.groupId from ss_UM_users u join ss_wm_persons p on p.userProfileId = u.userProfileId and p.personId=?)";
        try {
            // Only the first group row is read. The site-level flag is checked before the
            // team-level flag, so a group with both gets level 1, and a user with neither keeps -1
            // and gets no worker query.
            cur = indatabaseHelper.query(query, new String[]{personId});
            if (cur.moveToFirst()) {
                if (cur.getInt(0) == 1) { // user is able to assign to anyone at site level
                    assignLevel = 1;
                } else if (cur.getInt(1) == 1) { // user is able to assign only to his team members
                    assignLevel = 0;
                }
            }
            if(cur != null)
                cur.close();
            cur = null;

            // query to find list of eligible workers
            if (assignLevel >= 0) {
                // The CTE walks down the management chain from the current person: it starts with
                // that person and recursively adds anyone whose manager is already in the set and
                // who belongs to the same company. The main query then keeps active persons in the
                // user's company whose job functions match the asset's product family for the
                // asset's company.
                String eligibleWorkers = "WITH CTE AS ( " +
                        "SELECT PersonId, Parent_CompanyId as CompanyId FROM SS_WM_Persons WHERE PersonId = ? AND Deleted = 0 " +
                        "UNION ALL " +
                        "SELECT child.PersonId, child.Parent_CompanyId as CompanyId FROM SS_WM_Persons child " +
                        "JOIN CTE parent ON child.Manager_PersonId = parent.PersonId " +
                        "and child.Parent_CompanyID = parent.CompanyId " +
                        "WHERE child.Deleted = 0) " +
                        "SELECT DISTINCT UP.Firstname, UP.Lastname, PER.PersonId " +
                        "FROM SS_AM_Assets AM " +
                        "JOIN SS_AM_Products PR ON AM.ProductId = PR.ProductId AND PR.Deleted = 0 " +
                        "JOIN SS_AM_ProductFamily PF ON PR.ProductFamilyId = PF.ProductFamilyId AND PF.Deleted = 0 " +
                        "JOIN SS_AM_ProductFamilyCompanyJobfunction PFCJF ON PF.ProductFamilyId = PFCJF.ProductFamilyId AND PFCJF.Deleted = 0 " +
                        "JOIN SS_WM_Jobfunctions JF ON PFCJF.JobFunctionId = JF.JobFunctionId AND JF.deleted = 0 " +
                        "JOIN SS_WM_CompanyJobFunctions CJF ON jf.JobFunctionId = CJF.JobFunctionId AND cjf.CompanyId = AM.CompanyId AND CJF.deleted = 0 " +
                        "JOIN SS_WM_PersonJobFunctions PJF ON CJF.JobFunctionId = PJF.JobFunctionId AND PJF.deleted = 0 " +
                        "JOIN SS_WM_Persons PER ON PJF.PersonId = PER.PersonId AND PER.deleted = 0 AND PER.Status = 0 AND PER.Parent_CompanyId = ? " +
                        "JOIN SS_UM_UserProfiles UP ON PER.UserProfileId = UP.UserProfileId AND UP.Deleted = 0 " +
                        "LEFT JOIN CTE reportees ON PER.PersonId = reportees.PersonId " +
                        "WHERE AM.assetid = ?  AND AM.deleted = 0 " +
                        "AND (1 = %r OR reportees.PersonID IS NOT NULL) " +
                        "ORDER BY UP.Firstname asc";

                // person, company and asset ids are bound as parameters; the level is an int
                cur = indatabaseHelper.query(eligibleWorkers.replace("%r", "" + assignLevel),
                        new String[]{personId, MIMUtilities.getCompanyId(getActivity()), assetId});
                if (cur.moveToFirst()) {
                    // The map is created only when at least one row came back, so an empty result
                    // returns null rather than an empty map. Rows are read as first name, last
                    // name and PersonId, and a repeated PersonId keeps the last name pair read.
                    workerList = new HashMap<>();
                    int count = cur.getCount();
                    System.out.println("get size : " + assetId);
                    for (int i = 0; i < count; i++) {
                        workerList.put(cur.getString(2), cur.getString(0) + " " + cur.getString(1));
                        cur.moveToNext();
                    }
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return workerList;
    }


    /**
     * Finds the first SS_AM_LinkedAssets row that has this asset on either side and returns the
     * serial number of the asset on the other side, or "N/A" if there is no such row or a query
     * fails.
     */
    private String lookupLinkedSerial(String assetId) {
        InspectionDatabaseHelper indatabaseHelper = InspectionDatabaseHelper.getInstance(getActivity());
        Cursor cur =null;
        int assetX = -1, assetY = -1;
        String serial = "N/A";
        try {
            String query = "SELECT assetX, assetY FROM SS_AM_LinkedAssets WHERE assetX = ? OR assetY = ?";
            cur = indatabaseHelper.query(query, new String[]{assetId, assetId});
            if (cur.moveToFirst()) {
                assetX = cur.getInt(0);
                assetY = cur.getInt(1);
                try {
                    // the linked asset is the other side of the pair
                    if (Integer.parseInt(assetId) == assetX) {
                        assetX = assetY;
                    }
                } catch (Exception ignored) {

                }
            } else {
                assetX = -1;
            }
        }catch (Exception ignored) {
            assetX = -1;
        } finally {
            if (cur != null) {
                cur.close();
                cur = null;
            }
        }
        // The -1 sentinel set in the no-row and failure paths skips the second query, so serial
        // keeps its "N/A" default.
        if(assetX != -1) {
            try {
                String query = "SELECT serialnumber FROM SS_AM_Assets WHERE assetid = ?";
                cur = indatabaseHelper.query(query, new String[]{String.valueOf(assetX)});
                if (cur.moveToFirst()) {
                    serial = cur.getString(0);
                }
            } catch (Exception ignored) {

            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        return serial;
    }
    /**
     * Builds and shows the worker picker: a title-less white dialog holding an
     * AutoCompleteTextView backed by userAdapter. The item click handler stores the chosen
     * PersonId and enables Update.
     */
    public final void showAssigneePicker() {
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getActivity().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.assign_inspection_popup, null);
        final AutoCompleteTextView autoComplete = (AutoCompleteTextView) mView.findViewById(R.id.autocomplete_view);
        CustomTextViewWithFontForLabel titleView= (CustomTextViewWithFontForLabel)mView.findViewById(R.id.title);

        String selectworker = "";
        // Only the en, fr, de and es language preferences get a title; any other value leaves the
        // title empty.
        if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en"))
            selectworker = "Select worker for Assignment";
        else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr"))
            selectworker = "Sélectionner un travailleur pour l'affectation";
        else if(Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de"))
            selectworker = "Wählen Sie den Mitarbeiter für die Zuweisung aus";
        else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es"))
            selectworker = "Seleccionar trabajador para la asignación";
        titleView.setText(selectworker);
        autoComplete.setDropDownBackgroundResource(R.drawable.edit_text_rounded);


        autoComplete.setAdapter(userAdapter); //this is a simple array adapter to populate the dropdown
        final Dialog popupDialog = new Dialog(getActivity());
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        popupDialog.setContentView(mView);//setting content view on dialog

        Resources res = getActivity().getResources();
        boolean isTablet = res.getBoolean(R.bool.isSevenInchTablet);
        // The drop-down height depends on the device class. The seven-inch tablet flag is checked
        // first, giving 300, then the general tablet flag, giving 400; phones get 500.
        if(isTablet) {
            autoComplete.setDropDownHeight(300);
        } else {
            isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
            if(isTablet) {
                autoComplete.setDropDownHeight(400);
            } else {
                autoComplete.setDropDownHeight(500);
            }
        }

        popupDialog.show(); //show
        autoComplete.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoComplete.showDropDown();
                // The same height choice is applied again each time the field is tapped, after
                // showDropDown, so every opening uses the height for the device class.
                boolean isTablet = getActivity().getResources().getBoolean(R.bool.isSevenInchTablet);
                if(isTablet) {
                    autoComplete.setDropDownHeight(300);
                } else {
                    isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
                    if(isTablet) {
                        autoComplete.setDropDownHeight(400);
                    } else {
                        autoComplete.setDropDownHeight(500);
                    }
                }
            }
        });

        autoComplete.setOnItemClickListener(
                new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        assignToDropdown.setImageResource(R.drawable.ic_close_icon);
                        // The position refers to the filtered drop-down list, so the user is looked
                        // up by the chosen name; with duplicate names the first match wins.
                        String[] userNames = assignableUsers.keySet().toArray(new String[assignableUsers.size()]);
                        selectedUserId = userNames[position];
                        Object selectedName = parent.getItemAtPosition(position);
                        for (String userId : userNames) {
                            if (selectedName != null && selectedName.equals(assignableUsers.get(userId))) {
                                selectedUserId = userId;
                                break;
                            }
                        }
                        // From here selectedUserId holds a PersonId key of assignableUsers, so the
                        // field shows that worker's name and the Update handler will save it.
                        updateButton.setEnabled(true);
                        assignToValue.setText(assignableUsers.get(selectedUserId));
                        updateButton.setTextColor(getResources().getColor(R.color.login_box_header_bg));
                        updateButton.setBackgroundResource(R.drawable.white_bg_blue_border);
                        popupDialog.dismiss();
                    }
                });

    }
    /**
     * Writes the assignment into the local SS_AM_Assets row through the content provider. A null
     * selectedUserId stores a null AssignedTo_PersonId and takes the status id for index 0, while
     * a chosen worker takes the one for index 1. It returns the number of rows updated.
     */
    private int saveAssignment(String selectedUserId, String assetId) {

        int assetStatus = selectedUserId == null
                ? MIMUtilities.getAssetStatusId(0, getActivity())
                : MIMUtilities.getAssetStatusId(1, getActivity());

        Uri insertUri = EspProvider.getDirUri("SS_AM_Assets");

        // Fetches server  timezone information from preference property
        String serverTimeZone = Application.getPreferences().getString(R.string.prefServerTimeZone, "");
        // Fetches company  timezone information from preference property
        String companyTimeZone = Application.getPreferences().getString(R.string.prefCompanyTimeZone, "");
        // Current date and time
        String currentDateTimeString = MIMUtilities.getCurrentTimestamp();
        // Converts  current DateTime of user time zone to server time zone.
        currentDateTimeString = TimeZoneConverter.convertDateToZone(currentDateTimeString,
                serverTimeZone);

        ContentValues assetDetails = new ContentValues();

        // ContentValues keeps a null String value, so clearing the assignee writes NULL to the
        // column instead of leaving the old value.
        assetDetails.put("AssignedTo_PersonId", selectedUserId);
        assetDetails.put("LastModified_UserId", Application.getSyncManager().personGuid);
        assetDetails.put("DT_LastModified", currentDateTimeString);
        assetDetails.put("AssetStatusId", assetStatus);
        assetDetails.put("Deleted", 0);

        return getActivity().getContentResolver().update(insertUri, assetDetails, "assetID=?", new String[]{assetId});
    }

    /**
     * Runs after a successful local update. It shows the shared progress dialog, runs a full
     * database synchronize off the UI thread, then refreshes the assignee label and reports the
     * outcome.
     */
    final class UpdateAssigneeTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean success = Application.getDatabaseAdapter().synchronize();
            // The boolean becomes "pass" or "fail" because onPostExecute compares it as a String.
            return success ? "pass" : "fail";
        }

        @Override
        protected final void onPostExecute(Object result) {
            String responseVal = (String) result;
            super.onPostExecute(responseVal);
            // The label follows selectedUserId rather than the sync result, because the local row
            // was already changed before the sync started.
            if (selectedUserId != null) {
                String assignee = assignableUsers.get(selectedUserId);
                assignedToLabel.setText(assignee);
            } else {
                assignedToLabel.setText("Unassigned");
            }

            // Update is disabled again so the same assignment cannot be saved twice. A new pick or
            // a clear re-enables it.
            updateButton.setEnabled(false);
            updateButton.setTextColor(getResources().getColor(R.color.padding_box_color));
            updateButton.setBackgroundResource(R.drawable.white_bg_grey_border);

            progressDialog.cancel();
            String successMsg;


            // The "updated" message is shown only when the device is online and the sync passed.
            // Offline or failed syncs both get the message saying the change will be synced later.
            if (ConnectivityUtils.isNetworkConnected()) {
                if (responseVal.equalsIgnoreCase("pass")) {
                    successMsg = Application.getPreferences().getLabel("ASSET_ASSIGNMENT_UPDATED", "");
                    MIMUtilities.showMessageDialog(Application.getPreferences().getLabel("ASSET_ASSIGNMENT", ""), successMsg, getActivity());
                } else {
                    successMsg = Application.getPreferences().getLabel("ASSET_ASSIGNMENT_UPDATED_SYNC", "");
                    MIMUtilities.showMessageDialog(Application.getPreferences().getLabel("ASSET_ASSIGNMENT", ""), successMsg, getActivity());
                }
            } else {
                successMsg = Application.getPreferences().getLabel("ASSET_ASSIGNMENT_UPDATED_SYNC", "");
                MIMUtilities.showMessageDialog(Application.getPreferences().getLabel("ASSET_ASSIGNMENT", ""), successMsg, getActivity());
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Retrieves the sync progress message from the property file
            String syncInspectionProgressText = Application.getPreferences().getLabel("AUTO_MANUAL_SYNC", "");
            // Sets the message to the progress dialog
            progressDialog.setMessage(syncInspectionProgressText);
            // Displays the progress dialog
            progressDialog.show();
            // Sets the cancel-ability of the progress dialog to false
            progressDialog.setCancelable(false);
        }
    }
    /**
     * Implemented by the hosting activity. The Inspect button passes it a map whose key 1 holds
     * the asset id.
     */
    public interface OnAssignRequestListener {
        void onAssignRequested(HashMap<Integer, String> args);
    }
}
