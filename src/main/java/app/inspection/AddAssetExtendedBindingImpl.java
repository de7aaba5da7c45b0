/*
 * Concrete binding over a 38-slot view map that fills AddAssetBinding2 and drives the included
 * add_asset_basic_info binding with an Asset. The constructor walks the inflated root with
 * mapBindings, casts each slot into the base constructor, clears layout tags and invalidates. This
 * class has no setAsset, so setVariable with id 2 is the only place mAsset is written; it sets the
 * 0x2 bit and requests a rebind, and executeBindings later snapshots the bits under the lock,
 * forwards the Asset when 0x2 or 0x4 is set and always flushes the nested binding.
 */
package app.inspection;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.add_asset_model.Asset;

public final class AddAssetExtendedBindingImpl extends AddAssetBinding2 {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // 38 slots: root at 0, tag-found LinearLayouts at 1 to 5, the nested binding at 6 and
        // id-mapped views at 7 to 37.
        sIncludes = new ViewDataBinding.IncludedLayouts(38);
        // The include lives in slot 2, which the constructor passes as basicFieldsLayout; its
        // add_asset_basic_info binding is stored at slot 6.
        sIncludes.setIncludes(2, 
            new String[] {"add_asset_basic_info"},
            new int[] {6},
            new int[] {R.layout.add_asset_basic_info});
        sViewsWithIds = new SparseIntArray();
        // Every id here is one slot higher than a 37-slot map would give, because the extra
        // container takes slot 1; the constructor's indexes must shift with it, e.g.
        // header_add_asset is 7 and bindings[7] is the first bold label.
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
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Nested binding from slot 6; each invalidate, pending check and binding pass is relayed to
     * it.
     */
    private final AddAssetBinding basicInfoBinding;
    private Asset mAsset;

    public AddAssetExtendedBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings fills the 38-slot array in one walk of root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    private AddAssetExtendedBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the id map: the first argument is slot 29 (additional_info_arrow), and the
        // tag-found LinearLayouts go in as 3, 5, 2, 1, 4, matching assetFieldsLayout,
        // additionalFieldsLayout, basicFieldsLayout, formLayout and warrantyFieldsLayout.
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
        // The five containers and the root were found by layout tag; the tags are cleared once
        // references are held.
        this.additionalFieldsLayout.setTag(null);
        this.assetFieldsLayout.setTag(null);
        this.basicFieldsLayout.setTag(null);
        this.formLayout.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.warrantyFieldsLayout.setTag(null);
        // Construction throws ClassCastException if slot 6 is not an AddAssetBinding.
        this.basicInfoBinding = (AddAssetBinding) bindings[6];
        // After tagging the root with this binding, invalidateAll sets 0x4, so the first pass
        // forwards mAsset, still null, into the nested binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR: 0x4 alone satisfies the 0x6 test, so a pending 0x2
                // adds nothing.
                mDirtyFlags = 0x4L;
        }
        basicInfoBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // The lock covers only the local flags and is released before the nested binding is asked.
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
        // Id 2 stores the asset, id 4 returns true without storing anything or requesting a
        // rebind, and any other id returns false.
        switch(variableId) {
            case 2 :
                // asset
                this.mAsset = (Asset) variable;
                synchronized(this) {
                    // ORing keeps a pending 0x4; observers are then told of property 2 and
                    // requestRebind queues executeBindings.
                    mDirtyFlags |= 0x2L;
                }
                notifyPropertyChanged(2);
                super.requestRebind();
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
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field, matching the zero observable fields the base constructor
        // declares.
        return false;
    }

    @Override
    protected final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags in one locked step means an update during the pass sets
            // a fresh bit and queues another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Asset asset = mAsset;

        // Example: 0x2 after setVariable id 2 or 0x4 after invalidateAll each AND with 0x6 to a
        // nonzero value, so the asset is pushed down; with neither bit set the push is skipped.
        if ((dirtyFlags & 0x6L) != 0) {
            this.basicInfoBinding.setAsset(asset);
        }
        // Unconditional so the nested binding applies its own pending changes even when nothing
        // here changed.
        basicInfoBinding.executePendingBindings();
    }
    // 0x2L: asset changed, 0x4L: everything invalidated
    private long mDirtyFlags = 0xffffffffffffffffL;
}
