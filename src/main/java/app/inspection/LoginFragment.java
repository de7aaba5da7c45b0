/*
 * Runs the login screen. onCreateView sets the app-wide product name and type from saved settings,
 * inflates the layout, looks up its views and posts a delayed message. The handler for that
 * message then attaches most click and editor listeners and shows or hides the external-login
 * controls. onViewCreated fills the text labels before that message is handled. Credentials, the
 * remember-me flag and forgot-password requests go to the hosting activity through LoginListener,
 * which onAttach requires the activity to implement.
 */
package app.inspection;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.CustomButtonView;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;
import com.dravotro.inspectionmanager.uidisplay.LoginFragmentActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;
import com.localytics.android.Localytics;

public final class LoginFragment extends Fragment implements OnClickListener {
    /**
     * The only message code the handler acts on; messages with any other what value are ignored.
     */
    private static int initMessage = 0;
    LinearLayout loginBoxLayout;
    CustomButtonView externalAuthButton;
    ImageButton showPasswordButton;
    CheckBox rememberMeCheck;
    View lineView;
    private LoginListener listener;
    private EditText usernameEdit, passwordEdit;
    private CustomButtonView loginButton;
    private CustomTextViewWithFontForLabel usernameLabel, passwordLabel, rememberMeLabel, forgotPasswordLabel,
            loginWithLabel;
    private TextView orText;
    /**
     * Tracks the show-password toggle. The handler resets it to true along with the masked input
     * type.
     */
    boolean passwordHidden = true;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment, normally the main thread. handleMessage therefore runs on the UI thread after
     * onCreateView has assigned every view field it touches.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == initMessage) {
                if (showPasswordButton != null) {
                    passwordHidden = true;
                    // The password always starts masked, with showPasswordButton wired to this
                    // fragment's onClick.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPasswordButton.setOnClickListener(LoginFragment.this);
                }

                SessionPrefs prefs = AppComponents.getInstance().settings;
                prefs.getString(R.string.customer_account_pref, "");
                prefs.getString(R.string.customer_account_pref_display, "");

                rememberMeLabel.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        rememberMeCheck.setChecked(!rememberMeCheck.isChecked());
                    }
                });

                // The external-authentication flag decides whether the "login with" label, the
                // "or" text and the external button are shown. Only loginWithLabel is
                // null-checked, so the other two views must exist in the layout.
                if (prefs.getBoolPref(R.string.prefExternalAuthenticationFlag)) {
                    if (loginWithLabel != null) {
                        loginWithLabel.setVisibility(View.VISIBLE);
                    }
                    orText.setVisibility(View.VISIBLE);
                    externalAuthButton.setVisibility(View.VISIBLE);
                } else {
                    if (loginWithLabel != null) {
                        loginWithLabel.setVisibility(View.GONE);
                    }
                    orText.setVisibility(View.GONE);
                    externalAuthButton.setVisibility(View.GONE);
                }
                // External login is forwarded to the host, which this cast requires to be a
                // LoginFragmentActivity.
                externalAuthButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ((LoginFragmentActivity) getActivity()).onExternalLogin();
                    }
                });

                rememberMeLabel.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        rememberMeCheck.setChecked(!rememberMeCheck.isChecked());
                    }
                });

                // The IME Go action submits with the current remember-me state. Every editor
                // action hides the keyboard using the focused view's window token. Returning false
                // lets the editor run its default handling too.
                passwordEdit.setOnEditorActionListener(new OnEditorActionListener() {
                    @Override
                    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_GO) {
                            attemptLogin(rememberMeCheck.isChecked());
                        }
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        return false;
                    }
                });

                // A non-empty LOGGED_IN_USERNAME label pre-fills the username and ticks remember
                // me. An empty label leaves both as the layout defines them.
                if (Application.getPreferences().getLabel("LOGGED_IN_USERNAME", "").length() > 0) {
                    usernameEdit.setText(Application.getPreferences().getLabel("LOGGED_IN_USERNAME", ""));
                    rememberMeCheck.setChecked(true);
                }

                // The login button and the remember-me checkbox share this fragment's onClick,
                // which dispatches on view id.
                loginButton.setOnClickListener(LoginFragment.this);
                // Forgot password is reachable from the label and, when the layout contains it,
                // from lineView.
                forgotPasswordLabel.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        forgotPassword();
                    }
                });
                rememberMeCheck.setOnClickListener(LoginFragment.this);
                if (lineView != null) {
                    lineView.setOnClickListener(new OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            forgotPassword();
                        }
                    });
                }
            }
        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Sets the static AppConstants product name and type before building views, because the
        // sub-logo check below reads productType. Any customer type other than "SS" or "HPS"
        // leaves productType unchanged.
        SessionPrefs prefs = AppComponents.getInstance().settings;
        AppConstants.productName = prefs.getString(R.string.company_branding, "");
        switch (prefs.getString(R.string.customer_type, "")) {
            case "SS":
                AppConstants.productType = AppTypes.ProductType.SS;
                break;
            case "HPS":
                AppConstants.productType = AppTypes.ProductType.HPS;
                break;
            default:
                break;
        }

        final View view = inflater.inflate(R.layout.login_fragment, container, false);
        final ImageView logoView = (ImageView) view.findViewById(R.id.login_screen_logo);
        CustomTextViewWithFontForLabel subLogo = (CustomTextViewWithFontForLabel) view.findViewById(R.id.login_screen_sublogo_text);
        logoView.setImageResource(MIMUtilities.getLogoIcon());
        // Only the HPS product type shows the sub-logo text, filled with the branding name.
        if (AppConstants.productType == AppTypes.ProductType.HPS) {
            subLogo.setText(AppConstants.productName);
            subLogo.setVisibility(View.VISIBLE);
        }
        loginButton = (CustomButtonView) view.findViewById(R.id.login);
        usernameEdit = (EditText) view.findViewById(R.id.username_edit);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        rememberMeCheck = (CheckBox) view.findViewById(R.id.remember_me_check);
        usernameLabel = (CustomTextViewWithFontForLabel) view.findViewById(R.id.username_lable);
        passwordLabel = (CustomTextViewWithFontForLabel) view.findViewById(R.id.password_lable);
        rememberMeLabel = (CustomTextViewWithFontForLabel) view.findViewById(R.id.remember_me_lable);
        lineView = (View) view.findViewById(R.id.line);

        loginWithLabel = (CustomTextViewWithFontForLabel) view.findViewById(R.id.loginwithTxtView);
        orText = (TextView) view.findViewById(R.id.or);
        externalAuthButton = (CustomButtonView) view.findViewById(R.id.exterlauthentication);
        showPasswordButton = (ImageButton) view.findViewById(R.id.showpassword);
        forgotPasswordLabel = (CustomTextViewWithFontForLabel) view.findViewById(R.id.forgot_password);
        // allow handler to wait to initialize
        handler.sendEmptyMessageDelayed(initMessage, 10);
        return view;
    }

    @Override
    public final void onAttach(Activity activity) {
        // Fails fast when the activity does not implement LoginListener, so listener is set once
        // attach succeeds.
        super.onAttach(activity);
        try {
            listener = (LoginListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnGetFromUserClickListener");
        }
    }

    @Override
    public final void onResume() {
        // Records this screen in the activity's static currentScreen field on every resume.
        LoginFragmentActivity.currentScreen = 1;
        super.onResume();
    }

    /**
     * Passes the raw username and password text and the flag to the host, with no trimming or
     * validation. Both callers pass the remember-me checkbox state. Nothing happens if no listener
     * was set.
     */
    public final void attemptLogin(boolean flag) {
        if (listener != null) {
            listener.getUserNameAndPassword(usernameEdit.getText().toString(), passwordEdit
                    .getText().toString(), flag);
        }
    }

    public final void forgotPassword() {
        // An analytics event is tagged before the request is forwarded to the host.
        Localytics.tagEvent("Button Action", MIMUtilities.createSingleEntryMap("Name", "Forgot Password"));
        listener.onForgotPassword();
    }

    public interface LoginListener {
        void onForgotPassword();

        void getUserNameAndPassword(String userName, String pass,
                                    boolean storePassword);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginBoxLayout = (LinearLayout) view.findViewById(R.id.login_box_layout);
        // The login box is made visible only when a customer account name is stored; otherwise it
        // keeps the layout's visibility.
        String prefLoginText = AppComponents.getInstance().settings.getString(R.string.customer_account_pref, "");

        if (prefLoginText.length() > 0) {
            loginBoxLayout.setVisibility(View.VISIBLE);
        }
        applyLabels();
    }

    @Override
    public final void onClick(View v) {
        // After a schema change (getSchemaChangeFlag above 0), login without a network connection
        // is refused with a toast. Otherwise the attempt goes ahead with the remember-me state.
        if (v.getId() == R.id.login) {
            if (Application.getPreferences().getSchemaChangeFlag() > 0 && !ConnectivityUtils.isNetworkConnected()) {
                Toast.makeText(getActivity(), "Recent app upgrade require re-sync, Please connect internet to login", Toast.LENGTH_LONG).show();
            } else {
                attemptLogin(rememberMeCheck.isChecked());
            }
        } else if (v.getId() == R.id.showpassword) {
            // Switches the input type between visible and masked password and swaps the icon to
            // match.
            if (passwordHidden) {
                passwordHidden = false;
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPasswordButton.setImageResource(R.drawable.ic_view_password_icon);
            } else {
                passwordHidden = true;
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPasswordButton.setImageResource(R.drawable.ic_hide_password_icon);
            }
        }
    }

    /**
     * Fills every visible text from preference labels, using "" when a label is absent. In the
     * login-to label, the literal text "Validation Testing" is replaced by the stored customer
     * account name. The external button reuses the LOGIN_LOGIN label.
     */
    public final void applyLabels() {
        loginButton.setText(Application.getPreferences().getLabel("LOGIN_LOGIN", ""));
        usernameLabel.setText(Application.getPreferences().getLabel("LOGIN_USERNAME", ""));
        passwordLabel.setText(Application.getPreferences().getLabel("LOGIN_PASSWORD", ""));
        rememberMeLabel.setText(Application.getPreferences().getLabel("REMEMBER_ME", ""));
        forgotPasswordLabel.setText(Application.getPreferences().getLabel("LOGIN_FORGOT_PASSWORD", ""));
        String loginToText = Application.getPreferences().getLabel("lOGIN_LOGIN_TO", "");
        String replaced = loginToText.replace("Validation Testing",
                AppComponents.getInstance().settings.getString(R.string.customer_account_pref, ""));
        loginWithLabel.setText(replaced);
        externalAuthButton.setText(Application.getPreferences().getLabel("LOGIN_LOGIN", ""));
    }
}
