/*
 * Declares the abstract binding for the add-asset form: public final references to the form's
 * views, plus an abstract setAsset. The views are section containers, arrow images, bold headers,
 * dividers, a list, a scroll view, two buttons and four linear layouts. The constructor stores
 * each view exactly as passed and tells ViewDataBinding that no observable fields are tracked.
 * AddAssetFormBindingImpl supplies the views from its mapped slots and implements setAsset by
 * forwarding the asset to an included binding.
 */
package app.inspection;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravotro.inspectionmanager.uidisplay.CustomButtonView;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabelBold;

/**
 * Callers hold this type; the view lookup, the dirty tracking and executeBindings live in the
 * subclass.
 */
public abstract class AddAssetFormBinding extends ViewDataBinding {

    /**
     * The form's only data input; AddAssetFormBindingImpl records it and passes it on to the
     * included basic-info binding during its next executeBindings.
     */
    public abstract void setAsset(@Nullable com.dravotro.inspectionmanager.add_asset_model.Asset asset);
    @NonNull
    public final ImageView additionalInfoArrow;
    @NonNull
    public final LinearLayout additionalInfoLayout;
    @NonNull
    public final ListView additionalInfoListView;
    @NonNull
    public final RelativeLayout additionalInfoTextView;
    @NonNull
    public final ImageView assetDetailsArrow;
    @NonNull
    public final RelativeLayout assetDetailsLayout;
    @NonNull
    public final RelativeLayout assetDetailsTextView;
    @NonNull
    public final RelativeLayout attachmentTextView;
    @NonNull
    public final ImageView basicArrow;
    @NonNull
    public final RelativeLayout basicInformationLayout;
    @NonNull
    public final RelativeLayout basicInformationTextView;
    /**
     * Neither this class nor its subclass attaches a click listener to cancelAddAsset or
     * createAddAsset; handlers must be set by whoever holds the binding.
     */
    @NonNull
    public final CustomButtonView cancelAddAsset;
    @NonNull
    public final ImageView commantsAttachmentArrow;
    @NonNull
    public final RelativeLayout commantsAttachmentLayout;
    @NonNull
    public final CustomButtonView createAddAsset;
    @NonNull
    public final RelativeLayout details;
    @NonNull
    public final TextView dividerAddDetails;
    @NonNull
    public final TextView dividerAdditionalInfo;
    @NonNull
    public final TextView dividerAttachment;
    @NonNull
    public final TextView dividerBasic;
    @NonNull
    public final TextView dividerWarranty;
    @NonNull
    public final CustomTextViewWithFontForLabelBold headerAddAsset;
    @NonNull
    public final CustomTextViewWithFontForLabelBold headerAdditionalInfo;
    @NonNull
    public final CustomTextViewWithFontForLabelBold headerAssetDetailsAddAnAsset;
    @NonNull
    public final CustomTextViewWithFontForLabelBold headerBasicAddAnAsset;
    @NonNull
    public final CustomTextViewWithFontForLabelBold headerCommantsAttachment;
    @NonNull
    public final CustomTextViewWithFontForLabelBold headerWarrantyAddAnAsset;
    /**
     * AddAssetFormBindingImpl fills these four from slots 2, 4, 1 and 3 in that order, so the
     * names do not follow slot order. thirdLinearLayout gets slot 1, the view that the
     * IncludedLayouts entry names as the parent of the included basic-info layout.
     */
    @NonNull
    public final LinearLayout firstLinearLayout;
    @NonNull
    public final LinearLayout secondLinearLayout;
    @NonNull
    public final LinearLayout thirdLinearLayout;
    @NonNull
    public final LinearLayout fourthLinearLayout;
    @NonNull
    public final RelativeLayout inspectionSchedulesTextView;
    @NonNull
    public final ScrollView parentScroll;
    @NonNull
    public final ImageView warrantyArrow;
    @NonNull
    public final RelativeLayout warrantyLayout;

    /**
     * The parameter order is the contract with AddAssetFormBindingImpl's super call. Swapping two
     * parameters of the same type still compiles, but it wires the wrong view to a field.
     */
    protected AddAssetFormBinding(DataBindingComponent bindingComponent, View root,
                                  ImageView additionalInfoArrow,
                                  LinearLayout additionalInfoLayout,
                                  ListView additionalInfoListView,
                                  RelativeLayout additionalInfoTextView,
                                  ImageView assetDetailsArrow,
                                  RelativeLayout assetDetailsLayout,
                                  RelativeLayout assetDetailsTextView,
                                  RelativeLayout attachmentTextView,
                                  ImageView basicArrow,
                                  RelativeLayout basicInformationLayout,
                                  RelativeLayout basicInformationTextView,
                                  CustomButtonView cancelAddAsset,
                                  ImageView commantsAttachmentArrow,
                                  RelativeLayout commantsAttachmentLayout,
                                  CustomButtonView createAddAsset,
                                  RelativeLayout details,
                                  TextView dividerAddDetails,
                                  TextView dividerAdditionalInfo,
                                  TextView dividerAttachment,
                                  TextView dividerBasic,
                                  TextView dividerWarranty,
                                  CustomTextViewWithFontForLabelBold headerAddAsset,
                                  CustomTextViewWithFontForLabelBold headerAdditionalInfo,
                                  CustomTextViewWithFontForLabelBold headerAssetDetailsAddAnAsset,
                                  CustomTextViewWithFontForLabelBold headerBasicAddAnAsset,
                                  CustomTextViewWithFontForLabelBold headerCommantsAttachment,
                                  CustomTextViewWithFontForLabelBold headerWarrantyAddAnAsset,
                                  LinearLayout firstLinearLayout,
                                  LinearLayout secondLinearLayout,
                                  LinearLayout thirdLinearLayout,
                                  LinearLayout fourthLinearLayout,
                                  RelativeLayout inspectionSchedulesTextView, ScrollView parentScroll,
                                  ImageView warrantyArrow,
                                  RelativeLayout warrantyLayout) {
        // The 0 is the number of observed local fields, which matches the subclass's onFieldChange
        // always returning false.
        super(bindingComponent, root, 0);
        this.additionalInfoArrow = additionalInfoArrow;
        this.additionalInfoLayout = additionalInfoLayout;
        this.additionalInfoListView = additionalInfoListView;
        this.additionalInfoTextView = additionalInfoTextView;
        this.assetDetailsArrow = assetDetailsArrow;
        this.assetDetailsLayout = assetDetailsLayout;
        this.assetDetailsTextView = assetDetailsTextView;
        this.attachmentTextView = attachmentTextView;
        this.basicArrow = basicArrow;
        this.basicInformationLayout = basicInformationLayout;
        this.basicInformationTextView = basicInformationTextView;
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
        this.firstLinearLayout = firstLinearLayout;
        this.secondLinearLayout = secondLinearLayout;
        this.thirdLinearLayout = thirdLinearLayout;
        this.fourthLinearLayout = fourthLinearLayout;
        this.inspectionSchedulesTextView = inspectionSchedulesTextView;
        this.parentScroll = parentScroll;
        this.warrantyArrow = warrantyArrow;
        this.warrantyLayout = warrantyLayout;
    }
}
