/*
 * Binds the add-asset screen's view hierarchy. A 38-slot index map locates the root, five field
 * layouts, an included basic-info layout and 31 id-mapped views, which are handed to the
 * superclass constructor. The only data variable is an Asset: setVariable stores it and marks it
 * dirty, and executeBindings later forwards it to the included layout's binding and then flushes
 * that child. Dirty state is one long guarded by the instance lock, and invalidateAll and
 * hasPendingBindings both cascade into the included binding so parent and child rebind together.
 */
package app.inspection;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.add_asset_model.Asset;

public final class AddAssetFragmentBinding extends AddAssetBinding2 {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Binding of the included basic-info layout; it is the only place the asset is pushed to.
     */
    private final AddAssetBinding mboundView1;
    /**
     * Last value passed through setVariable with id 2; it may be null and is forwarded unchanged.
     */
    private Asset mAsset;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(38);
        // Declares that the view in slot 2 holds one include, tagged add_asset_basic_info, whose
        // binding object occupies slot 6 of the 38-slot array.
        sIncludes.setIncludes(2, 
            new String[] {"add_asset_basic_info"},
            new int[] {6},
            new int[] {R.layout.add_asset_basic_info});
        // Maps view resource ids to slots 7 through 37; slots 0 to 5 are not listed here, and slot
        // 6 comes from the include above.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header_add_asset, 7);
        sViewsWithIds.put(R.id.create_add_asset, 8);
        sViewsWithIds.put(R.id.cancel_add_asset, 9);
        sViewsWithIds.put(R.id.parent_scroll, 10);
        sViewsWithIds.put(R.id.details, 11);
        sViewsWithIds.put(R.id.basic_information_layout, 12);
        sViewsWithIds.put(R.id.basic_information_textview, 13);
        sViewsWithIds.put(R.id.basic_arrow, 14);
        sViewsWithIds.put(R.id.header_basic_add_an_asset, 15);
        sViewsWithIds.put(R.id.divider_basic, 16);
        sViewsWithIds.put(R.id.asset_details_layout, 17);
        sViewsWithIds.put(R.id.asset_details_textview, 18);
        sViewsWithIds.put(R.id.asset_details_arrow, 19);
        sViewsWithIds.put(R.id.header_asset_details_add_an_asset, 20);
        sViewsWithIds.put(R.id.divider_add_details, 21);
        sViewsWithIds.put(R.id.warranty_layout, 22);
        sViewsWithIds.put(R.id.inspection_schedules_textview, 23);
        sViewsWithIds.put(R.id.warranty_arrow, 24);
        sViewsWithIds.put(R.id.header_warranty_add_an_asset, 25);
        sViewsWithIds.put(R.id.divider_warranty, 26);
        sViewsWithIds.put(R.id.additional_info_layout, 27);
        sViewsWithIds.put(R.id.additional_info_textview, 28);
        sViewsWithIds.put(R.id.additional_info_arrow, 29);
        sViewsWithIds.put(R.id.header_additional_info, 30);
        sViewsWithIds.put(R.id.additional_info_listview, 31);
        sViewsWithIds.put(R.id.divider_additional_info, 32);
        sViewsWithIds.put(R.id.commants_attachment_layout, 33);
        sViewsWithIds.put(R.id.attachment_textview, 34);
        sViewsWithIds.put(R.id.commants_attachment_arrow, 35);
        sViewsWithIds.put(R.id.header_commants_attachment, 36);
        sViewsWithIds.put(R.id.divider_attachment, 37);
    }
    // 0x2: asset changed, 0x4: whole binding invalidated
    private long mDirtyFlags = -1;
    
    public AddAssetFragmentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings walks root once and returns the 38-entry array that the private constructor
        // casts from, so every index used there must match the slots declared in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    private AddAssetFragmentBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order must follow the superclass constructor's parameters; a slot cast to the
        // wrong widget type throws ClassCastException during construction.
        super(bindingComponent, root
            , (android.widget.ImageView) bindings[29]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.ListView) bindings[31]
            , (android.widget.RelativeLayout) bindings[28]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.RelativeLayout) bindings[34]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[13]
            , (com.dravotro.inspectionmanager.uidisplay.CustomButtonView) bindings[9]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.RelativeLayout) bindings[33]
            , (com.dravotro.inspectionmanager.uidisplay.CustomButtonView) bindings[8]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[26]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold) bindings[7]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold) bindings[30]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold) bindings[20]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold) bindings[15]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold) bindings[36]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold) bindings[25]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[23]
            , (android.widget.ScrollView) bindings[10]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.RelativeLayout) bindings[22]
            );
        // Resets the tags of the five field layouts, and below the root layout, to null once they
        // have been located.
        this.formLayout.setTag(null);
        this.additionalFieldsLayout.setTag(null);
        this.warrantyFieldsLayout.setTag(null);
        this.assetFieldsLayout.setTag(null);
        this.basicFieldsLayout.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Slot 6 holds the included layout's binding object rather than a view, as registered in
        // the static block.
        this.mboundView1 = (AddAssetBinding) bindings[6];
        // Attaches this binding to root so it can be looked up from the view later.
        setRootTag(root);
        // Replaces the initial all-bits -1 flags with 0x4, so the first executeBindings pushes the
        // asset, still null at that point, into the included layout.
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, so a pending 0x2 bit is dropped; the 0x6 mask in
            // executeBindings still acts on 0x4 alone.
            mDirtyFlags = 0x4L;
        }
        // Invalidates the included binding too, so its views rebind even if the asset reference is
        // unchanged.
        mboundView1.invalidateAll();
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, such as 0x2 after setVariable, means a rebind is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // With no local flags, pending work in the included layout still counts.
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch(variableId) {
            case 2 :
                // A value of another type fails this cast with ClassCastException before any flag
                // is set; null is stored and later forwarded.
                this.mAsset = (com.dravotro.inspectionmanager.add_asset_model.Asset) variable;
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                notifyPropertyChanged(2);
                // Schedules executeBindings. For example, flags 0 become 0x2, and 0x2 & 0x6 = 2
                // makes the next pass call setAsset.
                super.requestRebind();
                break;
            case 4 :
                // accepted, but not bound by this layout
                break;
            default:
                // Unknown ids return false, so the caller can tell that the variable does not
                // belong to this layout.
                variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered here, so change notifications never mark anything
        // dirty.
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock; a setVariable arriving afterwards sets its bit
            // for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dravotro.inspectionmanager.add_asset_model.Asset asset = mAsset;

        // Runs when the asset bit 0x2 or the full-invalidate bit 0x4 is set. With flags 0, for
        // instance when only the child was pending, setAsset is skipped.
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView1.setAsset(asset);
        }
        // Always flushes the included binding, so its pending changes apply in this same pass
        // whether or not setAsset ran.
        mboundView1.executePendingBindings();
    }
}
