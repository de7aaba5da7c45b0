/*
 * Shows a review list of bulk inspection results for several products and, on save or back, writes
 * them into the inspection database for every selected asset. onCreateView unpacks the product
 * JSON array, the per-product step results and the per-product selected asset ids from the
 * fragment arguments, and the list, the product drop-down popup and the buttons all read these
 * fields. Submission runs on a background thread that walks each product's results, looks up each
 * asset's pending inspection step by sequence, saves step results and completes asset inspections,
 * setting resultsChanged whenever an update touches a row. When the thread ends it posts to
 * resultHandler, which hides progress and then either starts a sync or pops the back stack. The
 * submitting flag stops save and back from starting a second submission.
 */
package app.inspection;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.database.DatabaseAdapter;
import com.dravotro.inspectionmanager.databasesync.provider.EspProvider;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;
import com.localytics.android.Localytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Also serves as the activity's bulk back listener, so a back press submits the results instead of
 * leaving the screen.
 */
public final class BulkInspectionReviewFragment extends Fragment implements View.OnClickListener, MIMFragmentsActivity.BulkBackListener {
	ReviewListAdapter2 reviewAdapter;
	ListView reviewList;
	FrameLayout popUpLayout;
	CustomTextViewWithFontForLabel productLabel;
	/**
	 * Maps a product guid (the "PC_itemGuid" of an inspectionItems entry) to the step results
	 * entered for that product; lookups go through getItemGuid. Cancel removes entries and then
	 * sets the field to null.
	 */
	HashMap<String, ArrayList<InspectionStep>> bulkResults;
	/**
	 * Products under review; the position in this array is the index used by getItemGuid, the
	 * popup list and the submit loop, and each object is read for "PC_itemGuid" and
	 * "itemInventoryIdGuid".
	 */
	public JSONArray inspectionItems;
	HashMap<Integer, String> selectedInventory;
	/**
	 * Product guid to the asset ids selected for it; the ids become bound parameters in
	 * queryInspectionSteps and keys in the per-asset maps of the submit loop.
	 */
	public HashMap<String, ArrayList<String>> selectedInventoryGuids;
	Button saveButton;
	Button cancelButton;
	/**
	 * Set before a submit thread starts and reset only in onCreateView, so further save taps or
	 * back presses on the same view are ignored.
	 */
	private boolean submitting = false;

	/**
	 * Set to true by saveStepResult or completeAssetInspection from the worker thread when an
	 * update changes at least one row; the handler reads it after the thread's final message to
	 * choose between sync and popping the back stack.
	 */
	boolean resultsChanged = false;

	/**
	 * Static so the static helpers can read it; getStepStatus chooses its status query by this
	 * value (2, 1 or anything else).
	 */
	public static int searchMode = 0;

	// Handler that is notified when the submit thread has finished
	public Handler resultHandler = new Handler() {
		@Override
		public final void handleMessage(final Message msg) {
			// 3410 is sent once, at the end of the submit thread's run; the back stack is popped
			// only when nothing was written, otherwise a result sync is started instead.
			if (msg.what == 3410) {
				((MIMFragmentsActivity) getActivity()).hideProgress();
				if (resultsChanged) {
					// Sync all inspection results
					((MIMFragmentsActivity) getActivity()).doSyncInspectionResults(1);
				} else {
					getFragmentManager().popBackStack();
				}
			} else if (msg.what == 3411) {
				int totalItems = msg.arg1;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MIMFragmentsActivity) getActivity()).bulkBackListener = this;
	}

