/*
 * Shows the products chosen for a bulk inspection update on one side and, for the selected
 * product, a per-step summary on the other: how many inspections are already completed and how
 * many this person may update. All loading runs through one Handler as a chain of messages.
 * Message 0x02 loads the product rows and queues 0x00 for the first row, and tapping a product
 * also queues 0x00. Message 0x00 reads the stored step inspections and starts a
 * getinspectiontemplate request with this handler. The 0x01 result is merged with those
 * inspections into stepSummaries for InspectionUpdatesAdapter. The step titles passed in decide
 * what is loaded, and they go back to the host through PreviewListener when Preview is pressed.
 */
package app.inspection;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.database.DatabaseAdapter;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * @Description This class is used to show the UI for preview fragment. Fragment
 *              shows a list of equipments(for which the inspections are selected)
 *              on the left side and a list of steps for the selected equipment on 
 *              right side. List items (equipment list and steps list) on the left
 *              side are clickable and reloads inspection and step details. Top of 
 *              the view shows Preview button and cancel button.
 * 
 */

public final class InspectionReviewFragment extends Fragment {


	private InspectionUpdatesAdapter statusAdapter;


	private RelativeLayout progressBar;
	/**
	 * Per-step lists of inspection records for itemGuid, in the same order as the template's
	 * steps; filled by the 0x00 branch and read by the 0x01 branch.
	 */
	private org.json.JSONArray stepInspections;
	private String itemGuid;
	/**
	 * One JSON object per product, each with itemInventoryIdGuid, PC_itemGuid and noOfInspections;
	 * positions match the rows of productReviewList.
	 */
	private JSONArray inspectionRows;
	private ReviewListAdapter productAdapter;
	private ListView productReviewList;
	private ListView statusReviewList;

	/**
	 * Assignment level of the current person, set in the 0x02 branch; the values 3, 2 and 1 pick
	 * the accessibility rule in the 0x01 branch, and any other value makes no record accessible.
	 */
	private int inspectionMode;

	private int inspectionCount;

	/**
	 * One summary object per template step, followed by a single trailing int holding the
	 * completed-steps count.
	 */
	private JSONArray stepSummaries;

	HashMap<Integer, String> stepTitles;

	private PreviewListener listener;

	/** Used by the framework when it recreates the fragment; the titles come back from its arguments. */
	public InspectionReviewFragment() {
		this.inspectionMode = 0;
	}

	/**
	 * Keeps the titles both in the field and in the arguments bundle, so an instance the framework
	 * recreates can restore them in onCreateView.
	 */
	public InspectionReviewFragment(HashMap<Integer, String> stepTitles) {
		this.inspectionMode = 0;
		this.stepTitles = stepTitles;
		Bundle arguments = new Bundle();
		arguments.putSerializable("stepTitles", stepTitles);
		setArguments(arguments);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement PreviewListener.
		listener = (PreviewListener) activity;
	}


