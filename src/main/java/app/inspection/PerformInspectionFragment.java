/*
 * Runs the step-by-step inspection screen for one or several selected inventory items through a
 * Handler state machine. Code 2 loads products from the database, 0 loads the current product's
 * template and requests it, 1 builds the steps and pager from the received template, and 3
 * refreshes the pass/fail buttons and page lists once a page settles. Clicks and adapter callbacks
 * update the shared steps list and move the pager, and results are kept per product item GUID in
 * stepResults. On submit, results are written through the content provider, asset inspections are
 * completed, and code 2313 either syncs or leaves. The token, auth and company check threads
 * report back to the same handler.
 */
package app.inspection;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.database.DatabaseAdapter;
import com.dravotro.inspectionmanager.databasesync.provider.EspProvider;
import com.dravotro.inspectionmanager.uidisplay.CustomButtonView;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold;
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
import org.json.JSONObject;

public final class PerformInspectionFragment extends Fragment implements View.OnClickListener,
		MIMFragmentsActivity.BulkBackListener, InspectionStepPagerAdapter.StepListener {

	/**
	 * Set on each code 0 from the template's sequential count. It decides which steps count as
	 * complete and which saves submitInspection allows.
	 */
	private boolean sequential = false;
	/**
	 * Index of the page on screen, which also keys tagged views such as "comments" + index.
	 * showStep and goToStep keep it equal to stepAdapter.currentPosition.
	 */
	private int currentStep;

	/**
	 * numberOfSteps is the template's stated count. stepCount is the length of its steps array,
	 * and the adapter, step strip and header use stepCount.
	 */
	private int numberOfSteps = 0, stepCount = 0;

	private TextView sequentialLabel;
	private ProgressDialog progressDialog = null;
	private LinearLayout stepListLayout;
	private CustomButtonView passButton = null;
	private CustomButtonView failButton = null;

	private LinearLayout productPopUpLayout;
	private ImageView dropdownImage;
	private TextView headingText;
	private RelativeLayout popUpLayout;
	/**
	 * Inventory GUID of the current product, sent as the only element of the template request.
	 */
	String inventoryIdGuid;
	/**
	 * One JSON object per product, with name, PC_itemGuid and itemInventoryIdGuid. onSubmit adds a
	 * "confirmed" key to each finished product.
	 */
	JSONArray productList;
	/**
	 * Rows from the database grouped by step index. Each row carries completed, passed, comment
	 * and inventory GUID fields that later code reads.
	 */
	private JSONArray inspectionTemplates;
	/**
	 * Inventory GUIDs covered by each product, keyed by item GUID. They are filled from the first
	 * step's rows the first time a product is shown.
	 */
	HashMap<String, ArrayList<String>> stepInventoryGuids = new HashMap<String, ArrayList<String>>();

	/**
	 * onPageSelected only records the target page. The work happens when scrolling comes to rest:
	 * the typed comment is saved, step state is pushed to the adapter, the header is redrawn and a
	 * code 3 refresh is scheduled.
	 */
	private class StepPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		private StepPageChangeListener() {

		}

		@Override
		public final void onPageSelected(final int position) {
			pageIndex = position;
			scrollStepList(position * 2 );
		}

		@Override
		public final void onPageScrolled(final int i, final float v, final int i2) {
			super.onPageScrolled(i, v, i2);
		}

		@Override
		public final void onPageScrollStateChanged(final int state) {
			super.onPageScrollStateChanged(state);
			// State 0 is the ViewPager idle state, meaning the page has come to rest.
			if (state == 0) {
				// currentStep still names the page left behind, because showStep updates it only
				// further down, so this reads that page's comment field.
				final EditText commentView = (EditText) stepPager
						.findViewWithTag("comments" + currentStep);
				if (commentView != null) {
					final String comments = commentView.getText().toString();
					final InspectionStep step = steps.get(currentStep);
					// Empty text is not written back, so clearing a comment field keeps the
					// earlier comment on the step.
					if (step != null && comments != null && comments.length() > 0) {
						step.comments = comments;
						commentView.setText(comments);
						steps.set(currentStep, step);
					}
				}

				stepAdapter.setStepStates(steps);
				stepAdapter.refreshSteps();
				showStep( pageIndex);

				final HashMap<String, Boolean> items = collectFinalStepItems(pageIndex);
				// On the last page of a sequential single-item inspection the refresh carries no
				// item map. Otherwise it carries what collectFinalStepItems returned, which is
				// null on every page but the last.
				if (pageIndex == steps.size() - 1 && isSingleInventory() && sequential) {
					final Message msg = new Message();
					msg.obj = null;
					msg.what = 3;
					msg.arg1 = pageIndex;
					handler.sendMessageDelayed(msg, 100);
				} else {
					final Message msg = new Message();
					msg.obj = items;
					msg.arg1 = pageIndex;
					msg.what = 3;
					handler.sendMessageDelayed(msg, 100);
				}
				pageReady = true;
			} else {
				pageReady = false;
				passButton.setVisibility(View.GONE);
				failButton.setVisibility(View.GONE);
			}
		}
	}

	TextView productNameText;
	/**
	 * Serialized selection from the arguments. Exactly one entry puts the screen in single-item
	 * mode (see isSingleInventory).
	 */
	HashMap<Integer, String> selectedInventory;
	TextView selectedProductText;
	String itemGuid;
	/**
	 * Steps kept per product item GUID, so switching products and coming back restores earlier
	 * answers. The bulk review receives this map too.
	 */
	HashMap<String, ArrayList<InspectionStep>> stepResults = new HashMap<String, ArrayList<InspectionStep>>();
	CustomTextViewWithFontForLabelBold stepNumberText;
	InspectionStepPagerAdapter stepAdapter;
	ViewPager stepPager;
	/**
	 * Steps of the current product in page order. The page at stepAdapter.stepCount - 1 is treated
	 * as the finalize page.
	 */
	ArrayList<InspectionStep> steps;
	/**
	 * Static assignment level read by code 2, shared across instances. submitInspection uses it to
	 * pick its completion query: 2, 1 or any other value.
	 */
	public static int mode = 0;

	/**
	 * Set whenever a local update touches at least one row. Code 2313 uses it to choose between
	 * syncing and simply leaving.
	 */
	boolean dataChanged = false;
	/**
	 * onBackRequested submits only while this is false. The constructor path and each opening of
	 * the product popup reset it to false.
	 */
	boolean popupDismissed = false;

	/**
	 * Reads the selection and any earlier results from the arguments, binds the views, and starts
	 * loading. If a product list was passed it is used directly and code 0 follows; otherwise code
	 * 2 loads products from the database.
	 */
	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(
				R.layout.bulk_inspection_perform_fragment, container, false);
		final Bundle bundle = getArguments();
		selectedInventory = (HashMap<Integer, String>) bundle
				.getSerializable("bulkSelectedInventory");

		// Without saved results stepResults keeps its empty map, so later lookups return null
		// instead of failing.
		if ((HashMap<String, ArrayList<InspectionStep>>) bundle
				.getSerializable("bulkResult") != null) {
			stepResults = (HashMap<String, ArrayList<InspectionStep>>) bundle
					.getSerializable("bulkResult");
		}

		if (bundle.getString("mSelectedProductItemGuid") != null) {
			itemGuid = bundle.getString("mSelectedProductItemGuid");
		}
		MIMFragmentsActivity.currentScreen = 14;
		((MIMFragmentsActivity) getActivity()).getCurrentScreen();
		stepPager = null;
		stepPager = (ViewPager) v.findViewById(R.id.inspection_step_viewpager);
		headingText = (TextView) v.findViewById(R.id.heading_perform_page);
		stepListLayout = (LinearLayout) v
				.findViewById(R.id.inspection_step_listview);
		productNameText = (TextView) v
				.findViewById(R.id.product_pop_up_txtView);
		popUpLayout = (RelativeLayout) v.findViewById(R.id.pop_up);
		stepNumberText = (CustomTextViewWithFontForLabelBold) v
				.findViewById(R.id.stepnumber);
		dropdownImage = (ImageView) v.findViewById(R.id.login_dropdown_img_1);
		productPopUpLayout = (LinearLayout) v.findViewById(R.id.product_pop_up_layout);
		selectedProductText = (TextView) v
				.findViewById(R.id.product_selected_txtView);
		sequentialLabel = (TextView) v.findViewById(R.id.sequential_inspection);
		passButton = (CustomButtonView) v.findViewById(R.id.inspection_pass_icon);
		failButton = (CustomButtonView) v.findViewById(R.id.inspection_fail_icon);
		passButton.setVisibility(View.GONE);
		failButton.setVisibility(View.GONE);
		passButton.setOnClickListener(this);
		failButton.setOnClickListener(this);
		productNameText.setOnClickListener(this);
		productPopUpLayout.setOnClickListener(this);
		// With several items the product name becomes a dropdown; a single item has nothing to
		// choose.
		if (selectedInventory.size() != 1) {
			if (!getResources().getBoolean(R.bool.isTablet)) {
				popUpLayout.setBackground(getResources().getDrawable(
					R.drawable.edit_text_rounded));
			}
			dropdownImage.setVisibility(View.VISIBLE);
			popUpLayout.setOnClickListener(this);
		} else {
			dropdownImage.setVisibility(View.GONE);
			popUpLayout.setBackground(null);
		}
		// All three keys must be present to skip the database load. The product list arrives as
		// JSON text.
		if (bundle.getString("mSelectedProductItemGuid") != null
				&& bundle.getString("mInventoryId") != null
				&& bundle.getSerializable("mProductList") != null) {
			itemGuid = bundle.getString("mSelectedProductItemGuid");
			inventoryIdGuid = bundle.getString("mInventoryId");
			String productListJson = bundle.getString("mProductList");
			try {
				productList = new JSONArray(productListJson);
			} catch (Exception e) {
			}
			loadProducts(productList);
			// Handler messages are queued, so the template load runs only after this view has been
			// returned.
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(2);
		}
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);

		dataChanged = false;
		popupDismissed = false;
		return v;

	}

	@Override
	public void onAttach(Activity activity) {
		// Registering here routes the activity's back handling to onBackRequested.
		super.onAttach(activity);
		((MIMFragmentsActivity) getActivity()).bulkBackListener = this;
	}

	@Override
	public void onBackRequested() {
		// A back press submits with state 0, which onSubmit sends straight to submitInspection,
		// saving results for every product.
		if (!popupDismissed)
			onSubmit(null, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		Localytics.tagEvent("Screen Visits",
				MIMUtilities.createSingleEntryMap("Name", "Perform Inspection"));
		Localytics.tagScreen("Perform Inspection");
	}

	private boolean isSingleInventory() {
		boolean isSingle = false;
		if (selectedInventory.size() == 1) {
			isSingle = true;
		}
		return isSingle;
	}

	/**
	 * Takes the first product as current. With several items it switches to the product whose
	 * itemInventoryIdGuid equals inventoryIdGuid: for products [A, B] with B's GUID it picks B's
	 * name and PC_itemGuid, and an unknown GUID keeps A. An empty array throws at index 0, the
	 * exception is logged, and the labels stay unchanged.
	 */
	private void loadProducts(final JSONArray products) {
		this.productList = products;
		HashMap<String, Integer> inventoryIndexMap = new HashMap<String, Integer>();
		try {
			String inventoryText = products.getJSONObject(0)
					.getString("name");
			itemGuid = products.getJSONObject(0).getString("PC_itemGuid");
			if (selectedInventory.size() > 1) {
				productNameText.setText(inventoryText);
				for (int i = 0; i < products.length(); i++) {
					inventoryIndexMap.put(products.getJSONObject(i)
							.getString("itemInventoryIdGuid"), i);
				}
				if (inventoryIdGuid != null
						&& inventoryIndexMap.containsKey(inventoryIdGuid)) {
					int index = inventoryIndexMap.get(inventoryIdGuid);
					inventoryText = products.getJSONObject(index).getString(
							"name");
					itemGuid = products.getJSONObject(index).getString(
							"PC_itemGuid");
				}
			}
			productNameText.setText(inventoryText);
			selectedProductText.setText(Application.getPreferences()
					.getLabel("PERFORM_INSPECTION_UPDATE_INSPECTION_TITLE",
							"") + "(" + inventoryText + ")");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every screen change runs here on the main thread, chosen by msg.what: 2 load products, 0
	 * load template, 1 template received, 3 refresh page, 2313 after submit, 2333 start token
	 * check, and 130, 124 and 131 for the check threads' results. Code 2312 is ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public final void handleMessage(final Message msg) {
			if (msg.what == 2) {
				// load the selected products from the database
				final DatabaseAdapter dba = Application.getDatabaseAdapter();
				// mode must be set here before submitInspection reads it.
				mode = dba.getAssignmentLevel(Application.getSyncManager().personGuid);
				final JSONArray products = dba.getProductInspectionCounts(selectedInventory);
				try {
					// isNull(0) is also true for an empty array, so having no products shows the
					// empty message instead of the pager.
					if (!products.isNull(0)) {
						final JSONObject template = products
								.getJSONObject(0);
						loadProducts(products);
						// The first product's inventory GUID is used, which matches loadProducts'
						// default choice of product.
						inventoryIdGuid = template
								.getString("itemInventoryIdGuid");
						handler.sendEmptyMessage(0);
					} else {
						stepPager.setVisibility(View.GONE);
						MIMUtilities
								.showMessageDialog(Application
										.getPreferences()
										.getLabel("NOTIFICATION_LABLE", ""),
										Application
												.getPreferences()
												.getLabel("MESSAGE_INSPECTION_EMPTY",
														""),
										getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 0) {
				// request the inspection template of the current product
				inspectionTemplates = null;
				final DatabaseAdapter dba = Application.getDatabaseAdapter();
				// Only a count of exactly 1 makes the template sequential; 0 or any other value is
				// non-sequential.
				int sequentialCount = dba.getTemplateSequential(itemGuid);

				if (sequentialCount == 1) {
					sequential = true;
					sequentialLabel.setText("("
							+ Application.getPreferences().getLabel(
									"PREVIEW_SEQUENTIAL", "") + ")");
				} else {
					sequential = false;
					sequentialLabel
							.setText("("
									+ Application
											.getPreferences()
											.getLabel("PREVIEW_NONSEQUENTIAL",
													"") + ")");
				}

				inspectionTemplates = dba.getInspectionStepsJson(selectedInventory,
						itemGuid);
				// GUIDs are collected only on a product's first load, from its first step's rows,
				// and reused on later visits.
				if (stepInventoryGuids == null
						|| stepInventoryGuids.get(itemGuid) == null) {
					ArrayList<String> array = collectInventoryGuids();
					stepInventoryGuids.put(itemGuid, array);
				}

				ServiceRequestHandler serviceRequestHandler = new ServiceRequestHandler();
				new JsonArrayHelper();
				JSONArray inventories = new JSONArray();
				String titleNameText = null;
				try {

					// The request carries only the current inventory GUID. With an empty template
					// the title lookup throws, is logged, and titleNameText stays null.
					inventories.put(0, inventoryIdGuid);
					titleNameText = inspectionTemplates.getJSONArray(0)
							.getJSONObject(0).getString("inventoryId");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (isSingleInventory()) {
					productNameText.setText(titleNameText);
				}
				try {
					// The template itself is processed when a code 1 message arrives with a
					// JSONObject as its obj.
					serviceRequestHandler.handleRequest(
							"getinspectiontemplate", inventories, handler);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (msg.what == 1) {
				// inspection template received
				final JSONObject result = (JSONObject) msg.obj;
				// A template without numberOfSteps counts as empty and shows the empty-inspection
				// message.
				if (!result.isNull("numberOfSteps")) {
					JSONObject step;
					int sequenceNumber;
					try {
						numberOfSteps = Integer.parseInt(result
								.getString("numberOfSteps"));
						steps = new ArrayList<InspectionStep>();
						final JSONArray stepArray = result.getJSONArray("steps");
						stepCount = stepArray.length();
						for (int i = 0; i < stepCount; i++) {
							step = stepArray.getJSONObject(i);
							InspectionStep inspectionStep = new InspectionStep();
							// A step with no Sequence, or Sequence 0, takes the step count as its
							// number, so with three steps it gets the title "3. title". A step
							// with no title gets "3. null". recordResult parses the number back
							// out of this title.
							sequenceNumber = step.has("Sequence") ? Integer
									.parseInt(step.getString("Sequence")) : 0;
							if (sequenceNumber == 0) {
								sequenceNumber = stepCount;
							}
							inspectionStep.stepTitle = sequenceNumber
									+ ". "
									+ (step.has("title") ? step
											.getString("title") : null);
							inspectionStep.sequence = sequenceNumber;
							steps.add(i, inspectionStep);
							// Saved results for this product replace the freshly built steps
							// position by position, up to the length of the saved list.
							if (stepResults != null && stepResults.size() > 0) {
								if (stepResults.get(itemGuid) != null
										&& stepResults.get(itemGuid).size() > i) {
									steps.set(i, stepResults.get(itemGuid)
											.get(i));
								}
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					stepAdapter = null;
					stepAdapter = new InspectionStepPagerAdapter(
							getActivity(), PerformInspectionFragment.this);
					stepPager.setAdapter(null);
					stepAdapter.setStepStates(steps);
					stepAdapter.setStepCount(stepCount);
					stepAdapter.sequential = sequential;
					stepAdapter.bulkMode = isSingleInventory();
					stepAdapter.template = result;
					try {
						stepAdapter.numberOfSteps = stepAdapter.template.getInt("numberOfSteps");
						stepAdapter.inventoryId = stepAdapter.template.getString("InventoryID");
						stepAdapter.inspectionId = stepAdapter.template.getString("InspectionID");
						stepAdapter.stepsArray = stepAdapter.template.getJSONArray("steps");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Clearing the view cache makes the adapter build new pages for this template.
					stepAdapter.stepViewCache = null;
					stepAdapter.refreshSteps();
					stepAdapter.inventoryItems = inspectionTemplates;
					stepPager.setAdapter(stepAdapter);
					currentStep = 0;
					// In single-item mode, steps already completed in the database are restored
					// with their comment and pass value. They are marked not performed, so
					// submitInspection does not save them again. currentStep counts completed
					// rows, so the pager opens after them: with one row per step, completed rows
					// on steps 0 and 1 give currentStep 2.
					if (isSingleInventory()) {
						currentStep = 0;
						// restore the steps that were already completed
						for (int i = 0; i < stepAdapter.stepCount; i++) {
							if (inspectionTemplates != null
									&& inspectionTemplates.length() > 0) {
								try {
									if (i <= inspectionTemplates
											.length() - 1) {
										JSONArray stepItems = inspectionTemplates
												.getJSONArray(i);
										int inventoryCount = stepItems
												.length();
										for (int j = 0; j < inventoryCount; j++) {
											JSONObject item = stepItems
													.getJSONObject(j);
											int completed = Integer.parseInt(item
													.getString("completed"));
											if (completed == 1) {
												if (item.has("comment")) {
													steps.get(i).comments = item
															.getString("comment");
												}
												steps.get(i).stepPassFailValue = Integer
														.parseInt(item
																.getString("passed"));
												steps.get(i).misInspectionStepPerformed = false;
												currentStep++;
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						scrollStepList(currentStep*2);
						stepPager.setAdapter(stepAdapter);
						buildStepList(stepCount);
						stepPager.setVisibility(View.VISIBLE);
						// goToStep colours the step strip through showStep, so it has to follow
						// buildStepList.
						goToStep(currentStep);
						final StepPageChangeListener listener = new StepPageChangeListener();
						stepPager.setOnPageChangeListener(listener);
					} else {
						// With several items the pager opens at page 0, because currentStep was
						// reset above.
						stepPager.setVisibility(View.VISIBLE);
						stepPager.setCurrentItem(currentStep);
						final StepPageChangeListener listener = new StepPageChangeListener();
						stepPager.setOnPageChangeListener(listener);
						buildStepList(stepCount);
						currentStep = currentStep;
						showStep(currentStep);
						stepAdapter.currentPosition = currentStep;
					}
					if (productList != null
							&& productList.length() > 1) {
						stepAdapter.hasMultipleProducts = true;
					} else {
						stepAdapter.hasMultipleProducts = false;
					}
					// The message is queued before pageReady is set, but it runs only after this
					// handler returns, by which time pageReady is true.
					handler.sendEmptyMessageDelayed(3, 100);
					pageReady = true;
				} else {
					stepPager.setVisibility(View.GONE);
					MIMUtilities
							.showMessageDialog(Application.getPreferences().getLabel(
									"NOTIFICATION_LABLE", ""),
									Application.getPreferences().getLabel(
											"MESSAGE_INSPECTION_EMPTY", ""),
									getActivity());
				}
			} else if (msg.what == 3) {
				// refresh the pass/fail buttons and the lists of the current page
				if (pageReady) {
					stepPager.setVisibility(View.VISIBLE);
					final HashMap<String, Boolean> items = (HashMap<String, Boolean>) msg.obj;
					// In multi-item mode the completed-items map comes from the page listener. On
					// the first refresh after load it is null.
					int passFailStatus = stepAdapter.computeNextStep(
							currentStep, stepPager, items);
					passButton.setVisibility(View.VISIBLE);
					failButton.setVisibility(View.VISIBLE);
					try {
						inspectionTemplates.getJSONArray(currentStep).length();
					} catch (JSONException e) {

					}

					// computeNextStep's result decides which answers are allowed now: -1 none, 0
					// pass only, 1 fail only, 2 both. Disallowed buttons are disabled and greyed.
					switch (passFailStatus) {
					case -1:
						passButton.setEnabled(false);
						failButton.setEnabled(false);
						failButton.setBackgroundColor(getResources().getColor(
								R.color.padding_box_color));
						passButton.setBackgroundColor(getResources().getColor(
								R.color.padding_box_color));
						break;
					case 0:
						passButton.setEnabled(true);
						failButton.setEnabled(false);
						failButton.setBackgroundColor(getResources().getColor(
								R.color.padding_box_color));
						passButton.setBackgroundColor(getResources().getColor(
								R.color.pass_green));
						break;
					case 1:
						passButton.setEnabled(false);
						failButton.setEnabled(true);
						failButton.setBackgroundColor(getResources().getColor(
								R.color.red));
						passButton.setBackgroundColor(getResources().getColor(
								R.color.padding_box_color));
						break;
					case 2:
						passButton.setEnabled(true);
						failButton.setEnabled(true);
						failButton.setBackgroundColor(getResources().getColor(
								R.color.red));
						passButton.setBackgroundColor(getResources().getColor(
								R.color.pass_green));
						break;
					}
					// The progress view is found only once the page has been drawn. When it is
					// found, the last page gets the finalization list and every other page gets a
					// new bulk item list.
					final ProgressBar progressBar = (ProgressBar) stepPager
							.findViewWithTag("progress" + currentStep);
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
						if (stepAdapter.stepCount - 1 == currentStep) {
							if (stepAdapter.finalizeAdapter == null) {
								stepAdapter.finalizeAdapter = new FinalizationAdapter(
										getActivity(), steps,
										inspectionTemplates,
										isSingleInventory());
							} else {
								stepAdapter.finalizeAdapter.items = steps;
							}
							stepAdapter.finalList.setVisibility(View.VISIBLE);
							stepAdapter.finalList.setAdapter(stepAdapter.finalizeAdapter);
							stepAdapter.finalizeAdapter.notifyDataSetChanged();
						} else {
							final View bulkListView = stepPager
									.findViewWithTag("listview"
											+ currentStep);
							final InspectionStepPagerAdapter adapter = stepAdapter;
							final int position = currentStep;
							try {
								JSONArray stepItems = null;
								if (adapter.inventoryItems != null
										&& adapter.inventoryItems.length() > 0) {
									// When the position equals the number of step arrays, the rows
									// of the step before currentPosition are shown instead. Any
									// failure while building the list leaves the page as it was.
									stepItems = position == adapter.inventoryItems.length()
											? adapter.inventoryItems.getJSONArray(adapter.currentPosition - 1)
											: adapter.inventoryItems.getJSONArray(position);
								}
								if (bulkListView != null) {
									adapter.bulkAdapter = new BulkInspectionAdapter(
											adapter.activity, stepItems, position,
											adapter.stepCount, adapter.sequential,
											adapter.bulkMode, adapter.stepStates,
											adapter.stepSelections,
											adapter.inventoryItems,
											adapter.currentPosition);
									bulkListView.setVisibility(View.VISIBLE);
									((ListView) bulkListView).setAdapter(adapter.bulkAdapter);
									adapter.bulkAdapter.notifyDataSetChanged();
									adapter.bulkList.setOnTouchListener(new StepListTouchListener(adapter));
								}
							} catch (Exception e) {
							}
						}
					} else {
						if (stepAdapter.stepCount - 1 == currentStep) {
							if (stepAdapter.finalizeAdapter == null) {
								stepAdapter.finalizeAdapter = new FinalizationAdapter(
										getActivity(), steps,
										inspectionTemplates, sequential);
							} else {
								stepAdapter.finalizeAdapter.items = steps;
							}
							stepAdapter.finalList.setAdapter(stepAdapter.finalizeAdapter);
							stepAdapter.finalizeAdapter.notifyDataSetChanged();
						}
					}

				}
			} else if (msg.what != 2312) {
				if (msg.what == 2313) {
					// results stored locally, sync them or leave the screen
					if (dataChanged) {
						// The non-synced flag is raised before syncing starts and is cleared only
						// when nothing was written.
						Application.getPreferences().setBoolPref(R.string.prefnonsyncdata, true);
						if (getActivity() != null)
							((MIMFragmentsActivity) getActivity()).doSyncInspectionResults(1);
						else
							System.out.println("MIMFragmentsActivity is null");
					} else {
						getFragmentManager().popBackStack();
						Application.getPreferences().setBoolPref(R.string.prefnonsyncdata, false);
					}
				} else if (msg.what == 2333) {
					// The token check reports back as code 130.
					new TokenCheckThread(PerformInspectionFragment.this).start();
				} else if (msg.what == 130) {
					// result of the access token validation
					final String result = (String) msg.obj;

					// A valid token leads to the company check when online. "Exception" means
					// validation gave no answer and is shown as no network. Any other result, when
					// online, re-authenticates with the stored credentials, unless the external
					// authentication flag is "1", in which case the user gets the logout dialog.
					if (result.equalsIgnoreCase("valid")) {

						if (ConnectivityUtils.isNetworkConnected())

							new CompanyCheckThread(PerformInspectionFragment.this).start();

					} else if (result.equalsIgnoreCase("Exception")) {

						MIMUtilities.showAlertDialog(
								Application.getPreferences().getLabel(
												"NOTIFICATION_LABLE", ""),
								Application.getPreferences().getLabel(
												"MESSAGE_NO_NETWORK", ""),
								getActivity());

					} else if (ConnectivityUtils.isNetworkConnected()) {

						if (!Application.getPreferences().getString(
										R.string.external_authentication_click,
										"").equals("1")) {

							new AuthCheckThread(PerformInspectionFragment.this).start();

						} else {

							MIMUtilities
									.showLogoutDialog(Application.getPreferences()
													.getLabel("NOTIFICATION_LABLE",
															""),
											Application.getPreferences()
													.getLabel("ACCESS_TOKEN_EXPIRED",
															""), getActivity());

						}
					}
				} else if (msg.what == 124) {
					// result of the company check
					final String result = (String) msg.obj;

					// Only "valid" starts a sync; "invalid", a null result or a server message is
					// ignored.
					if ("valid".equals(result)) {

						((MIMFragmentsActivity) getActivity()).syncIfNeeded();

					}

				} else if (msg.what == 131) {
					// result of the re-authentication
					if (!((String) msg.obj).equalsIgnoreCase("valid")) {

						MIMUtilities
								.showLogoutDialog(Application.getPreferences().getLabel(
										"NOTIFICATION_LABLE", ""), Application
										.getPreferences().getLabel(
												"ACCESS_TOKEN_EXPIRED", ""),
										getActivity());

					} else {

						// A successful re-authentication re-enters the code 130 path as "valid",
						// which starts the company check.
						Message message = new Message();
						message.obj = msg.obj;
						message.what = 130;
						handler.sendMessage(message);

					}
				}
			}
		}
	};

	/**
	 * False while the pager is being dragged. Code 3 does nothing until it is true again.
	 */
	boolean pageReady = false;
	/**
	 * Last page chosen by swiping, applied to the header when the scroll settles.
	 */
	int pageIndex = 0;

	/**
	 * Adds one numbered box per step except the last (finalize) page: count 5 gives boxes 1 to 4
	 * with view ids 1 to 4. Each box is a sixth of the screen width on phones and a tenth on
	 * tablets. showStep colours these children by index, so the box order must match the step
	 * order.
	 */
	private void buildStepList(final int count) {
		stepListLayout.removeAllViews();
		for (int i = 1; i < count; i++) {
			final CustomTextViewWithFontForLabelBold view = new CustomTextViewWithFontForLabelBold(
					getActivity());
			view.setBackgroundColor(getActivity()
					.getResources().getColor(
							R.color.padding_box_color));
			view.setText(String.valueOf(i));
			view.setTypeface(Typeface.createFromAsset(
					getActivity().getAssets(),
					"fonts/HoneywellSans-Bold.otf"));
			view.setId(i);
			view.setGravity(4);
			view.setTextColor(getActivity().getResources()
					.getColor(android.R.color.black));

			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(8, 0, 8, 0);
			view.setGravity(Gravity.CENTER);
			view.setLayoutParams(layoutParams);
			final int stepListItemWidth = getResources()
					.getDisplayMetrics().widthPixels;
			if (!getResources().getBoolean(R.bool.isTablet)) {
				view.setWidth(stepListItemWidth / 6);
				view.setPadding(62, 2, 62, 2);
			} else {
				view.setWidth(stepListItemWidth / 10);
				view.setPadding(62, 8, 62, 8);
			}
			// StepClickListener reads the box text, so the text must stay the step number.
			view.setOnClickListener(new StepClickListener(this));
			stepListLayout.addView(view);
		}
	}

	/**
	 * Does work only on the last page. It decides whether finalizing is reachable: single-item
	 * non-sequential needs all items completed, sequential needs the step before last completed,
	 * and otherwise at least one completed item is needed. When reachable and the last step has no
	 * result, its stepEnabled entry is set to false. The map is returned only in the last case;
	 * otherwise the result is null.
	 */
	private HashMap<String, Boolean> collectFinalStepItems(final int position) {
		HashMap<String, Boolean> completed = null;
		if (position == steps.size() - 1) {
			boolean viewable;
			if (isSingleInventory() && !sequential && stepAdapter.allItemsCompleted()) {
				viewable = true;
			} else if (sequential) {
				viewable = stepAdapter.isStepCompleted(position - 1, stepPager);
			} else {
				completed = stepAdapter.collectCompletedItems(stepPager);
				viewable = completed.size() > 0;
			}
			if (viewable && steps.get(position).stepPassFailValue == -1) {
				stepAdapter.stepEnabled.set(position, false);
			}
		}
		return completed;
	}

	/**
	 * Draws the header and the step strip for a page. The header shows two-digit numbers over
	 * stepCount - 1, since the last page is the finalize page: position 2 with stepCount 6 gives
	 * "03/05". On the last page the strip is hidden and the finalize labels are shown. Boxes are
	 * green for a result of 1, red for 0 and grey otherwise, and the current box gets a border.
	 * currentStep and the adapter position are updated at the end.
	 */
	private void showStep(final int position) {
		final int stepCount = stepAdapter.stepCount;
		String stepNumber = Integer.toString(position + 1);
		String stepCountText = Integer.toString(stepCount - 1);
		if (position + 1 < 10) {
			stepNumber = "0" + (position + 1);
		}
		if (stepCount - 1 < 10) {
			stepCountText = "0" + (stepCount - 1);
		}
		stepNumberText.setText(Application.getPreferences().getLabel(
				"PERFORM_INSPECTION_STEP", "")
				+ " "
				+ stepNumber
				+ "/"
				+ stepCountText);
		if (position == stepCount - 1) {
			stepNumberText.setText(Application.getPreferences().getLabel(
					"FINALIZE_LIST_OF_INSPECTION", ""));
			stepListLayout.setVisibility(View.GONE);
			headingText.setText(Application.getPreferences().getLabel(
					"PERFORM_INSPECTION_FINALIZE", ""));
		} else {
			stepListLayout.setVisibility(View.VISIBLE);
			headingText.setText(Application.getPreferences().getLabel(
					"HELP_INSPECTIONLIST", ""));
		}
		for (int i = 1; i < stepCount; i++) {
			int stepState = -1;
			// Box i shows step i - 1, and a null step counts as having no result.
			final InspectionStep step = steps.get(i - 1);
			if (step != null) {
				stepState = step.stepPassFailValue;
			}
			if (stepState == 1) {
				stepListLayout
						.getChildAt(i - 1).setBackgroundColor(
								getActivity().getResources().getColor(
										R.color.pass_green));
				((TextView) stepListLayout
						.getChildAt(i - 1)).setTextColor(getActivity()
						.getResources().getColor(android.R.color.white));
			} else if (stepState == 0) {
				stepListLayout.getChildAt(i - 1).setBackgroundColor(
						getActivity().getResources().getColor(R.color.red));
				((TextView) stepListLayout.getChildAt(i - 1))
						.setTextColor(getActivity().getResources().getColor(
								android.R.color.white));
			} else {
				stepListLayout.getChildAt(i - 1).setBackgroundColor(
						getActivity().getResources().getColor(
								R.color.padding_box_color));
			}
		}
		if (stepListLayout.getChildAt(position) != null) {
			stepListLayout.getChildAt(position).setBackgroundResource(
					R.drawable.rectangle_border_steo_number);
			((TextView) stepListLayout.getChildAt(position))
					.setTextColor(getActivity().getResources().getColor(
							android.R.color.black));
		}
		currentStep = position;
		stepAdapter.currentPosition = position;
	}

	/**
	 * After a 100 ms delay, moves the strip relative to its current offset. Callers pass twice the
	 * page index. Above 4 it scrolls right by that value times 100 px; otherwise it scrolls left
	 * by that value times 200 px. For example, page 3 passes 6 and scrolls 600 px right, while
	 * page 1 passes 2 and scrolls 400 px left. HorizontalScrollView clamps scrollTo to its range.
	 */
	private void scrollStepList(final int steps) {
		final HorizontalScrollView hsv = (HorizontalScrollView) getActivity()
				.findViewById(R.id.myScroller);
		final int stepListItemWidth = getResources().getDisplayMetrics().widthPixels;
		hsv.postDelayed(new Runnable() {
			public void run() {
				if(steps > 4){
					hsv.scrollTo(hsv.getScrollX() + (steps * 100), hsv.getScrollY());
				}
				else{
					hsv.scrollTo(hsv.getScrollX() - (steps * 200), hsv.getScrollY());	
				}
			}
		}, 100L);
	}

	/**
	 * Moves the pager from code: it hands the latest steps to the adapter before the page changes,
	 * then redraws the header and strip. It is package-visible so StepClickListener can call it.
	 */
	final void goToStep(final int step) {
		stepAdapter.setStepStates(steps);
		stepAdapter.currentPosition = step;
		stepPager.setCurrentItem(step, true);
		currentStep = step;
		showStep(step);
	}

	@Override
	public final void onClick(final View v) {
		switch (v.getId()) {
		case R.id.product_pop_up_txtView:
		case R.id.product_pop_up_layout:
		case R.id.pop_up:
			// The product picker opens only with several items. Fail records 0 and pass records 1.
			if (!isSingleInventory()) {
				popupDismissed = false;
				final LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View popupView = inflater.inflate(
						R.layout.bulk_product_popup_holder, null);
				final View footerView = inflater.inflate(R.layout.popup_review,
						null);
				final ListView popupList = (ListView) popupView
						.findViewById(R.id.pop_up_holder_listview);
				final CustomTextViewWithFontForLabel reviewText = (CustomTextViewWithFontForLabel) footerView
						.findViewById(R.id.pop_up_product_review);
				final ProductPopupAdapter popupAdapter = new ProductPopupAdapter(
						getActivity());
				popupAdapter.products = productList;
				int productCount = productList == null ? 0 : productList.length();
				// With no products, both the list and the review footer are hidden.
				if (productList == null || productCount <= 0) {
					footerView.setVisibility(View.GONE);
					popupList.setVisibility(View.GONE);
				}
				else{
					popupList.setAdapter(popupAdapter);
					popupList.addFooterView(footerView);
				}
				
				// The popup is focusable, so it takes input until dismissed. Picking an item or
				// tapping Review dismisses it through the listeners below.
				final PopupWindow popupWindow = new PopupWindow(popupView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupList.invalidate();

				popupList.setOnItemClickListener(new PopupItemClickListener(
						this, popupWindow, popupAdapter));
				reviewText.setOnClickListener(new PopupReviewClickListener(
						this, popupWindow));

				popupWindow.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.bg_tile_pattern));
				popupWindow.setOutsideTouchable(true);
				if (!getResources().getBoolean(R.bool.isTablet))
					popupWindow.showAsDropDown(productNameText, -15, 5);
				else
					popupWindow.showAsDropDown(productNameText, 6, 4);
			}
			break;
		case R.id.inspection_fail_icon:
			recordResult(0, v);
			break;
		case R.id.inspection_pass_icon:
			recordResult(1, v);
			break;
		}

	}

	/**
	 * Stores a pass (1) or fail (0) on the current step, marks it performed, takes the sequence
	 * from its title, and copies the page's comment. It then moves to the next page. On the last
	 * page it shows the finalize dialog for a single-item fail, or submits with state 1 when the
	 * adapter reports an updated step.
	 */
	private void recordResult(final int result, View view) {
		stepAdapter.updateStepSelections(currentStep, result);
		final InspectionStep step = steps.get(currentStep);
		InspectionStep updatedStep = step;
		if (step == null) {
			updatedStep = new InspectionStep();
		}
		updatedStep.stepPassFailValue = result;
		updatedStep.misInspectionStepPerformed = true;
		// Sequence is read from the number before the first "." of the title built as "n. title"
		// when the template loaded.
		updatedStep.sequence = Integer.parseInt(updatedStep.stepTitle.substring(0, updatedStep.stepTitle.indexOf('.')));
		// The comment field is found by tag from the root view, so it must exist for the current
		// step.
		final EditText commentView = (EditText) view.getRootView()
				.findViewWithTag("comments" + currentStep);

		final String comments = commentView.getText().toString();
		updatedStep.comments = comments;
		if (currentStep < stepAdapter.stepCount - 1) {
			goToStep(currentStep + 1);
		} else {
			if (result == 0 && isSingleInventory()) {
				stepAdapter.showFinalizeDialog();
			} else if (stepAdapter.hasUpdatedStep() != -1) {
				onSubmit(null, 1);
			}
		}

	}

	/**
	 * Callback from the adapter. For the finalize list, the position names the step to edit. An
	 * update that was not performed, or has no result, keeps the existing pass value and stays
	 * unperformed, so editing only a comment does not count as a new answer. The view id then
	 * selects navigation: the arrows move one page within range, the camera starts a barcode scan
	 * that reports to the handler, pass and fail move forward, and a finalize-list tap jumps to
	 * that step.
	 */
	@Override
	public final void onStepUpdated(final View view,
			final InspectionStep updatedStep, int position) {
		if(view.getId() == R.id.final_list){
			currentStep = position;
		}
		final InspectionStep existingStep = steps.get(currentStep);
		if (!updatedStep.misInspectionStepPerformed
				|| updatedStep.stepPassFailValue == -1) {
			if (existingStep != null) {
				updatedStep.stepPassFailValue = existingStep.stepPassFailValue;
				updatedStep.misInspectionStepPerformed = false;
			}
		}

		if (existingStep != null) {
			steps.set(currentStep, updatedStep);
		} else {
			// With no step at this index, the update is inserted rather than replaced.
			steps.add(currentStep, updatedStep);
		}

		switch (view.getId()) {
		case R.id.inspection_left_navigation:
			if (currentStep > 0) {
				goToStep(currentStep - 1);
			}
			break;
		case R.id.inspection_rifht_navigation:
			if (currentStep < stepAdapter.stepCount - 1) {
				goToStep(currentStep + 1);
			}
			break;
		case R.id.camera:
			((MIMFragmentsActivity) getActivity()).startBarcodeScan(handler);
			break;
		case R.id.inspection_pass_icon:
			if (currentStep < stepAdapter.stepCount - 1) {
				goToStep(currentStep + 1);
			}
			break;
		case R.id.inspection_fail_icon:
			if (currentStep < stepAdapter.stepCount - 1) {
				goToStep(currentStep + 1);
			}
			break;
		case R.id.final_list:
			stepAdapter.setStepStates(steps);
			stepAdapter.currentPosition = position;
			stepPager.setCurrentItem(position, true);
			currentStep = position;
			showStep(position);
			scrollStepList(position * 2);
			break;
		}

	}

	/**
	 * Files the current steps under the product first. A single item, or any state other than 1,
	 * then submits everything. Otherwise the current product is marked confirmed and the first
	 * unconfirmed product is loaded through code 0: with [A, B, C] and A current, B is loaded.
	 * When no unconfirmed product is found, the bulk review opens.
	 */
	@Override
	public final void onSubmit(final String assetAction, int state) {
		stepResults.put(itemGuid, steps);
		if (isSingleInventory() || state != 1) {
			submitInspection(assetAction, state);
		} else {
			passButton.setVisibility(View.GONE);
			failButton.setVisibility(View.GONE);
			JSONObject product;
			String inventoryProduct = null;
			int reviewPosition = 0;
			try {
				for (int i = 0; i < productList.length(); i++) {
					product = productList.getJSONObject(i);
					if (product != null) {
						if (product.getString("PC_itemGuid").equalsIgnoreCase(
								itemGuid)) {
							// The mark stays on the shared productList objects, so a confirmed
							// product is skipped in later passes.
							product.put("confirmed", "confirmed");
							productList.put(i, product);
						} else if (!product.has("confirmed")) {
							itemGuid = product.getString("PC_itemGuid");
							inventoryProduct = product.getString("name");
							inventoryIdGuid = product.getString("itemInventoryIdGuid");
							break;
						} else {
							reviewPosition++;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// inventoryProduct stays null when the loop found no unconfirmed product, and that
			// opens the review.
			if (reviewPosition > productList.length()
					|| inventoryProduct == null) {
				((MIMFragmentsActivity) getActivity()).showBulkReview(
						productList, stepResults, selectedInventory,
						stepInventoryGuids);
			} else {
				if (selectedInventory.size() > 1)
					productNameText.setText(inventoryProduct);
				selectedProductText.setText(Application.getPreferences().getLabel(
						"PERFORM_INSPECTION_UPDATE_INSPECTION_TITLE",
						"")
						+ "(" + inventoryProduct + ")");
				handler.sendEmptyMessage(0);
			}
		}

	}

	/**
	 * Reads inventoryguid from each row of the first step. On a JSON error it returns whatever was
	 * read so far, which may be an empty list.
	 */
	private ArrayList<String> collectInventoryGuids() {
		ArrayList<String> itemsList = new ArrayList<String>();
		try {
			JSONArray array = inspectionTemplates.getJSONArray(0);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				itemsList.add(object.getString("inventoryguid"));
			}
		} catch (JSONException e) {
		}
		return itemsList;
	}

	/**
	 * For each product with saved steps, writes every performed answer to its step rows and
	 * completes asset inspections for the finalize step, then queues code 2313 with the state.
	 * Rows come from getStepValueGuids for the product's inventory GUIDs and the step sequence.
	 * resyncData records, per key, the completion status the previous step ended with, and
	 * sequential saving and finalizing depend on it.
	 */
	private void submitInspection(final String assetAction, int state) {
		Localytics.tagEvent("Button Action", MIMUtilities.createSingleEntryMap("Name", "Submit Inspection"));
		for (int j = 0; j < productList.length(); j++) {
			String productGuid = null;
			try {
				productGuid = productList.getJSONObject(j).getString(
						"PC_itemGuid");
			} catch (JSONException e) {

			}
			final ArrayList<InspectionStep> singleResultSteps = stepResults
					.get(productGuid);

			if (singleResultSteps != null) {
				final HashMap<String, Integer> resyncData = new HashMap<String, Integer>();
				// Asked before the steps are saved: saving makes an inspector's steps editable.
				final HashMap<String, Boolean> pending = new HashMap<String, Boolean>();
				if (stepInventoryGuids.get(productGuid) != null) {
					for (String inventoryGuid : stepInventoryGuids.get(productGuid)) {
						pending.put(inventoryGuid, hasPendingInspections(inventoryGuid));
					}
				}
				for (int i = 0; i < singleResultSteps.size(); i++) {
					final InspectionStep step = singleResultSteps.get(i);
					if (step != null) {
						int sequenceNumber = step.sequence;
						String title = step.stepTitle;
						int passFailStatus = step.stepPassFailValue;
						final ArrayList<String> singleList = stepInventoryGuids
								.get(productGuid);
						HashMap<String, String> data = Application.getDatabaseAdapter()
								.getStepValueGuids(singleList,
										String.valueOf(sequenceNumber));
						// Steps with no matching rows are skipped, except the last step, which
						// maps every inventory GUID to itself.
						if (data != null || i + 1 == singleResultSteps.size()) {

							// the last step covers every inspected item
							if (i + 1 == singleResultSteps.size()) {
								data = new HashMap<String, String>();
								if (singleList != null) {
									for (String inspValGuid : singleList) {
										data.put(inspValGuid, inspValGuid);
									}
								}
							}
							for (final Map.Entry<String, String> entry : data.entrySet()) {
								String inventoryId = entry.getValue();
								DatabaseAdapter dbAdapter = Application.getDatabaseAdapter();
								String personGuid = Application.getSyncManager().personGuid;
								int synced;
								// The completion query follows the assignment level: levels 2 and
								// 1 pass the person GUID, and any other level uses the plain
								// query.
								if (mode == 2) {
									synced = dbAdapter
											.getStepCompletedStatus(inventoryId, personGuid);
								} else if (mode == 1) {
									synced = dbAdapter.getStepCompletedForPerson(inventoryId,
											personGuid);
								} else {
									synced = dbAdapter.getStepCompleted(inventoryId);
								}
								// A regular step is saved only if it has a sequence and a result,
								// was performed in this session, and its title lacks "Finalize
								// Inspection".
								if (sequenceNumber != -1
										&& title.contains("Finalize Inspection") == false
										&& passFailStatus != -1
										&& step.misInspectionStepPerformed) {
									String comment = step.comments;
									String snapshotUrl = step.stepSnapShotUrl;
									final boolean isDeleted = step.isSnapshotDeleted;
									// A negative completion value saves nothing. Sequence 1 is
									// saved. For a not-yet-completed step in sequential mode, the
									// step is saved only if its key ended completed on the
									// previous step, or, for a single item, if the previous step
									// has a result. Any other case is saved.
									if (synced >= 0) {
										if (sequenceNumber == 1) {
											saveStepResult(entry.getValue(),
													passFailStatus, comment,
													snapshotUrl, isDeleted);
											synced = 1;
										} else if (synced != 1 && sequential) {
											if (resyncData.get(entry.getKey()) != null
													&& resyncData.get(
															entry.getKey()).intValue() == 1) {
												saveStepResult(entry.getValue(),
														passFailStatus, comment,
														snapshotUrl, isDeleted);
												synced = 1;
											} else if (isSingleInventory()) {
												InspectionStep previousStep = null;
												if (i > 0) {
													previousStep = singleResultSteps
															.get(i - 1);
												} else {
													previousStep = singleResultSteps
															.get(i);
												}
												if (previousStep.stepPassFailValue != -1) {
													saveStepResult(
															entry.getValue(),
															passFailStatus,
															comment,
															snapshotUrl,
															isDeleted);
													synced = 1;
												}
											}
										} else {
											saveStepResult(entry.getValue(),
													passFailStatus, comment,
													snapshotUrl, isDeleted);
										}
									}
								} else if (sequenceNumber != -1
										&& title.contains("Finalize Inspection")
										&& passFailStatus != -1) {
									// The finalize result maps 1 to Pass and 0 to Fail. A
									// sequential template completes only keys recorded as
									// completed on the previous step; a non-sequential one
									// completes only keys that had pending answers before saving.
									String results = "";
									if (passFailStatus == 1) {
										results = "Pass";
									} else if (passFailStatus == 0) {
										results = "Fail";
									} else {
										results = "-1";
									}

									String reviewComment = step.comments;
									if (Application.getDatabaseAdapter().getTemplateSequential(
											productGuid) == 1) {
										if (resyncData.get(entry.getKey()) != null
												&& resyncData.get(
														entry.getKey()).intValue() == 1) {
											completeAssetService(entry.getKey(),
													results, assetAction,
													reviewComment);
										}
									} else {
										if (Boolean.TRUE.equals(pending.get(entry.getKey()))) {
											completeAssetService(entry.getKey(),
													results, assetAction,
													reviewComment);
										}
									}
								}
								// An unknown completion (-1) is read again with the plain query
								// before it is recorded for the next step's check.
								if (synced == -1) {
									inventoryId = entry.getValue();
									dbAdapter = Application.getDatabaseAdapter();
									synced = dbAdapter.getStepCompleted(inventoryId);
								}
								resyncData.put(entry.getKey(),
										Integer.valueOf(synced));
							}
						}
					}
				}
			}
		}
		// Code 2313 reads dataChanged, which the writes above have already set.
		Message reviewResultsMsg = new Message();
		reviewResultsMsg.obj = state;
		reviewResultsMsg.what = 2313;
		handler.sendMessageDelayed(reviewResultsMsg, 200);
	}

	/**
	 * Updates one SS_AM_InspectionSteps row by InspectionStepId: it marks the row completed with
	 * the result in both Passed and Value, and writes the person, the comment and a timestamp
	 * converted to the server time zone. A snapshot path is read into bytes and stored as Base64.
	 * Without a path, the snapshot is cleared only when it was deleted. A null key writes nothing.
	 */
	private void saveStepResult(final String key, final int results,
			final String comment, final String snapShot, final boolean isDeleted) {
		String modifiedDate;
		Uri feedUri = EspProvider.getDirUri("SS_AM_InspectionSteps");
		String serverTimeZone = Application.getPreferences().getString(
				R.string.prefServerTimeZone, "");
		String companyTimeZone = Application.getPreferences().getString(
				R.string.prefCompanyTimeZone, "");
		modifiedDate = TimeZoneConverter.convertDateToZone(
				MIMUtilities.getCurrentTimestamp(), serverTimeZone);
		if (key != null) {
			ContentValues updateValues = new ContentValues();
			updateValues.put(
					"ServiceTechinician_PersonId",
					Application.getSyncManager().personGuid);
			updateValues.put("Passed",
					results);
			updateValues.put(
					"Completed", 1);
			updateValues
					.put("LastModified_UserId",
							Application.getSyncManager().personGuid);
			updateValues.put(
					"CompletedDate",
					modifiedDate);
			if (snapShot != null) {
				byte[] snapShotByte = DatabaseAdapter.toImageBytes(snapShot);
				String snapshot = Base64.encodeToString(snapShotByte,
						Base64.DEFAULT);
				updateValues.put("Snapshot",
						snapshot);
			} else if (isDeleted) {
				updateValues.putNull("Snapshot");
			}

			updateValues.put(
					"DT_LastModified",
					modifiedDate);
			updateValues.put("Deleted", 0);
			updateValues.put("Comment",
					comment);
			updateValues.put("Value", results);
			int row = getActivity().getContentResolver().update(
					feedUri,
					updateValues,
					"InspectionStepId=?", new String[] { key });
			// Any updated row makes code 2313 sync instead of just leaving.
			if (row != 0)
				dataChanged = true;
		}
	}

	/**
	 * Completes an asset's pending inspection in three steps. For Retire or Out For Service it
	 * looks up the project's matching asset status. It then writes the asset's last and next
	 * service dates, clearing the assignee for those two actions. Finally it marks the newest
	 * pending inspection Completed with the result, comment and dates. A null action or Leave
	 * Available keeps the current status.
	 */
	private void completeAssetService(String assetGuid, String serviceResults,
			String assetAction, final String reviewComment) {
		ContentValues inspectionMapContentValues;
		String statusGuid = null;
		final InspectionDatabaseHelper databaseHelper = InspectionDatabaseHelper
				.getInstance(Application.getAppContext());
		// Other actions still run the project lookup but find no status, so AssetStatusId is left
		// untouched.
		if (assetAction != null && !assetAction.equalsIgnoreCase("Leave Available")) {
			Cursor cursor;
			String projectId = null;
			cursor = databaseHelper.query(
					"select ProjectId from SS_AM_Assets where AssetId=? and Deleted = 0",
					new String[] { assetGuid });
			if (cursor.moveToFirst()) {
				projectId = cursor.getString(0);
			}
			cursor.close();
			if (projectId != null) {
				if (assetAction.equalsIgnoreCase("Retire")) {
					cursor = databaseHelper.query(
							"select AssetStatusId from SS_AM_AssetStatuses where ServiceTime = 0 and CheckedIn = 1 and ResetServiceTime = 0 and Deleted = 0 and ProjectId =?",
							new String[] { projectId });
					if (cursor.moveToFirst()) {
						statusGuid = cursor.getString(0);
					}
					cursor.close();
				} else if (assetAction.equalsIgnoreCase("Out For Service")) {
					cursor = databaseHelper.query(
							"select AssetStatusId from SS_AM_AssetStatuses where ServiceTime = 0 and CheckedIn = 0 and ResetServiceTime = 1 and Deleted = 0 and ProjectId =?",
							new String[] { projectId });
					if (cursor.moveToFirst()) {
						statusGuid = cursor.getString(0);
					}
					cursor.close();
				}
			}
		}
		String nextServiceTimePeriodNullStr = null;
		String serverTimeZone = Application.getPreferences().getString(
				R.string.prefServerTimeZone, "");
		String companyTimezone = Application.getPreferences().getString(
				R.string.prefCompanyTimeZone, "");
		String formattedDate;
		String lastServiceDate = TimeZoneConverter.convertDateToZone(
				MIMUtilities.getCurrentTimestamp(), serverTimeZone);
		formattedDate = lastServiceDate;

		Cursor cursor = databaseHelper.query(
				"SELECT InventoryID,ServiceTimePeriod, ServiceTimePeriodType  FROM SS_AM_Assets  WHERE AssetId = ?  and Deleted = 0",
				new String[] { assetGuid });
		try {

			Calendar cal = Calendar.getInstance();
			if ((cursor.moveToFirst())) {

				String serviceTimePeriodType = cursor.getString(2);

				// next service date = now + service time period
				if (cursor.getString(1) != null
						&& cursor.getString(1).length() > 0) {
					// Unit names match case-insensitively, and weeks add seven days per unit, so 2
					// Weeks adds 14 days. An unrecognised unit adds nothing, which leaves the next
					// date at now.
					if (serviceTimePeriodType.equalsIgnoreCase("Hours")) {
						cal.add(Calendar.HOUR, Integer.parseInt(cursor
								.getString(1)));
					} else if (serviceTimePeriodType.equalsIgnoreCase("Minutes")) {
						cal.add(Calendar.MINUTE, Integer.parseInt(cursor
								.getString(1)));
					} else if (serviceTimePeriodType.equalsIgnoreCase("Days")
							|| serviceTimePeriodType.equalsIgnoreCase("Day")) {
						cal.add(Calendar.DATE, Integer.parseInt(cursor
								.getString(1)));
					} else if (serviceTimePeriodType.equalsIgnoreCase("Weeks")
							|| serviceTimePeriodType.equalsIgnoreCase("Week")) {
						cal.add(Calendar.DATE, 7 * (Integer.parseInt(cursor
								.getString(1))));
					} else if (serviceTimePeriodType.equalsIgnoreCase("Months")
							|| serviceTimePeriodType.equalsIgnoreCase("Month")) {
						cal.add(Calendar.MONTH, Integer.parseInt(cursor
								.getString(1)));
					} else if (serviceTimePeriodType.equalsIgnoreCase("years")
							|| serviceTimePeriodType.equalsIgnoreCase("year")) {
						cal.add(Calendar.YEAR, Integer.parseInt(cursor
								.getString(1)));
					}

					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// With no service period, NextServiceDate is written as null.
					nextServiceTimePeriodNullStr = dateFormat.format(cal
							.getTime());
					nextServiceTimePeriodNullStr = TimeZoneConverter
							.convertDateBetweenZones(
									nextServiceTimePeriodNullStr,
									companyTimezone, serverTimeZone);
				}
				Uri feedUri = EspProvider
						.getDirUri("SS_AM_Assets");

				inspectionMapContentValues = new ContentValues();
				// The status is written only when the lookup found one.
				if (statusGuid != null) {
					inspectionMapContentValues.put(
							"AssetStatusId",
							statusGuid);
				}
				if (assetAction != null
						&& (assetAction.equalsIgnoreCase("Retire") || assetAction
								.equalsIgnoreCase("Out For Service"))) {
					inspectionMapContentValues
							.putNull("AssignedTo_PersonId");
				}
				inspectionMapContentValues.put(
						"LastServiceDate",
						lastServiceDate);
				inspectionMapContentValues
						.put("LastModified_UserId",
								Application.getSyncManager().personGuid);
				inspectionMapContentValues.put(
						"NextServiceDate",
						nextServiceTimePeriodNullStr);
				inspectionMapContentValues
						.put("DT_LastModified",
								lastServiceDate);
				getActivity().getContentResolver().update(feedUri,
						inspectionMapContentValues, "AssetId=?",
						new String[] { assetGuid });
			}
		} catch (SQLException ex) {

			ex.getMessage();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		String assetInspectionPendingId = null;

		// Takes the asset's most recently created pending inspection. Without one, no inspection
		// row changes.
		cursor = databaseHelper.query(
				"SELECT im.InspectionId,ii.NextServiceDate  FROM SS_AM_Assets ii LEFT OUTER JOIN SS_AM_Inspections im ON ii.AssetId = im.AssetId WHERE ii.AssetId =? AND ii.Deleted = 0 and im.Deleted = 0  AND (lower(ServiceStatus) = 'pending')order by im.DT_Created desc limit 1",
				new String[] { assetGuid });
		if (cursor != null) {
			if ((cursor.moveToFirst())) {
				assetInspectionPendingId = cursor.getString(0);
				// Already stored in the server time zone by the asset update above.
				String nextServiceDateNullStr = cursor.getString(1);
				cursor.close();

				Uri feedUri = EspProvider
						.getDirUri("SS_AM_Inspections");
				inspectionMapContentValues = new ContentValues();
				inspectionMapContentValues.put(
						"ServiceStatus",
						"Completed");

				inspectionMapContentValues.put(
						"ServiceResults",
						serviceResults);
				inspectionMapContentValues
						.put("DT_LastModified",
								formattedDate);
				if (reviewComment != null && reviewComment.length() > 0) {
					inspectionMapContentValues.put(
							"Comment",
							reviewComment);
				}

				inspectionMapContentValues.put(
						"ActualServiceDate",
						lastServiceDate);
				inspectionMapContentValues
						.put("LastModified_UserId",
								Application.getSyncManager().personGuid);
				inspectionMapContentValues
						.put("NextServiceDate",
								nextServiceDateNullStr);
				inspectionMapContentValues
						.put("ServiceTechnician_PersonId",
								Application.getSyncManager().personGuid);
				int rowAffected = getActivity().getContentResolver().update(
						feedUri, inspectionMapContentValues,
						"InspectionId=?", new String[] { assetInspectionPendingId });
				if (rowAffected != 0)
					dataChanged = true;
			} else {
				cursor.close();
			}
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Reports whether an inventory item still has answers that can be saved, walking the steps
	 * before finalize. Rows are matched by inventoryguid, and a step's walk stops at the first row
	 * of another item. Step 0 creates the entry. On later steps it is kept only if it already
	 * exists, so once removed it never returns. A completed row keeps it; an uncompleted row
	 * removes it when the value is locked or the step has no result. The method returns true when
	 * the entry survives, and false on JSON errors.
	 */
	private boolean hasPendingInspections(final String itemInventoryId) {
		final HashMap<String, Boolean> resyncData = new HashMap<String, Boolean>();

		try {
			for (int i = 0; i < stepAdapter.stepCount - 1; i++) {
				final JSONArray stepItems = inspectionTemplates
						.getJSONArray(i);
				for (int j = 0; j < stepItems.length(); j++) {
					final JSONObject object = stepItems.getJSONObject(j);
					final String inspValGuid = object
							.getString("inspection_value_ext_guid");
					final String itemInvId = object.getString("inventoryguid");
					final int completedVal = Integer.parseInt(object
							.getString("completed"));
					if (itemInventoryId.equals(itemInvId)) {
						if ((i > 0 && resyncData.size() > 0
								&& resyncData.containsKey(itemInvId) || i == 0)) {
							if (completedVal == 1) {
								resyncData.put(itemInvId, true);
							} else {
								if (InspectionStepPagerAdapter
										.isValueLocked(inspValGuid)
										|| steps.get(i).stepPassFailValue == -1) {
									resyncData.remove(itemInvId);
								} else {
									resyncData.put(itemInvId, true);
								}
							}
						}
					} else {
						break;
					}
				}
			}
			if (resyncData.size() > 0)
				return true;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
