/*
 * Lets a user assign workers to the open steps of an asset's latest inspection, writes those
 * choices to the local database and then tries a server sync. After the view is built, a delayed
 * handler message does the loading in order: the steps, the assignee names, the assignable persons
 * and the per-step edit flags. A second message then binds these lists to the list view. Edits
 * stay in the in-memory step maps until Save writes each newly assigned or unassigned open step
 * through the content provider and starts AssignTask. Step maps hold every value as a string, and
 * "-1" marks a step with no assignee.
 */
package app.inspection;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.databasesync.provider.EspProvider;
import com.dravotro.inspectionmanager.uidisplay.CustomButtonView;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFont;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import java.util.ArrayList;
import java.util.HashMap;

public final class AssignInspectionFragment extends Fragment{
    private String productName;
    private String assetId;
    private ListView stepListView;
    /**
     * One map per inspection step, keyed by StepName, AssignedPersonId, InspectionStepId,
     * IsStepCompleted, IsAssignedNow, isEditable, AlreadyAssignedStepNotPerformed and, once known,
     * AssignedPersonName; the flag values are "0"/"1" or "true"/"false" strings parsed where they
     * are read.
     */
    ArrayList<HashMap<String, String>> stepList = new ArrayList<HashMap<String, String>>();
    /**
     * Assignable persons with UserName and PersonId, in query order; it stays null until
     * loadPersons runs, and getPersonNames, the drop-down and updateEditableFlags all read it.
     */
    ArrayList<HashMap<String, String>> personList;
    private CustomTextViewWithFont productNameView;
    CustomButtonView cancelButton;
    CustomButtonView saveButton;
    InspectionStepAdapter stepAdapter;
    /**
     * Assignment level of the logged-in person, set in loadPersons and read by
     * updateEditableFlags; being static, it keeps its last value across fragment instances.
     */
    static int userRole = -1;
    /**
     * Message codes for the handler; codes 100 and 101 are also handled below but have no named
     * constants.
     */
    private final int msgLoadSteps = 0;
    private final int msgRefreshAdapter = 1;
    /**
     * Set when at least one update in saveAssignments changes a row, and cleared just before
     * AssignTask starts, so each save starts from false.
     */
    private boolean hasChanges = false;
    /**
     * Created on first use in saveAssignments before AssignTask runs, because the task's
     * onPreExecute and onPostExecute show and cancel it.
     */
    ProgressDialog progressDialog = null;

