/*
 * Copies five text values from an Asset (location, name, RFID, serial, service contact) into views
 * inherited from AddAssetBinding, and sets one label from a preference string. Construction maps
 * the layout into 38 view slots, passes them to the superclass and calls invalidateAll, so a first
 * pass is always scheduled. Calls to setAsset and invalidateAll only record dirty bits and
 * schedule work. executeBindings is where the views change, driven by the mask it takes and clears
 * under the object lock: a new asset sets bit 0x2, and a full refresh sets 0x8, which also reloads
 * the label.
 */
package app.inspection;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravotro.inspectionmanager.R;

/**
 * Its view fields, including addAssetLocationValue and labelOutForService, come from
 * AddAssetBinding; this class fills them and keeps the asset and the dirty state.
 */
public final class AddAssetBasicInfoOutOfServiceBinding extends AddAssetBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Slots 7 to 37 are found by view id through this table; slots 0 to 6 come from binding tags
     * in the layout. The indexes must agree with the bindings[...] casts in the private
     * constructor.
     */
    @Nullable
    private static final android.util.SparseIntArray indexByViewId;
    static {
        indexByViewId = new android.util.SparseIntArray();
        indexByViewId.put(R.id.header_asset_status, 7);
        indexByViewId.put(R.id.option_out_for_service, 8);
        indexByViewId.put(R.id.option_retired, 9);
        indexByViewId.put(R.id.label_retired, 10);
        indexByViewId.put(R.id.option_shared, 11);
        indexByViewId.put(R.id.label_shared, 12);
        indexByViewId.put(R.id.body_product_family, 13);
        indexByViewId.put(R.id.add_asset_product_family_label, 14);
        indexByViewId.put(R.id.add_asset_product_layout, 15);
        indexByViewId.put(R.id.add_asset_product_family, 16);
        indexByViewId.put(R.id.product_dropdown_arrow, 17);
        indexByViewId.put(R.id.body_assignto_layout, 18);
        indexByViewId.put(R.id.add_asset_assignto_label, 19);
        indexByViewId.put(R.id.add_asset_assign_to_layout, 20);
        indexByViewId.put(R.id.add_asset_assignto_value, 21);
        indexByViewId.put(R.id.assign_to_dropdown, 22);
        indexByViewId.put(R.id.body_name_layout, 23);
        indexByViewId.put(R.id.add_asset_name_label, 24);
        indexByViewId.put(R.id.body_serial_no_layout, 25);
        indexByViewId.put(R.id.add_asset_serail_no_label, 26);
        indexByViewId.put(R.id.body_rfid_layout, 27);
        indexByViewId.put(R.id.add_asset_rfid_label, 28);
        indexByViewId.put(R.id.body_location_layout, 29);
        indexByViewId.put(R.id.add_asset_location_label, 30);
        indexByViewId.put(R.id.add_asset_location_layout, 31);
        indexByViewId.put(R.id.location_dropdown, 32);
        indexByViewId.put(R.id.body_site_layout, 33);
        indexByViewId.put(R.id.add_asset_site_label, 34);
        indexByViewId.put(R.id.site_value, 35);
        indexByViewId.put(R.id.body_service_contact_layout, 36);
        indexByViewId.put(R.id.add_asset_service_contact_label, 37);
    }
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    /**
     * Held from setAsset until the next executeBindings reads it; may be null.
     */
    private com.dravotro.inspectionmanager.add_asset_model.Asset asset;
    /**
     * Guarded by synchronized(this). Bits in use: 0x2 for a changed asset and 0x8 for a full
     * refresh. The -1 start value never reaches executeBindings, because the constructor's
     * invalidateAll overwrites it.
     */
    private long mDirtyFlags = -1L;

    /**
     * Passes 38 slots to the private constructor, one more than the highest mapped index, 37.
     */
    public AddAssetBasicInfoOutOfServiceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, includedLayouts, indexByViewId));
    }
    /**
     * A slot holding a different widget type than its cast expects throws ClassCastException here,
     * before any field is set.
     */
    private AddAssetBasicInfoOutOfServiceBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (android.widget.RelativeLayout) bindings[20]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel) bindings[19]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFont) bindings[21]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel) bindings[30]
            , (android.widget.RelativeLayout) bindings[31]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFont) bindings[5]
            , (com.dravotro.inspectionmanager.uidisplay.CustomEditTextView) bindings[2]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel) bindings[24]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFont) bindings[16]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel) bindings[14]
            , (android.widget.RelativeLayout) bindings[15]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel) bindings[28]
            , (com.dravotro.inspectionmanager.uidisplay.CustomEditTextView) bindings[4]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel) bindings[26]
            , (com.dravotro.inspectionmanager.uidisplay.CustomEditTextView) bindings[3]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel) bindings[37]
            , (com.dravotro.inspectionmanager.uidisplay.CustomEditTextView) bindings[6]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel) bindings[34]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.RelativeLayout) bindings[29]
            , (android.widget.RelativeLayout) bindings[23]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[27]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.RelativeLayout) bindings[36]
            , (android.widget.RelativeLayout) bindings[33]
            , (android.widget.RelativeLayout) bindings[7]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel) bindings[1]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel) bindings[10]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel) bindings[12]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.CheckBox) bindings[8]
            , (android.widget.CheckBox) bindings[9]
            , (android.widget.CheckBox) bindings[11]
            , (android.widget.ImageView) bindings[17]
            , (com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFont) bindings[35]
            );
        this.addAssetLocationValue.setTag(null);
        this.addAssetNameEdittext.setTag(null);
        this.addAssetRfidValue.setTag(null);
        this.addAssetSerailNoValue.setTag(null);
        this.addAssetServiceContactValue.setTag(null);
        // The label's tag becomes the preference key that executeBindings passes to getString when
        // bit 0x8 is set.
        this.labelOutForService.setTag("PERFORM_INSPECTION_SUBMIT_STEPS_OUT_FOR_SERVICE");
        // initialize root view
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        // Without this call the mask would stay -1. With it, the first pass sees 0x8, so it both
        // loads the label and writes the asset texts, which may be null.
        invalidateAll();
    }
    /**
     * Overwrites the mask with 0x8; a pending 0x2 is not needed, because the asset texts are also
     * rewritten under 0x8.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }
    /**
     * Reports only this binding's own mask, since it has no child bindings to ask.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Id 2 takes an Asset through setAsset; ids 1 and 3 return true without storing anything; any
     * other id returns false, so the caller knows nothing was set.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case 1 :
            case 3 :
                break;
            case 2 :
                {
                    setAsset((com.dravotro.inspectionmanager.add_asset_model.Asset) variable);
                }
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    /**
     * The assignment happens before the lock, and only the flag update is synchronized. Listeners
     * hear about property id 2 before the rebind is requested.
     */
    @Override
    public void setAsset(@Nullable com.dravotro.inspectionmanager.add_asset_model.Asset Asset) {
        this.asset = Asset;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Always false: nothing is observed, so editing a field of the current Asset does not reach
     * the views until setAsset or invalidateAll is called again.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Trace: flags 0xa, from a setAsset before the first pass, run the asset block (0xa & 0xa) and
     * the label block (0xa & 0x8). Flags 0x2 run only the asset block.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The read and the reset must be one atomic step, or a bit set between them would be lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String asseteCustomFieldsLocation = null;
        java.lang.String assetServiceContact = null;
        java.lang.String assetRfid = null;
        java.lang.String assetName = null;
        java.lang.String assetSerial = null;
        // Read once into a local, so all five getters use the same object even if setAsset runs
        // meanwhile.
        com.dravotro.inspectionmanager.add_asset_model.Asset asset = this.asset;

        if ((dirtyFlags & 0xaL) != 0) {



                // A null asset skips the getters; the five views then get null text, which they
                // show as empty.
                if (asset != null) {
                    // read Asset.location
                    asseteCustomFieldsLocation = asset.getLocation();
                    // read Asset.serviceContact
                    assetServiceContact = asset.getServiceContact();
                    // read Asset.rfid
                    assetRfid = asset.getRfid();
                    // read Asset.name
                    assetName = asset.getName();
                    // read Asset.serial
                    assetSerial = asset.getSerial();
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.addAssetLocationValue, asseteCustomFieldsLocation);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.addAssetNameEdittext, assetName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.addAssetRfidValue, assetRfid);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.addAssetSerailNoValue, assetSerial);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.addAssetServiceContactValue, assetServiceContact);
        }
        // The preference string is fetched again on each full refresh, never on an asset change
        // alone.
        if ((dirtyFlags & 0x8L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.labelOutForService, com.dravotro.inspectionmanager.utilities.common.Application.getPreferences().getString("PERFORM_INSPECTION_SUBMIT_STEPS_OUT_FOR_SERVICE"));
        }
    }

}
