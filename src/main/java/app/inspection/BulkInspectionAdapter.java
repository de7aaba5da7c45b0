/*
 * Fills one list row per inspection record for a single step of a bulk inspection. Each asset's
 * value is labelled updatable or non-updatable, and its status passed, failed or pending. The
 * static cachedStates list holds, per step index, a map from inventoryguid to 1 for assets allowed
 * to continue in a chained inspection. initCache creates it once, and cacheStates derives each
 * slot from the slot before. getView combines that cache with each row's completed and passed
 * flags, the database checks in isStepLocked and isLockedValue, and buildCompletedMap for the last
 * unchained step.
 */
package app.inspection;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.database.DatabaseAdapter;
import com.dravotro.inspectionmanager.utilities.common.Application;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BulkInspectionAdapter extends BaseAdapter {
    Activity activity;
    JSONArray inspections;
    ArrayList<InspectionStep> steps;
    JSONArray previousValues;
    /**
     * Static, so one list is shared by every adapter and outlives each one. Slot i holds the
     * allowed-asset map of step i, or null when none was built.
     */
    static ArrayList<HashMap<String, Integer>> cachedStates;
    /**
     * position is the step index this adapter shows, not a row index. Step indexes run from 0 to
     * stepCount - 1 and also index steps.
     */
    int groupSize, position, stepCount;
    boolean readOnly, chained = false;

    public BulkInspectionAdapter(Activity activity, JSONArray inspections, int groupSize,
                                 int stepCount, boolean chained, boolean readonly, ArrayList<InspectionStep> steps,
                                 ArrayList<HashMap<String, Integer>> cachedStates, JSONArray previousValues, int position) {
        this.activity = activity;
        this.inspections = inspections;
        this.groupSize = groupSize;
        this.stepCount = stepCount;
        this.chained = chained;
        this.readOnly = readonly;
        this.steps = steps;
        this.previousValues = previousValues;
        // initCache runs before the assignment below, so it works on whatever list an earlier
        // adapter left in the static field. The caller's list then replaces it, even when that
        // list is null.
        initCache();
        BulkInspectionAdapter.cachedStates = cachedStates;
        this.position = position;
    }

    /*
     * Build the cachedState in the first execution with all steps
     */
    private void initCache() {
        // Builds only when no list exists yet; an existing list is kept as it is.
        if (cachedStates == null) {
            cachedStates = new ArrayList<HashMap<String, Integer>>();

            int i = 0;
            while (i < stepCount) {
                // A null slot is added for each step first so cacheStates can set slot i;
                // unchained inspections keep every slot null.
                cachedStates.add(i, null);

                if (chained) {
                    InspectionStep inspStep = steps.get(i);
                    /*
                     * First, have to do a check if a step is blank or not.
                     */
                    if (inspStep != null) {
                        int passfailValue = steps.get(i).stepPassFailValue;
                        /*
                         * If the pass fail value is not -1, cache the states with it
                         */
                        if (passfailValue != -1) {
                            // Steps go in order because cacheStates reads slot i - 1. A later step
                            // with value -1 keeps a null slot, so the step after it finds no
                            // previous map and stores an empty one.
                            cacheStates(i, passfailValue);
                        } else {
                            /*
                             * Without a pass fail value only the first step gets a
                             * default cached state.
                             */
                            if (i == 0) {
                                // Passing 0 lets cacheStates accept step 0, which then holds every
                                // completed row's asset even though the step has no pass fail
                                // value.
                                cacheStates(i, 0);
                            }
                        }
                    } else {
                        /*
                         * A blank first step also gets a default cached state.
                         */
                        if (i == 0) {
                            cacheStates(i, 0);
                        }
                    }
                }
                i++;
            }
        }
    }

    public int getCount() {
        return inspections.length();
    }

    @Override
    public Object getItem(int i) {
        try {
            // Any failure, such as an index out of range or an element that is not an object,
            // yields null.
            return inspections.getJSONObject(i);
        } catch (Exception e) {
            return null;
        }
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Each row has its own view type, so ListView recycles a view only into the same row
        // index. max keeps the count at least 1, which ListView requires even when inspections is
        // empty.
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * rowIndex is the row index into inspections. The field position is the step index.
     */
    public View getView(int rowIndex, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // New rows are inflated without a parent and keep their TextViews in a ViewHolder tag,
            // so recycled views skip the lookups.
            convertView = inflater.inflate(R.layout.bulk_inspection_list_item, null);
            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.bulk_list_assetname);
            holder.valueView = (TextView) convertView.findViewById(R.id.bulk_list_step_value);
            holder.statusView = (TextView) convertView.findViewById(R.id.bulk_list__step_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, Boolean> checkIfHasAlreadyCompleted = new HashMap<>();
        HashMap<String, Integer> prevAssets;
        // The completed map is rebuilt on every call by scanning all rows for each step before the
        // last, with database lock checks for unfinished rows. Only the last unchained step reads
        // it.
        checkIfHasAlreadyCompleted = buildCompletedMap();

        // Step 0 has no previous step, so prevAssets is null there.
        if (position > 0) {
            prevAssets = cachedStates.get(position - 1);
        } else {
            prevAssets = null;
        }

        try {
            // Rows are filled only when previousValues has entries; otherwise the view keeps the
            // texts it already had.
            if (this.previousValues != null && this.previousValues.length() > 0) {
                JSONObject item = inspections.getJSONObject(rowIndex);
                InspectionStep inspStep = steps.get(position);

                if (item != null) {
                    // getString throws when a key is missing, and parseInt when a value is not a
                    // number; the catch below then leaves the row partly filled.
                    String aggregateID = item.getString("inventoryguid");
                    String inventoryID = item.getString("inventoryId");

                    holder.nameView.setText(inventoryID);

                    int isCompleted = Integer.parseInt(item.getString("completed"));
                    int sequance = Integer.parseInt(item.getString("sequance"));
                    String extguid = item.getString("inspection_value_ext_guid");

                    // Completed rows show their result only before the last step. With stepCount
                    // 3, a completed row at position 2 fails this test and is shown as pending.
                    if (isCompleted == 1 && position < stepCount - 1) {

                        /*
                         * Completed values are non-updatable when the database
                         * does not mark them as editable.
                         */
                        if (isStepLocked(extguid))
                            holder.valueView.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", ""));
                        else
                            holder.valueView.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", ""));

                        // A passed value of 1 shows passed in green; any other number shows failed
                        // in red.
                        if (Integer.parseInt(item.getString("passed")) == 1) {
                            holder.statusView.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_PASSED", ""));
                            holder.statusView.setBackground(activity.getResources().getDrawable(R.drawable.status_rounded_green));
                        } else {
                            holder.statusView.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_FAILED", ""));
                            holder.statusView.setBackground(activity.getResources().getDrawable(R.drawable.status_rounded_red));
                        }
                    } else {

                        holder.statusView.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_PENDING", ""));

                        /*
                         * Locked values are non-updatable unless this is the last step.
                         */
                        if (position != stepCount - 1 && isLockedValue(extguid)) {
                            holder.valueView.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", ""));

                        } else if (position == stepCount - 1) {
                            // A chained last step is updatable only for assets mapped to 1 in the
                            // previous step's cache; a null or empty previous map makes every row
                            // non-updatable.
                            if (chained && prevAssets != null && !prevAssets.isEmpty()) {
                                if (prevAssets.get(aggregateID) != null && prevAssets.get(aggregateID) == 1) {
                                    holder.valueView.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", ""));
                                } else {
                                    holder.valueView.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", ""));
                                }
                            } else if (!chained) {
                                // When unchained, readOnly makes every row updatable; otherwise
                                // the asset must be in the completed map.
                                if (readOnly || checkIfHasAlreadyCompleted.containsKey(aggregateID))
                                    holder.valueView.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", ""));
                                else
                                    holder.valueView.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", ""));

                            } else {
                                holder.valueView.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", ""));
                            }
                        } else {
                            // Chained steps after the first follow the previous step's cache; step
                            // 0 and unchained steps that passed the lock check are updatable.
                            if (position > 0 && chained) {
                                if (aggregateID != null && prevAssets != null && prevAssets.get(aggregateID) != null && prevAssets.get(aggregateID) == 1) {
                                    holder.valueView.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", ""));
                                } else {
                                    holder.valueView.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_NONUPDATABLE", ""));
                                }
                            } else {
                                holder.valueView.setText(Application.getPreferences().getLabel("PERFORM_INSPECTION_UPDATABLE", ""));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Returns true when the database does not mark the value as editable for
     * the current context level.
     */
    private static boolean isStepLocked(String extguid) {
        DatabaseAdapter db = Application.getDatabaseAdapter();
        boolean editable = false;
        String targetguid = Application.getSyncManager().personGuid;

        int level = Application.getDatabaseAdapter().getAssignmentLevel(Application.getSyncManager().personGuid);
        if (extguid != null) {
            // Editability depends on the person's assignment level. Level 1 asks whether the
            // person completed the step, 2 whether it is available to them, and 3 allows
            // everything; any other level, or a null extguid, counts as locked.
            switch (level) {
                case 1:
                    editable = db.isStepCompletedByPerson(extguid, targetguid);
                    break;
                case 2:
                    editable = db.isStepAvailableToPerson(extguid, targetguid);
                    break;
                case 3:
                    editable = true;
                    break;
                default:
                    break;
            }
        }
        return !editable;

    }

    /**
     * Returns true when the database does not mark the value as unlocked for
     * the current bulk inspection mode.
     */
    private static boolean isLockedValue(String extguid) {
        DatabaseAdapter db = Application.getDatabaseAdapter();
        boolean editable = false;
        String targetguid = Application.getSyncManager().personGuid;

        if (extguid != null) {
            // Same shape as isStepLocked, but keyed on the static PerformInspectionFragment.mode
            // instead of the assignment level, with the pending and accessible checks for modes 1
            // and 2. Other modes or a null extguid count as locked.
            switch (PerformInspectionFragment.mode) {
                case 1:
                    editable = db.isStepPendingForPerson(extguid, targetguid);
                    break;
                case 2:
                    editable = db.isStepAccessible(extguid, targetguid);
                    break;
                case 3:
                    editable = true;
                    break;
                default:
                    break;
            }
        }
        return !editable;
    }

    public final class ViewHolder {
        /**
         * Filled once per inflated row and stored as that view's tag.
         */
        TextView nameView;
        TextView valueView;
        TextView statusView;
    }

    /**
     * Build all asset that have completed steps prior to this step, and put
     * them into a new massive completed map
     */
    private HashMap<String, Boolean> buildCompletedMap() {
        HashMap<String, Boolean> hmCompletedMap = new HashMap<>();

        try {
            int i = 0;
            // Runs for steps 0 to stepCount - 2; with stepCount 1 the loop never runs and the map
            // stays empty.
            while (i < stepCount - 1) {
                for (int j = 0; j < inspections.length(); j++) {
                    JSONObject item = inspections.getJSONObject(j);
                    String extguid = item.getString("inspection_value_ext_guid");
                    String aggregateID = item.getString("inventoryguid");
                    int isCompleted = Integer.parseInt(item.getString("completed"));

                    // Step 0 considers every row; later steps consider only rows still in the map,
                    // so an asset must pass every step before the last to remain. When rows share
                    // an inventoryguid, the later row decides the entry.
                    if ((i > 0 && hmCompletedMap.size() > 0 && hmCompletedMap.containsKey(aggregateID)) || i == 0) {
                        if (isCompleted == 1) {
                            hmCompletedMap.put(aggregateID, true);
                        } else {
                            /*
                             * Not locked and the step has a pass fail value
                             */
                            if (!isLockedValue(extguid) && steps.get(i).stepPassFailValue != -1) {
                                hmCompletedMap.put(aggregateID, true);
                            } else {
                                hmCompletedMap.remove(aggregateID);
                            }
                        }
                    }
                }
                i++;
            }

            int size = hmCompletedMap.size();

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return hmCompletedMap;
    }

    private void cacheStates(int stepPosition, int stepPassFailValue) {

        // Nothing is stored for a value of -1 or an unchained inspection, so that slot keeps its
        // earlier value.
        if (stepPassFailValue != -1) {
            if (chained) {
                HashMap<String, Integer> allowedAssets = new HashMap<>();
                HashMap<String, Integer> prevAssets;

                if (stepPosition > 0)
                    // getting all assets from previous step
                    prevAssets = cachedStates.get(stepPosition - 1);
                else
                    prevAssets = null;
                try {
                    for (int j = 0; j < inspections.length(); j++) {
                        JSONObject item = inspections.getJSONObject(j);
                        if (item != null) {
                            String aggregateID = item.getString("inventoryguid");
                            String extguid = item.getString("inspection_value_ext_guid");
                            int isCompleted = Integer.parseInt(item.getString("completed"));

                            // This branch takes rows that are not locked or already completed.
                            if (!isStepLocked(extguid) || isCompleted == 1) {
                                /*
                                 * Completed assets of the first step, and assets
                                 * allowed at the previous step, are allowed here
                                 */
                                if (stepPosition == 0 && isCompleted == 1) {
                                    // Example with rows A completed, B unfinished and unlocked,
                                    // and C unfinished and locked. Step 0 stores {A}. Step 1 keeps
                                    // A, which is completed and in {A}, and drops B, which is not
                                    // in the previous map, so it stores {A} again.
                                    allowedAssets.put(aggregateID, 1);
                                } else if (prevAssets != null && prevAssets.containsKey(aggregateID)) {
                                    allowedAssets.put(aggregateID, 1);
                                }
                            }
                        }
                    }
                    // Ok now that the items have been added we store it
                    cachedStates.set(stepPosition, allowedAssets);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