	@Override
	public void onBackRequested() {
		// Uses the same guard as the save button, so back submits the results instead of
		// discarding them, and only the first request starts a thread.
		if (!submitting) {
			submitting = true;
			submitBulkInspections();
		}
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View reviewLayout = inflater.inflate(R.layout.bulk_inspection_review, container, false);
		// Records this screen's id in the activity's static currentScreen.
		MIMFragmentsActivity.currentScreen = 15;
		// Copied here so the static helpers use the mode that was in effect when this screen was
		// created.
		searchMode = PerformInspectionFragment.mode;
		popUpLayout = (FrameLayout) reviewLayout.findViewById(R.id.pop_up);
		saveButton = (Button) reviewLayout.findViewById(R.id.review_save);
		cancelButton = (Button) reviewLayout.findViewById(R.id.review_cancel);
		productLabel = (CustomTextViewWithFontForLabel) reviewLayout.findViewById(R.id.product_pop_up_txtView);
		// The arguments must hold "mproduct" as JSON array text plus the three serialized maps;
		// the casts are unchecked.
		Bundle mBundle = this.getArguments();
		String result = mBundle.getString("mproduct");
		bulkResults = (HashMap<String, ArrayList<InspectionStep>>) mBundle.getSerializable("bulkResult");
		selectedInventory = (HashMap<Integer, String>) mBundle.getSerializable("bulkSelectedInventory");
		selectedInventoryGuids = (HashMap<String, ArrayList<String>>) mBundle.getSerializable("bulkSelectedInventoryGuid");
		// Reset so a re-created view can submit again.
		submitting = false;
		// A parse failure is caught and leaves inspectionItems unchanged, and the adapter below is
		// built with whatever value it holds.
		try {
			inspectionItems = new JSONArray(result);
		} catch (Exception e) {
		}

		reviewAdapter = new ReviewListAdapter2(getActivity(), inspectionItems, bulkResults);
		reviewList = (ListView) reviewLayout.findViewById(R.id.review_list);
		reviewList.setAdapter(reviewAdapter);
		reviewAdapter.notifyDataSetChanged();
		popUpLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		return reviewLayout;
	}

	/**
	 * Three paths by view id: the product label area opens a drop-down, cancel discards the
	 * results, and any other registered view (the save button) submits.
	 */
	public final void onClick(View v) {
		if (v.getId() == R.id.pop_up) {

			LayoutInflater inflaterPhone = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popUpPhoneTopLayout = inflaterPhone.inflate(R.layout.bulk_product_popup_holder, null);

			final int popUpPhoneWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			final int popUpPhoneHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

			final PopupWindow popUp = new PopupWindow(popUpPhoneTopLayout, popUpPhoneWidth, popUpPhoneHeight, true);
			// Footer row appended under the product list; tapping it sets the label back to the
			// review label.
			View lastPopUpPhoneLayout = inflaterPhone.inflate(R.layout.popup_review, null);

			ListView popupList = (ListView) popUpPhoneTopLayout.findViewById(R.id.pop_up_holder_listview);
			CustomTextViewWithFontForLabel reviewPopTxt = (CustomTextViewWithFontForLabel) lastPopUpPhoneLayout.findViewById(R.id.pop_up_product_review);

			final ProductPopupAdapter productAdapter = new ProductPopupAdapter(getActivity());
			productAdapter.products = inspectionItems;
			int length = inspectionItems.length();

			// The product list and its footer are shown only when there is at least one product;
			// otherwise both are hidden.
			if (inspectionItems != null && length > 0) {
				popupList.setAdapter(productAdapter);
				popupList.addFooterView(lastPopUpPhoneLayout);
			} else {
				lastPopUpPhoneLayout.setVisibility(View.GONE);
				popupList.setVisibility(View.GONE);
			}
			popUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tile_pattern));
			popUp.setOutsideTouchable(true);

			popupList.invalidate();

