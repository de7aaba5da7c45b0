/*
 * Builds one pager page per inspection step from stepsArray and records each page's result in
 * stepStates, treating a page whose title contains "Finalize Inspection" as the finalize page.
 * computeNextStep fills each page's item columns from inventoryItems and keeps stepSelections,
 * completedCounts and stepEnabled, which onClick reads for the page at currentPosition. Pass,
 * fail, save and navigation taps go through onClick into submitStep or advance, which store the
 * state and report to the StepListener fragment. On the last page canFinalize gates submission,
 * and submitSteps numbers the states before onSubmit or the finalize status dialog. Views are
 * found again by tags that join a prefix, the page index and sometimes an item guid.
 */
package app.inspection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravotro.inspectionmanager.database.DatabaseAdapter;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InspectionStepPagerAdapter extends PagerAdapterBase implements View.OnClickListener
{
    /**
     * Used for inflating, resources, dialogs and the UI thread; the camera handler also casts it
     * to MIMFragmentsActivity.
     */
    public Activity activity;
    /**
     * One flag per page, appended by setStepCount and rewritten by computeNextStep. In onClick, a
     * true entry at currentPosition makes a pass or fail tap on any page but the last show a
     * blocked message instead of recording a result.
     */
    public ArrayList<Boolean> stepEnabled;
    /** The listener. */
    private StepListener listener;
    JSONObject template;
    ListView bulkList;
    /**
     * The view fields from here down hold views of the page most recently built by
     * instantiateItem, which need not be the page at currentPosition when several pages are
     * instantiated.
     */
    RelativeLayout descriptionLayout;
    LinearLayout tabletLeftLayout;
    RelativeLayout snapshotLayout;
    RelativeLayout bulkLayout;
    RelativeLayout finalizationLayout;
    ListView finalList;
    TextView titleView;
    TextView descView;
    TextView imagesLabel;
    EditText commentsEdit;
    ImageView stepImage;
    ImageView snapshotView;
    int index=0;
    String pendingValue;
    String pendingKey;
    /**
     * Result of the latest pass or fail tap: -1 none, 0 fail, 1 pass. advance, submitStep and the
     * final-page block of onClick copy it into the state; setStepStates and the finalize dialog's
     * cancel button reset it.
     */
    private int lastResult = -1;
    /**
     * Set to "Pass" or "Fail" only on the last page, and only when canFinalize allows it.
     */
    private String lastAction = "";
    /**
     * Status text picked in the finalize dialog, passed to onSubmit as the comment.
     */
    private String pendingComment = "";
    /**
     * Number of pages, including the finalize page at index stepCount - 1; getCount returns it.
     */
    int stepCount=0;
    /**
     * In sequential mode an item's editability on a page follows the previous page's selection;
     * bulkMode changes the page layout, the blocked messages and the submit checks.
     */
    boolean sequential = false, bulkMode = false;
    boolean locked = false;
    /**
     * Index of the page the user acts on. It is not assigned in this class; onClick, the camera
     * handler, the snapshot dialog and the finalize dialog all read it.
     */
    int currentPosition;
    /**
     * currentState is the InspectionStep that onClick edits for currentPosition and that advance
     * and submitStep store back.
     */
    InspectionStep currentState,existingState;
    /**
     * stepsArray holds one JSON object per page; inventoryItems holds one JSON array of items per
     * step, and an index equal to its length (the finalize page) falls back to the last array.
     */
    JSONArray stepsArray,inventoryItems;
    FinalizationAdapter finalizeAdapter;
    BulkInspectionAdapter bulkAdapter;
    /**
     * Per-page states indexed like the pages; entries may be null until a page is touched.
     */
    public ArrayList<InspectionStep> stepStates;
    public AlertDialog statusDialog;
    /**
     * Static, so shared by every adapter instance; computeNextStep leaves it holding the
     * editability label of the last item it processed.
     */
    public static String statusText = "";
    private boolean finished = false;
    /**
     * Every computeNextStep call appends each item guid again, so entries repeat.
     */
    private ArrayList<String> seenGuids = new ArrayList<String>();
    /**
     * Number of editable items on each page, written by computeNextStep and copied into
     * noOfInspectionUpdatable by advance, submitStep and onClick.
     */
    private HashMap<Integer, Integer> completedCounts = new HashMap<Integer,Integer>();
    /**
     * Per page, a map from item guid to 1, or 0 from updateStepSelections, telling which items the
     * step selected. It stays null until the first computeNextStep call creates one slot per page.
     */
    ArrayList<HashMap<String,Integer>> stepSelections=null;
    /** Set from the template by PerformInspectionFragment. */
    int numberOfSteps;
    String inventoryId, inspectionId;
    boolean hasMultipleProducts;
    HashMap<Integer, View> stepViewCache;
    private ProgressBar progressWheel;
    /**
     * The camera icon last tapped; message 101 uses its root view to find the snapshot view of
     * currentPosition.
     */
    private ImageView cameraTarget;

    // 100 opens the camera, 101 delivers the captured photo
    Handler cameraHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 100)
            {
                ((MIMFragmentsActivity) activity).startBarcodeScan(this);
            }
            else if (msg.what == 101)
            {
                // For message 101, msg.obj must be the camera result Intent carrying the photo
                // Bitmap under "data"; missing extras or bitmap raise a NullPointerException,
                // which the JSONException catch does not handle.
                Intent data = (Intent) msg.obj;
                ImageView snapshot = (ImageView) cameraTarget.getRootView().findViewWithTag("snapshot"+currentPosition);
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect; the bytes are saved
                // under the step's InspectionStepID and the returned URI becomes the snapshot URL.
                photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] imageBytes = stream.toByteArray();
                try {
                    JSONObject step = stepsArray.getJSONObject(currentPosition);
                    String imageDirectory = Application.getPreferences().getStoragePath(SessionPrefs.StorageKind.images, "");
                    new StringBuilder().append(imageDirectory).append("InspectionStep_");
                    String imageUri = FileStorage.saveInspectionStep(imageBytes, step.getString("InspectionStepID"));
                    // With no states yet, a list with one slot per page is created and the photo
                    // is stored at the current page.
                    if (stepStates == null)
                    {
                        stepStates = new ArrayList<InspectionStep>();
                        InspectionStep state = new InspectionStep();
                        state.stepSnapShotUrl = imageUri;
                        // Filling stepCount nulls first lets set() address currentPosition, which
                        // must be below stepCount; set() on a shorter list throws
                        // IndexOutOfBoundsException.
                        for (int i = 0; i < stepCount; i++)
                        {
                            stepStates.add(null);
                        }
                        stepStates.set(currentPosition, state);
                    }
                    else if (stepStates != null)
                    {
                        // The existing entry at currentPosition is updated in place, so it must be
                        // non-null here.
                        InspectionStep state = stepStates.get(currentPosition);
                        state.stepSnapShotUrl = imageUri;
                        stepStates.set(currentPosition, state);
                    }
                    // Shows the photo on the page's snapshot view, found by the tag "snapshot"
                    // plus currentPosition.
                    snapshot.setImageURI(Uri.parse(imageUri));
                    snapshot.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

	public InspectionStepPagerAdapter(Activity activity, Fragment fragment) 
    {
        super();
        this.activity = activity;
        // The fragment is cast directly, so a fragment that does not implement StepListener throws
        // ClassCastException here.
        this.listener = (StepListener) fragment;
        stepEnabled = new ArrayList<Boolean>();
        if (stepSelections != null) {
            stepSelections.clear();
        }
    }
    
    /**
     * Each call appends count true flags without clearing stepEnabled, so a second call leaves the
     * list longer than stepCount with the old flags first.
     */
    public void setStepCount(int count)
    {
        stepCount = count;
        for(int i=0;i<stepCount;i++)
        {
            stepEnabled.add(Boolean.valueOf(true));
        }
    }

    @Override
    public int getCount()
    {
        return stepCount;
    }

    /**
     * Replacing the states resets lastResult to -1 so a pass or fail chosen against the earlier
     * list is not copied into the new one.
     */
    public void setStepStates(ArrayList<InspectionStep> steps) {
        stepStates = steps;
        lastResult = -1;
    }

    /**
     * Only asks the pager to rebind its pages; states, selections and counts are kept.
     */
    public void refreshSteps() {
        notifyDataSetChanged();
    }

    /**
     * Inflates the page for position, tags its views with that position, fills title, description,
     * reference image, comments and snapshot from stepsArray and stepStates, then switches between
     * the step layout and the finalize layout. The returned view also serves as the page key that
     * isViewFromObject compares.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View viewLayout;
        // The tablet layout is used only when the device is a tablet and bulkMode is on; every
        // other case uses the standard item layout.
        if (activity.getResources().getBoolean(com.dravotro.inspectionmanager.R.bool.isTablet) && bulkMode) {
        	viewLayout = layoutInflater.inflate(com.dravotro.inspectionmanager.R.layout.bulk_inspection_step_pager_item_tablet, null);
        } else {
        	viewLayout = layoutInflater.inflate(com.dravotro.inspectionmanager.R.layout.bulk_inspection_step_pager_item, null);
        }
        
        // Tags end with the position so that a search from any root view finds this page's views
        // and not a neighbour's.
        viewLayout.setTag("root"+position);
        
        //UI Element referances
        descriptionLayout = (RelativeLayout) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.inspection_description_layout);
        snapshotLayout = (RelativeLayout) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.inspection_snapshot_layout);
        finalizationLayout = (RelativeLayout) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.finalization_layout);
        tabletLeftLayout = (LinearLayout) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.tablet_left_layout);
        titleView = (TextView) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.inspection_steps_title);
        descView = (TextView) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.inspection_steps_desc);
        imagesLabel = (TextView) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.images_lable);
        stepImage = (ImageView) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.inspection_step_img);
        bulkLayout = (RelativeLayout) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.inspection_bulk_layout);
        // With bulkMode off, the three item columns get the tags computeNextStep looks up: "name",
        // "status" and the UPDATABLE label text, each followed by the position. The third tag
        // comes from a preference label, so computeNextStep, isStepCompleted and
        // collectCompletedItems must build it the same way.
        if(!bulkMode)
        {
        	ProgressBar loadingWheel = (ProgressBar) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.asset_status_loading_wheel);
        	loadingWheel.setTag("loading"+position);
            bulkLayout.setVisibility(View.VISIBLE);
            progressWheel = (ProgressBar) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.progress_wheel);
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.setTag("progress"+position);
            LinearLayout inventory =  (LinearLayout) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.bulk_asset_name);
            LinearLayout status =  (LinearLayout) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.bulk_asset_status);
            LinearLayout loadingStepsLayout =  (LinearLayout) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.bulk_asset_assigned);
            inventory.setTag("name"+position);
            status.setTag("status"+position);
            loadingStepsLayout.setTag(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", "")+position);
        }

        // The camera icon and the snapshot view both route taps to this adapter's onClick, which
        // tells them apart by view id.
        ImageView photoCapture = (ImageView) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.camera);
        snapshotView = (ImageView) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.snapshot);
        commentsEdit = (EditText) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.inspection_comments_edit_text);
        photoCapture.setOnClickListener(this);
        commentsEdit.setTag("comments"+position);
        commentsEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        snapshotView.setTag("snapshot"+position);
        snapshotView.setOnClickListener(this);
        try {
            // The title is read with getString, so a step without it throws JSONException, the
            // remaining setup is skipped, and the page is still added below with its inflated
            // defaults.
            JSONObject obj = stepsArray.getJSONObject(position);

            // Reset for every page so a previous page's state is not reused when stepStates is
            // null.
            existingState=null;
            if(stepStates!=null)
            {
                existingState = stepStates.get(position);
            }
            String stepTitle = obj.getString("title");
            if(obj.has("Sequence"))
            {
                String id = obj.getString("Sequence");
                Integer.parseInt(id);
            }
            String stepDescription = "";
            // isNull is true for both a missing key and a JSON null, so either case leaves the
            // description empty and the image URL null.
            if(!obj.isNull("description"))
            {
                stepDescription = obj.getString("description");
            }

            String stepImageURL = null;
            if(!obj.isNull("photoUrl")) 
            {
                stepImageURL = obj.getString("photoUrl");
            }
            //Set UI values
            titleView.setText(stepTitle);
            titleView.setTag("title"+position);
            descView.setText(stepDescription);
            String comments=null,imageUrl=null;
            if(existingState!=null)
            {
            	comments = existingState.comments;
            	imageUrl = existingState.stepSnapShotUrl;
            }

            if (stepImageURL != null && stepImageURL.length() > 0) 
            {
            	Bitmap imageBitmap = BitmapFactory.decodeFile(stepImageURL.substring(7));
            	stepImage.setImageBitmap(imageBitmap);
            }
            
            // On non-final pages with bulkMode off, the bulk layout is shown but its list view
            // stays hidden; item rows are added later by computeNextStep.
            if(!bulkMode)
            {
                if(!stepTitle.contains("Finalize Inspection"))
                {
                    bulkLayout.setVisibility(View.VISIBLE);
                    bulkList =  (ListView) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.bulklist_view);
                    bulkList.setTag("listview"+position);
                    bulkList.setVisibility(View.GONE);
                    // Lookup errors are ignored here
                    try
                    {
                        if(inventoryItems != null && inventoryItems.length() > 0){
                            JSONArray items = null;
                            if(position == inventoryItems.length()){
                                items = inventoryItems.getJSONArray(currentPosition-1);
                            }
                            else{
                                items = inventoryItems.getJSONArray(currentPosition);
                            }
                        }
                    }
                    catch(Exception ex){}     
                }
            }
            // The page type is chosen by title text: any title containing "Finalize Inspection"
            // gets the finalize layout, with description, snapshot, reference image and camera
            // hidden.
            if (stepTitle.contains("Finalize Inspection")) 
            {
            	// The tablet-only views can be absent from the standard layout, hence the null
            	// checks.
            	if(tabletLeftLayout!=null)
            	{
            		tabletLeftLayout.setVisibility(View.GONE);
            	}
            	if(imagesLabel!=null)
            	{
            		imagesLabel.setVisibility(View.GONE);
            	}
            	descriptionLayout.setVisibility(View.GONE);
            	snapshotLayout.setVisibility(View.GONE);
            	if(!bulkMode)
            	{
            		bulkLayout.setVisibility(View.GONE);
            	}
            	
                finalizationLayout.setVisibility(View.VISIBLE);
                finalList = (ListView) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.final_list);
                finalList.setVisibility(View.VISIBLE);
                // A row tap sends the finalize adapter's item and its row index to the listener;
                // finalizeAdapter is only built by advance when the user moves onto the last page,
                // so it is null before that.
                finalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        listener.onStepUpdated(finalList, finalizeAdapter.getItemAt(position),position);
                    }
                });
                finalList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Disallow the touch request for parent scroll on touch of child view
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
                stepImage.setVisibility(View.INVISIBLE);
                photoCapture.setVisibility(View.INVISIBLE);
            }
            else {
                finalizationLayout.setVisibility(View.GONE);
                descriptionLayout.setVisibility(View.VISIBLE);
                snapshotLayout.setVisibility(View.VISIBLE);
                stepImage.setVisibility(View.VISIBLE);
                photoCapture.setVisibility(View.VISIBLE);
            }
            
            // A null comment leaves the inflated default text in place.
            if (comments != null) 
            {
            	commentsEdit.setText(comments);
            }

            MIMUtilities.dpToPx(10);
            if(activity.getResources().getBoolean(com.dravotro.inspectionmanager.R.bool.isSevenInchTablet))
            {
            	MIMUtilities.dpToPx(5);
            }
            // The saved snapshot is shown only when the state has one; otherwise the snapshot view
            // keeps its layout visibility.
            if(imageUrl != null)
            {
            	snapshotView.setVisibility(View.VISIBLE);
            	snapshotView.setImageURI(Uri.parse(imageUrl));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Added at index 0 of the container; the same view is returned as the page key.
        container.addView(viewLayout, 0);
        return viewLayout;
    }
    
    /**
     * Fills the item columns of the page at position and returns a code for the step: -1 when no
     * item is editable or nothing applies, 2 when items are editable but no pass/fail value
     * exists, otherwise a stored pass/fail value or an item's passed flag. It also records the
     * page's selection, completed count and stepEnabled flag. completedItems, when given, names
     * guids that count as editable on the last page outside sequential mode.
     */
    public int computeNextStep(int position,final View viewLayout,HashMap<String,Boolean> completedItems)
    {
    	// One null slot per page is added before it is seeded, because updateStepSelections writes
    	// with set() and needs the slot to exist. Rows are seeded in ascending order so each can
    	// read the previous row; in sequential mode stepStates must be non-null and hold stepCount
    	// entries.
    	if(stepSelections==null)
    	{
    		stepSelections = new ArrayList<HashMap<String,Integer>>();
    		for(int cc=0;cc<stepCount;cc++)
    		{
    			stepSelections.add(cc, null);
    			if(sequential)
    			{
    				InspectionStep stp = stepStates.get(cc);
    				if(stp!=null)
    				{
    					// This writes the lastResult field, so after seeding it holds the
    					// pass/fail value of the last non-null state.
    					lastResult = stp.stepPassFailValue;
    					if(lastResult!=-1)
    					{
    						updateStepSelections(cc,lastResult);	
    					}
    					else
    					{
    						updateStepSelections(cc,-1);	
    					}
    				}
    				else
    				{
    					// A page with no state is seeded only when it is the first page, as if no
    					// result had been chosen.
    					if(cc==0)
    					{
    						updateStepSelections(cc,-1);	
    					}
    				}
    			}
    		}
    	}
    	int result = -1;
    	boolean enableStep = false;
    	ImageView photoView = null;
    	EditText commentsView = null;
    	try 
    	{
    		LinearLayout layout = (LinearLayout) viewLayout.findViewWithTag("name"+position);
    		LinearLayout status = (LinearLayout) viewLayout.findViewWithTag("status"+position);
    		LinearLayout loadingStep = (LinearLayout) viewLayout.findViewWithTag(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", "")+position);

    		if(!bulkMode)
    		{
    			ProgressBar progress = (ProgressBar) viewLayout.findViewWithTag("loading"+position);
    			progress.setVisibility(View.GONE);
    		}
    		viewLayout.findViewWithTag("pass"+position);
    		viewLayout.findViewWithTag("fail"+position);
    		photoView = (ImageView) viewLayout.findViewWithTag("snapshot"+position);
    		commentsView = (EditText) viewLayout.findViewWithTag("comments"+position);
    		

    		// When the tagged columns are not found under this root, they are found by id and
    		// tagged now so later calls can use the tags.
    		if(!bulkMode && layout==null)
    		{
    			layout = (LinearLayout) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.bulk_asset_name);
    			status = (LinearLayout) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.bulk_asset_status);
    			loadingStep = (LinearLayout) viewLayout.findViewById(com.dravotro.inspectionmanager.R.id.bulk_asset_assigned);
    			layout.setTag("name"+position);
    			status.setTag("status"+position);
    			loadingStep.setTag(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", "")+position);
    		}

    		// The previous page's selection drives sequential editability; the first page has
    		// none.
    		HashMap<String,Integer> previousSelection = null;
    		if(position>0)
    		{
    			previousSelection = stepSelections.get(position-1);
    		}
    		

    		int completedCount = 0;
    		HashMap<String,Integer> currentSelection = new HashMap<String,Integer>();
    		if(this.inventoryItems!=null && this.inventoryItems.length()>0)
    		{
    			JSONArray itemsInventoryItems = null;
    			// The finalize page index equals inventoryItems.length(), so it shows the last
    			// step's items. Example: 4 pages and 3 item arrays, position 3 reads array 2.
    			if(position==inventoryItems.length())
    			{
    				itemsInventoryItems = this.inventoryItems.getJSONArray(position-1);
    			}
    			else
    			{
    				itemsInventoryItems = this.inventoryItems.getJSONArray(position);
    			}
    			
    			if(this.stepSelections.get(position)!=null)
    			{
    				this.stepSelections.get(position).size();
    			}
    			int stepVal = -1;
    			// Stays false once a label had to be created
    			boolean rendered = true;
    			// Stays true once an earlier selection for the item was found
    			boolean flag = false;
                // The page must have a non-null state; its pass/fail value, comment and snapshot
                // are read for every item.
                stepVal = this.stepStates.get(position).stepPassFailValue;
				int itemsCount = itemsInventoryItems.length();
    			for(int u=0;u<itemsCount;u++)
    			{
    			  	JSONObject item = itemsInventoryItems.getJSONObject(u);
            		if(item==null)
                    {
                        continue;
                    }
        	        String itemGuid = item.getString("inventoryguid");
                    this.seenGuids.add(itemGuid);
            	    TextView nameLabel = (TextView) viewLayout.findViewWithTag("name"+position+itemGuid);
            	    TextView statusLabel = (TextView) viewLayout.findViewWithTag("status"+position+itemGuid);
                    TextView stepLabel = (TextView) viewLayout.findViewWithTag(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", "")+position+itemGuid);
            	    // Item labels are found by tags joining the column prefix, the position and
            	    // the item guid; missing labels are created here and attached to the columns
            	    // after the status is decided.
            	    if(nameLabel == null)
            	    {
            	    	nameLabel = new TextView(activity);
            	    	statusLabel = new TextView(activity);
                        stepLabel = new TextView(activity);
            	    	nameLabel.setTag("name"+position+itemGuid);
            	    	statusLabel.setTag("status"+position+itemGuid);
                        stepLabel.setTag(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", "")+position+itemGuid);
            	    	rendered = false;
            	    }
            	    nameLabel.setText(item.getString("inventoryId"));
                    nameLabel.setTextColor(this.activity.getResources().getColor(android.R.color.black));
            	    int completed = Integer.parseInt(item.getString("completed"));
            	    Integer.parseInt(item.getString("sequance"));
            	    String VG = item.getString("inspection_value_ext_guid");
                    // Each item sets the comment box again, so the text that remains comes from
                    // the last item: the state's comment, or that item's own comment when the
                    // state's comment is empty and this is not the finalize page. The state's
                    // comment must be non-null.
                    String comment = this.stepStates.get(position).comments;
                    String imagePath = this.stepStates.get(position).stepSnapShotUrl;
                    commentsView.setText(comment);
                    if (comment.length() == 0 && item.has("comment") && (position != inventoryItems.length()) && (item.getString("comment").length() > 0)) {
                        commentsView.setText((item.getString("comment")));
                    }
                    // An item snapshot is shown only when the state has none, the user has not
                    // deleted the state snapshot, and the page is not the finalize page; its path
                    // loses seven leading characters like the step image.
                    if(imagePath==null && item.has("snapshot") && !this.stepStates.get(position).isSnapshotDeleted && position != inventoryItems.length()){
                        String snapShot = item.getString("snapshot");
                        photoView.setVisibility(View.VISIBLE);
                        Bitmap imageBitmap = BitmapFactory.decodeFile(snapShot.substring(7));
                        photoView.setImageBitmap(imageBitmap);
                    }
            	    // A completed item on a step before the last is always marked 1 in the
            	    // selection. It only adds to completedCount when isStepLocked returns false.
            	    if(completed==1 && position<this.stepCount-1)
            	    {
            	    	if(isStepLocked(VG))
            	    	{
                            statusText = Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", "");
                            stepLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", ""));
                            currentSelection.put(itemGuid, 1);
                        }
            	    	else
            	    	{
                            statusText = Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", "");
                            stepLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", ""));
                            currentSelection.put(itemGuid, 1);
                            completedCount += 1;
                        }
            	    	// The status column shows passed or failed from the item's "passed" flag.
            	    	// The result prefers the stored stepVal and falls back to that flag; e.g.
            	    	// stepVal -1 and passed 0 give 0.
            	    	int itemPassStatus = Integer.parseInt(item.getString("passed"));
            	    	if(itemPassStatus==1)
            	    	{
                            statusLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_PASSED", ""));
                            statusLabel.setTextColor(activity.getResources().getColor(com.dravotro.inspectionmanager.R.color.pass_green));
    	        		}
            	    	else
            	    	{
                            statusLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_FAILED", ""));
                            statusLabel.setTextColor(activity.getResources().getColor(com.dravotro.inspectionmanager.R.color.red));
            	    	}
            	    	
            	    	if(stepVal == -1)
            	    	{
            	    		result = itemPassStatus;
            	    	}
            	    	else
            	    	{
            	    		result = stepVal;    
            	    	}
            	    }
            	    else
            	    {
                        // Items not yet completed, and every item on the last page, show as
                        // pending; their editability is decided below.
                        statusLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_PENDING", ""));
                        statusLabel.setTextColor(activity.getResources().getColor(android.R.color.black));
                        // Taken on the last page, or when isValueLocked reports the item's value
                        // as locked.
                        if(position == stepCount-1 || isValueLocked(VG)){
                            if(position == stepCount-1 )
                            {
                                // On the last page in sequential mode an item is editable only if
                                // the previous page selected it with 1. The scan over
                                // stepSelections includes that previous entry, so flag is always
                                // set once this test passes.
                                if((this.sequential && previousSelection != null &&  !previousSelection.isEmpty() && previousSelection.get(itemGuid) != null && previousSelection.get(itemGuid) == 1))
                                {
                                    int w = 0;
                                    while(w<stepSelections.size())
                                    {
                                        HashMap<String,Integer> sel = this.stepSelections.get(w);
                                        if(sel!=null&&sel.get(itemGuid)!=null&&sel.get(itemGuid)==1)
                                        {
                                            flag = true;
                                            break;
                                        }
                                        w++;
                                    }
                                    if(flag)
                                    {
                                        completedCount += 1;
                                        statusText = Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", "");
                                        stepLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", ""));
                                        result = 2;
                                    }
                                }
                                else{
                                    // Outside sequential mode on the last page, bulkMode counts
                                    // every item as editable, otherwise only guids in
                                    // completedItems; in bulkMode the result becomes 2 only if
                                    // allItemsCompleted returns true.
                                    if (sequential) {
                                        statusText = Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", "");
                                        stepLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", ""));
                                        result = -1;
                                    } else if(bulkMode || (completedItems != null && completedItems.containsKey(itemGuid)))
                                    {
                                        completedCount += 1;
                                        statusText = Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", "");
                                        stepLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", ""));
                                        if(!bulkMode)
                                        {
                                            result = 2;
                                        }
                                        else
                                        {
                                            if(allItemsCompleted())
                                            {
                                                result = 2;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        statusText = Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", "");
                                        stepLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", ""));
                                        result = -1;
                                    }
                                }
                            }
                            else {
                                // A locked value on any page but the last makes the item
                                // non-editable with result -1.
                                statusText = Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", "");
                                stepLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", ""));
                                result = -1;
                            }
                        }
                        else
                        {
                            // In sequential mode an unlocked pending item on a later page is
                            // editable only when the previous page selected it; when it is not
                            // selected the result is stepVal.
                            if(this.sequential && position>0)
                            {
                                if(itemGuid!=null && previousSelection!=null && previousSelection.get(itemGuid)!=null && previousSelection.get(itemGuid)==1)
                                {
                                    completedCount += 1;
                                    statusText = Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", "");
                                    stepLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", ""));
                                    if(stepVal == -1)
                                    {
                                        result = 2;
                                    }
                                    else
                                    {
                                        result = stepVal;
                                    }
                                }
                                else
                                {
                                    statusText = Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", "");
                                    stepLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", ""));
                                    result = stepVal;
                                }
                            }
                            else
                            {
                                // Outside sequential mode, or on the first page, an unlocked
                                // pending item on any page but the last is always editable.
                                statusText = Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", "");
                                stepLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", ""));

                                completedCount += 1;
                                if(stepVal == -1)
                                {
                                    result = 2;
                                }
                                else
                                {
                                    result = stepVal;
                                }

                            }
                        }
            	    }
            	    
            	    // New labels get single-line, end-ellipsized layout params with small margins
            	    // and are added to the columns only with bulkMode off.
            	    if(!rendered)
                    {
                        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        llparams.setMargins(0,2,4,2);
                        nameLabel.setLines(1);
                        nameLabel.setSingleLine(true);
                        nameLabel.setEllipsize(TextUtils.TruncateAt.END);
                        nameLabel.setLayoutParams(llparams);
                        statusLabel.setLayoutParams(llparams);
                        stepLabel.setLayoutParams(llparams);
                        if(!bulkMode)
                        {
                            layout.addView(nameLabel);
                            status.addView(statusLabel);
                            loadingStep.addView(stepLabel);
                        }
                    }
    			}
    			
    			// Only completed items on earlier pages put entries in currentSelection, so a page
    			// with none keeps the selection already stored for it.
    			if(currentSelection.size()>0)
    			{
    				stepSelections.set(position, currentSelection);	
    			}
    			completedCounts.put(position, completedCount);
    			// The final code overrides the per-item results: no editable item gives -1 and
    			// sets stepEnabled, which makes onClick block pass and fail. With more than one
    			// item and at least one editable, stepVal wins, or 2 if unset; e.g. 3 items, 2
    			// editable, stepVal -1 give 2 and stepEnabled false. A single-item page keeps the
    			// last per-item result unless completedItems has more than one entry.
    			if(completedCount==0)
    			{
    				result = -1;
    				enableStep = true;
    			}
    			else if(completedCount>0 && itemsCount > 1 && stepVal==-1)
    			{
    				result = 2;
    			}
    			else if(completedCount>0 && itemsCount > 1)
    			{
    				result = stepVal;
    			}
    			else if(completedItems!=null && completedItems.size()>1)
    			{
    				result = 2;
    			}
    			this.stepEnabled.set(position, enableStep);
    			return result;
    		}
    		// With no inventory items the page returns -1 and leaves stepEnabled unchanged.
    		return -1;
    	}
    	catch (Exception e) 
    	{
    		// Any exception, including parse errors and a missing state, is printed and the result
    		// reached so far is returned.
    		e.printStackTrace();
    	}    
    	return result;
    }
    
    /**
     * Removes the page view and drops bulkAdapter; the shared view fields still point at the last
     * instantiated page.
     */
    @Override
    public void destroyItem(ViewGroup container, Object object) {
        container.removeView((View) object);
        bulkAdapter = null;
    }

    /**
     * Pages are keyed by their own root view, the object instantiateItem returns.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    /**
     * Handles taps from every page for the page at currentPosition. Pass and fail taps on a page
     * whose stepEnabled flag is true, other than the last, only show a blocked message. All other
     * taps load or create currentState, act by view id, and on the last page store the result into
     * stepStates after the switch, except save, which stores through submitStep.
     */
    @Override
    public void onClick(final View v)
    {
    	boolean stepEnable = stepEnabled.get(currentPosition);
    	if(stepEnable && currentPosition!=stepCount-1 && (v.getId() == com.dravotro.inspectionmanager.R.id.inspection_fail_icon || v.getId() == com.dravotro.inspectionmanager.R.id.inspection_pass_icon ))
    	{
    		// Sequential mode always gets the sequential message; otherwise the text depends on
    		// bulkMode.
    		if(bulkMode)
    		{
    			if(sequential)
	        	{
	        		MIMUtilities.showAlertDialog(activity.getString(com.dravotro.inspectionmanager.R.string.notification_label), Application.getPreferences().getLabel("PERFORM_INSPECTION_SUBMIT_STEPS_SEQUENTIAL_INSPECTION_BLOCKED", ""), this.activity);
	        	}
	        	else
	        	{
		        	MIMUtilities.showAlertDialog(activity.getString(com.dravotro.inspectionmanager.R.string.notification_label), Application.getPreferences().getLabel("PERFORM_INSPECTION_SUBMIT_STEPS_INSPECTION_BLOCKED", ""), this.activity);
	        	}
            }
            else if(sequential)
        	{
	        		MIMUtilities.showAlertDialog(activity.getString(com.dravotro.inspectionmanager.R.string.notification_label), Application.getPreferences().getLabel("PERFORM_INSPECTION_SUBMIT_STEPS_SEQUENTIAL_INSPECTION_BLOCKED", ""), this.activity);
	        }
			else
			{
				MIMUtilities.showAlertDialog(activity.getString(com.dravotro.inspectionmanager.R.string.notification_label), Application.getPreferences().getLabel("PERFORM_INSPECTION_SUBMIT_STEPS_BULK_INPECTION_BLOCKED", ""), this.activity);
	       	}
    		
    	}
    	else
    	{
	        MIMUtilities.dpToPx(10);
	        if(activity.getResources().getBoolean(com.dravotro.inspectionmanager.R.bool.isSevenInchTablet))
	        {
	        	MIMUtilities.dpToPx(5);
	        }
    		String comment = null;
    		// The comment box is found from the window's root by the current page's tag, so the
    		// text of that page is read wherever v sits.
    		EditText commentsEdit = (EditText) v.getRootView().findViewWithTag("comments"+currentPosition);
    		if(commentsEdit!=null && commentsEdit.getText() != null)
    		{
    			comment = commentsEdit.getText().toString();
    		}
            // A missing list or entry gets a fresh InspectionStep, which reaches stepStates only
            // through submitStep or the final-page block below.
            currentState = null;
            if(this.stepStates==null)
            {
                currentState = new InspectionStep();
            }
            else if(stepStates.get(currentPosition)==null)
            {
                currentState = new InspectionStep();
            }
            else
            {
                currentState =  stepStates.get(currentPosition);
            }
	    	switch (v.getId()) 
	    	{ 
	            case com.dravotro.inspectionmanager.R.id.inspection_fail_icon: 
	            {
	                boolean canProceed = true;
	                // On the last page a fail tap proceeds only when canFinalize returns 1.
	                if(currentPosition==stepCount-1)//final
	                {
	                    canProceed = canFinalize() != -1;
	                	 if(canProceed)
                         {
                         	lastAction = "Fail";
                         }
	                }
	                if(canProceed)
	                {
	                	Button pass = (Button)v.getRootView().findViewWithTag("pass"+currentPosition);
	                    // currentState.stepTitle is read before any null check, so it must be set
	                    // here.
	                    if (currentState.stepTitle.contains("Finalize Inspection")) {
	                        ((Button) v).setBackgroundColor(activity.getResources().getColor(com.dravotro.inspectionmanager.R.color.red));
	                        ((Button) v).setEnabled(true);
	                        ((Button) v).setVisibility(View.VISIBLE);
	                    }
	                    else
	                        ((Button) v).setBackgroundColor(activity.getResources().getColor(com.dravotro.inspectionmanager.R.color.padding_box_color));
       	pass.setBackgroundColor(activity.getResources().getColor(com.dravotro.inspectionmanager.R.color.pass_green));
	                    ((Button) v).setEnabled(false);
	                    pass.setEnabled(true);
	                    ((Button) v).setVisibility(View.VISIBLE);
	                    pass.setVisibility(View.VISIBLE);
	                    // Recording 0 marks the step as performed and updates the sequential
	                    // selections before the state is submitted.
	                    lastResult = 0;
                        currentState.misInspectionStepPerformed = true;
              updateStepSelections(currentPosition,lastResult);
	                    int toFinalize = 0;
	                    // On the last page the fail is submitted with toFinalize 1 and the pager
	                    // stays; elsewhere it is submitted with 0 and advance moves on.
	                    if(currentPosition==stepCount-1)//submit
	                    {
                            canFinalize();
	                        ((Button) v).setEnabled(true);
	                        ((Button) v).setVisibility(View.VISIBLE);
	                        toFinalize = 1;
	                    }
		                    submitStep(comment,toFinalize);
                        if(toFinalize == 0){
                            advance(v,comment);
                        }
	                }
	                else
	                {
		                	MIMUtilities.showAlertDialog(this.activity.getString(com.dravotro.inspectionmanager.R.string.notification_label), Application.getPreferences().getLabel("PERFORM_INSPECTION_SUBMIT_STEPS_INSPECTION_STEP_ERROR_MSG", ""), activity);
	                }
	            }
	                break;
	            // Pass marks the state and selections like fail but never calls submitStep; on
	            // other pages it only advances, and on the last page the state is stored by the
	            // block after the switch.
	            case com.dravotro.inspectionmanager.R.id.inspection_pass_icon: 
	            {
	            	boolean canProceed = true;
	                if(currentPosition==stepCount-1)//final
	                {
	                    canProceed = canFinalize()!=-1;
	                    if(canProceed)
                        {
                        	lastAction = "Pass";
                        }
	                }
	                if(canProceed)
	                {
	                	Button fail = (Button)v.getRootView().findViewWithTag("fail"+currentPosition);
	                    ((Button) v).setBackgroundColor(activity.getResources().getColor(com.dravotro.inspectionmanager.R.color.padding_box_color));
		                ((Button) v).setEnabled(false);
		                fail.setBackgroundColor(activity.getResources().getColor(com.dravotro.inspectionmanager.R.color.red));
		                fail.setEnabled(true);
		                ((Button) v).setVisibility(View.VISIBLE);
		                fail.setVisibility(View.VISIBLE);
		                lastResult = 1;
                        currentState.misInspectionStepPerformed = true;
              updateStepSelections(currentPosition,lastResult);
		                if(currentPosition==stepCount-1)//submit
		                {
		                    canFinalize();
		                }
                        if(!(currentPosition ==  stepCount-1)){
                            advance(v,comment);
                        }
	                }
	                else
	                {
	                	MIMUtilities.showAlertDialog(this.activity.getString(com.dravotro.inspectionmanager.R.string.notification_label), Application.getPreferences().getLabel("PERFORM_INSPECTION_SUBMIT_STEPS_INSPECTION_STEP_ERROR_MSG", ""), activity);
	                }
	                
	            }
	                break;
	            // The snapshot tag is set in instantiateItem and restored on delete, so the
	            // confirm dialog opens for any snapshot view tapped.
	            case com.dravotro.inspectionmanager.R.id.snapshot:
	                if(v.getTag()!=null && v.getTag().toString().length()>0)
	                {
	                    final String title = this.activity.getString(com.dravotro.inspectionmanager.R.string.notification_label);
	                    final Activity dialogActivity = this.activity;
	                    dialogActivity.runOnUiThread(new Runnable()
	                    {
	                        @Override
	                        public void run()
	                        {
	                            AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
	                            builder.create();
	                            builder.setTitle(title).setMessage("Do you want to delete the snapshot?");
	                            builder.setCancelable(true);
	                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
	                            {
	                                @Override
	                                public void onClick(DialogInterface dialog, int which)
	                                {
	                                    String snapshotUrl = (stepStates != null && stepStates.get(currentPosition) != null) ? stepStates.get(currentPosition).stepSnapShotUrl : null;
	                                    if(snapshotUrl!=null && !snapshotUrl.isEmpty())
	                                    {
	                                        String[] parts = snapshotUrl.split("file://");
	                                        String path = parts.length > 1 ? parts[1] : snapshotUrl;
	                                        File file = new File(path);
	                                        if(file.exists() && file.isFile())
	                                        {
	                                            file.delete();
	                                        }
	                                    }
	                                    v.setTag("snapshot"+currentPosition);
	                                    v.setVisibility(View.GONE);
	                                    InspectionStep step = stepStates.get(currentPosition);
	                                    step.stepSnapShotUrl = null;
	                                    stepStates.set(currentPosition, step);
	                                    step.isSnapshotDeleted = true;
	                                }
	                            });
	                            builder.setNegativeButton("No", new DialogInterface.OnClickListener()
	                            {
	                                @Override
	                                public void onClick(DialogInterface dialog, int which)
	                                {
	                                }
	                            });
	                            builder.show();
	                        }
	                    });
	                }
	                break;
	            case com.dravotro.inspectionmanager.R.id.camera:
	            {
	                // sendMessage queues the message, so when the handler runs on this click
	                // thread's looper cameraTarget is already assigned before handleMessage runs;
	                // the photo later returns as message 101.
	                Message message = new Message();
	                message.obj = v;
	                message.what = 100;
	                cameraHandler.sendMessage(message);
	                cameraTarget = (ImageView) v;
	            }
	                break;
	            // Save submits without advancing; on the last page it asks for finalization with
	            // toFinalize 1.
	            case com.dravotro.inspectionmanager.R.id.inspection_save_icon:
	            {
                    int toFinalize = 0;
                    if(currentPosition==stepCount-1)//final
                    {
                        canFinalize();
                        toFinalize = 1;
                    }
                    submitStep(comment,toFinalize);
	            }
	                break;
	            // Both navigation icons go through advance; the listener receives the tapped view
	            // to tell the direction.
	            case com.dravotro.inspectionmanager.R.id.inspection_rifht_navigation:
                            advance(v,comment);
		                break;
	            case com.dravotro.inspectionmanager.R.id.inspection_left_navigation:
                            advance(v,comment);
		                break;
	            default:
		                break; 
	    	}
            // On the last page any tap but save stores the comment and count, and once a pass or
            // fail exists also the title from the page's "title" tag and, when the JSON title
            // contains "Final", sequence = position + 1 (5 pages give 5). With stepStates null and
            // a value set, a new list holding only this state is started.
            if(currentState != null)
            {
            	if(v.getId() != com.dravotro.inspectionmanager.R.id.inspection_save_icon)
            	{
            		if(currentPosition==stepCount-1)//final
                    {
            			if(completedCounts!=null)
            			{
            				currentState.comments = comment;
                            currentState.noOfInspectionUpdatable = completedCounts.get(currentPosition);
                            if(lastResult!=-1)
                            {
                            	currentState.stepPassFailValue = lastResult;
                            	TextView title = (TextView)v.getRootView().findViewWithTag("title"+currentPosition);
                            	currentState.stepTitle = title.getText().toString();
                            	try {
									if(stepsArray.getJSONObject(currentPosition).getString("title").contains("Final"))
									{
										currentState.sequence = currentPosition+1;	
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
                            	if(stepStates!=null)
                                {
                                	stepStates.set(currentPosition, currentState);
                                }
                                else if(currentState.stepPassFailValue!=-1)
                                {
                                	stepStates = new ArrayList<InspectionStep>();
                                	stepStates.add(currentState);	
                                }	
                            }
            			}
                    }
            	}
            	
            }
    	}    		
    }
    
    /**
     * Copies comment, updatable count and any pass/fail into currentState, prepares the finalize
     * list when the next page is the last, then reports the state to the listener with -1 as the
     * update count. Both navigation directions call it.
     */
    private void advance(View v,String comment)
	{
        currentState.comments = comment;
        currentState.noOfInspectionUpdatable= completedCounts.get(currentPosition);
        if(lastResult!=-1)
        {
            currentState.stepPassFailValue = lastResult;
        }

        // Runs on the second-to-last page: the finalize adapter gets every state except the last.
        // Example: 5 pages and a 5-entry stepStates give states 0 to 3. A left tap on that page
        // also triggers it.
        if(currentPosition+1==stepCount-1)
        {
        	if(!bulkMode)
        	{
        		bulkLayout.setVisibility(View.GONE);
        	}
            ArrayList<InspectionStep> stepsCopy = this.stepStates;
            ArrayList<InspectionStep> steps = new ArrayList<InspectionStep>();
            for(int q=0;q<stepsCopy.size()-1;q++)
            {
            	steps.add(stepsCopy.get(q));
            }
            finalizeAdapter = new FinalizationAdapter(activity, steps, inventoryItems,bulkMode);
            // finalList belongs to the most recently instantiated finalize page.
            finalList.setAdapter(finalizeAdapter);
            finalizeAdapter.notifyDataSetChanged();
        }
        
        listener.onStepUpdated(v, currentState,-1);
	}

    /**
     * Implemented by the fragment passed to the constructor. onStepUpdated gets -1 from advance
     * and a row index from a finalize list tap; onSubmit gets a null comment from submitSteps, or
     * the chosen status text with toFinalize 1 from the finalize dialog.
     */
    public interface StepListener 
    {
        void onStepUpdated(View v, InspectionStep currentState, int noOfUpdate);
        void onSubmit(String comment, int toFinalize);
    }
    
    /**
     * Rebuilds the item selection map of one row, only in sequential mode, from item completion,
     * lock state and the previous row's map; status is the pass/fail value just chosen, or -1 for
     * none.
     */
    public void updateStepSelections(int row,int status)
    {
    	if(sequential)
    	{
    		HashMap<String,Integer> pingStatuses = new HashMap<String,Integer>();
    		HashMap<String,Integer> lastSelection = null;
    		try
    		{
    			if(row>0){
    				lastSelection = stepSelections.get(row-1);
    			}	

    			if(this.inventoryItems!=null && this.inventoryItems.length()>0)
    			{
	    			JSONArray itemsInventoryItems=null;
	    			if(row==this.inventoryItems.length())
	    			{
	    				itemsInventoryItems = this.inventoryItems.getJSONArray(row-1);	
	    			}
	    			else
	    			{
	    				itemsInventoryItems = this.inventoryItems.getJSONArray(row);
	    			}
    		    	for(int u=0;u<itemsInventoryItems.length();u++)
    		    	{
    		        	JSONObject item = itemsInventoryItems.getJSONObject(u);
    		        	if(item==null)
		        			continue;
    		        	String itemGuid = item.getString("inventoryguid");
    		        	String value = item.getString("inspection_value_ext_guid");
				    	boolean locked = isStepLocked(value);	
    		        	String _c = item.getString("completed");
    		        	int completed  = Integer.parseInt(_c);
    		        	// True from isStepLocked means the check failed. With status -1, a
    		        	// not-completed item is stored as 0.
    		        	if(locked || (status==-1 && completed!=1))
       		    		{
	    		        	if(completed==1)
	        	        	{
	    		        		pingStatuses.put(itemGuid, 1);
	        	        	}
	    		        	else
	        	        	{
	        	        		pingStatuses.put(itemGuid, 0);
	        	        	}
       		    		}
       		    		else if(row==0 && (status!=-1 || completed==1))
    		    		{
    		    			// The first row selects an item when a result was chosen or the item
    		    			// is completed; e.g. row 0, status 1, an unlocked item not completed
    		    			// gives 1.
    		    			pingStatuses.put(itemGuid, 1);
    		    		}
    		    		else if(lastSelection!=null && lastSelection.containsKey(itemGuid))
    		    		{
    		    			// Later rows select any item present in the previous row's map, even
    		    			// one stored there as 0, since only containsKey is checked; items
    		    			// matching no rule stay out of the map.
    		    			pingStatuses.put(itemGuid, 1);
    		    		}
    		    	}
    	        	// The new map replaces the row's slot, so stepSelections must already hold at
    	        	// least row + 1 entries.
    	        	stepSelections.set(row, pingStatuses);
    			}
    		}
    		catch(JSONException ex)
    		{
    			ex.printStackTrace();
    		}	
    	}
    	
    }
    
    /**
     * Stores currentState at currentPosition and hands off to submitSteps, with checks that differ
     * by page and mode.
     */
    private void submitStep(String comment,int toFinalize)
    {
     	boolean canProceed = true;
     	// On the last page canFinalize decides whether the state is stored, and lastAction records
     	// the chosen result.
     	if(currentPosition==stepCount-1)//final
        {
            canProceed = canFinalize()!=-1;
         	if(canProceed)
            {
            	if(lastResult == 1)
            		lastAction = "Pass";
            	else if(lastResult == 0)
            		lastAction = "Fail";
            }
        }
	 	if(canProceed)
	 	{
	 		currentState.comments = comment;
	 		currentState.noOfInspectionUpdatable = completedCounts.get(currentPosition);
	 		// A fresh tap wins; otherwise the value already stored for the page is kept.
	 		if(this.lastResult!=-1)
	 		{
	 			currentState.stepPassFailValue = lastResult;
	 		}
	 		else if(this.stepStates!=null && stepStates.get(currentPosition)!=null)
	 		{
	 			currentState.stepPassFailValue = stepStates.get(currentPosition).stepPassFailValue;	
	 		}
	 		if(stepStates!=null)
            {
	 			stepStates.set(currentPosition, currentState);
            }
            else if(currentState.stepPassFailValue!=-1)
            {
            	stepStates = new ArrayList<InspectionStep>();
            	stepStates.add(currentState);	
            }
	 	}
	 	else
	 	{
            if (bulkMode) {
                MIMUtilities.showAlertDialog(activity.getString(com.dravotro.inspectionmanager.R.string.notification_label), Application.getPreferences().getLabel("PERFORM_INSPECTION_SUBMIT_STEPS_INSPECTION_STEP_ERROR_MSG", ""), activity);
            }
	 	}
	 	// Last page allowed: non-bulk submits, bulk submits only if hasUpdatedStep finds a
	 	// performed step. Last page refused: bulk only shows the error, non-bulk still submits
	 	// without storing the state. Other pages: bulk needs hasUpdatedStep, non-bulk always
	 	// submits.
	 	if(currentPosition==stepCount-1)//final
         {
          	if(canProceed)
          	{
          		if(!bulkMode)
          		{
          			submitSteps(toFinalize);
          		}
          		else
          		{
          			int hasUpdated  = hasUpdatedStep();
          			if(hasUpdated==-1)
              		{
              			MIMUtilities.showAlertDialog(activity.getString(com.dravotro.inspectionmanager.R.string.notification_label), Application.getPreferences().getLabel("PERFORM_INSPECTION_SUBMIT_STEPS_NO_STEP_UPDATED", ""), activity);
              		}
  	              	else
  	              	{
  	              		submitSteps(toFinalize);
  	              	}
          		}
          	}
          	else if(!bulkMode)
	             {
	             	submitSteps(toFinalize);
	             }
         }
	 	else
	 	{
	 		if(bulkMode)
	         {
	 			int hasUpdated  = hasUpdatedStep();
          			if(hasUpdated==-1)
              		{
              			MIMUtilities.showAlertDialog(activity.getString(com.dravotro.inspectionmanager.R.string.notification_label), Application.getPreferences().getLabel("PERFORM_INSPECTION_SUBMIT_STEPS_NO_STEP_UPDATED", ""), activity);
              		}
  	              	else
  	              	{
  	              		submitSteps(toFinalize);
  	              	}
	         }
	 		else
	 		{
	 			submitSteps(toFinalize);
	 		}
	 	}
    }
    
    /**
     * Returns 1 when any of the first stepCount states has a pass/fail value and was marked
     * performed by a pass or fail tap, else -1; stepStates must hold at least stepCount entries.
     */
    public int hasUpdatedStep()
    {
    	if(stepStates!=null)
    	{
    		for(int q=0;q<stepCount;q++)
    		{
    			InspectionStep s = stepStates.get(q);
    			if(s!=null && s.stepPassFailValue!=-1 && s.misInspectionStepPerformed)
    			{
    				return 1;
    			}
    		}
    		return -1;
    	}
    	else
    	{
    		return -1;
    	}
    }
    /**
     * Returns 1 when the last page may be submitted, else -1. The item count of the first step
     * picks the rule: one item requires allItemsCompleted, otherwise sequential mode uses
     * canFinalizeBulk and other modes need at least one guid from collectCompletedItems. With no
     * inventory the count stays 0 and the multi-item rules apply.
     */
    private int canFinalize()
    {
    	int r = -1;
        JSONArray items = null;
        int itemsCount = 0;
        if(inventoryItems!=null)
        {
            try {
                items = inventoryItems.getJSONArray(0);
                if(items!=null)
                {
                    itemsCount = items.length();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(itemsCount==1)
        {
        	if(allItemsCompleted())
    		{
    			r = 1;
    		}
        }
        else if(sequential)
        {
        	if(canFinalizeBulk())
    		{
    			r = 1;
    		}
        }
        else
        {
        	HashMap<String, Boolean> completedItems = this.collectCompletedItems(null);
        	if(completedItems.size()>0)
        	{
        		r = 1;
        	}
        }
        return r;
    }
    /**
     * Walks stepStates in order, with positionNo as the matching inventoryItems index; a step
     * without a pass/fail value, other than the finalize step, needs every item completed.
     * Example: states pass, none, finalize with step 1 items completed 1 and 0 give false. Every
     * state must be non-null, and one without a value must have a title.
     */
    public boolean allItemsCompleted()
    {
    	boolean s = true;
    	int positionNo=0;
    	for(InspectionStep step:stepStates){
    		if(step.stepPassFailValue==-1 && !(step.stepTitle.contains("Finalize Inspection"))){
				try {
					JSONArray items;
					items = inventoryItems.getJSONArray(positionNo);
					int itemsCount = items.length();
					for(int i=0;i<itemsCount;i++)
	                {
	                    JSONObject item = items.getJSONObject(i);
	                    String _c = item.getString("completed");
						int completed = Integer.parseInt(_c);
						if(completed != 1){
							s = false;
							break;							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
    			
    		}
    		// The walk stops at the first failing step.
    		if(!s)
    			break;
    		positionNo++;
    	}
    	return s;
    }
    /**
     * Checks only the step before the finalize page, index stepCount - 2: a stored pass/fail value
     * allows finalizing, otherwise at least one of its items must be completed. Example: 4 pages
     * check state 2 and item array 2.
     */
    private boolean canFinalizeBulk()
    {
    	boolean result = true;
    	
    	InspectionStep beforeLastStep = stepStates.get(stepCount-2);
    	if(beforeLastStep.stepPassFailValue==-1)
    	{
            result = false;
            try
            {
				JSONArray items = inventoryItems.getJSONArray(stepCount-2);
				for(int u=0;u<items.length();u++)
				{
					JSONObject item = items.getJSONObject(u);
					   if(item!=null)
					   {
						   String _c = item.getString("completed");
				           int completed = Integer.parseInt(_c);
				           if(completed==1)
				           {
				               result = true;
				           }
				           else if(beforeLastStep.stepPassFailValue!=-1)
                           {
                               result = true;
                           }
					   }
				}
			}
			catch (JSONException e) 
    		{
				e.printStackTrace();
			}
    	}
    	return result;
    }
    /**
     * A stored value gives true; otherwise the result turns true once any item is completed. With
     * a view, each item's label follows the result so far, which carries across items: items
     * completed then pending both show updatable, while pending then completed show non-updatable
     * then updatable.
     */
    public boolean isStepCompleted(int step,View view)
    {
    	boolean result = false;
    	InspectionStep beforeLastStep = stepStates.get(step);
    	if(beforeLastStep.stepPassFailValue!=-1)
		{
			result = true;
		}
        else
        {
            try {
                JSONArray items = inventoryItems.getJSONArray(step);
                result = false;
                for (int u = 0; u < items.length(); u++) {
                    JSONObject item = items.getJSONObject(u);
                    if (item != null) {
                        String _c = item.getString("completed");
                        int completed = Integer.parseInt(_c);
                        String inventoryGuid = item.getString("inventoryguid");
                        if (completed == 1) {
                            result = true;
                        } else if (beforeLastStep.stepPassFailValue != -1) {
                            result = true;
                        }
                        if (view != null) {
                            TextView stepLabel = (TextView) view.findViewWithTag(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", "") + step + inventoryGuid);
                            if (stepLabel != null) {
                                if (result) {
                                    stepLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", ""));
                                } else {
                                    stepLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", ""));
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    	return result;
    }
    /**
     * Returns the guids that stay editable through every step except the last. Step 0 adds each
     * item that is completed, or whose value is unlocked while the step has a result; later steps
     * look only at guids already present, keep them by the same test and remove them otherwise.
     * Example: a guid completed at step 0 but pending with a locked value at step 1 is removed.
     * With a view, labels of items not completed are set to match.
     */
    public HashMap<String,Boolean> collectCompletedItems(View view)
    {
    	JSONArray items;
    	HashMap<String, Boolean> result = new HashMap<String,Boolean>();
		try 
		{
	        for(int w=0;w<stepCount-1; w++)
	    	{
				items = inventoryItems.getJSONArray(w);
    		    for(int u=0;u<items.length();u++)
                {
                    JSONObject item = items.getJSONObject(u);

                    String VG = item.getString("inspection_value_ext_guid");
                    String inventoryGuid = item.getString("inventoryguid");
                    int completed = Integer.parseInt(item.getString("completed"));
                    if ((w > 0 && result.size() > 0 && result.containsKey(inventoryGuid)) || w == 0) {
                        if (completed == 1) {
                            result.put(inventoryGuid, true);
                        } else if (!isValueLocked(VG) && stepStates.get(w).stepPassFailValue != -1) {
                            result.put(inventoryGuid, true);
                            if (view != null) {
                                TextView stepLabel = (TextView) view.findViewWithTag(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", "") + w + inventoryGuid);
                                if (stepLabel != null) {
                                    stepLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", ""));
                                }
                            }
                        } else {
                            if (view != null) {
                                TextView stepLabel = (TextView) view.findViewWithTag(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", "") + w + inventoryGuid);
                                if (stepLabel != null) {
                                    stepLabel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", ""));
                                }
                            }
                            result.remove(inventoryGuid);
                        }
                    }
                }
	    	}
	        result.size();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
    	return result;
    }
    /**
     * Numbers every non-null state: the last page gets stepCount, the others the integer in their
     * JSON "Sequence"; a JSONException stops the numbering without notice. A bulk finalize
     * recorded as fail (value 0) then opens the status dialog; every other case calls onSubmit
     * with a null comment.
     */
    private void submitSteps(int toFinalize)
    {
    	
    	JSONObject dataJson = null;
    	try
    	{
    		for(int w=0;w<stepCount;w++)
    		{
    			InspectionStep states = (InspectionStep) stepStates.get(w);
    			if(states!=null)
    			{
    				dataJson = stepsArray.getJSONObject(w);
    				if(w==stepCount-1)
    				{
    					states.sequence = stepCount;
    				}
    				else
    				{
    					states.sequence = Integer.parseInt(dataJson.getString("Sequence"));	
    				}
    				stepStates.set(w, states);
    			}
    		}
    	}
    	catch(JSONException ex){}
    	if( bulkMode && stepStates.get(stepCount-1)!=null && stepStates.get(stepCount-1).stepTitle.contains("Finalize Inspection") && stepStates.get(stepCount-1).stepPassFailValue==0)
    	{
    		this.showFinalizeDialog();
    	}
        else
        {
            listener.onSubmit(null, toFinalize);
        }
    }
    /**
     * Builds on the UI thread a non-cancelable dialog with three fixed statuses. Each sends its
     * status text to onSubmit with toFinalize 1; cancel undoes the fail by resetting lastResult
     * and the current state's value and performed flag, so hasUpdatedStep no longer counts it.
     */
    public void showFinalizeDialog()
    {
    	activity.runOnUiThread(new Runnable() 
    	{
	          public void run() 
	          {
      	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      	        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
      	        View view = inflater.inflate(com.dravotro.inspectionmanager.R.layout.layout_finalize_status, null);
      	        builder.setView(view);
      	        
      	        TextView available = (TextView) view.findViewById(com.dravotro.inspectionmanager.R.id.available_dropdown);
      	        TextView service = (TextView) view.findViewById(com.dravotro.inspectionmanager.R.id.service_dropdown);
      	        TextView retire = (TextView) view.findViewById(com.dravotro.inspectionmanager.R.id.retire_dropdown);
                retire.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_SUBMIT_STEPS_RETIRE", ""));
      	        Button cancel = (Button) view.findViewById(com.dravotro.inspectionmanager.R.id.status_cancel_button);
                cancel.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_CANCEL", ""));
      	        
      	        available.setOnClickListener(new View.OnClickListener() 
	        	{
	  	        	@Override
	  	        	public void onClick(View v) 
	  	        	{
                        pendingComment = "Leave Available";
	  	        		statusDialog.dismiss();
	  	        		listener.onSubmit(pendingComment, 1);
	  	        	}
	  	        });
	  	        
	  	        retire.setOnClickListener(new View.OnClickListener() 
	  	        {
	  	        	@Override
	  	        	public void onClick(View v) 
	  	        	{
                        pendingComment = "Retire";
	  	        		statusDialog.dismiss();
	  	        		listener.onSubmit(pendingComment, 1);
	  	        	}
	  	        });
	  	        
	  	        service.setOnClickListener(new View.OnClickListener() 
	  	        {
	  	        	@Override
	  	        	public void onClick(View v) 
	  	        	{
                        pendingComment = "Out For Service";
	  	        		statusDialog.dismiss();
	  	        		listener.onSubmit(pendingComment, 1);
	  	        	}
	  	        });
	  	        
	  	        cancel.setOnClickListener(new View.OnClickListener() 
	  	        {
	  	        	@Override
	  	        	public void onClick(View v) 
	  	        	{
                        statusDialog.dismiss();
                        lastResult = -1;
                        stepStates.get(currentPosition).misInspectionStepPerformed = false;
                        stepStates.get(currentPosition).stepPassFailValue = lastResult;
	  	        	}
	  	        });
	  	        
	  	        // statusDialog is assigned before any option can be tapped, which the click
	  	        // handlers need to dismiss it.
	  	        statusDialog = builder.create();
	  	        statusDialog.show();
	  	        statusDialog.setCancelable(false);
              }
    	});
    }
    
    // Negation of the database check for the current user's assignment level
    private static boolean isStepLocked(String valueGuid) {
        // Level 1 asks whether the person completed the step, level 2 whether it is available to
        // them, and level 3 is always editable. Any other level, or a null value guid, counts as
        // locked.
        DatabaseAdapter db = Application.getDatabaseAdapter();
        String currentUserGuid = Application.getSyncManager().personGuid;
        int assignmentLevel = Application.getDatabaseAdapter().getAssignmentLevel(Application.getSyncManager().personGuid);

        boolean editable = false;
        if (valueGuid != null) {
            switch (assignmentLevel) {
                case 1:
                    editable = db.isStepCompletedByPerson(valueGuid, currentUserGuid);
                    break;
                case 2:
                    editable = db.isStepAvailableToPerson(valueGuid, currentUserGuid);
                    break;
                case 3:
                    editable = true;
                    break;
            }
        } else {
            editable = false;
        }
        return (!editable);
    }
    
    // Negation of the database check for the current inspection mode
    public static boolean isValueLocked(String VG) {
        DatabaseAdapter db = Application.getDatabaseAdapter();
        String UserGuid = Application.getSyncManager().personGuid;

        // The mode comes from the static PerformInspectionFragment.mode: 1 checks pending for the
        // person, 2 checks access, 3 counts as unlocked. Any other mode, or a null guid, returns
        // true, i.e. locked.
        boolean result = false;
        if(VG !=null)
        {
        	switch (PerformInspectionFragment.mode) {
        	case 1:
        		result = db.isStepPendingForPerson(VG, UserGuid);
        		break;
        	case 2:
        		result = db.isStepAccessible(VG, UserGuid);
        		break;
        	case 3:
        		result = true;
        		break;		    			
        	}
        }
        return (!result);

    }

}
