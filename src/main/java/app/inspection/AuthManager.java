/*
 * Runs login, user-lock changes and a two-step forgot-password flow against a web service, and
 * reports each outcome to a Handler as a Message. handleRequest picks a branch by tag, and the
 * login and forgot-password work runs on a new Thread. On that thread, authenticate drives
 * checkLogin, which calls the authenticate, SAML, user and logged-in-details endpoints and records
 * what it learns in one JSONObject keyed "Data 1" to "Data 24", with any error kept as text under
 * "Data 21". Each HTTP call goes through one of three inner AsyncTask classes, and their
 * execute(...).get() blocks the calling thread until the response text returns. Static fields and
 * AppConstants.userName carry state between calls: the username and question list saved by
 * FORGOT_PASS_USERNAME_VALIDATION are read by FORGOT_PASS_SECURITY_QUEST_VALIDATION, so that step
 * must run first.
 */
package app.inspection;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;
import com.localytics.android.Localytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvin.android.syncframework.Setup;

/**
 * The static fields are shared by every instance and thread. results, loginService, worker and the
 * flags taken from the login row belong to one instance. The worker threads read and write both
 * kinds without locks, and only inProgress is volatile.
 */
public final class AuthManager {
    /**
     * Stored by the username-validation thread and read by the security-question step, which
     * validates this name again to get a fresh access token.
     */
    private static String username;
    /**
     * Holds the last response of fetchSecurityQuestions that parsed as JSON. The security-question
     * step reads its "userSecurityQuestions" array. If a later response does not parse, the
     * previous object stays here.
     */
    private static JSONObject securityQuestions;
    /**
     * Written by the login thread and read by handleRequest on the caller's thread. volatile makes
     * the worker's final false visible to the caller, so the next login is not rejected as still
     * running.
     */
    private static volatile boolean inProgress = false;
    /**
     * One shared buffer for the security-answer form body. The security-question step clears it
     * before building, so it holds only the current request's answers.
     */
    private static StringBuilder answers = new StringBuilder();
    /**
     * A fresh array is created at the start of each login run and handed to addUserInfo by
     * authenticate. It is set back to null when the run ends.
     */
    public JSONArray results = null;
    /**
     * authenticate and fetchLoggedInDetails call instance methods on this, so it must be assigned
     * first. The login thread and the modifyUserLock branch assign a new OfflineLoginManager
     * before use.
     */
    public OfflineLoginManager loginService = null;
    private JsonArrayHelper syncHelper;
    /**
     * The last thread started by any branch. Only the login branch checks it, together with
     * inProgress, to refuse a second concurrent login.
     */
    private Thread worker;
    /**
     * Stays "1.0" until a VALID login row supplies position 14. checkLogin compares it with the
     * installed versionName when an update is flagged.
     */
    private String appVersion = "1.0";
    /**
     * Set to true when position 15 of a VALID login row is "T" in any case. This class never sets
     * it back to false.
     */
    private boolean passwordFlagged = false;
    /**
     * Text from position 16 of the login row. The login thread sends it as Message.obj with what
     * 2721 or 2722 when an update case is reported.
     */
    private String pendingMessage = null;
    /**
     * Every result of handleRequest reaches the caller through this Handler. sendMessage from a
     * worker thread queues the message on the Handler's own Looper.
     */
    private Handler handler;
    /**
     * Reassigned on every VALID login row from position 17: true only for "true" in any case,
     * otherwise false. A flag from an earlier login does not carry over.
     */
    private boolean updateRequired = false;

    /**
     * worker and loginService start as null. The login branch treats a null worker as "no login
     * running", and loginService is created per request.
     */
    public AuthManager(Handler handler) {
        worker = null;
        loginService = null;
        this.handler = handler;
    }

    public static String getUsername() {
        return username;
    }

    /**
     * Returns the value just stored, so a caller can assign and use it in one expression.
     */
    public static String setUsername(String username) {
        AuthManager.username = username;
        return AuthManager.username;
    }

    /**
     * These static pass-throughs take the instance explicitly. The anonymous Thread bodies use
     * them to reach private methods and fields such as authenticate, syncHelper, handler and
     * pendingMessage.
     */
    public static String invokeValidateUsername(AuthManager authManager, String username) {
        return authManager.validateUsername(username);
    }

    public static ErrorCode invokeLogin(AuthManager authManager, String username, String password) {
        return authManager.authenticate(username, password);
    }

    public static JsonArrayHelper getSyncHelper(AuthManager authManager) {
        return authManager.syncHelper;
    }

    public static boolean setInProgress(boolean b) {
        inProgress = b;
        return inProgress;
    }

    public static Handler getHandler(AuthManager authManager) {
        return authManager.handler;
    }

    public static String invokeFetchSecurityQuestions(AuthManager authManager, String accessToken) {
        return authManager.fetchSecurityQuestions(accessToken);
    }

    public static JSONObject getSecurityQuestions() {
        return securityQuestions;
    }

    /**
     * Empty username or password short-circuits to ERROR_AUTH_INVALID_INPUT without any network
     * call. Otherwise the result of authenticate is returned unchanged. The
     * external-authentication path calls invokeLogin directly, so this check does not block its
     * empty strings.
     */
    public static ErrorCode loginWithCredentials(AuthManager authManager, String username, String password) {
        ErrorCode result = ErrorCode.ERROR_UNKNOWN;
        if (!username.isEmpty() && !password.isEmpty()) {
            result = authManager.authenticate(username, password);
        } else {
            result = ErrorCode.ERROR_AUTH_INVALID_INPUT;
        }
        new StringBuilder().append(result).toString();
        return result;
    }

    public static String getPendingMessage(AuthManager authManager) {
        return authManager.pendingMessage;
    }

    public static StringBuilder getAnswerBuilder() {
        return answers;
    }

    public static String invokeValidateSecurityQuestions(AuthManager authManager, String accessToken, String data) {
        return authManager.validateSecurityQuestions(accessToken, data);
    }

    public static String invokeResetPassword(AuthManager authManager, String accessToken, String newPassword) {
        return authManager.resetPasswordRequest(accessToken, newPassword);
    }