    /**
     * Handler to populate steps adapter and set it to listview
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The order of the loading calls matters: loadAssignedNames walks stepList,
            // loadPersons sets personList and userRole, and updateEditableFlags needs all of them.
            // The database work runs inside handleMessage on the handler's looper thread.
            if (msg.what == msgLoadSteps) {
                loadSteps(assetId);
                loadAssignedNames();
                loadPersons();
                updateEditableFlags();
                handler.sendEmptyMessage(msgRefreshAdapter);
            } else if (msg.what == msgRefreshAdapter) {
                // The adapter is built once and then reused; passing this handler gives the
                // adapter a way to post messages back here.
                if (stepAdapter == null) {
                    stepAdapter = new InspectionStepAdapter(getActivity(), this);
                }
                stepAdapter.steps = stepList;
                stepAdapter.persons = personList;
                // The person names and their ArrayAdapter are rebuilt on every refresh, so they
                // follow the current personList.
                stepAdapter.personNames = stepAdapter.getPersonNames();
                stepAdapter.personNamesAdapter = new ArrayAdapter<String>(stepAdapter.activity,
                        R.layout.assigntodropdownitem, stepAdapter.personNames);

                // Setting the adapter again and sending both notifications makes the list redraw
                // with the replaced steps and persons.
                stepListView.setAdapter(stepAdapter);
                stepListView.invalidate();
                stepAdapter.notifyDataSetInvalidated();
                stepAdapter.notifyDataSetChanged();
            } else if (msg.what == 100) {
                updateSaveButton();
            } else if (msg.what == 101) {
                // arg1 carries the list position; with -1, resetStep changes no step but still
                // refreshes the Save button.
                int position = msg.arg1;
                resetStep(position);
            }
        }
    };

    /**
     * Save assignments
     */
    private void saveAssignments() {

        for (HashMap<String, String> step : stepList) {

            // Only open steps changed in this session are written. Completed steps and untouched
            // steps keep their stored assignee.
            if ((Integer.parseInt(step.get("IsStepCompleted")) == 0)
                    && (Integer.parseInt(step.get("IsAssignedNow")) == 1)) {
                String personId = step.get("AssignedPersonId");
                String stepId = step.get("InspectionStepId");
                // The content-provider directory for the inspection steps table, used below to
                // update one row per step.
                Uri uri = EspProvider.getDirUri("SS_AM_InspectionSteps");

                String serverTimeZone = Application.getPreferences().getString(R.string.prefServerTimeZone, "");
                String companyTimeZone = Application.getPreferences().getString(R.string.prefCompanyTimeZone, "");
                String date = MIMUtilities.getCurrentTimestamp();
                // The current timestamp is passed through TimeZoneConverter with the server
                // time-zone preference before it is stored as the last-modified time.
                String convertedDate = TimeZoneConverter.convertDateToZone(date, serverTimeZone);

                ContentValues values = new ContentValues();
                // -1 is the no-assignee marker produced by the IFNULL in loadSteps, so it is
                // stored as NULL; for example, a step loaded with person 42 and then reset gets
                // its technician column cleared.
                if (Integer.parseInt(personId) == -1) {
                    values.put("ServiceTechinician_PersonId", (String) null);
                } else {
                    values.put("ServiceTechinician_PersonId", personId);
                }
                values.put("LastModified_UserId", Application.getSyncManager().personGuid);
                values.put("DT_LastModified", convertedDate);
                // The row is matched by InspectionStepId, and count is the number of rows the
                // provider reports as changed; a zero count leaves hasChanges as it was.
                int count = getActivity()
                        .getContentResolver()
                        .update(uri, values, "InspectionStepId=?",
                                new String[] { stepId });
                if (count != 0) {
                    hasChanges = true;
                }

            }

        }
        // If no update changed a row, no dialog, sync or alert follows and the screen stays open.
        if (hasChanges) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            hasChanges = false;
            AssignTask assignTask = new AssignTask();
            assignTask.execute(true);
        }
    }

    /**
     * Reset step
     *
     * @param position index of the step to reset
     */
    private void resetStep(int position) {
        // Example: a step loaded with person 42 has AlreadyAssignedStepNotPerformed 1, so a reset
        // sets AssignedPersonId "-1" and IsAssignedNow "1", and the next save writes NULL. A step
        // that had no assignee at load goes back to IsAssignedNow "0" and is not written.
        if (position != -1) {
            HashMap<String, String> step = stepList.get(position);
            step.put("AssignedPersonId", "-1");
            step.put("AssignedPersonName", null);
            if (Integer.parseInt(step.get("AlreadyAssignedStepNotPerformed")) == 1) {
                step.put("IsAssignedNow", "1");
            } else {
                step.put("IsAssignedNow", "0");
            }
            stepAdapter.notifyDataSetChanged();
        }
        updateSaveButton();
    }

    /**
     * Load steps
     */
    private void loadSteps(String assetId) {
        InspectionDatabaseHelper dbHelper = InspectionDatabaseHelper
                .getInstance(getActivity());
        Cursor cursor = null;
        try {
            // Joins the asset to its product, that product's inspection and step templates, and
            // the asset's most recent non-deleted inspection (highest DT_Created for the same
            // project and asset). It returns that inspection's non-deleted steps in Sequence
            // order. IFNULL turns a missing technician into -1, and DISTINCT collapses the
            // repeated rows that the template joins produce.
            cursor = dbHelper
                    .query("select distinct isv.Title, IFNULL(isv.ServiceTechinician_PersonId, -1), isv.InspectionStepId, isv.Completed from SS_AM_Assets ii  join SS_AM_Products it on ii.ProductId = it.ProductId  join SS_AM_InspectionTemplates i on it.ProductId = i.ProductId  join SS_AM_InspectionStepTemplates ist on i.InspectionTemplateId = ist.InspectionTemplateId  join SS_AM_Inspections im on ii.AssetId = im.AssetId and im.DT_Created = (select MAX(m2.DT_Created) from SS_AM_Inspections as m2  where m2.ProjectId = ii.ProjectId and m2.AssetId = ii.AssetId and m2.Deleted = 0)  join SS_AM_InspectionSteps isv on im.InspectionId = isv.InspectionId where ii.AssetId = ? AND im.Deleted = 0 and isv.Deleted = 0 and it.Deleted = 0 and i.Deleted = 0 and ist.Deleted = 0 ORDER BY isv.Sequence",
                            new String[] { assetId });

            // An empty result makes moveToFirst false and leaves stepList unchanged; otherwise the
            // loop reads getCount rows and advances the cursor at the end of each pass.
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); ++i) {
                    HashMap<String, String> step = new HashMap<String, String>();
                    String stepName = cursor.getString(0);
                    int assignedPersonId = cursor.getInt(1);
                    int stepId = cursor.getInt(2);
                    int isStepCompleted = cursor.getInt(3);
                    step.put("StepName", stepName);
                    step.put("AssignedPersonId", String.valueOf(assignedPersonId));
                    step.put("InspectionStepId", String.valueOf(stepId));
                    step.put("IsStepCompleted", String.valueOf(isStepCompleted));
                    // No step has been changed in this session yet, and every step starts out
                    // editable; updateEditableFlags may later lock some of them.
                    step.put("IsAssignedNow", "0");
                    step.put("isEditable", "true");
                    // Records whether a stored assignee existed at load time. resetStep,
                    // updateSaveButton and updateEditableFlags read this flag, and none of them
                    // change it.
                    if (assignedPersonId == -1) {
                        step.put("AlreadyAssignedStepNotPerformed", "0");
                    } else {
                        step.put("AlreadyAssignedStepNotPerformed", "1");
                    }
                    if (step.size() > 0) {
                        // stepList is created here if it is still null.
                        if (stepList == null) {
                            stepList = new ArrayList<HashMap<String, String>>();
                        }
                        // add(i, step) puts row i at index i, which is the same as appending when
                        // the list started empty.
                        stepList.add(i, step);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception sqlException) {
            // Errors are only printed. Steps read before the failure stay in the list, and the
            // finally block closes the cursor either way.
            sqlException.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Assign person to all open, editable steps
     *
     * @param personName name of the worker
     * @param personId id of the worker
     */
    void assignPersonToSteps(String personName, String personId) {
        // Called by DropDownItemClickListener with the person picked in the Assign All dialog.
        boolean isAssigned = false;
        for (HashMap<String, String> step : stepList) {
            // Completed steps are skipped, and so are steps that updateEditableFlags marked
            // read-only.
            if ((Integer.parseInt(step.get("IsStepCompleted")) == 0)) {

                if (step.get("isEditable").equalsIgnoreCase("true")) {
                    step.put("AssignedPersonName", personName);
                    step.put("IsAssignedNow", "1");
                    step.put("AssignedPersonId", personId);
                    isAssigned = true;
                }
            }
        }
        // Save and Cancel are enabled and restyled only if at least one step changed; with no
        // open, editable steps the buttons keep their state.
        if (isAssigned) {
            stepAdapter.notifyDataSetChanged();
            saveButton.setBackgroundResource(R.color.login_box_header_bg);
            saveButton.setTextColor(getResources().getColor(R.color.rich_white));
            saveButton.setEnabled(true);
            cancelButton.setEnabled(true);
            cancelButton.setTextColor(getResources().getColor(
                    R.color.login_box_header_bg));
            cancelButton.setBackgroundResource(R.drawable.white_bg_blue_border);
        }
    }

    /**
     * Load assigned user name
     */
    private void loadAssignedNames() {
        InspectionDatabaseHelper dbHelper = InspectionDatabaseHelper.getInstance(getActivity());
        Cursor cursor = null;

        // Runs one query per step. For -1, or for a person without an active profile, no row comes
        // back and the map keeps no AssignedPersonName.
        for (HashMap<String, String> step : stepList) {

            String personId = step.get("AssignedPersonId");
            if (personId != null) {
                cursor = dbHelper
                        .query("SELECT UP.FirstName,UP.LastName "
                                + " FROM SS_WM_Persons P JOIN SS_UM_UserProfiles UP ON P.UserProfileId = UP.UserProfileId AND P.Deleted = 0 AND UP.Deleted = 0 "
                                + "WHERE P.PersonId =?", new String[] { personId });

                if (cursor.moveToFirst()) {

                    String firstName = cursor.getString(0);
                    String lastName = cursor.getString(1);
                    // A null first or last name shows up as the text "null" in the joined name.
                    String personName = firstName + " " + lastName;
                    step.put("AssignedPersonName", personName);
                }
                // The cursor is closed inside the loop because each step opens a new one.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Load assignable user name
     */
    private void loadPersons() {
        Cursor cursor = null;

        // Replaced on every load, so a reload never mixes old and new persons.
        personList = new ArrayList<HashMap<String, String>>();
        InspectionDatabaseHelper dbHelper = InspectionDatabaseHelper.getInstance(getActivity());

        String personId = (((MIMFragmentsActivity) getActivity()).userId);
        userRole = Application.getDatabaseAdapter().getAssignmentLevel(personId);
        String companyId = MIMUtilities.getCompanyId(getActivity());
        int loginUserRole = -1;
        // Turns the assignment level into the flag used in the query: 2 gives 0, 3 gives 1, and
        // any other level gives -1.
        if (userRole == 2) {
            loginUserRole = 0;
        } else if (userRole == 3) {
            loginUserRole = 1;
        }
        try {
            // The recursive CTE collects the login person and everyone below them through
            // Manager_PersonId within the same company. The main query lists active, non-deleted
            // persons of that company whose group has PerformInspection = 1. With userRole 3,
            // loginUserRole is 1, so 1 = 1 holds and every such person qualifies. With 0 or -1,
            // only the login person and their reportees qualify. The values are put into the SQL
            // text by the three replace calls.
            String subPersonQuery = "WITH CTE AS ( SELECT PersonId, Parent_CompanyId as CompanyId FROM SS_WM_Persons WHERE PersonId = %s  AND Deleted = 0 UNION ALL SELECT child.PersonId, child.Parent_CompanyId as CompanyId FROM SS_WM_Persons child JOIN CTE parent ON child.Manager_PersonId = parent.PersonId and child.Parent_CompanyID = parent.CompanyId WHERE child.Deleted = 0) SELECT DISTINCT UP.Firstname, UP.Lastname, PER.PersonId, PER.Parent_CompanyId FROM SS_WM_Persons PER JOIN SS_UM_UserProfiles UP ON PER.UserProfileId = UP.UserProfileId AND UP.Deleted = 0 JOIN SS_UM_Users U ON UP.UserProfileId = U.UserProfileId AND U.Deleted = 0 JOIN SS_UM_Groups GRP ON U.GroupId = GRP.GroupId AND GRP.Deleted = 0 LEFT JOIN CTE reportees ON PER.PersonId = reportees.PersonId WHERE PER.Deleted = 0 AND PER.Status = 0 AND PER.Parent_CompanyId = %d AND GRP.PerformInspection = 1 AND (1 = %r OR reportees.PersonID IS NOT NULL) ORDER BY up.Firstname  asc"
                    .replace("%s", personId).replace("%d", companyId)
                    .replace("%r", String.valueOf(loginUserRole));

            // Unlike loadSteps, errors here are not caught; the finally block only closes the
            // cursor.
            cursor = dbHelper.query(subPersonQuery, null);
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); ++i) {
                    HashMap<String, String> person = new HashMap<String, String>();
                    String firstName = cursor.getString(0);
                    String lastName = cursor.getString(1);
                    String userName = firstName + " " + lastName;
                    String id = cursor.getString(2);
                    person.put("UserName", userName);
                    person.put("PersonId", id);
                    // List order follows the query's first-name sort, and getPersonNames keeps the
                    // same order.
                    personList.add(i, person);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * update edit mode for spinner in step adapter
     */
    private void updateEditableFlags() {
        // Only level 2 restricts editing; for other levels each step keeps the "true" set in
        // loadSteps.
        if (userRole == 2) {
            for (HashMap<String, String> step : stepList) {

                // Example: an open step loaded with assignee 42 becomes read-only unless 42 is in
                // personList, meaning 42 is the login person or someone who reports to them. Steps
                // that are unassigned, completed or were unassigned at load stay editable.
                if ((Integer.parseInt(step.get("IsStepCompleted")) == 0)
                        && (Integer.parseInt(step.get("AssignedPersonId")) != -1)
                        && (Integer
                        .parseInt(step
                                .get("AlreadyAssignedStepNotPerformed")) == 1)) {
                    // check if the step is assigned to
                    // loginUser or subuser
                    String assignedPersonId = step.get("AssignedPersonId");
                    step.put("isEditable", "false");
                    for (HashMap<String, String> user : personList) {

                        if (user.get("PersonId").equals(assignedPersonId)) {
                            step.put("isEditable", "true");
                            break;
                        }
                    }
                } else {
                    step.put("isEditable", "true");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.assign_inspection, container, false);
        MIMFragmentsActivity.currentScreen = 142;
        Bundle args = getArguments();
        if (args != null) {
            assetId = args.getString("AssetID");
            productName = args.getString("ProductName");
        }
        productNameView = (CustomTextViewWithFont) rootView.findViewById(R.id.product_name);
        Button assignAllButton = (Button) rootView.findViewById(R.id.button_assign_all);
        stepListView = (ListView) rootView.findViewById(R.id.assign_inspection_listview);
        cancelButton = (CustomButtonView) rootView.findViewById(R.id.button_cancel);
        saveButton = (CustomButtonView) rootView.findViewById(R.id.button_save);

        productNameView.setText(productName);

        // Button text comes from the preference label store; an empty string is the fallback when
        // the label is missing.
        assignAllButton.setText(Application.getPreferences().getLabel("ASSIGN_ALL", ""));
        assignAllButton.setVisibility(View.VISIBLE);

        assignAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Built from personList at click time, so the click needs loadPersons to have run
                // first.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.assigntodropdownitem, getPersonNames());
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                View v = layoutInflater.inflate(
                        R.layout.assign_inspection_popup, null);
                AutoCompleteTextView autoView = (AutoCompleteTextView) v.findViewById(R.id.autocomplete_view);
                String assignAssetWorkerString = "";
                // The hint, and the title below, are chosen by the preferred-language preference
                // for the codes en, fr, de and es; any other value leaves them empty.
                if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en"))
                    assignAssetWorkerString = "Assign Asset To Worker";
                else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr"))
                    assignAssetWorkerString = "Attribuer l'actif au travailleur";
                else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de"))
                    assignAssetWorkerString = "Asset dem Worker zuweisen";
                else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es"))
                    assignAssetWorkerString = "Asignar activos al trabajador";

                autoView.setHint(assignAssetWorkerString);
                CustomTextViewWithFontForLabel title = (CustomTextViewWithFontForLabel) v.findViewById(R.id.title);
                String assignForAllStepsString = "";
                if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en"))
                    assignForAllStepsString = "Assign a worker for all steps";
                else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr"))
                    assignForAllStepsString = "Attribuer un travailleur à toutes les étapes";
                else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de"))
                    assignForAllStepsString = "Weisen Sie für alle Schritte einen Mitarbeiter zu";
                else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es"))
                    assignForAllStepsString = "Asignar un trabajador para todos los pasos";
                title.setText(assignForAllStepsString);
                autoView.setDropDownBackgroundResource(R.drawable.edit_text_rounded);
                autoView.setAdapter(adapter);
                // A plain untitled dialog with a white background that holds the inflated popup
                // layout.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dialog.setContentView(v);
                // The first drop-down height depends on the device-class resource booleans;
                // DropDownClickListener sets the height again on every tap.
                if (getActivity().getResources().getBoolean(
                        R.bool.isSevenInchTablet)) {
                    autoView.setDropDownHeight(200);
                } else if (getActivity().getResources().getBoolean(
                        R.bool.isTablet)) {
                    autoView.setDropDownHeight(400);
                } else {
                    autoView.setDropDownHeight(500);
                }
                dialog.show();
                autoView.setOnClickListener(new DropDownClickListener(AssignInspectionFragment.this, autoView));
                // Picking a name assigns that person to all open, editable steps and closes the
                // dialog.
                autoView.setOnItemClickListener(new DropDownItemClickListener(AssignInspectionFragment.this, dialog));
            }

        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves without writing anything, so any unsaved edits, which exist only in
                // stepList, are dropped.
                getFragmentManager().popBackStack();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAssignments();
            }
        });
        // Loading waits 200 ms and goes through the handler; the list stays empty until
        // msgLoadSteps has been handled.
        handler.sendEmptyMessageDelayed(msgLoadSteps, 200);
        saveButton.setTextColor(getResources().getColor(
                R.color.blue_button_text_color_disabled));
        // Save starts disabled; assignPersonToSteps or updateSaveButton enables it once there is
        // something to write.
        saveButton.setEnabled(false);
        cancelButton.setTextColor(getResources().getColor(
                R.color.login_box_header_bg));
        cancelButton.setBackgroundResource(R.drawable.white_bg_blue_border);
        cancelButton.setText(Application.getPreferences().getLabel("CANCEL", ""));
        saveButton.setText(Application.getPreferences().getLabel("SETTING_SAVE", ""));

        return rootView;
    }

    /**
     * Get assignable user name list
     *
     * @return the names of the assignable users
     */
    final String[] getPersonNames() {

        // Names keep the order of personList, so index n in the array is the person at index n.
        String[] names = new String[personList.size()];
        int index = 0;
        for (HashMap<String, String> user : personList) {
            String name = user.get("UserName");
            names[index++] = name;
        }
        return names;

    }

    /**
     * Update save button
     */
    private void updateSaveButton() {
        boolean assignStatus = false;
        for (HashMap<String, String> step : stepList) {
            // Save is enabled if any step had its stored assignee removed, or if any step was
            // assigned in this session. For example, a step loaded with person 42 and then reset
            // has AssignedPersonId -1 and AlreadyAssignedStepNotPerformed 1, so the first branch
            // enables Save.
            if ((Integer.parseInt(step.get("AssignedPersonId")) == -1)
                    && (Integer
                    .parseInt(step.get("AlreadyAssignedStepNotPerformed")) == 1)) {
                assignStatus = true;
                break;
            } else if (Integer.parseInt(step.get("IsAssignedNow")) == 1) {
                assignStatus = true;
                break;
            }
        }
        if (assignStatus) {
            saveButton.setEnabled(true);
            saveButton.setTextColor(getResources().getColor(
                    R.color.rich_white));
        } else {
            saveButton.setEnabled(false);
            saveButton.setTextColor(getResources().getColor(
                    R.color.blue_button_text_color_disabled));
        }
    }

    /**
     * Task that syncs the saved assignments and reports the result
     */
    final class AssignTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            String status = "fail";
            // A sync is tried only when a network is present; otherwise the status stays "fail".
            // The rows were already written in saveAssignments, so a failed sync still keeps the
            // local change.
            if (ConnectivityUtils.isNetworkConnected()) {
                boolean result = Application.getDatabaseAdapter().synchronize();
                if (result) {
                    status = "pass";
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            String status = (String) result;
            // The progress dialog shown in onPreExecute is closed before the result alert appears.
            progressDialog.cancel();

            // Connectivity is checked again after the sync. Every outcome other than connected and
            // "pass" shows the updated-locally label.
            if (ConnectivityUtils.isNetworkConnected()) {
                if (status.equalsIgnoreCase("pass")) {
                    MIMUtilities.showAlertDialog(
                            Application.getPreferences().getLabel("INSPECTION_ASSIGNMENT", ""),
                            Application.getPreferences().getLabel("INSPECTION_ASSIGNMENT_UPDATED", ""),
                            getActivity());

                } else {
                    MIMUtilities.showAlertDialog(
                            Application.getPreferences().getLabel("INSPECTION_ASSIGNMENT", ""),
                            Application.getPreferences().getLabel("INSPECTION_ASSIGNMENT_UPDATE_LOCALLY", ""),
                            getActivity());
                }
            } else {
                MIMUtilities.showAlertDialog(
                        Application.getPreferences().getLabel("INSPECTION_ASSIGNMENT", ""),
                        Application.getPreferences().getLabel("INSPECTION_ASSIGNMENT_UPDATE_LOCALLY", ""),
                        getActivity());
            }
            // After the alert, Save is disabled and the fragment is popped, so the user cannot
            // save the same edits twice from this screen.
            saveButton.setTextColor(getResources().getColor(
                    R.color.blue_button_text_color_disabled));
            saveButton.setEnabled(false);
            getActivity().getFragmentManager().popBackStack();

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            String message = Application.getPreferences().getLabel("AUTO_MANUAL_SYNC", "");
            progressDialog.setMessage(message);
            // The dialog is shown on the UI thread before doInBackground starts the sync.
            progressDialog.show();

        }

    }

}
