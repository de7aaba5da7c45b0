/*
 * Wires the add-asset layout to its views and its single Asset variable. Construction maps 38
 * slots (root, five field layouts, an included basic-info binding and 31 id-mapped views), passes
 * them to the superclass and starts fully invalidated. setVariable records the asset and sets a
 * dirty bit. executeBindings then snapshots and clears the bits, hands the asset to the included
 * binding when needed and always runs that child's pending bindings. Invalidation and the pending
 * check both reach into the included binding.
 */
package app.inspection;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.add_asset_model.Asset;

public final class AddAssetFragmentBindingAlt extends AddAssetBinding2 {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Child binding for the included basic-info layout and the sole receiver of the asset.
     */
    private final AddAssetBinding mboundView1;
    /**
     * Set only through variable id 2; null is accepted and passed on as is.
     */
    private Asset mAsset;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(38);
        // Slot 2 contains a single include named add_asset_basic_info; its binding is stored in
        // slot 6 of the 38 slots.
        sIncludes.setIncludes(2, 
            new String[] {"add_asset_basic_info"},
            new int[] {6},
            new int[] {R.layout.add_asset_basic_info});
        // Resource id to slot index for slots 7 to 37; the casts in the private constructor rely
        // on these numbers.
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
    
    public AddAssetFragmentBindingAlt(android.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings fills all 38 slots in one pass over root before the private constructor
        // casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    private AddAssetFragmentBindingAlt(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must agree with both the slot's widget type and the superclass parameter
        // position; a mismatch throws ClassCastException here.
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
        // Clears the tags of the five field layouts and, below, the root once their slots are
        // filled.
        this.attachmentFieldsLayout.setTag(null);
        this.additionalFieldsLayout.setTag(null);
        this.warrantyFieldsLayout.setTag(null);
        this.assetFieldsLayout.setTag(null);
        this.basicFieldsLayout.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Slot 6 is the include's binding, not a view.
        this.mboundView1 = (AddAssetBinding) bindings[6];
        // Records this binding on root so it can be found from the view afterwards.
        setRootTag(root);
        // The field starts at -1 with every bit set; this call narrows it to 0x4, forcing the
        // first pass to forward mAsset, null until setVariable runs.
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Overwrites any earlier bits; 0x4 alone satisfies the 0x6 test in executeBindings.
            mDirtyFlags = 0x4L;
        }
        // Cascades so the included layout also rebinds in full.
        mboundView1.invalidateAll();
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero value, e.g. 0x4 straight after construction, reports pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Falls back to the child, so pending work in the included layout alone still returns
        // true.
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
                // A wrong type throws ClassCastException here, leaving the flags untouched.
                this.mAsset = (Asset) variable;
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                notifyPropertyChanged(2);
                // Requests a rebind; starting from 0, flags become 0x2, and 0x2 & 0x6 = 2 triggers
                // setAsset on the next pass.
                super.requestRebind();
                break;
            case 4 :
                // accepted, but not bound by this layout
                break;
            default:
                // Returning false tells the caller this layout does not declare the id.
                variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing here observes fields, so notifications never set dirty bits.
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock means a concurrent setVariable either lands in
            // this snapshot or leaves its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dravotro.inspectionmanager.add_asset_model.Asset asset = mAsset;

        // Either bit triggers forwarding: 0x2 after setVariable, or 0x4 after invalidateAll; flags
        // 0 skip it.
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView1.setAsset(asset);
        }
        // Unconditional, so the included layout's own pending changes are applied even when no
        // asset was forwarded.
        mboundView1.executePendingBindings();
    }
}
