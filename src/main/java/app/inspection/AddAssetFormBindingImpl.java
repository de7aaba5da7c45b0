/*
 * Binds the add-asset form: it locates the views, creates the binding of the included basic-info
 * layout, and forwards the form's Asset to that child. The constructor maps 37 slots, hands the
 * named views to AddAssetFormBinding, keeps the root and the child binding, and then calls
 * invalidateAll. setAsset and invalidateAll set bits in a lock-guarded dirty mask and request a
 * rebind. executeBindings clears the mask, pushes the asset to the child when bit 0x2 or 0x4 is
 * set, and runs the child's pending bindings in the same call.
 */
package app.inspection;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravotro.inspectionmanager.R;

public final class AddAssetFormBindingImpl extends AddAssetFormBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final android.util.SparseIntArray indexByViewId;
    static {
        // Sized 37 like the bindings array.
        includedLayouts = new ViewDataBinding.IncludedLayouts(37);
        // Parent slot 1, layout add_asset_basic_info, target slot 5: mapBindings creates a binding
        // for the layout included under slot 1 and puts it in slot 5, where it is used only as an
        // AddAssetBinding.
        includedLayouts.setIncludes(1
            , new String[] {"add_asset_basic_info"}
            , new int[] {5}
            , new int[] { R.layout.add_asset_basic_info});
        // Slots 6 to 36 are found by view id; slots 0 to 4 come from binding tags, and slot 5
        // comes from the include.
        indexByViewId = new android.util.SparseIntArray();
        indexByViewId.put(R.id.header_add_asset, 6);
        indexByViewId.put(R.id.create_add_asset, 7);
        indexByViewId.put(R.id.cancel_add_asset, 8);
        indexByViewId.put(R.id.parent_scroll, 9);
        indexByViewId.put(R.id.details, 10);
        indexByViewId.put(R.id.basic_information_layout, 11);
        indexByViewId.put(R.id.basic_information_textview, 12);
        indexByViewId.put(R.id.basic_arrow, 13);
        indexByViewId.put(R.id.header_basic_add_an_asset, 14);
        indexByViewId.put(R.id.divider_basic, 15);
        indexByViewId.put(R.id.asset_details_layout, 16);
        indexByViewId.put(R.id.asset_details_textview, 17);
        indexByViewId.put(R.id.asset_details_arrow, 18);
        indexByViewId.put(R.id.header_asset_details_add_an_asset, 19);
        indexByViewId.put(R.id.divider_add_details, 20);
        indexByViewId.put(R.id.warranty_layout, 21);
        indexByViewId.put(R.id.inspection_schedules_textview, 22);
        indexByViewId.put(R.id.warranty_arrow, 23);
        indexByViewId.put(R.id.header_warranty_add_an_asset, 24);
        indexByViewId.put(R.id.divider_warranty, 25);
        indexByViewId.put(R.id.additional_info_layout, 26);
        indexByViewId.put(R.id.additional_info_textview, 27);
        indexByViewId.put(R.id.additional_info_arrow, 28);
        indexByViewId.put(R.id.header_additional_info, 29);
        indexByViewId.put(R.id.additional_info_listview, 30);
        indexByViewId.put(R.id.divider_additional_info, 31);
        indexByViewId.put(R.id.commants_attachment_layout, 32);
        indexByViewId.put(R.id.attachment_textview, 33);
        indexByViewId.put(R.id.commants_attachment_arrow, 34);
        indexByViewId.put(R.id.header_commants_attachment, 35);
        indexByViewId.put(R.id.divider_attachment, 36);
    }
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    /**
     * Binding of the included layout from slot 5; invalidateAll, hasPendingBindings and
     * executeBindings all drive it along with this binding.
     */
    @NonNull
    private final AddAssetBinding basicInfoBinding;
    @Nullable
    private com.dravotro.inspectionmanager.add_asset_model.Asset asset;
    /**
     * Bits: 0x2 for a changed asset and 0x4 for a full refresh. Guarded by synchronized(this), and
     * set to 0x4 by the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public AddAssetFormBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 37, includedLayouts, indexByViewId));
    }
    private AddAssetFormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        // These views were found through binding tags, which are cleared now that the views are
        // held in fields.
        this.firstLinearLayout.setTag(null);
        this.secondLinearLayout.setTag(null);
        this.thirdLinearLayout.setTag(null);
        this.fourthLinearLayout.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.basicInfoBinding = (AddAssetBinding) bindings[5];

        setRootTag(root);
        invalidateAll();
    }
    /**
     * The child is invalidated too, so a full refresh of the form also reloads the child's own
     * full-refresh content, such as its preference-backed label.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        basicInfoBinding.invalidateAll();
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here, because this binding's executeBindings
        // is what runs the child's bindings.
        if (basicInfoBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    /**
     * Id 2 goes to setAsset, and id 4 is accepted and ignored. Ids 1 and 3, which the child
     * accepts, return false here.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case 2 :
                {
                    setAsset((com.dravotro.inspectionmanager.add_asset_model.Asset) variable);
                }
                break;
            case 4 :
                {

                }
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAsset(@Nullable com.dravotro.inspectionmanager.add_asset_model.Asset Asset) {
        this.asset = Asset;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Trace: after construction the mask is 0x4, so 0x4 & 0x6 passes and the child gets the
     * current asset, which is null if setAsset has not run; the child's own pass then fills or
     * blanks its five text views. A later setAsset gives 0x2, which also passes.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dravotro.inspectionmanager.add_asset_model.Asset asset = this.asset;
        if ((dirtyFlags & 0x6L) != 0) {

            // The child's setAsset sets its own dirty bit and requests a rebind, but the call
            // below runs that work right away.
            this.basicInfoBinding.setAsset(asset);
        }
        // Runs on every pass, not only when the asset was pushed, so any pending child work is
        // applied together with the form's.
        basicInfoBinding.executePendingBindings();
    }

}
