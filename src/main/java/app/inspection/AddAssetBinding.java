/*
 * Holds a typed reference to each view of the add-asset form, so code can reach the views without
 * looking them up, and declares setAsset as the one way to hand an Asset to the form. A concrete
 * subclass resolves the views and passes them to the constructor in its fixed parameter order.
 * That subclass then fills the form's text views whenever an asset is set. The fields are public
 * and final, so they are assigned once and can be read directly, for example to attach listeners
 * or to read the check boxes.
 */
package app.inspection;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravotro.inspectionmanager.add_asset_model.Asset;
import com.dravotro.inspectionmanager.uidisplay.CustomEditTextView;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFont;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;

/**
 * Extends ViewDataBinding, so rebinding, dirty tracking and root-view handling come from the
 * library base; this class adds only the view references and the abstract setter.
 */
public abstract class AddAssetBinding extends ViewDataBinding {
    public final RelativeLayout addAssetAssignToLayout;
    public final CustomTextViewWithFontForLabel addAssetAssigntoLabel;
    public final CustomTextViewWithFont addAssetAssigntoValue;
    public final CustomTextViewWithFontForLabel addAssetLocationLabel;
    public final RelativeLayout addAssetLocationLayout;
    /**
     * One of five views, with name, serial, RFID and service contact, that AddAssetBindingImpl
     * fills from the bound Asset; the other value views here are never written by the binding.
     */
    public final CustomTextViewWithFont addAssetLocationValue;
    public final CustomEditTextView addAssetNameEdittext;
    public final CustomTextViewWithFontForLabel addAssetNameLabel;
    /**
     * The binding never writes this view, nor the assign-to or site value views, so any text they
     * show comes from the layout or from other code holding the binding.
     */
    public final CustomTextViewWithFont addAssetProductFamily;
    public final CustomTextViewWithFontForLabel addAssetProductFamilyLabel;
    public final RelativeLayout addAssetProductLayout;
    public final CustomTextViewWithFontForLabel addAssetRfidLabel;
    public final CustomEditTextView addAssetRfidValue;
    public final CustomTextViewWithFontForLabel addAssetSerailNoLabel;
    public final CustomEditTextView addAssetSerailNoValue;
    public final CustomTextViewWithFontForLabel addAssetServiceContactLabel;
    public final CustomEditTextView addAssetServiceContactValue;
    public final CustomTextViewWithFontForLabel addAssetSiteLabel;
    public final ImageView assignToDropdown;
    public final RelativeLayout bodyAssigntoLayout;
    public final RelativeLayout bodyLocationLayout;
    public final RelativeLayout bodyNameLayout;
    public final RelativeLayout bodyProductFamily;
    public final RelativeLayout bodyRfidLayout;
    public final RelativeLayout bodySerialNoLayout;
    public final RelativeLayout bodyServiceContactLayout;
    public final RelativeLayout bodySiteLayout;
    public final RelativeLayout headerAssetStatus;
    public final CustomTextViewWithFontForLabel labelOutForService;
    public final CustomTextViewWithFontForLabel labelRetired;
    public final CustomTextViewWithFontForLabel labelShared;
    public final ImageView locationDropdown;
    /**
     * None of the three check boxes is bound to the Asset, so their checked state is only what the
     * layout or callers set, and reading it back is up to the caller.
     */
    public final CheckBox optionOutForService;
    public final CheckBox optionRetired;
    public final CheckBox optionShared;
    public final ImageView productDropdownArrow;
    public final CustomTextViewWithFont siteValue;

