/*
 * Abstract data-binding base that holds a final public reference to each view of the add-asset
 * form. The views fall into five sections (basic, asset details, warranty, additional info,
 * commants attachment), each with a container, a title row, an arrow ImageView, a bold header
 * label and a divider, plus a screen header, create and cancel buttons, a scroll view and the
 * field containers. A concrete subclass finds the views in the inflated layout and passes them to
 * the protected constructor, which only stores them; nothing in this class binds data.
 */
package app.inspection;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravotro.inspectionmanager.uidisplay.CustomButtonView;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold;

public abstract class AddAssetBinding2 extends ViewDataBinding {
    public final ImageView additionalInfoArrow;
    public final LinearLayout additionalInfoLayout;
    public final ListView additionalInfoListview;
    /**
     * Typed RelativeLayout, not TextView, like every other *Textview field here
     * (assetDetailsTextview, attachmentTextview, basicInformationTextview,
     * inspectionSchedulesTextview), so a cast to TextView would throw.
     */
    public final RelativeLayout additionalInfoTextview;
    public final ImageView assetDetailsArrow;
    public final RelativeLayout assetDetailsLayout;
    public final RelativeLayout assetDetailsTextview;
    public final RelativeLayout attachmentTextview;
    public final ImageView basicArrow;
    public final RelativeLayout basicInformationLayout;
    public final RelativeLayout basicInformationTextview;
    public final CustomButtonView cancelAddAsset;
    public final ImageView commantsAttachmentArrow;
    public final RelativeLayout commantsAttachmentLayout;
    public final CustomButtonView createAddAsset;
    public final RelativeLayout details;
    /**
     * The five divider fields are plain TextViews, one per section.
     */
    public final TextView dividerAddDetails;
    public final TextView dividerAdditionalInfo;
    public final TextView dividerAttachment;
    public final TextView dividerBasic;
    public final TextView dividerWarranty;
    /**
     * headerAddAsset belongs to no section; the other five header fields match the five sections
     * one to one.
     */
    public final CustomTextViewWithFontForLabelBold headerAddAsset;
    public final CustomTextViewWithFontForLabelBold headerAdditionalInfo;
    public final CustomTextViewWithFontForLabelBold headerAssetDetailsAddAnAsset;
    public final CustomTextViewWithFontForLabelBold headerBasicAddAnAsset;
    public final CustomTextViewWithFontForLabelBold headerCommantsAttachment;
    public final CustomTextViewWithFontForLabelBold headerWarrantyAddAnAsset;
    /**
     * In AddAssetExtendedBindingImpl these five LinearLayouts come from binding slots 1 to 5
     * (formLayout 1, basicFieldsLayout 2, assetFieldsLayout 3, warrantyFieldsLayout 4,
     * additionalFieldsLayout 5), the only non-root views it finds without an id-map entry.
     */
    public final LinearLayout assetFieldsLayout;
    public final LinearLayout additionalFieldsLayout;
    // holds the included basic info layout
    public final LinearLayout basicFieldsLayout;
    public final LinearLayout formLayout;
    public final LinearLayout warrantyFieldsLayout;
    /**
     * Sits with the warranty views rather than in a section of its own: the subclass id map places
     * it between warranty_layout and warranty_arrow.
     */
    public final RelativeLayout inspectionSchedulesTextview;
    public final ScrollView parentScroll;
    public final ImageView warrantyArrow;
    public final RelativeLayout warrantyLayout;

