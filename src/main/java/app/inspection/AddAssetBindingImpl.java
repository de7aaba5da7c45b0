/*
 * Shows an Asset's location, name, RFID, serial and service contact in the add-asset form. The
 * public constructor resolves 38 views from the inflated hierarchy into an array, hands them to
 * the base class, and schedules a first pass. setAsset stores the asset, sets a dirty bit and
 * requests a rebind. executeBindings later snapshots and clears the dirty bits, and when the asset
 * bit or the full-invalidate bit is set it copies the five strings into their views. The dirty
 * bits are only touched under the instance lock.
 */
package app.inspection;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.add_asset_model.Asset;
import com.dravotro.inspectionmanager.uidisplay.CustomEditTextView;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFont;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;

public final class AddAssetBindingImpl extends AddAssetBinding  {

    /**
     * Null because the layout has no included sub-bindings, so mapBindings resolves plain views
     * only.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the bindings array; slots 6 to 37 are found by id, while slots
     * 0 to 5 are absent here and are located through tags on the views.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.header_asset_status, 6);
        sViewsWithIds.put(R.id.option_out_for_service, 7);
        sViewsWithIds.put(R.id.label_out_for_service, 8);
        sViewsWithIds.put(R.id.option_retired, 9);
        sViewsWithIds.put(R.id.label_retired, 10);
        sViewsWithIds.put(R.id.option_shared, 11);
        sViewsWithIds.put(R.id.label_shared, 12);
        sViewsWithIds.put(R.id.body_product_family, 13);
        sViewsWithIds.put(R.id.add_asset_product_family_label, 14);
        sViewsWithIds.put(R.id.add_asset_product_layout, 15);
        sViewsWithIds.put(R.id.add_asset_product_family, 16);
        sViewsWithIds.put(R.id.product_dropdown_arrow, 17);
        sViewsWithIds.put(R.id.body_assignto_layout, 18);
        sViewsWithIds.put(R.id.add_asset_assignto_label, 19);
        sViewsWithIds.put(R.id.add_asset_assign_to_layout, 20);
        sViewsWithIds.put(R.id.add_asset_assignto_value, 21);
        sViewsWithIds.put(R.id.assign_to_dropdown, 22);
        sViewsWithIds.put(R.id.body_name_layout, 23);
        sViewsWithIds.put(R.id.add_asset_name_label, 24);
        sViewsWithIds.put(R.id.body_serial_no_layout, 25);
        sViewsWithIds.put(R.id.add_asset_serail_no_label, 26);
        sViewsWithIds.put(R.id.body_rfid_layout, 27);
        sViewsWithIds.put(R.id.add_asset_rfid_label, 28);
        sViewsWithIds.put(R.id.body_location_layout, 29);
        sViewsWithIds.put(R.id.add_asset_location_label, 30);
        sViewsWithIds.put(R.id.add_asset_location_layout, 31);
        sViewsWithIds.put(R.id.location_dropdown, 32);
        sViewsWithIds.put(R.id.body_site_layout, 33);
        sViewsWithIds.put(R.id.add_asset_site_label, 34);
        sViewsWithIds.put(R.id.site_value, 35);
        sViewsWithIds.put(R.id.body_service_contact_layout, 36);
        sViewsWithIds.put(R.id.add_asset_service_contact_label, 37);
    }
    // views
    private final RelativeLayout mboundView0;
    // variables
    private Asset mAsset;

    public AddAssetBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 38 is the array size, one slot per indexed view from 0 to 37; the count, the id table
        // and the casts below must stay in step with each other.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    private AddAssetBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast takes a slot and passes it to the base parameter in the same position, e.g.
        // slot 1 becomes addAssetNameEdittext and slot 4 addAssetLocationValue.
        super(bindingComponent, root, 
            (RelativeLayout) bindings[20]
            , (CustomTextViewWithFontForLabel) bindings[19]
            , (CustomTextViewWithFont) bindings[21]
            , (CustomTextViewWithFontForLabel) bindings[30]
            , (RelativeLayout) bindings[31]
            , (CustomTextViewWithFont) bindings[4]
            , (CustomEditTextView) bindings[1]
            , (CustomTextViewWithFontForLabel) bindings[24]
            , (CustomTextViewWithFont) bindings[16]
            , (CustomTextViewWithFontForLabel) bindings[14]
            , (RelativeLayout) bindings[15]
            , (CustomTextViewWithFontForLabel) bindings[28]
            , (CustomEditTextView) bindings[3]
            , (CustomTextViewWithFontForLabel) bindings[26]
            , (CustomEditTextView) bindings[2]
            , (CustomTextViewWithFontForLabel) bindings[37]
            , (CustomEditTextView) bindings[5]
            , (CustomTextViewWithFontForLabel) bindings[34]
            , (ImageView) bindings[22]
            , (RelativeLayout) bindings[18]
            , (RelativeLayout) bindings[29]
            , (RelativeLayout) bindings[23]
            , (RelativeLayout) bindings[13]
            , (RelativeLayout) bindings[27]
            , (RelativeLayout) bindings[25]
            , (RelativeLayout) bindings[36]
            , (RelativeLayout) bindings[33]
            , (RelativeLayout) bindings[6]
            , (CustomTextViewWithFontForLabel) bindings[8]
            , (CustomTextViewWithFontForLabel) bindings[10]
            , (CustomTextViewWithFontForLabel) bindings[12]
            , (ImageView) bindings[32]
            , (CheckBox) bindings[7]
            , (CheckBox) bindings[9]
            , (CheckBox) bindings[11]
            , (ImageView) bindings[17]
            , (CustomTextViewWithFont) bindings[35]
            );
        // The root and slots 1 to 5 were found by their tags, so those tags are cleared once the
        // views are resolved.
        this.addAssetLocationValue.setTag(null);
        this.addAssetNameEdittext.setTag(null);
        this.addAssetRfidValue.setTag(null);
        this.addAssetSerailNoValue.setTag(null);
        this.addAssetServiceContactValue.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be retrieved from the view later.
        setRootTag(root);
        // Forces a first pass: the flags become 0x8, so executeBindings writes the current asset
        // fields, all null at this point, into the views.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs, dropping any pending bits, since 0x8 alone already makes
     * executeBindings refresh every bound view.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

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
     * Ids 1 and 3 are reported as accepted but store nothing; id 2 goes to setAsset, and any other
     * id returns false so the caller knows it was not recognised.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case 1:
            case 3:
                break;
            case 2 :
                setAsset((Asset) variable);
                break;
            default:
                variableSet = false;
        }
            return variableSet;
    }

    /**
     * Views update later, when the requested rebind runs, not inside this call;
     * notifyPropertyChanged(2) tells listeners on this binding that property 2 changed.
     */
    @Override
    public void setAsset(Asset Asset) {
        this.mAsset = Asset;
        synchronized(this) {
            // OR keeps bits already pending: 0x8 from the constructor stays set alongside 0x2,
            // giving 0xa.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Always false, because no observable local fields are registered (count 0 in the base
     * constructor).
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a setAsset that lands after the snapshot sets
        // its bit in the fresh flags, so the next pass picks it up instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String AssetLocation = null;
        java.lang.String AssetServiceContactEmail = null;
        // Reads mAsset once into a local, so all five getters query the same object even if
        // setAsset swaps it during the pass.
        com.dravotro.inspectionmanager.add_asset_model.Asset Asset = mAsset;
        java.lang.String AssetRFID = null;
        java.lang.String AssetName = null;
        java.lang.String AssetSerialNumber = null;

        // 0xa is 0x2 | 0x8: after setAsset, 0x2 & 0xa = 0x2; after invalidateAll, 0x8 & 0xa = 0x8;
        // so either path refreshes, and a zero snapshot skips all work.
        if ((dirtyFlags & 0xaL) != 0) {



                // With a null asset the five strings stay null, and null reaches every setText
                // call below.
                if (Asset != null) {
                    // read Asset.location
                    AssetLocation = Asset.getLocation();
                    // read Asset.serviceContact
                    AssetServiceContactEmail = Asset.getServiceContact();
                    // read Asset.rfid
                    AssetRFID = Asset.getRfid();
                    // read Asset.name
                    AssetName = Asset.getName();
                    // read Asset.serial
                    AssetSerialNumber = Asset.getSerial();
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {

            TextViewBindingAdapter.setText(this.addAssetLocationValue, AssetLocation);
            TextViewBindingAdapter.setText(this.addAssetNameEdittext, AssetName);
            TextViewBindingAdapter.setText(this.addAssetRfidValue, AssetRFID);
            TextViewBindingAdapter.setText(this.addAssetSerailNoValue, AssetSerialNumber);
            TextViewBindingAdapter.setText(this.addAssetServiceContactValue, AssetServiceContactEmail);
        }
    }
    // dirty flags: 0x2L asset changed, 0x8L everything invalidated
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