    /**
     * Takes views that are already resolved, in a fixed order; several parameters share a type, so
     * a subclass that swaps two of them still compiles but attaches the wrong view to a field.
     */
    protected AddAssetBinding(DataBindingComponent bindingComponent, View root_, RelativeLayout addAssetAssignToLayout, CustomTextViewWithFontForLabel addAssetAssigntoLabel, CustomTextViewWithFont addAssetAssigntoValue, CustomTextViewWithFontForLabel addAssetLocationLabel, RelativeLayout addAssetLocationLayout, CustomTextViewWithFont addAssetLocationValue, CustomEditTextView addAssetNameEdittext, CustomTextViewWithFontForLabel addAssetNameLabel, CustomTextViewWithFont addAssetProductFamily, CustomTextViewWithFontForLabel addAssetProductFamilyLabel, RelativeLayout addAssetProductLayout, CustomTextViewWithFontForLabel addAssetRfidLabel, CustomEditTextView addAssetRfidValue, CustomTextViewWithFontForLabel addAssetSerailNoLabel, CustomEditTextView addAssetSerailNoValue, CustomTextViewWithFontForLabel addAssetServiceContactLabel, CustomEditTextView addAssetServiceContactValue, CustomTextViewWithFontForLabel addAssetSiteLabel, ImageView assignToDropdown, RelativeLayout bodyAssigntoLayout, RelativeLayout bodyLocationLayout, RelativeLayout bodyNameLayout, RelativeLayout bodyProductFamily, RelativeLayout bodyRfidLayout, RelativeLayout bodySerialNoLayout, RelativeLayout bodyServiceContactLayout, RelativeLayout bodySiteLayout, RelativeLayout headerAssetStatus, CustomTextViewWithFontForLabel labelOutForService, CustomTextViewWithFontForLabel labelRetired, CustomTextViewWithFontForLabel labelShared, ImageView locationDropdown, CheckBox optionOutForService, CheckBox optionRetired, CheckBox optionShared, ImageView productDropdownArrow, CustomTextViewWithFont siteValue) {
        // The third argument is the count of observable local fields; with zero the base tracks no
        // observed objects, so edits made inside an Asset after it is set are not observed.
        super(bindingComponent, root_, 0);
        this.addAssetAssignToLayout = addAssetAssignToLayout;
        this.addAssetAssigntoLabel = addAssetAssigntoLabel;
        this.addAssetAssigntoValue = addAssetAssigntoValue;
        this.addAssetLocationLabel = addAssetLocationLabel;
        this.addAssetLocationLayout = addAssetLocationLayout;
        this.addAssetLocationValue = addAssetLocationValue;
        this.addAssetNameEdittext = addAssetNameEdittext;
        this.addAssetNameLabel = addAssetNameLabel;
        this.addAssetProductFamily = addAssetProductFamily;
        this.addAssetProductFamilyLabel = addAssetProductFamilyLabel;
        this.addAssetProductLayout = addAssetProductLayout;
        this.addAssetRfidLabel = addAssetRfidLabel;
        this.addAssetRfidValue = addAssetRfidValue;
        this.addAssetSerailNoLabel = addAssetSerailNoLabel;
        this.addAssetSerailNoValue = addAssetSerailNoValue;
        this.addAssetServiceContactLabel = addAssetServiceContactLabel;
        this.addAssetServiceContactValue = addAssetServiceContactValue;
        this.addAssetSiteLabel = addAssetSiteLabel;
        this.assignToDropdown = assignToDropdown;
        this.bodyAssigntoLayout = bodyAssigntoLayout;
        this.bodyLocationLayout = bodyLocationLayout;
        this.bodyNameLayout = bodyNameLayout;
        this.bodyProductFamily = bodyProductFamily;
        this.bodyRfidLayout = bodyRfidLayout;
        this.bodySerialNoLayout = bodySerialNoLayout;
        this.bodyServiceContactLayout = bodyServiceContactLayout;
        this.bodySiteLayout = bodySiteLayout;
        this.headerAssetStatus = headerAssetStatus;
        this.labelOutForService = labelOutForService;
        this.labelRetired = labelRetired;
        this.labelShared = labelShared;
        this.locationDropdown = locationDropdown;
        this.optionOutForService = optionOutForService;
        this.optionRetired = optionRetired;
        this.optionShared = optionShared;
        this.productDropdownArrow = productDropdownArrow;
        this.siteValue = siteValue;
    }

    /**
     * In AddAssetBindingImpl this stores the asset and schedules a rebind instead of updating
     * views at once; a null asset is accepted and leaves the bound text fields with null text.
     */
    public abstract void setAsset(Asset asset);

}