    /**
     * Parameters are positional and several share a type (ten RelativeLayouts, six LinearLayouts,
     * six bold labels), so a subclass that swaps two same-typed arguments still compiles but wires
     * the wrong view to a field.
     */
    protected AddAssetBinding2(DataBindingComponent bindingComponent, View root, ImageView additionalInfoArrow,
            LinearLayout additionalInfoLayout, ListView additionalInfoListview, RelativeLayout additionalInfoTextview,
            ImageView assetDetailsArrow, RelativeLayout assetDetailsLayout, RelativeLayout assetDetailsTextview,
            RelativeLayout attachmentTextview, ImageView basicArrow, RelativeLayout basicInformationLayout,
            RelativeLayout basicInformationTextview, CustomButtonView cancelAddAsset,
            ImageView commantsAttachmentArrow, RelativeLayout commantsAttachmentLayout,
            CustomButtonView createAddAsset, RelativeLayout details, TextView dividerAddDetails,
            TextView dividerAdditionalInfo, TextView dividerAttachment, TextView dividerBasic,
            TextView dividerWarranty, CustomTextViewWithFontForLabelBold headerAddAsset,
            CustomTextViewWithFontForLabelBold headerAdditionalInfo,
            CustomTextViewWithFontForLabelBold headerAssetDetailsAddAnAsset,
            CustomTextViewWithFontForLabelBold headerBasicAddAnAsset,
            CustomTextViewWithFontForLabelBold headerCommantsAttachment,
            CustomTextViewWithFontForLabelBold headerWarrantyAddAnAsset, LinearLayout assetFieldsLayout,
            LinearLayout additionalFieldsLayout, LinearLayout basicFieldsLayout, LinearLayout formLayout,
            LinearLayout warrantyFieldsLayout, RelativeLayout inspectionSchedulesTextview, ScrollView parentScroll,
            ImageView warrantyArrow, RelativeLayout warrantyLayout) {
        // The 0 is the number of observable local fields the library tracks for this binding, so
        // no observed-field change can mark it dirty; AddAssetExtendedBindingImpl matches this by
        // returning false from onFieldChange.
        super(bindingComponent, root, 0);
        // Plain stores with no null checks: a null argument becomes a null field that fails only
        // when first used.
        this.additionalInfoArrow = additionalInfoArrow;
        this.additionalInfoLayout = additionalInfoLayout;
        this.additionalInfoListview = additionalInfoListview;
        this.additionalInfoTextview = additionalInfoTextview;
        this.assetDetailsArrow = assetDetailsArrow;
        this.assetDetailsLayout = assetDetailsLayout;
        this.assetDetailsTextview = assetDetailsTextview;
        this.attachmentTextview = attachmentTextview;
        this.basicArrow = basicArrow;
        this.basicInformationLayout = basicInformationLayout;
        this.basicInformationTextview = basicInformationTextview;
        this.cancelAddAsset = cancelAddAsset;
        this.commantsAttachmentArrow = commantsAttachmentArrow;
        this.commantsAttachmentLayout = commantsAttachmentLayout;
        this.createAddAsset = createAddAsset;
        this.details = details;
        this.dividerAddDetails = dividerAddDetails;
        this.dividerAdditionalInfo = dividerAdditionalInfo;
        this.dividerAttachment = dividerAttachment;
        this.dividerBasic = dividerBasic;
        this.dividerWarranty = dividerWarranty;
        this.headerAddAsset = headerAddAsset;
        this.headerAdditionalInfo = headerAdditionalInfo;
        this.headerAssetDetailsAddAnAsset = headerAssetDetailsAddAnAsset;
        this.headerBasicAddAnAsset = headerBasicAddAnAsset;
        this.headerCommantsAttachment = headerCommantsAttachment;
        this.headerWarrantyAddAnAsset = headerWarrantyAddAnAsset;
        this.assetFieldsLayout = assetFieldsLayout;
        this.additionalFieldsLayout = additionalFieldsLayout;
        this.basicFieldsLayout = basicFieldsLayout;
        this.formLayout = formLayout;
        this.warrantyFieldsLayout = warrantyFieldsLayout;
        this.inspectionSchedulesTextview = inspectionSchedulesTextview;
        this.parentScroll = parentScroll;
        this.warrantyArrow = warrantyArrow;
        this.warrantyLayout = warrantyLayout;
    }
}