	/***
	 * This method is to create the view on the screen. There are two list views
	 * and a progress bar to show the loading screen while lists are getting
	 * populated with the data.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.bulk_inspection_review_fragment,
				container, false);
		if (stepTitles == null) {
			// The field is null only after recreation through the no-argument constructor, and in
			// that case the arguments bundle still holds the map.
			stepTitles = (HashMap<Integer, String>) getArguments().getSerializable("stepTitles");
		}
		MIMFragmentsActivity.currentScreen = 16;
		productReviewList = (ListView) view.findViewById(R.id.prodcut_review_list);
		statusReviewList = (ListView) view.findViewById(R.id.status_review_list);
		progressBar = (RelativeLayout) view
				.findViewById(R.id.progress_bar_review);

		Button searchbtn = (Button) view.findViewById(R.id.search_frag_search_button);
		Button cancelbtn = (Button) view.findViewById(R.id.search_frag_cancel_button);

		searchbtn.setText(Application.getPreferences().getLabel("PREVIEW_UPDATE_INSPECTIONS", ""));
		searchbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onPreviewRequested(stepTitles);
			}
		});
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().popBackStack();
			}
		});

		String userName = "";
		userName = ((MIMFragmentsActivity)getActivity()).withUserName(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATE_INSPECTION_TITLE", ""));
		((MIMFragmentsActivity)getActivity()).titleLabel.setText(userName);
		productReviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Marks the tapped row before reloading; the adapter redraws its highlight from
				// selectedPosition, and getNoOfInspections later reads the same position.
				itemView.setSelected(true);
				productAdapter.selectedPosition = position;
				productAdapter.notifyDataSetChanged();
				// The step list stays hidden behind the progress overlay until the 0x01 branch has
				// rebuilt it.
				progressBar.setVisibility(View.VISIBLE);
				statusReviewList.setVisibility(View.GONE);

				try {
					if (!inspectionRows.isNull(position)) {

						JSONObject obj = inspectionRows.getJSONObject(position);
						String guid = obj.getString("itemInventoryIdGuid");
						itemGuid = obj.getString("PC_itemGuid");
						JSONArray paramArray = new JSONArray();
						// The request parameter is a one-element array holding the product's
						// inventory guid; PC_itemGuid is kept separately in itemGuid for the step
						// and sequence queries.
						paramArray.put(0, guid);
						inspectionCount = Integer.parseInt(obj
								.getString("noOfInspections"));
						Message msg = new Message();
						msg.what = 0x00;
						msg.obj = paramArray;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		statusReviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

			}
		});

		// Loading is posted rather than run inline, so the product list is filled on a later turn
		// of the message loop, after the view has been returned.
		handler.sendEmptyMessage(0x02);

		return view;

	}

	/**
	 * Built with the no-argument Handler constructor, so it delivers messages on the looper of the
	 * thread that creates the fragment.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 0x02) {
				DatabaseAdapter adapter = Application.getDatabaseAdapter();
				inspectionMode = adapter.getAssignmentLevel(Application.getSyncManager().personGuid);
				inspectionRows = adapter
						.getProductInspectionCounts(stepTitles);
				progressBar.setVisibility(View.VISIBLE);
				statusReviewList.setVisibility(View.GONE);

				try {
					// For a non-empty result the first product is selected automatically; its 0x00
					// message is only queued, so productAdapter below is installed before the 0x00
					// branch runs.
					if (!inspectionRows.isNull(0)) {

						JSONObject obj = inspectionRows.getJSONObject(0);
						String guid = obj.getString("itemInventoryIdGuid");
						itemGuid = obj.getString("PC_itemGuid");
						JSONArray paramArray = new JSONArray();
						paramArray.put(0, guid);
						inspectionCount = Integer.parseInt(obj
								.getString("noOfInspections"));
						Message newMessage = new Message();
						newMessage.what = 0x00;
						newMessage.obj = paramArray;
						handler.sendMessage(newMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				productAdapter = new ReviewListAdapter(getActivity());
				productAdapter.items = inspectionRows;
				productReviewList.setAdapter(productAdapter);

			}

			// Data base query call
			else if (msg.what == 0x00) {

				stepInspections = null;
				DatabaseAdapter adapter = Application.getDatabaseAdapter();
				// Reloads the stored per-step inspections for the current itemGuid before
				// requesting the template, so the 0x01 branch pairs the template's steps with this
				// product's records.
				stepInspections = adapter.getInspectionStepsJson(stepTitles, itemGuid);
				ServiceRequestHandler serviceHandler = new ServiceRequestHandler();
				new JsonArrayHelper();
				JSONArray values = (JSONArray) msg.obj;
				try {
					// Passes this Handler along with the request; the 0x01 branch expects msg.obj
					// to be a JSONObject holding a steps array.
					serviceHandler.handleRequest(
							"getinspectiontemplate",
							values, this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Service call result
			else if (msg.what == 0x01) {
				JSONObject jsonSteps = (JSONObject) msg.obj;

				if (jsonSteps != null) {
					try {
						JSONArray stepsArray = jsonSteps.getJSONArray("steps");
						// Sequence flag of the product's template; only the value 1 enforces step
						// order for pending records below.
						int order = Application.getDatabaseAdapter().getTemplateSequential(
								itemGuid);
						stepSummaries = null;
						stepSummaries = new JSONArray();
						int completedInspections = 0;
						int updateableInspections = 0;
						// Maps each inventory guid to its status in the most recent step that held
						// it, so a pending record can check whether the same asset was completed
						// one step earlier.
						Map<String, Integer> assetsUpdatable = new HashMap<String, Integer>();
						JSONObject assetsUpdated = null;
						int completedSteps = 0;
						// completed inspections of the previous step
						int previousCompleted = 0;
						try {
							for (int i = 0; i < stepsArray.length(); i++) {
								completedInspections = 0;
								updateableInspections = 0;
								JSONObject summary = new JSONObject();
								JSONObject jsonObject = stepsArray
										.getJSONObject(i);
								JSONArray assetsCompleted = null;
								String stepTitle = jsonObject.getString("title");
								// Titles are numbered from 1; for example, step index 0 titled
								// Check becomes "1. Check".
								stepTitle = (i + 1) + ". " + stepTitle;
								summary.put("title", stepTitle);
								// Steps beyond the stored inspection lists get zero counts and no
								// asset updatable entry.
								if (i < stepInspections.length()) {
									JSONArray onestep = stepInspections
											.getJSONArray(i);
									assetsCompleted = new JSONArray();
									for (int j = 0; j < onestep.length(); j++) {
										JSONObject step = onestep
												.getJSONObject(j);
										if (step != null) {
											int stepstatus = Integer.parseInt(step
													.getString("completed"));
											String nodeguid = step
													.getString("inspection_value_ext_guid");
											String guid = step
													.getString("inventoryguid");
											boolean stepAccessibility = false;
											// A completed record always counts as completed and is
											// listed under asset updatable. It counts as
											// updateable only if the mode allows it: every step in
											// mode 3, available steps in mode 2, and steps this
											// person completed in mode 1.
											if (stepstatus == 1) {
												assetsUpdated = new JSONObject();
												completedInspections++;
												String path = step
														.getString("itemmaintainance");
												assetsUpdated.put("inventoryguid", guid);
												assetsUpdated.put("itemmaintainance", path);
												assetsCompleted.put(assetsUpdated);
												if(nodeguid != null){
													switch (inspectionMode) {
														case 3:
															stepAccessibility = true;
															break;
														case 2:
															stepAccessibility = Application.getDatabaseAdapter()
																	.isStepAvailableToPerson(nodeguid, Application.getSyncManager().personGuid);
															break;
														case 1:
															stepAccessibility = Application.getDatabaseAdapter()
																	.isStepCompletedByPerson(nodeguid, Application.getSyncManager().personGuid);
															break;
													}
												}
												if (stepAccessibility) {
													updateableInspections++;
												}
											} else {
												// Pending records use the pending-side checks: all
												// records in mode 3, isStepAccessible in mode 2 and
												// isStepPendingForPerson in mode 1.
												if(nodeguid != null){
													switch (inspectionMode) {
														case 3:
															stepAccessibility = true;
															break;
														case 2:
															stepAccessibility = Application.getDatabaseAdapter()
																	.isStepAccessible(nodeguid, Application.getSyncManager().personGuid);
															break;
														case 1:
															stepAccessibility = Application.getDatabaseAdapter()
																	.isStepPendingForPerson(nodeguid, Application.getSyncManager().personGuid);
															break;
													}
												}
												if (stepAccessibility) {
													// An accessible pending record counts as updateable
													// only at the first step, at a Finalize Inspection
													// step, in a non-sequential template, or when the
													// same asset had status 1 in the previous step. For
													// example, in a sequential template, asset A
													// completed at step 1 and pending at step 2 makes
													// step 2 updateable for A.
													if (stepTitle
															.contains("Finalize Inspection")
															|| (i <= 0) || order != 1 || Integer.valueOf(1).equals(assetsUpdatable
															.get(guid))) {
														updateableInspections++;
													}
												}
											}
											// Recorded after both branches, so the next step sees
											// this step's status for the asset.
											assetsUpdatable.put(guid, stepstatus);
										}
									}
									summary.put("asset updatable",
											assetsCompleted);
								}
								// completedSteps counts the first step if it has any updateable
								// inspection, plus each later step whose predecessor had a
								// completed inspection. For example, completed counts 2, 0, 3 with
								// step 1 updateable give 1 + 1 + 0 = 2.
								summary.put("completed inspection",
										completedInspections);
								summary.put("updateable inspections",
										updateableInspections);
								// checking last completed step for the inspection
								if ((i == 0) && (updateableInspections != 0)) {
									completedSteps++;
								} else if (previousCompleted != 0) {
									completedSteps++;
								}
								stepSummaries.put(summary);
								previousCompleted = completedInspections;
							}
							// Puts the count at index stepsArray.length(), just past the last
							// summary, where the adapter's getCount and previousPosition below
							// expect the trailing value.
							stepSummaries.put(stepsArray.length(), completedSteps);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						progressBar.setVisibility(View.GONE);
						statusReviewList.setVisibility(View.VISIBLE);
						statusAdapter = new InspectionUpdatesAdapter(
								getActivity());
						// The count comes from the product row at productAdapter.selectedPosition,
						// so it follows the last tapped or automatically selected product.
						statusAdapter.noOfInspections = getNoOfInspections();
						statusAdapter.rows = stepSummaries;
						statusReviewList.setAdapter(statusAdapter);
						try {
							// previousPosition receives the trailing completed-steps count, not a
							// row index.
							productAdapter.previousPosition = stepSummaries
									.getInt(stepSummaries.length() - 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Reads the selected item's count. Returns null when there are no items or the field is
	 * missing.
	 */
	private String getNoOfInspections() {

		String number = null;

		try {
			JSONObject innerTemplate = (JSONObject) inspectionRows
					.getJSONObject(productAdapter.selectedPosition);
			number = innerTemplate.getString("noOfInspections");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return number;
	}

	/**
	 * Implemented by the host activity; when Preview is tapped it receives the same step-title map
	 * that was used to load this review.
	 */
	public interface PreviewListener {
		void onPreviewRequested(HashMap<Integer, String> stepTitles);
	}
}
