/*
 * Shows a password-reset screen with three security questions taken from a JSON object, and
 * collects three answers plus a new password for the host activity. onAttach casts the activity to
 * the listener interface. Both the submit button and the keyboard's go action on the new-password
 * field lead to submitAnswers, which hands the four strings to that listener only when every field
 * is filled in; otherwise it shows an alert. The question JSON comes from the constructor or,
 * after the framework recreates the fragment, from the arguments string.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SecurityQuestFragment extends Fragment implements View.OnClickListener {

    /**
     * Receives the answers in the order the questions are shown, followed by the new password.
     */
    public interface SecurityQuestListener {
        void getSecurityQuest(String answer1, String answer2, String answer3, String newPass);
    }

    /**
     * Set in onAttach and null before that, so submitAnswers checks it before calling.
     */
    private SecurityQuestListener listener;
    /**
     * Expected to hold a "userSecurityQuestions" array whose entries each carry a "name" string.
     */
    private JSONObject securityInfo;
    private TextView question1 , question2 , question3;
    private EditText answerOne, answerTwo, answerThree, newPassword;
    private Button submitButton;

    /**
     * Used when the framework recreates the fragment. securityInfo then stays null, so
     * onCreateView restores it from the arguments.
     */
    public SecurityQuestFragment() {}

    /**
     * onCreateView reads the question list from this object. It is kept in the arguments too, so
     * the fragment the framework recreates with the no-argument constructor gets it back.
     */
    public SecurityQuestFragment(JSONObject info) {
        securityInfo = info;
        Bundle arguments = new Bundle();
        // Stored as a string because a Bundle cannot hold a JSONObject directly.
        arguments.putString("securityInfo", info.toString());
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.security_quest_fragment, container, false);

        ImageView logoImage = (ImageView)view.findViewById(R.id.login_screen_logo);
        CustomTextViewWithFontForLabel sublogoText = (CustomTextViewWithFontForLabel) view.findViewById(R.id.login_screen_sublogo_text);

        logoImage.setImageResource(MIMUtilities.getLogoIcon());

        // The sub-logo text is set and shown only for the HPS product type. Other types keep the
        // layout's default.
        if(AppConstants.productType == AppTypes.ProductType.HPS) {
            sublogoText.setText(AppConstants.productName);
            sublogoText.setVisibility(View.VISIBLE);
        }

        answerOne = (EditText)view.findViewById(R.id.forgot_pass_input_one);
        answerTwo = (EditText) view.findViewById(R.id.forgot_pass_input_two);
        answerThree = (EditText) view.findViewById(R.id.forgot_pass_input_three);
        newPassword = (EditText) view.findViewById(R.id.new_pass_input);
        question1 = (TextView) view.findViewById(R.id.sec_quest_one);
        question2 = (TextView) view.findViewById(R.id.sec_quest_two);
        question3 = (TextView) view.findViewById(R.id.sec_quest_three);

        submitButton = (Button) view.findViewById(R.id.reset_password_submit);

        submitButton.setOnClickListener(this);

        question3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the next action moves focus to the new-password field.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    newPassword.requestFocus();
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });

        newPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submitAnswers();
                }
                // Hide the keyboard from screen
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // This runs for any editor action, not only go, so the keyboard is hidden either
                // way.
                inputManager.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }

        });

        List<String> questions = new ArrayList<>();

        try {

            // This is null only on the no-argument construction path, so the JSON is parsed back
            // from the arguments.
            if (securityInfo == null) {
                securityInfo = new JSONObject(getArguments().getString("securityInfo"));
            }
            JSONArray questionArray = securityInfo.getJSONArray("userSecurityQuestions");
            // The cast requires each "name" to be a JSON string.
            for(int i = 0; i < questionArray.length(); i++)
                questions.add((String)(questionArray.getJSONObject(i).get("name")));

            // The first three names fill the three labels in array order. At least three entries
            // are expected, and any beyond the third are not shown.
            StringBuilder builder = new StringBuilder();
            builder.append(questions.get(0));
            question1.setText(builder.toString());
            builder.setLength(0);
            builder.append(questions.get(1));
            question2.setText(builder.toString());
            builder.setLength(0);
            builder.append(questions.get(2));
            question3.setText(builder.toString());

        } catch (JSONException e) { e.printStackTrace(); }

        // If parsing throws JSONException, the view is still returned with the question labels as
        // the layout left them.
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement SecurityQuestListener. Otherwise, attaching fails with
        // a ClassCastException naming the activity.
        try { listener = (SecurityQuestListener) activity; }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnGetFromUserClickListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Only the submit button's id is handled, since this fragment is registered as the click
        // listener for that button alone.
        switch (view.getId()) {
            case R.id.reset_password_submit:
                submitAnswers();
                break;
        }
    }

    private void submitAnswers() {
        // This checks raw text length, so a field holding only spaces still counts as filled.
        if (answerOne.getText().length() > 0 && answerTwo.getText().length() > 0
                && answerThree.getText().length() > 0 && newPassword.getText().length() > 0) {
            if (listener != null)
                listener.getSecurityQuest(answerOne.getText().toString(), answerTwo.getText().toString(), answerThree.getText().toString(), newPassword.getText().toString());
        } else {
            getActivity();
            // Both alert strings are looked up by key in the preferences, falling back to an empty
            // string.
            MIMUtilities.showAlertDialog(Application.getPreferences().getLabel("NOTIFICATION_LABLE",""), Application.getPreferences().getLabel("LOGIN_FIELDS_EMPTY",""), getActivity());
        }
    }

}// SecurityQuestFragment
