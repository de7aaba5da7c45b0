/*
 * Builds a static splash view by inflating the splash layout and setting the logo from the shared
 * utility. For the HPS product type, it also shows the product name beneath the logo. It keeps no
 * state and handles no input.
 */
package app.inspection;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

public final class SplashFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.splash_fragment, container, false);

        ImageView logoImage = (ImageView)view.findViewById(R.id.login_screen_logo);
        CustomTextViewWithFontForLabel sublogoText = (CustomTextViewWithFontForLabel) view.findViewById(R.id.login_screen_sublogo_text);

        logoImage.setImageResource(MIMUtilities.getLogoIcon());

        // Other product types leave the sub-logo text as the layout defines it.
        if(AppConstants.productType == AppTypes.ProductType.HPS) {
            sublogoText.setText(AppConstants.productName);
            sublogoText.setVisibility(View.VISIBLE);
        }

        return view;
    }

}// SplashFragment
