/*
 * Concrete binding for an add-asset form layout that includes add_asset_basic_info: it maps the
 * inflated tree into a slot array, hands the views to its base class and pushes an Asset into the
 * nested basic-info binding. setAsset or setVariable stores the Asset and sets a dirty bit; the
 * library then runs executeBindings, which snapshots and clears the bits under the object lock,
 * forwards the Asset when a bit calls for it and flushes the nested binding. invalidateAll and
 * hasPendingBindings reach into the nested binding too.
 */
package app.inspection;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.add_asset_model.Asset;

public final class AddAssetBindingImpl2 extends AddAssetFormBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // 37 slots: 0 is the root, 1 to 4 are views found by layout tag, 5 holds the nested
        // binding and 6 to 36 come from the id map below.
        sIncludes = new ViewDataBinding.IncludedLayouts(37);
        // The view in slot 1 holds the single include of add_asset_basic_info; its binding goes to
        // slot 5, which the constructor casts to AddAssetBinding.
        sIncludes.setIncludes(1, 
            new String[] {"add_asset_basic_info"},
            new int[] {5},
            new int[] {R.layout.add_asset_basic_info});
        sViewsWithIds = new SparseIntArray();
        // Each id maps to a slot that the constructor's casts must use, e.g. cancel_add_asset is
        // slot 8 and bindings[8] is cast to CustomButtonView.
        sViewsWithIds.put(R.id.header_add_asset, 6);
        sViewsWithIds.put(R.id.create_add_asset, 7);
        sViewsWithIds.put(R.id.cancel_add_asset, 8);
        sViewsWithIds.put(R.id.parent_scroll, 9);
        sViewsWithIds.put(R.id.details, 10);
        sViewsWithIds.put(R.id.basic_information_layout, 11);
        sViewsWithIds.put(R.id.basic_information_textview, 12);
        sViewsWithIds.put(R.id.basic_arrow, 13);
        sViewsWithIds.put(R.id.header_basic_add_an_asset, 14);
        sViewsWithIds.put(R.id.divider_basic, 15);
        sViewsWithIds.put(R.id.asset_details_layout, 16);
        sViewsWithIds.put(R.id.asset_details_textview, 17);
        sViewsWithIds.put(R.id.asset_details_arrow, 18);
        sViewsWithIds.put(R.id.header_asset_details_add_an_asset, 19);
        sViewsWithIds.put(R.id.divider_add_details, 20);
        sViewsWithIds.put(R.id.warranty_layout, 21);
        sViewsWithIds.put(R.id.inspection_schedules_textview, 22);
        sViewsWithIds.put(R.id.warranty_arrow, 23);
        sViewsWithIds.put(R.id.header_warranty_add_an_asset, 24);
        sViewsWithIds.put(R.id.divider_warranty, 25);
        sViewsWithIds.put(R.id.additional_info_layout, 26);
        sViewsWithIds.put(R.id.additional_info_textview, 27);
        sViewsWithIds.put(R.id.additional_info_arrow, 28);
        sViewsWithIds.put(R.id.header_additional_info, 29);
        sViewsWithIds.put(R.id.additional_info_listview, 30);
        sViewsWithIds.put(R.id.divider_additional_info, 31);
        sViewsWithIds.put(R.id.commants_attachment_layout, 32);
        sViewsWithIds.put(R.id.attachment_textview, 33);
        sViewsWithIds.put(R.id.commants_attachment_arrow, 34);
        sViewsWithIds.put(R.id.header_commants_attachment, 35);
        sViewsWithIds.put(R.id.divider_attachment, 36);
    }
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Nested binding from slot 5; invalidation, pending checks and every binding pass are passed
     * on to it.
     */
    private final AddAssetBinding basicInfoBinding;
    private Asset mAsset;

    public AddAssetBindingImpl2(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 37, sIncludes, sViewsWithIds));
    }
    private AddAssetBindingImpl2(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments pick slots by the id-map numbers, not in slot order: the first is slot 28
        // (additional_info_arrow), and the tag-found LinearLayouts go in as slots 2, 4, 1, 3.
        super(bindingComponent, root
            , (android.widget.ImageView) bindings[28]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.ListView) bindings[30]
            , (android.widget.RelativeLayout) bindings[27]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.RelativeLayout) bindings[16]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[33]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[12]
            , (com.dravotro.inspectionmanager.uidisplay.CustomButtonView) bindings[8]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.RelativeLayout) bindings[32]
            , (com.dravotro.inspectionmanager.uidisplay.CustomButtonView) bindings[7]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[25]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold) bindings[6]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold) bindings[29]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold) bindings[19]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold) bindings[14]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold) bindings[35]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold) bindings[24]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.ScrollView) bindings[9]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.RelativeLayout) bindings[21]
            );
        // These views were found by their layout tags; once they are referenced the tags are no
        // longer needed and are cleared.
        this.secondLinearLayout.setTag(null);
        this.firstLinearLayout.setTag(null);
        this.thirdLinearLayout.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.fourthLinearLayout.setTag(null);
        this.basicInfoBinding = (AddAssetBinding) bindings[5];
        // setRootTag ties this binding to the root view; invalidateAll then leaves mDirtyFlags at
        // 0x4 so the first pass forwards mAsset, still null, to the nested binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        // Assigns instead of ORing: 0x4 alone passes the 0x6 test in executeBindings, so a pending
        // 0x2 adds nothing.
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        basicInfoBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // The lock guards only this binding's flags and is released before the nested binding is
        // asked.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (basicInfoBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 2 routes to setAsset; id 4 returns true but drops the value and requests no rebind;
        // any other id returns false.
        switch(variableId) {
            case 2 :
                // asset
                setAsset((Asset) variable);
                break;
            case 4 :
                // accepted, nothing to bind
                break;
            default :
                variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setAsset(Asset Asset) {
        // mAsset is written before the lock is taken; the OR keeps a pending 0x4, and
        // requestRebind schedules executeBindings.
        this.mAsset = Asset;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, so no observed-field change marks this binding dirty.
        return false;
    }

    @Override
    protected final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a setAsset during the pass sets a fresh bit
            // and requests another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Asset asset = mAsset;

        // Worked case: after setAsset dirtyFlags is 0x2, after invalidateAll 0x4; either AND 0x6
        // is nonzero, so the asset is forwarded, while a pass with neither bit skips it.
        if ((dirtyFlags & 0x6L) != 0) {
            this.basicInfoBinding.setAsset(asset);
        }
        // Runs every pass so the nested binding flushes its own pending work even when nothing
        // here was dirty.
        basicInfoBinding.executePendingBindings();
    }
    // 0x2L: asset changed, 0x4L: everything invalidated
    private long mDirtyFlags = 0xffffffffffffffffL;
}
