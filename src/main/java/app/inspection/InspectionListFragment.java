/*
 * Displays a paged, horizontally scrolling list of inspections, either a worker's overdue list or
 * a search result, and lets the user open one item or select several for a bulk update. The
 * constructor picks the mode, and onCreateView posts a delayed message to the handler. The
 * handler's numbered branches issue service requests, check or renew the access token on
 * background threads, and process the replies. Results go to showInspectionList or to the hosting
 * activity through InspectionActionListener. Pages hold ten items, adapter.page tracks the current
 * page, and selectedItems maps absolute item indexes to asset ids and is shared with the adapter.
 */
package app.inspection;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;
import com.localytics.android.Localytics;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class provides UI by list of pending inspection for loggedin user
 */
public final class InspectionListFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/** List View for inspection */
	HorizontalListView listView;

	/** Adapter for List View */
	private AssetListAdapter adapter;

	/** Interface */
	private InspectionActionListener listener;

	/** Layout for pagination */
	private LinearLayout paginationLayout;
	
	/** Text View for moving back */
	private TextView previousButton;
	
	/** Text view for moving forward */
	private TextView nextButton;
	
	/** Button to show multiple select options */
	private Button multiSelectButton;
	
	/** Button to cancel current selection */
	private Button cancelSelectionButton;
	
	/** Button to update more than one item */
	private TextView updateBulkButton;
	
	/** Mode flag for multi selection */
	private boolean multipleSelectMode;

	/**
	 * Constructor - loads the worker's list when json is null, otherwise
	 * the search result for the given search attributes
	 * 
	 * @param workeridString
	 * @param json
	 */
	public InspectionListFragment(final String workeridString, JSONObject json) {
		// A null json selects worker-list mode with fixed "overdue" and "OverAll" filters;
		// otherwise only searchJson is set and the worker fields stay null, and onCreateView tests
		// searchJson to choose which request to post.
		if (json == null) {
			dueFlag = "overdue";
			isAssigned = "OverAll";
			workerId = workeridString;
		} else {
			searchJson = json;
		}

	}

	/** Due flag - Due/Over due flag */
	private String dueFlag = null;

	/**
	 * Flag for assgined-Assign all tab/Assign to me tab - and user
	 */
	private String isAssigned = null;

	/** logged in user id */
	private String workerId = null;

	/** Progress dialog */
	private ProgressDialog progressDialog = null;

	/** Result Data structure for search result */
	private JSONArray assetData = null;

	/** Key = absolute position of list, value - assetid */
	private HashMap<Integer, String> selectedItems = new HashMap<Integer, String>();

	/**
	 * Static accessor so the Runnable in showDialog can reach the dialog of this fragment
	 * instance.
	 */
	public static ProgressDialog getProgressDialog(
			final InspectionListFragment inspectionListFragment) {
		return inspectionListFragment.progressDialog;
	}

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement InspectionActionListener; otherwise this cast throws
		// ClassCastException at attach time.
		listener = (InspectionActionListener) activity;
	}

	@Override
	public final void onResume() {
		super.onResume();
		Localytics.tagEvent("Screen Visits",
				MIMUtilities.createSingleEntryMap("Name", "Inspection Listing"));
		Localytics.tagScreen("Inspection Listing");
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View inspectionListViewLayout = inflater.inflate(
				R.layout.inspectionlist_fragment, container, false);
		listView = (HorizontalListView) inspectionListViewLayout
				.findViewById(R.id.inspection_horizontal_listview);
		paginationLayout = (LinearLayout) inspectionListViewLayout
				.findViewById(R.id.pagination_listview);
		adapter = new AssetListAdapter(getActivity());
		// The user cannot dismiss the dialog; only cancelProgress, called from the handler's
		// result and error branches, closes it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		previousButton = (TextView) inspectionListViewLayout
				.findViewById(R.id.pagination_previous);
		nextButton = (TextView) inspectionListViewLayout
				.findViewById(R.id.pagination_next);
		multiSelectButton = (Button) inspectionListViewLayout
				.findViewById(R.id.select_mutliple);
		cancelSelectionButton = (Button) inspectionListViewLayout.findViewById(R.id.cancel_multiple_selection);
		
		updateBulkButton  = (TextView) inspectionListViewLayout.findViewById(R.id.update_bulk_inspection);
		
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		cancelSelectionButton.setOnClickListener(this);
		multiSelectButton.setOnClickListener(this);
		updateBulkButton.setOnClickListener(this);
		
		// Next stays hidden until showInspectionList finds more than one page, and multi-select
		// stays hidden until a worker list returns more than one item.
		nextButton.setVisibility(View.INVISIBLE);
		multiSelectButton.setVisibility(View.INVISIBLE);
		assetData = new JSONArray();
		MIMFragmentsActivity.currentScreen = 7;
		// The short delays post the request after the view has been returned; worker mode sends
		// what 0 carrying dueFlag, and search mode sends what 2 carrying the search attributes.
		if (searchJson == null) {
			// Request loading of the worker's inspection list.
			Message msg = new Message();
			msg.obj = dueFlag;
			msg.what = 0;
			handler.sendMessageDelayed(msg, 200);

			// show dialog to assist user to wait till data is loaded.
			showDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""),
					Application.getPreferences().getLabel(
							"DIALOG_MESSAGE_PLEASE_WAIT", ""));

		} else {
			// Request loading of the search result.
			Message searchMessage = new Message();
			searchMessage.what = 2;
			searchMessage.obj = searchJson;
			handler.sendMessageDelayed(searchMessage, 100);
			showDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""),
					Application.getPreferences().getLabel("SEARCH_INPROGRESS", ""));
		}

		((MIMFragmentsActivity) getActivity())
		.withUserName(Application.getPreferences().getLabel(
				"DASHBOARD_ASSETINSPECTION", ""));
		return inspectionListViewLayout;
	}

	/** Handler for service request and response messages. */
	public Handler handler = new Handler() {
		// Message codes: 0 requests the worker list, 1 carries its reply, 2 starts a search
		// (validating the token when online), 10 is the token check result, 11 is the re-login
		// result, 3 runs the search and 13 carries the search reply.
		@Override
		public final void handleMessage(final Message msg) {
			// A fresh array is built for each message; each service request takes its single
			// parameter object as element 0.
			JSONArray initJsonArray = new JSONArray();
			if (msg.what == 0) {
				ServiceRequestHandler objServiceRequestHandler = new ServiceRequestHandler();
				JsonArrayHelper jsonArrayHelper = new JsonArrayHelper();
				JSONObject json = new JSONObject();
				try {
					// The request carries the three filters set by the constructor, and this
					// handler is passed to handleRequest along with it.
					json.put("workerId", workerId);
					json.put("dueFlag", dueFlag);
					json.put("isAssigned", isAssigned);

					initJsonArray.put(0, json);
					objServiceRequestHandler.handleRequest(
							"getinspectionlistIndividual", initJsonArray, this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 1) {
				// The wait dialog is closed before parsing, so it goes away even when the reply
				// has no inspectionList; in that case showInspectionList receives null and does
				// nothing.
				cancelProgress();
				JSONObject jsonObject = (JSONObject) msg.obj;
				JSONArray inspectionList1;
				try {
					inspectionList1 = jsonObject.getJSONArray("inspectionList");
				} catch (JSONException e) {
					e.printStackTrace();
					inspectionList1 = null;
				}
				showInspectionList(inspectionList1);
				// Multi-select is offered only when at least two inspections came back.
				if(inspectionList1!=null && inspectionList1.length()>1){
					multiSelectButton.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 10) {
				String validTokenStr = (String) msg.obj;
				// The status strings come from the threads in branches 2 and 10. "valid" retries
				// the search as message 3, "Exception" means the check returned no "valid" key and
				// is shown as a network error, and anything else triggers a re-login.
				if (validTokenStr.equalsIgnoreCase("valid")) {
					// call service handler again
					Message objMessage = new Message();
					objMessage.what = 3;
					objMessage.obj = searchJson;
					handler.sendMessageDelayed(objMessage, 100);
				} else if (validTokenStr.equalsIgnoreCase("Exception")) {
					cancelProgress();
					MIMUtilities.showPopBackStackDialog(
							Application.getPreferences().getLabel(
									"NOTIFICATION_LABLE", ""),
							Application.getPreferences().getLabel(
									"MESSAGE_NO_NETWORK", ""), getActivity());
				} else {
					// When the external-authentication preference equals "1", no silent re-login
					// with stored credentials is attempted and the user is logged out instead.
					if (!Application.getPreferences().getString(
							R.string.external_authentication_click, "")
							.equals("1")) {
						// Authentication runs off the handler's thread, and the outcome is posted
						// back as message 11 so UI work stays on that thread; a token string
						// containing "exception" counts as failure.
						new Thread() {
							@Override
							public void run() {
								try {
									sleep(100);
									AuthManager objAuthManager = new AuthManager(
											handler);

									String tokenStr = objAuthManager
											.authenticateCredentials(
													Application
															.getPreferences().userId,
													Application
															.getPreferences().password);

									Message objMessage = new Message();
									objMessage.what = 11;
									if (!tokenStr.contains("exception"))
										objMessage.obj = "valid";
									else
										objMessage.obj = "invalid";

									handler.sendMessage(objMessage);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					} else {
						cancelProgress();
						MIMUtilities.showLogoutDialog(
								Application.getPreferences().getLabel(
										"NOTIFICATION_LABLE", ""),
								Application.getPreferences().getLabel(
										"ACCESS_TOKEN_EXPIRED", ""),
								(MIMFragmentsActivity) getActivity());
					}
				}
			} else if (msg.what == 11) {
				String obj = (String) msg.obj;
				// Only a "valid" re-login result retries the search; other values close the wait
				// dialog and log the user out.
				if (obj.equalsIgnoreCase("valid")) {
					Message objMessage = new Message();
					objMessage.what = 3;
					objMessage.obj = searchJson;
					handler.sendMessageDelayed(objMessage, 100);
				} else {
					cancelProgress();
					MIMUtilities.showLogoutDialog(
							Application.getPreferences().getLabel(
									"NOTIFICATION_LABLE", ""),
							Application.getPreferences().getLabel(
									"ACCESS_TOKEN_EXPIRED", ""),
							(MIMFragmentsActivity) getActivity());
				}

			} else if (msg.what == 3) {
				StateService objStateService = new StateService();
				JsonArrayHelper jsonArrayHelper = new JsonArrayHelper();
				// The search attributes become the single element of the request array.
				initJsonArray.put(msg.obj);
				try {
					objStateService.handleRequest("getsearchassetlist",
							initJsonArray, jsonArrayHelper, this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				StateService objStateService = new StateService();
				JsonArrayHelper jsonArrayHelper = new JsonArrayHelper();
				initJsonArray.put(msg.obj);
				// When online, the access token is checked before searching; when offline, the
				// search runs at once through the same service call without a token check.
				if (ConnectivityUtils.isNetworkConnected()) {
					// validate the access token before searching
					new Thread() {
						@Override
						public void run() {
							try {
								sleep(100);
								AuthManager objAuthManager = new AuthManager(
										handler);
								JSONObject validTokenObj = new JSONObject();
								validTokenObj = objAuthManager
										.validateAccessToken(Application
												.getSyncManager().personGuid,
												AppConstants.userName);
								Message objMessage = new Message();
								objMessage.what = 10;
								// A missing "valid" key maps to "Exception" and a false value maps
								// to "invalid".
								if (validTokenObj.has("valid")) {
									if (validTokenObj.getBoolean("valid")) {
										objMessage.obj = "valid";
									} else {
										objMessage.obj = "invalid";
									}
								} else
									objMessage.obj = "Exception";
								handler.sendMessage(objMessage);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();

				} else {
					try {
						objStateService.handleRequest("getsearchassetlist",
								initJsonArray, jsonArrayHelper,
								this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 13) {
				cancelProgress();
				JSONObject jsonObject = (JSONObject) msg.obj;
				try {
					// A null AssetData stays null so the emptiness test below can tell it apart
					// from an empty array.
					if (jsonObject.isNull("AssetData")) {

						assetData = null;
					} else {
						assetData = jsonObject.getJSONArray("AssetData");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// remainingIDs lists requested SperianID values that are not present in assetData;
				// null means none were requested or every one came back.
				String[] remainingIDs = null;
				remainingIDs = getRemainingIds();

				// show popup that list is empty
				if (assetData == null && remainingIDs == null) {
					MIMUtilities.showPopBackStackDialog(
							Application.getPreferences().getLabel(
									"NOTIFICATION_LABLE", ""),
							Application.getPreferences().getLabel(
									"MESSAGE_INSPECTION_EMPTY", ""),
							getActivity());
				} else if (assetData != null && assetData.length() == 1
						&& remainingIDs == null) {
					// proceed to next screen directly if only one item
					// present in the list
					try {
						// Row 0 of AssetData is itself an array of fields; a failure while reading
						// it is swallowed and the screen stays as it is.
						listener.onAssetDataLoaded(assetData.getJSONArray(0));
					} catch (Exception e) {
						// pass
					}

				} else {
					// populate listing
					System.out.println(remainingIDs);

					listener.onSearchResult(jsonObject, remainingIDs);
				}

			}
		}
	};

	/**
	 * Search attributes
	 */
	private JSONObject searchJson;


	/**
	 * show given number of items in asset list based on current page number
	 * 
	 * @param pageNumber
	 */
	private void showPage(final int pageNumber) {
		// Moves to a page. It renumbers the pagination window, highlights the button whose tag
		// equals the page, and reattaches the adapter so the rows redraw. It then stores the page
		// in the adapter and shows Previous and Next only where a neighbouring page exists.
		int currentPage = pageNumber;
		// Calculate the number of pages
		int pageCount = (int) Math
				.ceil((float) ((float) adapter.items.length() / 10.0));

		updatePagination(adapter.items.length(), currentPage);

		// Only the first ten children are examined, matching the ten page buttons built in
		// showInspectionList.
		for (int i = 0; i < 10; i++) {
			View view = paginationLayout.getChildAt(i);
			if (view != null && view.getTag() != null
					&& view.getTag().toString().equalsIgnoreCase(pageNumber + "")) {
				view.setBackgroundResource(R.drawable.rectangle_border);
			} else {
				view.setBackgroundColor(getActivity().getResources().getColor(
						R.color.padding_box_color));
			}
		}

		// Refresh the displayed page
		listView.setAdapter(null);
		// Clearing and then re-setting the adapter forces the list to rebuild its rows for the new
		// page.
		listView.setAdapter(adapter);
		// set currentPage into adapter
		adapter.page = currentPage;

		// Example: 23 items give ceil(2.3) = 3 pages, so Previous is hidden on page 1 and Next is
		// hidden on page 3.
		if (currentPage > 1) {
			previousButton.setVisibility(View.VISIBLE);
		} else {
			previousButton.setVisibility(View.INVISIBLE);
		}
		if (currentPage >= pageCount) {
			nextButton.setVisibility(View.INVISIBLE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the page numbers from start to end in the pagination buttons
	 * 
	 * @param start
	 * @param end
	 */
	private void fillPageNumbers(final int start, final int end) {
		// Writes consecutive numbers into the pagination children from child 0 onward and sets
		// each number as the tag that page clicks and showPage read back; for example, start 3 and
		// end 12 label children 0 to 9 as 3 to 12. Children past end keep their current state, and
		// the range must not exceed the ten children.
		Integer current = start;
		int i = 0;
		while (current <= end) {
			TextView textView = ((TextView) paginationLayout.getChildAt(i));
			textView.setText(String.valueOf(current));
			textView.setTag(current);
			textView.setVisibility(View.VISIBLE);
			current++;
			i++;
		}
	}

	/**
	 * Shows the inspection list and creates the pagination buttons
	 * 
	 * @param jsoninspecList
	 */
	public final void showInspectionList(final JSONArray jsoninspecList) {
		// A null list does nothing, while an empty one shows the empty-list dialog and pops back.
		if (jsoninspecList != null) {
			int itemCount = jsoninspecList.length();
			if (jsoninspecList != null && itemCount > 0) {

				adapter.items = jsoninspecList;

				// Only tablets register the long-click listener, so long-press multi-selection is
				// available only there.
				if (getResources().getBoolean(R.bool.isTablet)) {
					listView.setVisibility(View.VISIBLE);
					listView.invalidate();
					listView.setOnItemClickListener(InspectionListFragment.this);
					listView.setOnItemLongClickListener(this);
					listView.setAdapter(adapter);
				} else {
					listView.setVisibility(View.VISIBLE);
					listView.invalidate();
					listView.setOnItemClickListener(this);
					listView.setAdapter(adapter);

				}
				// Ten items per page, so 25 items give 3 pages.
				int noOfPages = (int) Math
						.ceil((float) ((float) itemCount / 10.0));
				// if number of pages > 1, add them to pages
				if (noOfPages > 1) {
					// create and add view to pages
					for (int pages = 0; pages < 10; pages++) {
						// Exactly ten page buttons are created and hidden as GONE;
						// updatePagination later reveals and numbers as many as needed, so lists
						// with more than ten pages reuse the same ten buttons as a sliding window.
						final TextView pageButton = new TextView(getActivity());
						pageButton
								.setBackgroundColor(getActivity()
										.getResources()
										.getColor(
												R.color.padding_box_color));
						pageButton.setVisibility(View.GONE);
						pageButton
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public final void onClick(final View arg0) {
										// The tag holds the page number set by fillPageNumbers.
										int pageNumber = Integer
												.parseInt(pageButton.getTag()
														.toString());
										showPage(pageNumber);
									}
								});
						int padding18dp = MIMUtilities.dpToPx(18);
						int padding8dp = MIMUtilities.dpToPx(8);
						int padding4dp = MIMUtilities.dpToPx(4);
						nextButton.setPadding(padding8dp, padding4dp,
								padding8dp, padding4dp);
						previousButton.setPadding(padding8dp, padding4dp,
								padding8dp, padding4dp);
						pageButton.setPadding(padding18dp, padding8dp,
								padding18dp, 0);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
						layoutParams.setMargins(padding4dp, 0,padding4dp, 0);
								pageButton.setLayoutParams(layoutParams);
							
						pageButton.setTextColor(getActivity().getResources()
								.getColor(android.R.color.black));
						paginationLayout.addView(pageButton);
					}
					// Page 1 starts highlighted.
					paginationLayout.getChildAt(0).setBackgroundResource(
							R.drawable.rectangle_border);
					nextButton.setVisibility(View.VISIBLE);
				}
				updatePagination(itemCount, 1);
			} else {
				MIMUtilities.showPopBackStackDialog(
						Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""),
						Application.getPreferences().getLabel(
								"MESSAGE_INSPECTION_EMPTY", ""), getActivity());
			}
		}
	}

	/**
	 * Chooses which page numbers the ten buttons show. With up to ten pages all of them are shown;
	 * beyond that, a window of ten starts five pages before the current one and is clamped to the
	 * first or last ten. With 15 pages, page 3 gives 1–10, page 8 gives 3–12, and page 13 gives
	 * 6–15 because 8 + 9 exceeds 15. With a single page nothing is filled.
	 */
	private void updatePagination(final int itemCount,
			final int currentPage) {
		int noOfPages = (int) Math
				.ceil((float) ((float) itemCount / 10.0));
		if (noOfPages > 10) {
			int noOfPagesInNonTab = 10;
			// Math.round receives an int here, so the offset is exactly 5.
			int previousIndex = (currentPage - (Math.round(noOfPagesInNonTab / 2)));
			/* -5 */
			if (previousIndex > 0) {
				int nextIndex = (previousIndex + (noOfPagesInNonTab / 2));
				if (nextIndex > noOfPages) {
					fillPageNumbers((noOfPages - 9), noOfPages);
				} else if ((previousIndex + 9) <= noOfPages) {
					fillPageNumbers(previousIndex, (previousIndex + 9));
				} else {
					fillPageNumbers((noOfPages - 9), noOfPages);
				}
			} else {
				fillPageNumbers(1, 10);
			}
		} else if(noOfPages>1){
			fillPageNumbers(1, noOfPages);
		}

	}

	/**
	 * Shows the progress dialog on the UI thread
	 * 
	 * @param title
	 * @param message
	 */
	private void showDialog(final String title, final String message) {
		// The Runnable may be queued from any thread and runs on the UI thread, where the dialog
		// has to be shown.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getProgressDialog(InspectionListFragment.this).setTitle(title);
				getProgressDialog(InspectionListFragment.this)
						.setMessage(message);
				getProgressDialog(InspectionListFragment.this).show();
			}
		});
	}

	/**
	 * Closes the progress dialog
	 */
	public final void cancelProgress() {
		// Does nothing when the dialog has not been created yet.
		if (progressDialog != null)
			progressDialog.cancel();
	}

	@Override
	public final void onClick(final View v) {
		// Next and Previous step from the adapter's current page, and showPage hides them at the
		// first and last page.
		int page = adapter.page;
		if (v.getId() == R.id.pagination_next) {
			page++;
			showPage(page);
		} else if (v.getId() == R.id.pagination_previous) {
			page--;
			showPage(page);
		} else if (v.getId() == R.id.select_mutliple) {
			Localytics.tagEvent(
					"Button Action",
					MIMUtilities.createSingleEntryMap("Name",
							"Select Multiple Inspection"));
			// This button cycles through three labels kept in its tag. The initial select-multiple
			// label switches to select-all and shows Cancel; select-all selects the current page
			// and switches to deselect-all; deselect-all clears the selection.
			multipleSelectMode = true;
			// select all or deselect all
			String selectAll = Application.getPreferences().getLabel(
					"INSPECTIONLIST_SELECT_ALL", "");
			String selectNone = Application.getPreferences().getLabel(
					"INSPECTIONLIST_DESELECT_ALL", "");
			if (v.getTag() != null
					&& v.getTag().toString().equals(selectAll)) {
				int page2 = adapter.page;
				//current page
				for (int i = 0; i < 10; i++) {
					// This is the absolute index of the i-th row on the current page; for example,
					// page 2 row 3 gives 13. It serves as the key in selectedItems and as the
					// suffix of the row's marker tag.
					int position = (page2 - 1)
							* 10
							+ i;
					int countIndex = (page2 - 1)
							* 10
							+ i;
					if (i < adapter.getCount()) {
						String assetId = adapter.getAssetId(countIndex);
						selectedItems.put(position, assetId);
						//add to selection
						View currentView = listView.getChildAt(i);
						// Rows without a laid-out view are still recorded in selectedItems; only
						// their marker is not touched here.
						if (currentView != null) {
							View selectView = currentView
									.findViewWithTag("select_multiple"
											+ position);
							if (selectView != null) {
									selectView.setVisibility(View.VISIBLE);
							}

						}

					}
				}
				updateSelectionButtons();
				// The adapter receives the same map object rather than a copy, so later changes to
				// selectedItems are visible to it.
				adapter.selectedIds = selectedItems;
				v.setTag(selectNone);
				multiSelectButton.setText(selectNone);
			} else if (v.getTag() != null
					&& v.getTag().toString().equals(selectNone)) {
				v.setTag(selectAll);
				multiSelectButton.setText(selectAll);
				//clear the selection
				clearSelection();
			} else {
				multiSelectButton.setText(selectAll);
				v.setTag(selectAll);
				cancelSelectionButton.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.cancel_multiple_selection) {
			// Cancelling leaves multi-select mode, restores the initial label and tag, and clears
			// every selection.
			multipleSelectMode = false;
			String selectAll = Application.getPreferences().getLabel(
					"INSPECTIONLIST_SELECT_MULTIPLE", "");
			multiSelectButton.setText(selectAll);
			multiSelectButton.setTag(selectAll);
			cancelSelectionButton.setVisibility(View.GONE);
			clearSelection();
		}else if(v.getId() == R.id.update_bulk_inspection){
			Localytics.tagEvent(
					"Button Action",
					MIMUtilities.createSingleEntryMap("Name",
							"Update Inspection"));
			// The live selection map is passed on, and it is not cleared here.
			listener.onBulkUpdate(selectedItems);
		}
	}

	@Override
	public final void onItemClick(final AdapterView<?> arg0,
			final View view, final int position, final long id) {
		// In multi-select mode a tap toggles the row instead of opening it.
		if (multipleSelectMode) {
			toggleSelection(position, view);
		} else {
			// The row position is page-relative and is converted to an absolute index. The map is
			// cleared first, so only the tapped item is passed along.
			int itemIndex = (adapter.page - 1)
					* 10 + position;
			String assetId = adapter.getAssetId(itemIndex);

			selectedItems.clear();
			selectedItems.put(itemIndex, assetId);
			listener.onItemsSelected(selectedItems);
		}
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> arg0,
			final View arg1, final int position, final long arg3) {

		// A long press selects the row and readies the button for select-all.
		toggleSelection(position, arg1);
		// The mode flag is set after toggleSelection, so it stays on even if that call left the
		// selection empty and turned it off.
		multipleSelectMode = true;
		String selectAll = Application.getPreferences().getLabel(
				"INSPECTIONLIST_SELECT_ALL", "");
		multiSelectButton.setText(selectAll);
		multiSelectButton.setTag(selectAll);
		cancelSelectionButton.setVisibility(View.VISIBLE);
		// Returning false leaves the long click unconsumed.
		return false;
	}
	
	/**
	 * The visibility of the row's marker, the view tagged "select_multiple" plus the absolute
	 * index, is the selection state, and toggling it adds or removes that index in selectedItems.
	 * The row view must contain that marker.
	 */
	private void toggleSelection(int position,final  View view){
		int itemIndex = (adapter.page - 1)
				* 10 + position;
		View selectView = view.findViewWithTag("select_multiple"
				+ itemIndex);

			if (selectView.getVisibility() == View.VISIBLE) {
				//already selected un select now
				selectView.setVisibility(View.INVISIBLE);
				selectedItems.remove((Integer) itemIndex);
			} else {
				selectView.setVisibility(View.VISIBLE);
				String assetId = adapter.getAssetId(itemIndex);
				selectedItems.put(itemIndex, assetId);
			}
		updateSelectionButtons();
		adapter.selectedIds = selectedItems;
	}
	
	/**
	 * Empties the map, resets the buttons through updateSelectionButtons and reattaches the
	 * adapter so every row redraws without its marker.
	 */
	private void clearSelection(){
		selectedItems.clear();
		updateSelectionButtons();
		adapter.selectedIds = selectedItems;
		listView.setAdapter(null);
		listView.setAdapter(adapter); 
	}
	
	/**
	 * Shows the bulk-update button while anything is selected and switches to deselect-all once
	 * more than nine items, or adapter.getCount() items, are selected. An empty selection ends
	 * multi-select mode and hides the bulk and cancel buttons.
	 */
	private void updateSelectionButtons(){
		if(selectedItems.size()>0){
			updateBulkButton.setVisibility(View.VISIBLE);
			if(selectedItems.size()>9|| selectedItems.size() == adapter.getCount()){
				//button in deselect state
				String selectNone = Application.getPreferences().getLabel(
						"INSPECTIONLIST_DESELECT_ALL", "");
				multiSelectButton.setText(selectNone);
				multiSelectButton.setTag(selectNone);
			}
		}else{
			//no items
			multipleSelectMode = false;
			String selectAll = Application.getPreferences().getLabel(
					"INSPECTIONLIST_SELECT_MULTIPLE", "");
			multiSelectButton.setText(selectAll);
			multiSelectButton.setTag(selectAll);
			updateBulkButton.setVisibility(View.GONE);
			cancelSelectionButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * REturns array of remianing ids to be loaded in a lazy manner
	 * 
	 * @return
	 */
	private String[] getRemainingIds() {
		// SperianID is a comma-separated list of quoted ids; optString yields an empty string when
		// the key is missing, and then there is nothing to track.
		String sperianId = searchJson.optString("SperianID");
		if (sperianId.length() == 0)
			return null;

		List<String> sperianIdsList = Arrays.asList(sperianId.split(","));

		// LinkedHashSet drops duplicate ids while keeping their original order.
		LinkedHashSet<String> sperianIdsSet = new LinkedHashSet<String>(
				sperianIdsList);
		List<String> remainingIdsList = new ArrayList<String>(sperianIdsSet);

		int sperianIdCount = remainingIdsList.size();

		if (assetData != null) {
			int resultCount = assetData.length();
			// Equal counts are taken to mean that every id was returned.
			if (resultCount == sperianIdCount) {
				return null;
			}
			// remove the items
			for (int i = 0; i < resultCount; i++) {
				try {
					JSONArray currentAsset = assetData.getJSONArray(i);
					if (!currentAsset.isNull(9)) {
						int counter = 0;
						for (String currentId : remainingIdsList) {
							// Field 9 of each asset row, wrapped in quotes, is compared with each
							// id after doubled quotes are collapsed, and the first match is
							// removed. The loop breaks at once, so the list is not iterated after
							// being modified. Example: "'A1','B2','A1'" dedups to 'A1','B2', and a
							// row whose field 9 is A1 removes 'A1', leaving 'B2'.
							if (("'" + currentAsset.optString(9) + "'")
									.equalsIgnoreCase(currentId.replace("''", "'"))) {
								remainingIdsList.remove(counter);
								break;
							}
							counter++;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		// Iterate and generate array
		String[] remainingIDs = new String[remainingIdsList.size()];
		int counter = 0;
		for (String currentId : remainingIdsList) {
			// Every quote is stripped, so the caller receives bare values such as B2.
			remainingIDs[counter] = currentId.replace("'", "");
			counter++;
		}

		return remainingIDs;
	}

	/**
	 * Inspection Action Listerner
	 *
	 */
	public interface InspectionActionListener {
		/**
		 * Called while loading assest data.
		 * 
		 * @param jObj
		 */
		public void onAssetDataLoaded(final JSONArray jObj);

		/**
		 * Called when search result is available
		 * 
		 * @param jsonObject
		 * @param remianingIds
		 */
		public void onSearchResult(final JSONObject jsonObject,
				final String[] remianingIds);

		/**
		 * Items selected
		 *
		 * @param selectedItems
		 */
		public void onItemsSelected(final HashMap<Integer, String> selectedItems);
		
		/**
		 * Execute bulk update
		 */
		public void onBulkUpdate(final HashMap<Integer, String> selectedItems);
	}
	
	

}
