/*
 * Asks for a user name when the password is forgotten and hands a non-empty entry to the host
 * activity through UserNameListener. The submit button and the keyboard's GO action both go
 * through onClick, which shows an alert instead when the field is empty. The header shows the
 * product logo and, for the HPS product type only, the product name beneath it. Each resume
 * records a screen visit with Localytics.
 */
package app.inspection;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;
import com.localytics.android.Localytics;

/**
 * This is fragment used to ask for the username when the password is forgotten.
 */
public final class ForgotPasswordFragment extends Fragment implements View.OnClickListener {

    private Button submitButton;
    private EditText input;
    private UserNameListener listener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.username_validation_fragment, container, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.login_screen_logo);
        final CustomTextViewWithFontForLabel subLogo = (CustomTextViewWithFontForLabel) view.findViewById(R.id.login_screen_sublogo_text);
        imageView.setImageResource(MIMUtilities.getLogoIcon());
        // For other product types the sub-logo keeps the visibility set in the layout.
        if (AppConstants.productType == AppTypes.ProductType.HPS) {
            subLogo.setText(AppConstants.productName);
            subLogo.setVisibility(View.VISIBLE);
        }
        submitButton = (Button) view.findViewById(R.id.forgot_pass_submit_button);
        submitButton.setOnClickListener(this);
        input = (EditText) view.findViewById(R.id.forgot_pass_input);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // GO goes through onClick, so the empty-field check still applies. Any other
                // action skips submission but still hides the keyboard below.
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    onClick(submitButton);
                }
                final InputMethodManager imm =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        return view;
    }


    /**
     * Implemented by the host activity, which receives the entered name as typed.
     */
    public interface UserNameListener {
        void getUserName(String userName);
    }

    /**
     * Passes the entered username to the listener.
     */
    public final void submitUserName() {
        // Does nothing before onAttach has set the listener. Called from the button and from GO
        // after an emptiness check.
        if (listener !=null) {
            listener.getUserName(input.getText().toString());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time rather than at submit time when the host does not implement
            // UserNameListener; the rethrown exception only adds a message.
            listener = (UserNameListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnGetFromUserClickListener");
        }
    }

    @Override
    public final void onClick(final View v) {

            if (v.getId() == R.id.forgot_pass_submit_button) {
                // Counts characters without trimming, so a single space is enough to pass and be
                // submitted.
                if (input.getText().length() > 0) {
                    submitUserName();
                } else {
                    // The alert's title and body are labels looked up from preferences.
                    MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE", ""), Application.getPreferences().getLabel("LOGIN_FIELDS_EMPTY", ""), getActivity());
                }
            }

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen counts as a new visit.
        Localytics.tagEvent("Screen Visits", MIMUtilities.createSingleEntryMap("Name", "Forgot Password"));
        Localytics.tagScreen("Forgot Password");
    }
}