    /**
     * The boolean only says whether the tag was recognised: true for login, modifyUserLock and
     * both forgot-password tags, false otherwise. Results arrive later through handler messages. A
     * JSONException thrown on the caller's thread, for example from modifyUserLock's getString,
     * propagates to the caller.
     */
    public final boolean handleRequest(String tag, final JSONArray data, JsonArrayHelper helper) throws JSONException {
        if ("login".equals(tag)) {
            final JSONObject loginDetails = data.optJSONObject(0);
            // The first array element must be an object holding "userid" and "password". When it
            // is not, the method returns true without starting a thread or sending any message.
            if (loginDetails == null || !loginDetails.has("userid") || !loginDetails.has("password")) {
                ErrorCode.ERROR_AUTH_INVALID_INPUT.name();
                return true;
            }
            // A second login is refused only while a thread exists and inProgress is still true.
            // After a run ends, inProgress is false, so a new thread replaces the old one.
            if (worker != null && inProgress) {
                ErrorCode.ERROR_AUTH_IN_PROGRESS.name();
                return true;
            } else {
                // syncHelper and inProgress are set before the thread starts, so a request that
                // arrives right after this one already sees a login in progress.
                syncHelper = helper;
                setInProgress(true);
                worker = new Thread() {
                    @Override
                    public final void run() {
                        ErrorCode authResult = ErrorCode.ERROR_UNKNOWN;
                        results = new JSONArray();
                        final JSONArray screen = new JSONArray();
                        loginService = new OfflineLoginManager();
                        setInProgress(true);
                        try {
                            // The AUTHENTICATION screen state is requested with an empty array
                            // before any credentials are checked, so the state manager is notified
                            // even if authentication then fails.
                            Application.getStateManager()
                                       .requestState(AppTypes.Screen.AUTHENTICATION,
                                          screen);
                            // With external authentication set to "1", empty credentials are
                            // passed straight to authenticate, and checkLogin then uses the stored
                            // SAML token instead of a username and password.
                            if (Application.getPreferences().getString(
                                    R.string.external_authentication_click, "")
                                           .equals("1")) {
                                authResult = AuthManager.invokeLogin(AuthManager.this, "", "");
                            } else {
                                authResult = loginWithCredentials(AuthManager.this,
                                                                  (String) loginDetails.get("userid"),
                                                                  (String) loginDetails.get("password"));
                            }
                            new StringBuilder(" authResult ")
                                    .append(authResult).toString();

                            // Every error code listed below gets the same handling: a JSONObject
                            // {"error": code name} sent with what 5. For example,
                            // ERROR_AUTH_INCORRECT_PASSWORD_ENTERED arrives as
                            // {"error":"ERROR_AUTH_INCORRECT_PASSWORD_ENTERED"}.
                            switch (authResult) {
                                case ERROR_AUTH_INVALID_INPUT:
                                case ERROR_AUTH_USER_LOCKED:
                                case ERROR_AUTH_PASSWORD_NOT_ENTERED:
                                case ERROR_AUTH_INCORRECT_PASSWORD_ENTERED:
                                case ERROR_AUTH_INVALID_USER_ROLE:
                                case ERROR_AUTH_INVALID_USER_NAME:
                                case ERROR_SERVICE_COMMUNICATION:
                                case ERROR_SERVICE_RESPONSE:
                                case ERROR_SAVING_LOGIN_DETAILS:
                                case ERROR_RETRIEVING_LOGIN_DETAILS:
                                case ERROR_OFFLINE_INVALID_USER:
                                case ERROR_WEB_EULA_NOT_SIGNED:
                                case ERROR_MIM_EULA_NOT_SIGNED:
                                case ERROR_SET_SECURITY_QUESTION:
                                case ERROR_RESET_PASSWORD:
                                case ERROR_USER_NOT_AUTHORIZED:
                                case ERROR_USER_IS_INACTIVE:
                                case ERROR_UNKNOWN:
                                case ERROR_404_NOT_FOUND:
                                case ERROR_INTERNAL_SERVER_ERROR:
                                case authenticate_01:
                                case authenticate_02:
                                case authenticate_03:
                                case authenticate_04:
                                case authenticate_05:
                                case authenticate_06:
                                case authenticate_07:
                                case authenticate_08:
                                case authenticate_09:
                                case unknown_host:
                                    JSONObject status = new JSONObject();
                                    status.put("error", authResult.toString());
                                    Message message = new Message();
                                    message.obj = status;
                                    message.what = 5;
                                    getHandler(AuthManager.this).sendMessage(message);
                                    break;
                                case NO_ERROR:

                                    // rememberMe is optional. isNull is true for a missing key, so
                                    // the username is saved under LOGGED_IN_USERNAME only when the
                                    // flag is present and true.
                                    if (!loginDetails.isNull("rememberMe") && loginDetails.getBoolean("rememberMe")) {
                                        SessionPrefs preferences = Application.getPreferences();
                                        String userId = (String) loginDetails.get("userid");
                                        SharedPreferences.Editor editor = preferences.prefs.edit();
                                        editor.putString("LOGGED_IN_USERNAME", userId);
                                        editor.commit();
                                    }
                                    // Copies the person GUID from the sync manager back into
                                    // Application.languageCode. On the online path,
                                    // fetchLoggedInDetails set both to Data 4 earlier in this
                                    // login.
                                    Application.languageCode = Application.getSyncManager().personGuid;

                                    if (!Application.getPreferences().getString(
                                            R.string.external_authentication_click, "").equals("1")) {
                                        getSyncHelper(AuthManager.this);
                                        JsonArrayHelper.logArray(AuthManager.this.results);
                                    }
                                    // what 22 is sent before any database work, so the handler
                                    // hears of the successful login even when the first-login sync
                                    // that follows fails.
                                    getHandler(AuthManager.this).sendEmptyMessage(22);
                                    if (Application.getStateManager() != null) {
                                        // On the first login on the device, the database is closed
                                        // and reopened after the sync service URL is set, and the
                                        // first sync fills it. Only a successful open and sync marks
                                        // prefFirstLogin "1" and clears the invalid-attempt count.
                                        // On failure the flag stays "0", so the next login repeats
                                        // this setup.
                                        if (Application.getPreferences().getString(
                                                R.string.prefFirstLogin, "0").equals("0")) {
                                            // The service URL is set before the database is closed
                                            // and reopened, so the open, prepareSync and
                                            // synchronize calls that follow use the new URL.
                                            Setup.setServiceUrl(MIMUtilities.getMimUrl());
                                            if (Application.getDatabaseAdapter().isOpen()) {
                                                Application.getDatabaseAdapter().close();
                                            }
                                            // prepareSync runs only when open succeeded and the
                                            // adapter reports that a filter reset is needed.
                                            if (Application.getDatabaseAdapter().open()) {
                                                if (Application.getDatabaseAdapter().isFilterResetRequired())
                                                    Application.getDatabaseAdapter().prepareSync();
                                            }
                                            // isOpen is checked again because open may have
                                            // failed. If the database is not open, synchronize is
                                            // not called and what 20 is sent.
                                            if (Application.getDatabaseAdapter().isOpen()
                                                    && Application.getDatabaseAdapter().synchronize()) {
                                                Application.getPreferences().setStringPref(
                                                        R.string.prefFirstLogin, "1");
                                                Application.getPreferences().setIntPref(R.string.prefInvalidLoginAttempt, 0);
                                                getHandler(AuthManager.this).sendEmptyMessage(4);
                                            } else {
                                                getHandler(AuthManager.this).sendEmptyMessage(20);
                                            }
                                        } else {
                                            // On later logins the database is opened without a
                                            // sync and what 4 follows. The result of open is not
                                            // checked here.
                                            Application.getDatabaseAdapter().open();
                                            getHandler(AuthManager.this).sendEmptyMessage(4);
                                        }
                                    }
                                    break;
                                // Both update cases pass pendingMessage, the text from position 16
                                // of the login row, as Message.obj. Only what differs: 2722 here
                                // and 2721 for CRITICLE_UPDATE_PENDING.
                                case APP_UPDATED_DB_DELETION_PENDING:
                                    Message ms1 = new Message();
                                    ms1.obj = getPendingMessage(AuthManager.this);
                                    ms1.what = 2722;
                                    getHandler(AuthManager.this).sendMessage(ms1);
                                    break;
                                case CRITICLE_UPDATE_PENDING:
                                    Message ms = new Message();
                                    ms.obj = getPendingMessage(AuthManager.this);
                                    ms.what = 2721;
                                    getHandler(AuthManager.this).sendMessage(ms);
                                    break;
                                // Codes not listed above, such as ERROR_AUTH_INVALID_USER, reach
                                // this branch, and no handler message is sent for them.
                                default:
                                    if (authResult.toString().length() > 0) {
                                        getSyncHelper(AuthManager.this);
                                        authResult.toString();
                                    } else {
                                        getSyncHelper(AuthManager.this);
                                        ErrorCode.ERROR_UNKNOWN.toString();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Clearing results and inProgress after every run, success or failure, is
                        // what lets the next login request pass the concurrency check.
                        results = null;
                        setInProgress(false);
                    }
                };
                worker.start();
                new PlaceholderHolder((byte) 0);
                return true;
            }
        } else if ("modifyUserLock".equals(tag)) {
            // Runs synchronously on the caller's thread. "personGuid" and "lockflag" are required,
            // and a missing key makes getString or getBoolean throw a JSONException out of
            // handleRequest. The lock result only selects a switch branch and is not reported to
            // the handler.
            final JSONObject modifyLoginDetails = data.optJSONObject(0);
            String input1 = modifyLoginDetails.getString("personGuid");
            boolean input2 = modifyLoginDetails.getBoolean("lockflag");
            loginService = new OfflineLoginManager();
            ErrorCode lockResult = OfflineLoginManager.updateLoginStatus(input1, input2);

            switch (lockResult) {
                case ERROR_AUTH_INVALID_USER:
                case ERROR_UNKNOWN:
                    lockResult.toString();
                    new PlaceholderHolder();
                    break;
                case NO_ERROR:
                    new PlaceholderHolder((byte) 0);
                    break;
                default:
                    ErrorCode.ERROR_UNKNOWN.toString();
                    new PlaceholderHolder();
                    break;
            }
        } else if ("FORGOT_PASS_USERNAME_VALIDATION".equals(tag)) {
            // No in-progress check applies here, so each request starts a new thread and
            // overwrites worker. The userid is saved in the static username first, because the
            // security-question step needs it later.
            final JSONObject credentials = data.optJSONObject(0);

            worker = new Thread() {
                @Override
                public final void run() {
                    try {
                        String userId = (String) credentials.get("userid");
                        setUsername(userId);
                        // Offline, nothing is sent to the server, and what 12 carries
                        // {"exception": "No Network, ..."}.
                        if (ConnectivityUtils
                                .isNetworkConnected()) {
                            // The response text is classified by substring. Text containing
                            // "Exception", produced by the request helpers on failure, is checked
                            // before "error", a key of the server's error JSON. Anything else is
                            // parsed as JSON carrying "accessToken". A null result sends no
                            // message.
                            String validateResult = invokeValidateUsername(AuthManager.this, userId);
                            if (validateResult != null) {
                                if (validateResult.contains("Exception")) {
                                    JSONObject status = new JSONObject();
                                    status.put("exception", validateResult);
                                    Message message = new Message();
                                    message.obj = status;
                                    message.what = 7;
                                    getHandler(AuthManager.this).sendMessage(message);
                                } else if (validateResult.contains("error")) {
                                    if (validateResult.contains("error")) {
                                        JSONObject status = new JSONObject(validateResult);
                                        Message message = new Message();
                                        message.obj = status;
                                        message.what = 7;
                                        getHandler(AuthManager.this).sendMessage(message);
                                    } else {
                                        JSONObject status = new JSONObject(ErrorCode.ERROR_UNKNOWN.toString());
                                        Message message = new Message();
                                        message.obj = status;
                                        message.what = 7;
                                        getHandler(AuthManager.this).sendMessage(message);
                                    }
                                } else {
                                    // The token from this response is used only to fetch the
                                    // questions. fetchSecurityQuestions also stores the parsed
                                    // question list in the static securityQuestions for the next
                                    // step.
                                    JSONObject json = new JSONObject(validateResult);
                                    String accessToken = json.getString("accessToken");
                                    String securityQuestionsResult = invokeFetchSecurityQuestions(AuthManager.this, accessToken);
                                    if (securityQuestionsResult != null) {
                                        // Here "error" is tested before "Exception", the reverse
                                        // of the username check. Success sends the question JSON
                                        // with what 8, failures use what 7, and a null result
                                        // sends nothing.
                                        if (securityQuestionsResult.contains("error")) {
                                            JSONObject status = new JSONObject(securityQuestionsResult);
                                            Message message = new Message();
                                            message.obj = status;
                                            message.what = 7;
                                            getHandler(AuthManager.this).sendMessage(message);
                                        } else if (securityQuestionsResult.contains("Exception")) {
                                            JSONObject status = new JSONObject();
                                            status.put("exception", securityQuestionsResult);
                                            Message message = new Message();
                                            message.obj = status;
                                            message.what = 7;
                                            getHandler(AuthManager.this).sendMessage(message);
                                        } else {
                                            JSONObject status = new JSONObject(securityQuestionsResult);
                                            Message message = new Message();
                                            message.obj = status;
                                            message.what = 8;
                                            getHandler(AuthManager.this).sendMessage(message);
                                        }
                                    }
                                }
                            }
                        } else {
                            JSONObject status = new JSONObject();
                            status.put("exception", "No Network, Please check the network and try again");
                            Message message = new Message();
                            message.obj = status;
                            message.what = 12;
                            getHandler(AuthManager.this).sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            worker.start();
        } else if ("FORGOT_PASS_SECURITY_QUEST_VALIDATION".equals(tag)) {
            final JSONObject credentials = data.optJSONObject(0);
            // Connectivity is checked on the caller's thread before the worker starts. Offline,
            // what 12 is sent directly through the handler field.
            if (ConnectivityUtils
                    .isNetworkConnected()) {
                worker = new Thread() {
                    @Override
                    public final void run() {
                        try {
                            if (credentials != null) {
                                credentials.toString();
                                // newPassword is read first, so a request without it throws a
                                // JSONException into the catch below, before any network call.
                                String newPassword = credentials.getString("newPassword");
                                // The username saved by the first step is validated again to get a
                                // new access token. The first step kept its token only in a local
                                // variable. If the response contains "error", what 10 is sent and
                                // the thread returns.
                                String validateResult = invokeValidateUsername(AuthManager.this, getUsername());
                                String accessToken = null;
                                if (!validateResult.contains("error")) {
                                    JSONObject json = new JSONObject(validateResult);
                                    accessToken = json.getString("accessToken");
                                } else {
                                    JSONObject status = new JSONObject(validateResult);
                                    Message message = new Message();
                                    message.obj = status;
                                    message.what = 10;
                                    getHandler(AuthManager.this)
                                            .sendMessage(message);
                                    return;
                                }
                                // These are the questions stored by fetchSecurityQuestions in the
                                // first step. Their order decides which "ansN" value in
                                // credentials pairs with which guid.
                                JSONArray userQuestionsVali = getSecurityQuestions()
                                        .getJSONArray("userSecurityQuestions");
                                // start from an empty body so a retry does not carry earlier answers
                                getAnswerBuilder().setLength(0);
                                // Builds the form body for question n, numbered from 1, as
                                // guid<n>=<guid>&answer<n>=<ans n>. "&" follows only entries at
                                // index 0 and 1. With three questions the result is
                                // "guid1=g1&answer1=a1&guid2=g2&answer2=a2&guid3=g3&answer3=a3",
                                // with no trailing separator.
                                for (int index = 0; index < userQuestionsVali.length(); index++) {
                                    JSONObject obj = userQuestionsVali
                                            .getJSONObject(index);
                                    if (obj != null) {
                                        String guid = obj.get("guid")
                                                .toString();
                                        getAnswerBuilder().append(
                                                "guid");
                                        getAnswerBuilder().append(
                                                index + 1);
                                        getAnswerBuilder().append("=");
                                        // Guids and answers are URL-form encoded, so an answer
                                        // such as "a b&c" is sent as "a+b%26c" and cannot break
                                        // the key=value layout.
                                        getAnswerBuilder().append(encodeFormValue(guid));
                                        getAnswerBuilder().append("&");
                                        getAnswerBuilder().append(
                                                "answer");
                                        getAnswerBuilder().append(
                                                index + 1);
                                        getAnswerBuilder().append("=");
                                        getAnswerBuilder()
                                                .append(encodeFormValue(credentials.get(
                                                        "ans" + (index + 1))
                                                        .toString()));
                                        if (index < 2) {
                                            getAnswerBuilder().append("&");
                                        }
                                    }
                                }
                                // The answers are posted with the token from the re-validation
                                // above as the bearer value. The response is classified by "error"
                                // first, then "Exception", with what 10 for either failure.
                                String validationResult = invokeValidateSecurityQuestions(
                                        AuthManager.this, accessToken, getAnswerBuilder()
                                                .toString());
                                if (validationResult.contains("error")) {
                                    JSONObject status = new JSONObject(validationResult);
                                    Message message = new Message();
                                    message.obj = status;
                                    message.what = 10;
                                    getHandler(AuthManager.this)
                                            .sendMessage(message);
                                } else if (validationResult.contains("Exception")) {
                                    JSONObject status = new JSONObject();
                                    status.put("exception",
                                               validationResult);
                                    Message message = new Message();
                                    message.obj = status;
                                    message.what = 10;
                                    getHandler(AuthManager.this)
                                            .sendMessage(message);
                                } else {
                                    // A successful validation returns a second accessToken, and
                                    // the password reset uses that token rather than the one from
                                    // username validation.
                                    JSONObject json = new JSONObject(
                                            validationResult);
                                    String accessTokenReset = json
                                            .getString("accessToken");
                                    String resetPasswordResult = invokeResetPassword(
                                            AuthManager.this, accessTokenReset, newPassword);
                                    // A null reset response sends nothing. Otherwise errors use
                                    // what 10, and success sends the plain string "success" with
                                    // what 11 instead of a JSONObject.
                                    if (resetPasswordResult != null) {
                                        if (resetPasswordResult.contains("error")) {
                                            JSONObject status = new JSONObject(
                                                    resetPasswordResult);
                                            Message message = new Message();
                                            message.obj = status;
                                            message.what = 10;
                                            getHandler(AuthManager.this)
                                                    .sendMessage(message);
                                        } else if (resetPasswordResult.contains("Exception")) {
                                            JSONObject status = new JSONObject();
                                            status.put("exception",
                                                       resetPasswordResult);
                                            Message message = new Message();
                                            message.obj = status;
                                            message.what = 10;
                                            getHandler(AuthManager.this)
                                                    .sendMessage(message);
                                        } else {
                                            Message message = new Message();
                                            message.obj = "success";
                                            message.what = 11;
                                            getHandler(AuthManager.this)
                                                    .sendMessage(message);
                                        }
                                    }
                                }
                            } else {
                                JSONObject status = new JSONObject(ErrorCode.ERROR_UNKNOWN.toString());
                                Message message = new Message();
                                message.obj = status;
                                message.what = 10;
                                getHandler(AuthManager.this).sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                worker.start();
            } else {
                JSONObject status = new JSONObject();
                status.put("exception", "No Network, Please check the network and try again");
                Message message = new Message();
                message.obj = status;
                message.what = 12;
                handler.sendMessage(message);
            }
        } else {
            new PlaceholderHolder((byte) 0);
            return false;
        }
        return true;
    }

    /**
     * Builds the working JSONObject with defaults, so later getString calls on these keys find a
     * value. Data 21 starts as "" and the others are filled in by checkUserLock, checkLogin and
     * fetchLoggedInDetails. Each failure path turns Data 21 into an ErrorCode, and success returns
     * NO_ERROR.
     */
    private ErrorCode authenticate(String username, String password) {
        ErrorCode authResult = ErrorCode.ERROR_UNKNOWN;
        boolean loginSuccess = false;
        try {
            JSONObject loginDetails = new JSONObject();
            loginDetails.put("Data 1", username);
            loginDetails.put("Data 2", password);
            loginDetails.put("Data 3", "");
            loginDetails.put("Data 4", "");
            loginDetails.put("Data 5", false);
            loginDetails.put("Data 6", "");
            loginDetails.put("Data 7", "");
            loginDetails.put("Data 8", "");
            loginDetails.put("Data 9", "");
            loginDetails.put("Data 10", "");
            loginDetails.put("Data 20", "");
            loginDetails.put("Data 21", "");
            // The stored count of invalid login attempts is passed as a string, for example "2",
            // for OfflineLoginManager to read. The first-login sync resets the stored count to 0.
            loginDetails.put("Data 22", String.valueOf(Application.getPreferences().getIntPref(R.string.prefInvalidLoginAttempt, 0)));
            loginDetails.put("Data 23", "0");
            loginDetails.put("Data 24", "0");

            // When the lock check reports a lock, Data 21 must hold an ErrorCode name. Any other
            // text makes valueOf throw IllegalArgumentException, which the catch below turns into
            // ERROR_UNKNOWN.
            if (OfflineLoginManager.checkUserLock(loginDetails, Application.getAppContext())) {
                authResult = ErrorCode.valueOf((String) loginDetails.get("Data 21"));
            } else {

                // All three conditions must hold, in this order. checkLogin is skipped offline,
                // and it is checkLogin (through fetchLoggedInDetails) that fills Data 3, writing
                // "VALID" for both VALID and INVALIDINSPECTOR rows.
                if (ConnectivityUtils
                        .isNetworkConnected()
                        && checkLogin(loginDetails)
                        && (loginDetails.get("Data 3").equals("VALID")
                        || loginDetails.getString("Data 3").equals("INVALIDINSPECTOR"))) {
                    // An empty Data 21 after checkLogin means no error was recorded, because the
                    // default was "" and each failing branch of checkLogin writes a value.
                    String flag = loginDetails.optString("Data 21");
                    if (flag == null || flag.isEmpty()) {
                        Application.getPreferences().getString(
                                R.string.prefPreferredLanguage, "");
                        // The URL fragments become, with language "en" and customer "C1",
                        // "getLanguageTranslation?type=en&customercode=C1" after the common
                        // service URL. fetchTranslation returns an empty object on any failure, so
                        // login continues.
                        JSONObject stringJSON = fetchTranslation(
                                "getLanguageTranslation?type=", "&customercode=");
                        MIMUtilities.loadLanguageFromJson(stringJSON);

                        if (!Application.getPreferences().getString(
                                R.string.external_authentication_click, "").equals("1")) {

                            // A failure to record the attempt returns the ErrorCode named in Data
                            // 21. A failure to add user info into the results array returns
                            // ERROR_RETRIEVING_LOGIN_DETAILS. Both return at once, skipping the
                            // status checks below.
                            boolean success = loginService.recordLoginAttempt(
                                    loginDetails, Application
                                            .getAppContext());

                            if (success) {

                                success = loginService.addUserInfo(results);

                                if (success) {
                                    loginSuccess = true;
                                } else {
                                    authResult = ErrorCode.ERROR_RETRIEVING_LOGIN_DETAILS;
                                    return authResult;
                                }
                            } else {
                                authResult = ErrorCode.valueOf((String) loginDetails.get("Data 21"));
                                return authResult;
                            }
                        } else {
                            // On the external path the values collected in Data 3 to Data 10 are
                            // copied straight into the SyncCoordinator fields, and no login
                            // attempt is recorded.
                            SyncCoordinator coordinator = Application.getSyncManager();
                            coordinator.personGuid = loginDetails.optString("Data 4");
                            coordinator.active = loginDetails.optBoolean("Data 5");
                            coordinator.fullName = loginDetails.optString("Data 6");
                            coordinator.managerGuid = loginDetails.optString("Data 7");
                            coordinator.companyId = loginDetails.optString("Data 8");
                            coordinator.role = loginDetails.optString("Data 9");
                            coordinator.location = loginDetails.optString("Data 10");
                            coordinator.loginStatus = SyncCoordinator
                                    .userStatusFromName(loginDetails.optString("Data 3"));
                            loginSuccess = true;
                        }
                    }
                }

                if (loginSuccess) {
                    authResult = ErrorCode.NO_ERROR;
                } else if (loginDetails.getString("Data 3").equals("INVALID")) {
                    authResult = ErrorCode.valueOf((String) loginDetails.get("Data 21"));
                } else if (loginDetails.getString("Data 3").equals("INVALIDINSPECTOR")) {
                    authResult = ErrorCode.valueOf((String) loginDetails.get("Data 21"));
                } else if (loginDetails.getString("Data 3").equals("INVALIDPASSWORD")) {
                    authResult = ErrorCode.valueOf((String) loginDetails.get("Data 21"));
                } else if (loginDetails.getString("Data 3").equals("INACTIVEUSER")) {
                    authResult = ErrorCode.valueOf((String) loginDetails.get("Data 21"));
                } else if (loginDetails.getString("Data 3").equals(
                        "EULANOTSIGNED")) {
                    authResult = ErrorCode.ERROR_WEB_EULA_NOT_SIGNED;
                } else {
                    // This branch is reached when Data 3 holds none of the listed statuses.
                    // Offline, loginOffline is tried, and when it succeeds addUserInfo decides
                    // between NO_ERROR and ERROR_RETRIEVING_LOGIN_DETAILS. Online, or when the
                    // offline login fails, Data 21 decides the result. The || short-circuits, so
                    // loginOffline is never called while a network is connected.
                    if (ConnectivityUtils
                            .isNetworkConnected()
                            || !loginService.loginOffline(
                            loginDetails, Application
                                    .getAppContext())) {
                        if (!loginDetails.getString("Data 21").contains(
                                "Exception")
                                && !loginDetails.getString("Data 21")
                                .contains("SSL")) {
                            // Data 21 can hold an ErrorCode object rather than a name, because the
                            // non-200 status branches of fetchLoggedInDetails store the constant
                            // itself. getString still yields its text for the checks above, but
                            // such values end here as ERROR_UNKNOWN.
                            if (loginDetails.get("Data 21") instanceof String) {
                                String message = (String) loginDetails
                                        .get("Data 21");
                                // Raw transport text is folded into unknown_host, for example the
                                // "Internet disconnected" that fetchLoggedInDetails stores on an
                                // IOException. Any other text that is no ErrorCode name makes
                                // valueOf throw, and the catch below turns that into ERROR_UNKNOWN.
                                if (message.contains("host")
                                        || message.contains("disconnected")
                                        || message.contains("No peer certificate")
                                        || message.contains("SSL handshake aborted")) {
                                    authResult = ErrorCode.unknown_host;
                                } else {
                                    authResult = ErrorCode.valueOf(message);
                                }
                            } else {
                                authResult = ErrorCode.ERROR_UNKNOWN;
                            }
                        } else {
                            // Data 21 containing "Exception" or "SSL" becomes unknown_host. For
                            // example, "Exception: timeout" from a request helper, stored by
                            // checkLogin, ends here.
                            authResult = ErrorCode.unknown_host;
                        }
                    } else {

                        boolean success = loginService.addUserInfo(results);

                        if (success) {
                            authResult = ErrorCode.NO_ERROR;
                        } else {
                            authResult = ErrorCode.ERROR_RETRIEVING_LOGIN_DETAILS;
                            return authResult;
                        }
                    }
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            // A JSON error, or server text that is no ErrorCode name, ends as ERROR_UNKNOWN. Other
            // runtime exceptions leave the method and end in the login thread's catch, which sends
            // no handler message.
            authResult = ErrorCode.ERROR_UNKNOWN;
            e.printStackTrace();
        }
        new StringBuilder().append(authResult).toString();
        return authResult;
    }

    /**
     * Builds the URL from the common service URL, id, the preferred language, num and the customer
     * account preference. The call blocks on get(). Any failure, including a response that does
     * not parse, returns the empty JSONObject created at the start.
     */
    public final JSONObject fetchTranslation(String id, String num) {
        JSONObject jsonObj = new JSONObject();
        try {
            String url = MIMUtilities.getCommonServiceUrl() + id
                    + Application.getPreferences().getString(R.string.prefPreferredLanguage, "") + num
                    + Application.getPreferences().getString(R.string.customer_account_pref, "");
            String projectGuid = AppComponents.getInstance().settings
                    .getString(R.string.prefProjectGuid, "");

            try {
                // Application.languageCode is sent as the bearer value. fetchLoggedInDetails sets it
                // inside checkLogin before authenticate calls this.
                String jsonStr = (String) new GetRequestTask().execute(
                        Application.languageCode, url).get();

                jsonObj = new JSONObject(jsonStr);

            } catch (InterruptedException e) {

            } catch (ExecutionException e) {

            }
        } catch (Exception e) {

        }
        return jsonObj;
    }

    private boolean checkLogin(JSONObject loginDetails) throws JSONException {
        String accessToken = null;

        // Without external authentication, a loginservermode containing "Safety" selects
        // postAuthenticate, which also sends ProjectId. Any other mode selects
        // postAuthenticateCwa.
        if (!Application.getPreferences().getString(R.string.external_authentication_click, "").equalsIgnoreCase("1")) {

            String authenticate;
            if (Application.getPreferences().getString(R.string.loginservermode, "").contains("Safety")) {
                authenticate = postAuthenticate(
                        loginDetails.getString("Data 1"), loginDetails.getString("Data 2"));
            } else {
                authenticate = postAuthenticateCwa(
                        loginDetails.getString("Data 1"), loginDetails.getString("Data 2"));
            }

            // Each failure writes Data 21 and returns false. A null response gives ERROR_UNKNOWN.
            // An error JSON without "Exception" gives its "error" field. Text containing
            // "Exception" is stored as it is, and authenticate later maps it to unknown_host.
            if (authenticate == null) {
                loginDetails.put("Data 21", ErrorCode.ERROR_UNKNOWN.name());
                return false;
            } else if (authenticate.contains("error") && !authenticate.contains("Exception")) {
                JSONObject authObjt = new JSONObject(authenticate);
                new PlaceholderHolder('\0');
                loginDetails.put("Data 21", authObjt.getString("error"));
                return false;
            } else if (authenticate.contains("Exception")) {
                JSONObject errorJsonObj = new JSONObject();
                errorJsonObj.put("exception", authenticate);
                new PlaceholderHolder('\0');
                loginDetails.put("Data 21", errorJsonObj.getString("exception"));
                return false;
            } else {
                authenticate.toString();
                JSONObject authObjt = new JSONObject(authenticate);

                // A successful response can supply the person GUID (Data 4), the access token, and
                // the project GUID and preferred language, which are saved as preferences for
                // later requests.
                if (authObjt.has("guid")) {
                    loginDetails.put("Data 4", authObjt.get("guid"));
                }
                if (authObjt.has("accessToken")) {
                    accessToken = authObjt.getString("accessToken");
                    // The access token is kept in AppConstants.userName. fetchLoggedInDetails and
                    // PostJsonTask send it as the bearer token.
                    AppConstants.userName = accessToken;
                }
                if (authObjt.has("projectGuid")) {
                    Application.getPreferences().setStringPref(R.string.prefProjectGuid, authObjt.getString("projectGuid"));
                }
                if (authObjt.has("preferredLanguage")) {
                    Application.getPreferences().setStringPref(R.string.prefPreferredLanguage, authObjt.getString("preferredLanguage"));
                }
            }
        } else {

            // With external authentication the stored SAML token is exchanged for user details.
            // "guid" and "accessToken" are required. When fetchSamlDetails failed and returned an
            // empty object, get throws a JSONException that authenticate turns into ERROR_UNKNOWN.
            JSONObject samlRespJsonObj = fetchSamlDetails(Application.getPreferences()
                                                                     .getString(R.string.external_authentication_accessToken, ""));
            if (samlRespJsonObj.has("preferredLanguage")) {
                Application.getPreferences().setStringPref(R.string.prefPreferredLanguage, samlRespJsonObj.getString("preferredLanguage"));
            }

            loginDetails.put("Data 4", samlRespJsonObj.get("guid"));
            accessToken = samlRespJsonObj.getString("accessToken");
        }

        if (accessToken != null) {
            AppConstants.userName = accessToken;

            // User details are fetched by the GUID in Data 4. If no GUID was supplied, the default
            // "" makes the request path end in "users/".
            String string = fetchUserDetails(loginDetails.getString("Data 4"), accessToken);
            if (string != null) {

                JSONObject object = new JSONObject(string);

                // An error body with a non-empty errorMessage, or any text containing "Exception",
                // is reported as ERROR_UNKNOWN, not as the server's own message.
                if (string.contains("error")
                        && object.has("errorMessage")
                        && object.getString("errorMessage").length() > 0) {
                    new PlaceholderHolder('\0');
                    loginDetails.put("Data 21", ErrorCode.ERROR_UNKNOWN.name());
                    return false;
                }

                if (string.contains("Exception")) {
                    JSONObject errorJSONObject = new JSONObject();
                    errorJSONObject.put("exception", string);
                    new PlaceholderHolder('\0');
                    loginDetails.put("Data 21", ErrorCode.ERROR_UNKNOWN.name());
                    return false;
                }

                JSONObject userJsonObj = new JSONObject(string);

                if (userJsonObj.has("user")) {
                    userJsonObj = userJsonObj.getJSONObject("user");

                    // The agreement checks run only when a "eula" key is present. They stop at the
                    // first false in this order: eula gives ERROR_WEB_EULA_NOT_SIGNED, mimEula
                    // (checked only if present) gives ERROR_MIM_EULA_NOT_SIGNED, and password
                    // gives ERROR_RESET_PASSWORD.
                    if (userJsonObj.has("eula")) {
                        if (!userJsonObj.getBoolean("eula")) {
                            JSONObject exception = new JSONObject();
                            exception.put("exception", string);
                            new PlaceholderHolder('\0');
                            loginDetails.put("Data 21", ErrorCode.ERROR_WEB_EULA_NOT_SIGNED.name());
                            return false;
                        }
                        if (userJsonObj.has("mimEula") && !userJsonObj.getBoolean("mimEula")) {
                            JSONObject mimEulaExceptionObj = new JSONObject();
                            mimEulaExceptionObj.put("exception", string);
                            new PlaceholderHolder('\0');
                            loginDetails.put("Data 21", ErrorCode.ERROR_MIM_EULA_NOT_SIGNED.name());
                            return false;
                        }
                        if (!userJsonObj.getBoolean("password")) {
                            JSONObject passwordChangeExceptionObj = new JSONObject();
                            passwordChangeExceptionObj.put("exception", string);
                            new PlaceholderHolder('\0');
                            loginDetails.put("Data 21", ErrorCode.ERROR_RESET_PASSWORD.name());
                            return false;
                        }
                    }

                    // company, manager and role go into Data 8, 7 and 9 when present, and the role
                    // is also kept in AppConstants.serverAddress.
                    if (userJsonObj.has("company")) {
                        loginDetails.put("Data 8", userJsonObj.getString("company"));
                    }
                    if (userJsonObj.has("manager")) {
                        loginDetails.put("Data 7", userJsonObj.getString("manager"));
                    }
                    if (userJsonObj.has("role")) {
                        String role = userJsonObj.getString("role");
                        loginDetails.put("Data 9", role);
                        AppConstants.serverAddress = role;
                    }
                }
            }

            try {
                // fetchLoggedInDetails returns the same loginDetails object it is given, so
                // loginResult and loginDetails name one object. Only a Data 3 of "VALID" can lead
                // to true.
                JSONObject loginResult = fetchLoggedInDetails(loginDetails);

                if (loginResult != null && loginResult.has("Data 3")
                        && loginResult.getString("Data 3").equals("VALID")) {

                    // updateRequired and appVersion are set by fetchLoggedInDetails just above, from
                    // positions 17 and 14 of the login row. When an update is flagged, this always
                    // returns false. If the installed versionName differs from the server's
                    // (case-insensitive), the result is CRITICLE_UPDATE_PENDING; if it matches,
                    // APP_UPDATED_DB_DELETION_PENDING. Example: server "2.4" and installed "2.3"
                    // give CRITICLE_UPDATE_PENDING. authenticate then finds Data 3 still "VALID"
                    // and falls to its last branch. There it turns the name back into the
                    // ErrorCode, which the login thread reports with what 2721 or 2722.
                    if (updateRequired) {

                        boolean success = Application.getAppContext().getPackageManager()
                                                     .getPackageInfo(Application.getAppContext().getPackageName(), 0).versionName
                                .equalsIgnoreCase(appVersion);

                        if (!success) {
                            loginDetails.put("Data 21", ErrorCode.CRITICLE_UPDATE_PENDING.name());
                            return false;
                        } else {
                            loginDetails.put("Data 21", ErrorCode.APP_UPDATED_DB_DELETION_PENDING.name());
                            return false;
                        }
                    } else {
                        return true;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                loginDetails.put("Data 21", string);
                e.printStackTrace();
                return false;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Reached when Data 3 is not "VALID", or after the package lookup fails. Data 21 keeps
            // whatever fetchLoggedInDetails or earlier steps wrote.
            return false;
        } else {
            loginDetails.put("Data 21", ErrorCode.ERROR_UNKNOWN.name());
            return false;
        }

    }

    /**
     * Requests the logged-in user's row and copies its fields into loginDetails and preferences.
     * Every return hands back the same loginDetails object, and failures are recorded in Data 21.
     * A JSONException can still be thrown to the caller.
     */
    public final JSONObject fetchLoggedInDetails(JSONObject loginDetails) throws JSONException, UnsupportedEncodingException {
        JSONObject jsonObject = new JSONObject();

        // Data 4 is required here, and setting Application.languageCode before the request matters
        // because fetchTranslation later sends it as the bearer value.
        Application.languageCode = loginDetails.getString("Data 4");
        Application.getSyncManager().personGuid = Application.languageCode;

        String accessToken = AppConstants.userName;

        String appversion = "&lastInstalledAppVersion=" + Application.getPreferences().getAppVersion();

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(MIMUtilities.getMimUrl());
        urlBuilder.append(Application.getAppContext().getString(R.string.loggedinuserdetails));
        String inspectiondate = "1";
        // Gives a query such as
        // "PersonId=P1&ProjectID=G1&InspectionDate=1&lastInstalledAppVersion=3.2" after the
        // service URL and the loggedinuserdetails resource string. InspectionDate is fixed at "1".
        String param = "PersonId=" + Application.languageCode + "&ProjectID=" + Application.getPreferences().getString(R.string.prefProjectGuid, "") + "&InspectionDate=" + inspectiondate + appversion;
        urlBuilder.append(param);

        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(urlBuilder.toString());

        get.addHeader("Authorization", "Bearer " + accessToken);
        System.out.print("get loggedin details: " + urlBuilder);

        // A new DefaultHttpClient is created per call, and the finally block shuts its connection
        // manager down on every path, including early returns.
        try {

            HttpResponse response = client.execute(get);
            if (response != null) {
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            response.getEntity().getContent()));

                    StringBuilder builder = new StringBuilder();
                    // The body is read line by line and a "\n" is appended to each line before it
                    // is parsed as one JSON object.
                    for (String line = null; (line = reader.readLine()) != null; ) {
                        builder.append(line + "\n");
                    }
                    JSONObject respObj = new JSONObject(builder.toString());
                    System.out.println("respObj received");
                    if (!respObj.isNull("LoginData")) {
                        JSONArray loginArray = respObj.getJSONArray("LoginData");
                        JSONArray loginObjArray = null;
                        if (!loginArray.isNull(0)) {
                            loginObjArray = loginArray.getJSONArray(0);
                        }
                        String responseType = "";

                        // The status sits at position 4 of the first LoginData row. A missing
                        // value leaves responseType as "", which falls through to ERROR_UNKNOWN.
                        if (!loginObjArray.isNull(4)) {
                            responseType = loginObjArray.getString(4);
                        }
                        // VALID and INVALIDINSPECTOR rows are both stored as "VALID" in Data 3 and
                        // take the same path.
                        if (responseType != null && (responseType.equals("VALID") || responseType.equals("INVALIDINSPECTOR"))) {
                            String inspectionKey = null;
                            loginDetails.put("Data 3", "VALID");
                            if (!loginObjArray.isNull(3)) {
                                inspectionKey = loginObjArray.getString(3);
                            }
                            // Only whether a key arrived is logged, not the key itself. The key is
                            // stored in the EncryptionSecurityKey preference.
                            System.out.println("Security key received: " + (inspectionKey != null));
                            if (inspectionKey != null)
                                Application.getPreferences()
                                           .setStringPref(R.string.EncryptionSecurityKey, inspectionKey);
                            if (!loginObjArray.isNull(1))
                                loginDetails.put("Data 6", loginObjArray.getString(1));
                            if (!loginObjArray.isNull(2)) {
                                loginDetails.put("Data 5", loginObjArray.getBoolean(2));
                            }
                            loginDetails.put("Data 10", loginObjArray.getString(5));
                            if (!loginObjArray.isNull(6))
                                loginDetails.put("companyguid", loginObjArray.getString(6));
                            if (!loginObjArray.isNull(7)) {
                                System.out.println("companytimezone : "
                                                           + loginObjArray.getString(7)
                                                           + "servertimezone : "
                                                           + loginObjArray.getString(8));
                                loginDetails.put("companytimezone",
                                                 loginObjArray.getString(7));
                                // A zone with an "Etc" prefix loses its first four characters
                                // before it is stored, so "Etc/GMT+5" becomes "GMT+5". Other
                                // zones, such as "Europe/Paris", are stored unchanged.
                                if (loginObjArray.getString(7).startsWith("Etc")) {
                                    Application.getPreferences()
                                               .setStringPref(R.string.prefCompanyTimeZone, loginObjArray
                                                       .getString(7).substring(4));
                                } else {
                                    Application.getPreferences()
                                               .setStringPref(R.string.prefCompanyTimeZone, loginObjArray
                                                       .getString(7));
                                }
                            }
                            if (!loginObjArray.isNull(8)) {
                                loginDetails.put("servertimezone",
                                                 loginObjArray.getString(8));
                                if (loginObjArray.getString(8).startsWith("Etc")) {
                                    Application.getPreferences()
                                               .setStringPref(R.string.prefServerTimeZone, loginObjArray
                                                       .getString(8).substring(4));
                                } else {
                                    Application.getPreferences()
                                               .setStringPref(R.string.prefServerTimeZone, loginObjArray
                                                       .getString(8));
                                }
                            }

                            if (!loginObjArray.isNull(14)) {
                                appVersion = loginObjArray.getString(14);
                            }

                            if (!loginObjArray.isNull(15)
                                    && loginObjArray.getString(15).equalsIgnoreCase("T")) {
                                passwordFlagged = true;
                            }

                            if (!loginObjArray.isNull(16)) {
                                pendingMessage = loginObjArray.getString(16);
                            }

                            if (!loginObjArray.isNull(17)
                                    && loginObjArray.getString(17).equalsIgnoreCase("true")) {
                                updateRequired = true;
                            } else {
                                updateRequired = false;
                            }
                            System.out.print("respObj loggedin details received");
                            return loginDetails;
                        } else {
                            // An ERROR row takes its text from the response's ExceptionMessage.
                            // authenticate later maps transport phrases such as "host" or
                            // "disconnected" to unknown_host, and other text that is no ErrorCode
                            // name to ERROR_UNKNOWN.
                            if (responseType.equals("ERROR")) {
                                String message = (String) respObj.get("ExceptionMessage");
                                if (message != null) {
                                    loginDetails.put("Data 21", message);
                                    return loginDetails;
                                } else {
                                    loginDetails.put("Data 21", ErrorCode.ERROR_UNKNOWN.name());
                                    return loginDetails;
                                }

                            } else if (responseType.equals("INVALID")) {
                                loginDetails.put("Data 21",
                                                 ErrorCode.ERROR_AUTH_INVALID_USER_NAME.name());
                                return loginDetails;
                            } else if (responseType
                                    .equals("INVALIDINSPECTOR")) {

                                loginDetails.put("Data 21",
                                                 ErrorCode.ERROR_USER_NOT_AUTHORIZED.name());
                                return loginDetails;
                            } else if (responseType.equals("INACTIVEUSER")) {
                                // INACTIVEUSER and INVALIDPASSWORD record a login attempt through
                                // loginService. Both outcomes return the same object, so the
                                // recording result does not change the error placed in Data 21.
                                loginDetails.put("Data 21",
                                                 ErrorCode.ERROR_USER_IS_INACTIVE.name());
                                if (loginDetails.has("Data 1")
                                        && loginService.recordLoginAttempt(loginDetails,
                                                                           Application.getAppContext())) {
                                    return loginDetails;
                                } else {
                                    return loginDetails;
                                }
                            } else if (responseType
                                    .equals("INVALIDPASSWORD")) {
                                loginDetails.put("Data 21",
                                                 ErrorCode.ERROR_AUTH_INCORRECT_PASSWORD_ENTERED
                                                         .name());
                                if (loginService.recordLoginAttempt(loginDetails,
                                                                    Application.getAppContext())) {
                                    return loginDetails;
                                } else {
                                    return loginDetails;
                                }
                            } else if (responseType.equals("EULANOTSIGNED")) {
                                loginDetails.put("Data 21",
                                                 ErrorCode.ERROR_WEB_EULA_NOT_SIGNED.name());
                                return loginDetails;

                            } else {
                                loginDetails.put("Data 21", ErrorCode.ERROR_UNKNOWN.name());
                                return loginDetails;
                            }
                        }

                    } else {
                        // A 200 response without LoginData is reported as ERROR_SERVICE_RESPONSE.
                        loginDetails.put("Data 21",
                                         ErrorCode.ERROR_SERVICE_RESPONSE.name());
                        return loginDetails;
                    }
                } else if (statusCode > 399 && statusCode < 500 && statusCode != HttpStatus.SC_UNAUTHORIZED) {
                    loginDetails.put("Data 21", ErrorCode.ERROR_404_NOT_FOUND);
                } else if (statusCode > 500 && statusCode < 600) {
                    loginDetails.put("Data 21", ErrorCode.ERROR_INTERNAL_SERVER_ERROR);
                } else {
                    loginDetails.put("Data 21",
                                     ErrorCode.ERROR_SERVICE_COMMUNICATION);
                }
            } else {
                loginDetails.put("Data 21", ErrorCode.ERROR_UNKNOWN.name());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            loginDetails.put("Data 21", "Internet disconnected");
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return loginDetails;
    }

    /**
     * Posts the encoded username and project GUID with no bearer header. The result is the server
     * body, the error body on a non-200 status, "Exception: ..." when the task fails or is
     * interrupted, or null when no response arrives. The forgot-password callers tell these apart
     * by substring.
     */
    private String validateUsername(String username) {

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(MIMUtilities.getServiceUrl());

        String projectGuid = AppComponents.getInstance().settings
                .getString(R.string.prefProjectGuid, "");

        urlBuilder.append("validateUsername");
        String parameters = "username=" + encodeFormValue(username) + "&ProjectId="
                + encodeFormValue(projectGuid);
        String responseStr = null;
        try {
            responseStr = (String) new PostRequestTask()
                    .execute(parameters, urlBuilder.toString(), null).get();
        } catch (InterruptedException e) {

            responseStr = "Exception: " + e.getMessage();
        } catch (ExecutionException e) {

            responseStr = "Exception: " + e.getMessage();
        }
        return responseStr;
    }

    /**
     * String.valueOf turns null into "null" before encoding. URLEncoder applies form encoding, so
     * "a b&c" becomes "a+b%26c". If the charset were rejected, the text would be returned
     * unencoded.
     */
    private static String encodeFormValue(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * GETs the users resource for one person with the given token. personid is appended without
     * encoding, and failures come back as "Exception: ..." text.
     */
    private String fetchUserDetails(String personid, String accessToken) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(MIMUtilities.getServiceUrl());
        urlBuilder.append("users");
        urlBuilder.append("/" + personid);

        String responseStr = null;
        try {
            responseStr = (String) new GetRequestTask().execute(accessToken,
                                                       urlBuilder.toString()).get();
        } catch (InterruptedException e) {
            responseStr = "Exception: " + e.getMessage();
        } catch (ExecutionException e) {
            responseStr = "Exception: " + e.getMessage();
        }
        return responseStr;
    }

    /**
     * Returns the access token from the authenticate response, or null when the response has none.
     * Any exception, including a null or non-JSON response, gives "exception <message>". A token
     * found is also stored in AppConstants.userName, and the project and language preferences are
     * updated.
     */
    public final String authenticateCredentials(String username, String password) {

        String responseString = postAuthenticate(username, password);
        String token = null;
        String data = null;
        try {

            responseString.toString();
            JSONObject respJSONObject = new JSONObject(responseString);
            if (respJSONObject.has("accessToken")) {
                token = respJSONObject.getString("accessToken");
                AppConstants.userName = token;
            }
            if (respJSONObject.has("projectGuid")) {
                Application.getPreferences().setStringPref(R.string.prefProjectGuid, respJSONObject.getString("projectGuid"));
            }
            if (respJSONObject.has("preferredLanguage")) {
                Application.getPreferences().setStringPref(R.string.prefPreferredLanguage, respJSONObject.getString("preferredLanguage"));
            }
            data = token;
        } catch (Exception e) {
            data = "exception " + e.getMessage();
        }
        return data;
    }

    /**
     * Sends username, password and the stored project GUID as form fields. postAuthenticateCwa
     * below sends only username and password to authenticateCWA. Both return text in the same
     * forms as validateUsername.
     */
    private String postAuthenticate(String username, String password) {

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(MIMUtilities.getServiceUrl());

        String projectGuid = AppComponents.getInstance().settings
                .getString(R.string.prefProjectGuid, "");

        urlBuilder.append("authenticate");
        String parameters = "username=" + encodeFormValue(username) + "&password="
                + encodeFormValue(password) + "&ProjectId=" + encodeFormValue(projectGuid);
        String responseStr = null;
        try {
            responseStr = (String) new PostRequestTask()
                    .execute(parameters, urlBuilder.toString(), null).get();
        } catch (InterruptedException e) {

            responseStr = "Exception: " + e.getMessage();
        } catch (ExecutionException e) {

            responseStr = "Exception: " + e.getMessage();
        }
        return responseStr;
    }

    private String postAuthenticateCwa(String username, String password) {

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(MIMUtilities.getServiceUrl());

        urlBuilder.append("authenticateCWA");
        String parameters = "username=" + encodeFormValue(username) + "&password="
                + encodeFormValue(password);
        String responseStr = null;
        try {
            responseStr = (String) new PostRequestTask()
                    .execute(parameters, urlBuilder.toString(), null).get();
        } catch (InterruptedException e) {

            responseStr = "Exception: " + e.getMessage();
        } catch (ExecutionException e) {

            responseStr = "Exception: " + e.getMessage();
        }
        return responseStr;
    }

    /**
     * The third argument to GetRequestTask is ignored. A response that parses replaces the static
     * securityQuestions, even when it is an error JSON. On a JSONException the raw text is still
     * returned and the old questions remain.
     */
    private String fetchSecurityQuestions(String accessToken) {

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(MIMUtilities.getServiceUrl());

        urlBuilder.append("userSecurityQuestions");
        String responseStr = null;
        try {
            responseStr = (String) new GetRequestTask()
                    .execute(accessToken, urlBuilder.toString(), null).get();
            securityQuestions = new JSONObject(responseStr);
        } catch (InterruptedException e) {
            responseStr = "Exception: " + e.getMessage();
        } catch (ExecutionException e) {

            responseStr = "Exception: " + e.getMessage();
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return responseStr;
    }

    /**
     * Any interruption, task failure or parse failure returns the empty object created first.
     * Callers must expect missing keys.
     */
    private JSONObject fetchSamlDetails(String accessToken) {
        JSONObject json = new JSONObject();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(MIMUtilities.getServiceUrl());
        urlBuilder.append("authenticateSAML");
        String param = "authToken=" + encodeFormValue(accessToken);

        try {

            String jsnStr = (String) new PostRequestTask()
                    .execute(param, urlBuilder.toString(), null).get();

            json = new JSONObject(jsnStr);

        } catch (InterruptedException e) {
        } catch (ExecutionException e) {

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * questions is the prebuilt form body, and accessToken goes into the Authorization header as
     * the bearer value.
     */
    private String validateSecurityQuestions(String accessToken, String questions) {

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(MIMUtilities.getServiceUrl());
        urlBuilder.append("validateSecurityQuestions");
        String responseStr = null;
        try {
            responseStr = (String) new PostRequestTask()
                    .execute(questions, urlBuilder.toString(), accessToken).get();
        } catch (InterruptedException e) {

            responseStr = "Exception: " + e.getMessage();
        } catch (ExecutionException e) {

            responseStr = "Exception: " + e.getMessage();
        }
        return responseStr;
    }

    /**
     * Interruption or task failure returns an object whose only key is "Exception: " holding
     * "Exception: <message>". Any other exception, such as a body that does not parse, returns an
     * empty object.
     */
    public final JSONObject validateAccessToken(String param, String accessToken) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(MIMUtilities.getServiceUrl());
        urlBuilder.append("validateAccesstoken").append("/").append(param);

        JSONObject jsonObject = new JSONObject();
        try {

            String responseStr = (String) new GetRequestTask()
                    .execute(accessToken, urlBuilder.toString()).get();
            jsonObject = new JSONObject(responseStr);
        } catch (InterruptedException e) {

            jsonObject = new JSONObject();
            try {
                jsonObject.put("Exception: ", "Exception: " + e.getMessage());
            } catch (JSONException ex) {

                ex.printStackTrace();
            }
        } catch (ExecutionException e) {

            jsonObject = new JSONObject();
            try {
                jsonObject.put("Exception: ", "Exception: " + e.getMessage());
            } catch (JSONException ex) {

                ex.printStackTrace();
            }
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * Posts the JSON with the bearer token from AppConstants.userName. Any exception gives null.
     */
    public final String fetchMimEula(JSONObject json) {
        String response = null;
        try {

            String metaDataURL = MIMUtilities.getServiceUrl();

            response = (String) new PostJsonTask().execute(json.toString(), metaDataURL + "mimeula?").get();
        } catch (Exception ex) {
        }
        return response;
    }

    /**
     * Sends the encoded new password and project GUID with the token from the security-question
     * validation. The project GUID here comes from Application.getPreferences, not AppComponents.
     */
    private String resetPasswordRequest(String accessToken, String password) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(MIMUtilities.getServiceUrl());

        String projectGuid = Application.getPreferences()
                .getString(R.string.prefProjectGuid, "");

        urlBuilder.append("resetPassword");
        String parameters = "newPassword=" + encodeFormValue(password) + "&ProjectId="
                + encodeFormValue(projectGuid);
        String responseStr = null;
        try {
            responseStr = (String) new PostRequestTask()
                    .execute(parameters, urlBuilder.toString(), accessToken).get();
        } catch (InterruptedException e) {
            responseStr = "Exception: " + e.getMessage();
        } catch (ExecutionException e) {
            responseStr = "Exception: " + e.getMessage();
        }
        return responseStr;
    }

    /**
     * params are (JSON body, URL), and the bearer value is read from AppConstants.userName when
     * the request runs.
     */
    final class PostJsonTask extends AsyncTask {
        private PostJsonTask() {
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // The result is cast back to String, so doInBackground must return a String or null.
            super.onPostExecute((String)obj);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return postAccessTokenJson(params);
        }

        private static String postAccessTokenJson(Object... params) {
            String responseStr = null;
            try {
                StringEntity stringEntity = new StringEntity(
                        (String)params[0], "UTF-8");

                stringEntity
                        .setContentType(new BasicHeader(
                                "Content-Type", "application/json"));
                DefaultHttpClient client = new DefaultHttpClient();

                HttpPost post1 = new HttpPost((String)params[1]);
                post1.setHeader("Authorization", "Bearer "
                        + AppConstants.userName);
                post1.setEntity(stringEntity);

                HttpResponse resp = client.execute(post1);
                if (resp != null) {
                    // On status 200 the body is read line by line, and an exact "{}" body becomes
                    // the empty string. On other statuses the error body is returned as text. No
                    // response, or any exception, gives null.
                    if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(resp.getEntity()
                                        .getContent()));

                        StringBuilder sb = new StringBuilder();
                        for (String line = null; (line = reader.readLine()) != null; ) {
                            sb.append(line + "\n");
                        }
                        if ((sb.toString()).equals("{}\n")) {
                            responseStr = "";
                        }
                        return responseStr;
                    } else {
                        responseStr = EntityUtils.toString(
                                resp.getEntity(), "UTF-8");
                        return responseStr;
                    }
                } else {
                    responseStr = null;
                    return responseStr;
                }
            } catch (Exception e) {

                e.printStackTrace();
                e.getMessage();
                return responseStr;
            }
        }
    }

    /**
     * params are (form body, URL, optional bearer token). Each call records a Localytics
     * "WebServices" event with the URL path and whether the status was 200.
     */
    final class PostRequestTask extends AsyncTask {
        private PostRequestTask() {
        }

        @Override
        protected final void onPostExecute(Object obj) {
            super.onPostExecute((String)obj);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return postJson(params);
        }

        private static String postJson(Object... params) {
            String responseStr = null;
            HashMap<String, String> eventAttributes = new HashMap<>();
            String mimURl = MIMUtilities.getMimUrl();
            // The analytics URL drops the service URL and one separator character. A URL of the
            // service URL plus "/authenticate" gives "authenticate". This runs outside the try, so
            // a shorter URL throws, and get() in the caller reports that as an ExecutionException.
            String finalURL = ((String)params[1]).substring(mimURl.length() + 1);
            try {
                eventAttributes.put("URL ", finalURL);
                StringEntity stringEntity = new StringEntity(
                        (String)params[0], "UTF-8");
                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post1 = new HttpPost((String)params[1]);
                // A null third parameter sends no Authorization header. validateUsername, both
                // authenticate posts and fetchSamlDetails pass null.
                if (params[2] != null) {
                    post1.addHeader("Authorization", "Bearer " + params[2]);
                }
                post1.setEntity(stringEntity);
                HttpResponse resp = client.execute(post1);
                if (resp != null) {
                    if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(resp.getEntity().getContent()));

                        StringBuilder sb = new StringBuilder();
                        for (String line = null; (line = reader.readLine()) != null; ) {
                            // Each line keeps a trailing "\n", so a one-line body comes back
                            // ending in a newline.
                            sb.append(line);
                            sb.append("\n");
                        }
                        reader.close();
                        responseStr = sb.toString();
                        eventAttributes.put("Status", "Successfull");
                        eventAttributes.put("Error", "No Error");
                        Localytics.tagEvent("WebServices", eventAttributes);
                        return responseStr;
                    } else {
                        // A non-200 body is returned as the result and is also logged as the
                        // event's Error attribute. Callers then find the server's "error" key by
                        // substring.
                        responseStr = EntityUtils.toString(
                                resp.getEntity(), "UTF-8");
                        eventAttributes.put("Status", "Failure");
                        eventAttributes.put("Error", responseStr);
                        Localytics.tagEvent("WebServices", eventAttributes);
                        return responseStr;
                    }
                } else {
                    responseStr = null;
                    return responseStr;
                }
            } catch (ClientProtocolException e) {

                responseStr = "Exception: " + e.getMessage();
                return responseStr;
            } catch (IOException e) {

                responseStr = "Exception: " + e.getMessage();
                return responseStr;
            }
        }
    }

    /**
     * params are (bearer token, URL). The header is always added, so a null token is sent as
     * "Bearer null".
     */
    final class GetRequestTask extends AsyncTask {
        private GetRequestTask() {
        }

        @Override
        protected final void onPostExecute(Object obj) {
            super.onPostExecute((String)obj);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return getJson(params);
        }

        private static String getJson(Object... params) {
            String responseString = null;
            HashMap<String, String> eventAttributes = new HashMap<>();
            String mimURl = MIMUtilities.getMimUrl();
            String finalURL = ((String)params[1]).substring(mimURl.length() + 1);
            try {
                eventAttributes.put("URL ", finalURL);
                HttpClient hc = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet((String)params[1]);
                httpGet.addHeader("Authorization", "Bearer " + params[0]);

                HttpResponse response = hc.execute(httpGet);

                if (response != null) {
                    int status = response.getStatusLine().getStatusCode();
                    // A 200 body is parsed and serialized again, so its whitespace and key order
                    // may differ from the server's text. A body that is not a JSON object becomes
                    // "Exception: ...". A non-200 status returns the error body, and a null
                    // response returns null.
                    if (status == HttpStatus.SC_OK) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(response.getEntity()
                                        .getContent()));

                        StringBuilder builder = new StringBuilder();
                        for (String line = null; (line = reader.readLine()) != null; ) {
                            builder.append(line + "\n");
                        }
                        JSONObject respobj = new JSONObject(builder.toString());
                        eventAttributes.put("Status", "Successfull");
                        eventAttributes.put("Error", "No Error");
                        Localytics.tagEvent("WebServices", eventAttributes);
                        return respobj.toString();
                    } else {
                        responseString = EntityUtils.toString(
                                response.getEntity(), "UTF-8");
                        eventAttributes.put("Status", "Failure");
                        eventAttributes.put("Error", responseString);
                        Localytics.tagEvent("WebServices", eventAttributes);
                    }
                }
            } catch (JSONException e) {

                responseString = "Exception: " + e.getMessage();
            } catch (ClientProtocolException e) {

                responseString = "Exception: " + e.getMessage();
            } catch (IOException e) {

                responseString = "Exception: " + e.getMessage();
            }
            return responseString;

        }
    }
}