			// Picking a product dismisses the popup, shows its name, reads that product's two
			// guids at the same position and hands the current selections and results to the
			// activity's bulk perform screen; if reading the JSON fails, the guids stay null and
			// are still passed on.
			popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public final void onItemClick(final AdapterView<?> parent, final View viewClicked, final int position, final long id) {
					popUp.dismiss();
					String itemName = productAdapter.getProductName(position);
					productLabel.setText(itemName);

					String selecteditemInventoryIdGuid = null, selectedPCItemGuid = null;

					try {
						selecteditemInventoryIdGuid = inspectionItems.getJSONObject(position).getString("itemInventoryIdGuid");
						selectedPCItemGuid = inspectionItems.getJSONObject(position).getString("PC_itemGuid");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					((MIMFragmentsActivity) getActivity()).showBulkPerform(selectedInventory, bulkResults, selectedPCItemGuid, selecteditemInventoryIdGuid,
							inspectionItems);
				}
			});

			reviewPopTxt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popUp.dismiss();
					// Label text comes from the preferences label "REVIEW", with an empty string
					// as the default.
					productLabel.setText(Application.getPreferences().getLabel("REVIEW", ""));
				}
			});

			// Drop-down offsets depend on device flags: 7-inch tablets use (6, 4) and every other
			// device uses (-20, 10).
			if (getResources().getBoolean(R.bool.isTablet) && getResources().getBoolean(R.bool.isSevenInchTablet)) {
				popUp.showAsDropDown(productLabel, 6, 4);
			} else {
				popUp.showAsDropDown(productLabel, -20, 10);
			}

		} else if (v.getId() == R.id.review_cancel) {
			// Removes every product's entry from bulkResults before dropping the reference, then
			// leaves the screen without writing anything to the database.
			for (int i = 0; i < inspectionItems.length(); i++) {
				if (bulkResults != null && bulkResults.size() > 0) {
					bulkResults.remove(getItemGuid(i));
				}
			}
			bulkResults = null;
			getFragmentManager().popBackStack();
		} else {
			if (!submitting) {
				submitting = true;
				submitBulkInspections();
			}
		}
	}
	
	//submit the bulk inspection results
	private void submitBulkInspections() {
		// Records the analytics event on the calling thread before the worker starts.
		Localytics.tagEvent("Button Action", MIMUtilities.createSingleEntryMap("Name", "Submit Bulk Inspection")); 

		// Database and content resolver work runs on this plain thread, which reads the fragment's
		// fields directly and always ends by sending 3410, even when no product has results.
		new Thread() {
			@Override
			public void run() {
				/**
				 * Front end logic: 1. Walk down every inspection item one-by-one 2. For each item, look
				 * at its results and loop through set of selected assets
				 * 
				 * 3. For each asset, look if the step has been completed If yes, then overwrite values
				 * into the step If No, then include the step in the inspection list, and then overwrite
				 * the values into it
				 * 
				 * 4. Once all steps are completed, then complete the Inspection
				 */
				for (int itemIter = 0; itemIter < inspectionItems.length(); itemIter++) {
					// Per-product bookkeeping. parentQueryResultMap holds the asset ids that had
					// step 1 saved or were confirmed as completed, and only those assets get their
					// inspection completed on the Finalize step. childQueryResultMap holds each
					// asset's status from the previous result, which the sequential-template check
					// reads.
					HashMap<String, Boolean> parentQueryResultMap = new HashMap<>();
					ArrayList<InspectionStep> resultsArray = getResultsForItem(BulkInspectionReviewFragment.this, itemIter);
					HashMap<String, Integer> childQueryResultMap = new HashMap<>();
					if (resultsArray != null) {
						for (int j = 0; j < resultsArray.size(); j++) {
							InspectionStep resultItem = resultsArray.get(j);
							if (resultItem != null) {
								int currentSequence = resultItem.sequence;
								String currentStepTitle = resultItem.stepTitle;
								int resultValue = resultItem.stepPassFailValue;
								ArrayList<String> tempSelectedInventory = selectedInventoryGuids
										.get(getItemGuidAt(BulkInspectionReviewFragment.this, itemIter));
								// Asset id to inspection step id for the pending step with this
								// sequence on the asset's latest inspection; null when nothing
								// matches or the asset list is null.
								HashMap<String, String> inspectionStepsMap = getInspectionStepsMap(tempSelectedInventory,
										String.valueOf(currentSequence));
								// For the last result the map is rebuilt with each selected asset
								// id mapped to itself, so every asset is visited and both
								// entry.getKey() and entry.getValue() are the asset id.
								if (j + 1 == resultsArray.size()) {
									// Last result of the item: handle every selected asset
									inspectionStepsMap = new HashMap<>();
									if (tempSelectedInventory != null) {
										for (String string : tempSelectedInventory) {
											inspectionStepsMap.put(string, string);
										}
									}
								}
								if (inspectionStepsMap != null) {
									for (Map.Entry<String, String> entry : inspectionStepsMap.entrySet()) {
										// Status via getStepStatus under the current searchMode;
										// -1 triggers the re-check further down.
										int currentInspectionStatus = getStepStatus(entry.getValue());
										// Ordinary step: needs a real sequence, a title without
										// "Finalize Inspection", a result value other than -1 and
										// the step marked as performed by the user.
										if (currentSequence != -1 && !currentStepTitle.contains("Finalize Inspection") && resultValue != -1
												&& resultItem.misInspectionStepPerformed) {
											boolean isSnapshotDeleted = resultItem.isSnapshotDeleted;
											// A negative status skips saving. Sequence 1 is always
											// saved and starts tracking the asset. An already
											// completed step (status 1) is overwritten. For
											// sequential templates a step is saved only when the
											// asset's previous status was 1. Example: asset A has
											// step 1 saved (child[A] = 1), then step 2 with status
											// 0 is saved and set to 1, so step 3 is also allowed;
											// had step 2 not been saved, child[A] would be 0 and
											// step 3 would be skipped.
											if (currentInspectionStatus >= 0) {
												if (currentSequence == 1) {
													saveStepResult(BulkInspectionReviewFragment.this, entry.getValue(), resultValue, resultItem.comments,
															resultItem.stepSnapShotUrl, isSnapshotDeleted);
													parentQueryResultMap.put(entry.getKey(), true);
													currentInspectionStatus = 1;
												} else if (currentInspectionStatus == 1) {
													saveStepResult(BulkInspectionReviewFragment.this, entry.getValue(), resultValue, resultItem.comments,
															resultItem.stepSnapShotUrl, isSnapshotDeleted);
													if (parentQueryResultMap.size() > 0 && parentQueryResultMap.containsKey(entry.getKey())) {
														parentQueryResultMap.put(entry.getKey(), true);
													}
												} else if (isItemCompleted(BulkInspectionReviewFragment.this, itemIter)) {
													// Sequential template: save only if the previous step was completed
													if (childQueryResultMap.get(entry.getKey()) != null
															&& childQueryResultMap.get(entry.getKey()).intValue() == 1) {
														saveStepResult(BulkInspectionReviewFragment.this, entry.getValue(), resultValue,
																resultItem.comments, resultItem.stepSnapShotUrl, isSnapshotDeleted);
														if (parentQueryResultMap.size() > 0 && parentQueryResultMap.containsKey(entry.getKey())) {
															parentQueryResultMap.put(entry.getKey(), true);
														}
														currentInspectionStatus = 1;
													}
												} else {
													saveStepResult(BulkInspectionReviewFragment.this, entry.getValue(), resultValue, resultItem.comments,
															resultItem.stepSnapShotUrl, isSnapshotDeleted);
													if (parentQueryResultMap.size() > 0 && parentQueryResultMap.containsKey(entry.getKey())) {
														parentQueryResultMap.put(entry.getKey(), true);
													}
												}
											}
										} else if (currentSequence != -1 && currentStepTitle.contains("Finalize Inspection") && resultValue != -1) {
											String passOrFailParam;
											if (resultValue == 1)
												passOrFailParam = "Pass";
											else if (resultValue == 0)
												passOrFailParam = "Fail";
											else
												passOrFailParam = "-1";
											String ResultsComment = resultItem.comments;
											if (isItemCompleted(BulkInspectionReviewFragment.this, itemIter)) {
												if (parentQueryResultMap.size() > 0 && parentQueryResultMap.containsKey(entry.getKey())) {
													completeAssetInspection(BulkInspectionReviewFragment.this, entry.getKey(), passOrFailParam,
															ResultsComment);
												}
											} else if (parentQueryResultMap.containsKey(entry.getKey())) {
												completeAssetInspection(BulkInspectionReviewFragment.this, entry.getKey(), passOrFailParam,
														ResultsComment);
											}
										} else if (currentInspectionStatus == 1
												&& (parentQueryResultMap.size() > 0 && parentQueryResultMap.containsKey(entry.getKey()) || j == 0)) {
											parentQueryResultMap.put(entry.getKey(), true);
										} else if (parentQueryResultMap.size() > 0 && parentQueryResultMap.containsKey(entry.getKey())) {
											// To handle if a bulk inspection had been saved 1s time
											currentInspectionStatus = getCompletedStatus(entry.getValue());
											if (currentInspectionStatus == 0) {
												parentQueryResultMap.remove(entry.getKey());
											}
										}

										// A -1 status from getStepStatus is rechecked without the
										// person filter, and the same keep-or-drop rule is
										// applied.
										if (currentInspectionStatus == -1) {
											currentInspectionStatus = getCompletedStatus(entry.getValue());

											if (currentInspectionStatus == 1
													&& (parentQueryResultMap.size() > 0 && parentQueryResultMap.containsKey(entry.getKey()) || j == 0)) {
												parentQueryResultMap.put(entry.getKey(), true);
											} else if (parentQueryResultMap.size() > 0 && parentQueryResultMap.containsKey(entry.getKey())) {
												parentQueryResultMap.remove(entry.getKey());
											}
										}
										// Stored so the next result's sequential check sees this
										// asset's latest status.
										childQueryResultMap.put(entry.getKey(), currentInspectionStatus);
									}
								}
							}
						}
					}
				}
				resultHandler.sendEmptyMessage(3410);
			}
		}.start();
	}

	/*
	 * Inspection related methods
	 */

	public static int getStepStatus(String inspectionStepId) {
		DatabaseAdapter adapter = Application.getDatabaseAdapter();
		String personId = Application.getSyncManager().personGuid;

		if (searchMode == 2) {
			return adapter.getStepCompletedStatus(inspectionStepId, personId);
		} else if (searchMode == 1) {
			return adapter.getStepCompletedForPerson(inspectionStepId, personId);
		}
		return adapter.getStepCompleted(inspectionStepId);
	}

	/**
	 * Returns null when the product guid cannot be read or has no entry in bulkResults.
	 */
	public static ArrayList<InspectionStep> getResultsForItem(BulkInspectionReviewFragment result, final int index) {
		String itemGuid = result.getItemGuid(index);
		return result.bulkResults.get(itemGuid);
	}

	public static HashMap<String, String> getInspectionStepsMap(final ArrayList<String> refTempSelectedInventory,
			final String stepSequence) {
		return queryInspectionSteps(refTempSelectedInventory, stepSequence);
	}

	/**
	 * Marks one step as completed by the current person. The pass value goes into both Passed and
	 * Value, and the comment and timestamps are written too. Snapshot is Base64 image bytes when a
	 * URL is given, null when it was deleted, and left untouched otherwise. A null step id writes
	 * nothing.
	 */
	public static void saveStepResult(BulkInspectionReviewFragment result, String inspectionStepId, int resultValue, String resultComment,
			String resultSnapShotURL, boolean isSnapshotDeleted) {
		// Update the SS_AM_InspectionSteps table
		Uri listUri = EspProvider.getDirUri("SS_AM_InspectionSteps");
		StringBuilder conditions = new StringBuilder();
		if (inspectionStepId != null) {
			ContentValues inspectionStepUpdate = new ContentValues();
			inspectionStepUpdate.put("ServiceTechinician_PersonId", Application.getSyncManager().personGuid);
			inspectionStepUpdate.put("Passed", resultValue);
			inspectionStepUpdate.put("Completed", 1);
			inspectionStepUpdate.put("LastModified_UserId", Application.getSyncManager().personGuid);
			inspectionStepUpdate.put("CompletedDate", MIMUtilities.getNewYorkTimestamp());
			if (resultSnapShotURL != null) {
				inspectionStepUpdate.put("Snapshot",
						Base64.encodeToString(DatabaseAdapter.toImageBytes(resultSnapShotURL), Base64.DEFAULT));
			} else if (isSnapshotDeleted) {
				inspectionStepUpdate.putNull("Snapshot");
			}
			inspectionStepUpdate.put("DT_LastModified", MIMUtilities.getNewYorkTimestamp());
			inspectionStepUpdate.put("Deleted", 0);
			inspectionStepUpdate.put("Comment", resultComment);
			inspectionStepUpdate.put("Value", resultValue);
			// Execute the update
			conditions.append("InspectionStepId=?");
			// Needs the fragment to be attached, because getActivity supplies the content
			// resolver; a nonzero row count flags that results changed.
			int startUpdate = result.getActivity().getContentResolver().update(listUri, inspectionStepUpdate, conditions.toString(),
					new String[] { inspectionStepId });

			if (startUpdate != 0) {

				result.resultsChanged = true;
			}
		}
	}

	/**
	 * Two stages: first set the asset's last and next service dates, then mark the asset's newest
	 * pending inspection as completed with the final result.
	 */
	public static void completeAssetInspection(BulkInspectionReviewFragment result, String assetId, String finalResult, String inspectionCommentsVal) {
		InspectionDatabaseHelper db = InspectionDatabaseHelper.getInstance(Application.getAppContext());
		Cursor inspCursor;
		// 1. Set the last service date correctly for Assets table
		String nextServiceDate = null;
		inspCursor = db.query("SELECT InventoryID,ServiceTimePeriod, " + "ServiceTimePeriodType "
				+ " FROM SS_AM_Assets " + " WHERE AssetId = ? " + " and Deleted = 0", new String[] { assetId });
		// Current time is converted from the company time zone to the server time zone, and the
		// stored timestamps use the converted value.
		String serverTimeZone = Application.getPreferences().getString(R.string.prefServerTimeZone, "");
		String companyTimeZone = Application.getPreferences().getString(R.string.prefCompanyTimeZone, "");
		String currentDateTime = MIMUtilities.getCurrentTimestamp();
		currentDateTime = TimeZoneConverter.convertDateBetweenZones(currentDateTime, companyTimeZone, serverTimeZone);
		try {
			Calendar c = Calendar.getInstance();
			if (inspCursor.moveToFirst()) {
				// Service time period type of the asset
				String dateTimePeriodType = inspCursor.getString(2);

				// Next service date is the current device time plus the period. Example: period
				// "3" with type "Weeks" adds 21 days. An unknown type adds nothing, so the next
				// date equals now. An empty period leaves nextServiceDate null, and null is
				// written.
				if (inspCursor.getString(1) != null && inspCursor.getString(1).length() > 0) {
					if (dateTimePeriodType.equalsIgnoreCase("Hours")) {
						c.add(Calendar.HOUR, Integer.parseInt(inspCursor.getString(1)));
					} else if (dateTimePeriodType.equalsIgnoreCase("Minutes")) {
						c.add(Calendar.MINUTE, Integer.parseInt(inspCursor.getString(1)));
					} else if (dateTimePeriodType.equalsIgnoreCase("Days") || dateTimePeriodType.equalsIgnoreCase("Day")) {
						c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(inspCursor.getString(1)));
					} else if (dateTimePeriodType.equalsIgnoreCase("Weeks") || dateTimePeriodType.equalsIgnoreCase("Week")) {
						c.add(Calendar.DAY_OF_MONTH, 7 * Integer.parseInt(inspCursor.getString(1)));
					} else if (dateTimePeriodType.equalsIgnoreCase("Months") || dateTimePeriodType.equalsIgnoreCase("Month")) {
						c.add(Calendar.MONTH, Integer.parseInt(inspCursor.getString(1)));
					}
					if (dateTimePeriodType.equalsIgnoreCase("years") || dateTimePeriodType.equalsIgnoreCase("year")) {
						c.add(Calendar.YEAR, Integer.parseInt(inspCursor.getString(1)));
					}
					nextServiceDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
					nextServiceDate = TimeZoneConverter.convertDateBetweenZones(nextServiceDate, companyTimeZone, serverTimeZone);
				}
				// The asset row is updated only when the asset query found a row.
				Uri assetsUri = EspProvider.getDirUri("SS_AM_Assets");
				ContentValues assetVals = new ContentValues();
				assetVals.put("LastServiceDate", currentDateTime);
				assetVals.put("NextServiceDate", nextServiceDate);
				assetVals.put("DT_LastModified", currentDateTime);
				assetVals.put("LastModified_UserId", Application.getSyncManager().personGuid);
				result.getActivity().getContentResolver().update(assetsUri, assetVals, "AssetId=?", new String[] { assetId });

			}
		} catch (SQLException sqe) {
			sqe.getMessage();
		} finally {
			if (inspCursor != null) {
				inspCursor.close();
			}
		}

		// 2. Complete the DT_LastModified time, and also update its
		// ServiceStatus
		inspCursor = db
				.query("SELECT im.InspectionId,ii.NextServiceDate  FROM SS_AM_Assets ii LEFT OUTER JOIN SS_AM_Inspections im ON ii.AssetId = "
						+ "im.AssetId WHERE ii.AssetId =? AND ii.Deleted = 0 and im.Deleted = 0 " + " AND (lower(ServiceStatus) = 'pending')"
						+ "order by im.DT_Created desc limit 1", new String[] { assetId });

		// With no pending inspection, the cursor is closed and nothing is marked as completed.
		if (inspCursor.moveToFirst()) {

			String inspectionId = inspCursor.getString(0);
			String nextServiceDt = inspCursor.getString(1);
			inspCursor.close();

			// Update the inspection table
			Uri inspectionsUri = EspProvider.getDirUri("SS_AM_Inspections");
			ContentValues itemInventoryVals = new ContentValues();
			itemInventoryVals.put("ServiceStatus", "Completed");
			itemInventoryVals.put("ServiceResults", finalResult);
			itemInventoryVals.put("DT_LastModified", currentDateTime);
			itemInventoryVals.put("LastModified_UserId", Application.getSyncManager().personGuid);
			// The comment is written only when it is non-empty, so an existing comment is kept
			// otherwise.
			if (inspectionCommentsVal != null && inspectionCommentsVal.length() > 0) {
				itemInventoryVals.put("Comment", inspectionCommentsVal);
			}
			itemInventoryVals.put("ActualServiceDate", currentDateTime);
			itemInventoryVals.put("NextServiceDate", nextServiceDt);
			itemInventoryVals.put("ServiceTechnician_PersonId", Application.getSyncManager().personGuid);
			int startUpdate = result.getActivity().getContentResolver().update(inspectionsUri, itemInventoryVals, "InspectionId=?",
					new String[] { inspectionId });

			if (startUpdate != 0) {
				result.resultsChanged = true;
			}
		} else {
			inspCursor.close();
		}
	}

	/*
	 * Private Methods
	 */
	private static HashMap<String, String> queryInspectionSteps(final ArrayList<String> refTempSelectedInventory, final String stepSequence) {
		// Now query the database for the inspection step, inspection, and
		// product types
		Cursor inspStepCursor = null;
		final StringBuilder assetIds;
		HashMap<String, String> returnResults = null;
		if (refTempSelectedInventory != null) {
			InspectionDatabaseHelper db = InspectionDatabaseHelper.getInstance(Application.getAppContext());
			assetIds = new StringBuilder();
			// One bound parameter per selected asset
			for (int iter = 0; iter < refTempSelectedInventory.size(); iter++) {
				assetIds.append("?");
				assetIds.append(",");
			}
			assetIds.setLength(assetIds.length() - 1);
			try {
				// Restricts to each asset's latest inspection (the maximum DT_CREATED per asset)
				// when it is pending and not deleted; the sequence is formatted into the SQL text
				// while the asset ids are bound. Column 4 is the asset id and column 0 is the step
				// id.
				String query = String
						.format("select isv.InspectionStepId, isv.completed,isv.passed, isv.sequence,ii.AssetId "
								+ "FROM SS_AM_Inspections im JOIN (SELECT MAX(DT_CREATED) AS DateCreated,AssetId FROM SS_AM_Inspections "
								+ "GROUP BY AssetId) x " + "ON im.DT_CREATED = x.DateCreated " + "AND im.AssetId = x.AssetId "
								+ "AND im.Deleted = 0 " + "JOIN SS_AM_InspectionSteps isv "
								+ "ON im.InspectionId = isv.InspectionId"
								+ " and  isv.Deleted = 0 " + "JOIN SS_AM_Assets ii " + "ON im.AssetId = ii.AssetId " + "AND ii.Deleted = 0  "
								+ "WHERE im.ServiceStatus = 'Pending' " + "AND sequence =(%s) " + "AND ii.AssetId in (%s)", stepSequence,
								assetIds);

				inspStepCursor = db.query(query, refTempSelectedInventory.toArray(new String[0]));

				if (inspStepCursor.moveToFirst()) {
					// Build the map of asset guid to inspection guid
					returnResults = new HashMap<String, String>();
					// If an asset has several matching rows, the last one read wins.
					for (int iter = 0; iter < inspStepCursor.getCount(); iter++) {
						returnResults.put(inspStepCursor.getString(4), inspStepCursor.getString(0));

						inspStepCursor.moveToNext();
					}

				}
			} finally {
				if (inspStepCursor != null) {
					inspStepCursor.close();
				}
			}

		}
		return returnResults;
	}

	/**
	 * Always the unfiltered completed status, whatever the searchMode.
	 */
	public static int getCompletedStatus(String stepId) {
		return Application.getDatabaseAdapter().getStepCompleted(stepId);
	}

	public static String getItemGuidAt(BulkInspectionReviewFragment result, final int index) {
		return result.getItemGuid(index);
	}

	/**
	 * True only when the template's sequential flag for this product guid equals 1.
	 */
	public static boolean isItemCompleted(BulkInspectionReviewFragment result, final int index) {
		String itemGuid = result.getItemGuid(index);
		/*
		 * Figure out if the product's template is sequential or not
		 */

		DatabaseAdapter da = Application.getDatabaseAdapter();
		int sequentialFlag = da.getTemplateSequential(itemGuid);

		return sequentialFlag == 1 ? true : false;
	}

	/**
	 * Returns the "PC_itemGuid" of the product at index, or null when the index or key is missing,
	 * because org.json reports both as JSONException.
	 */
	private String getItemGuid(final int index) {
		String itemGuid = null;
		try {
			itemGuid = inspectionItems.getJSONObject(index).getString("PC_itemGuid");
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return itemGuid;
	}
}
