/*
 * Shows the end-user licence agreement in a web view and reports the user's accept or cancel
 * choice to the host activity. Creating the view sets up the web view, hides it, and posts message
 * 100 to the fragment's handler. When that message is handled, a translation JSON is fetched
 * through AuthManager, and its Base64 "eula_content" is decoded to HTML and loaded. The custom web
 * view client shows the page once loading finishes and catches link taps. Cancel and accept
 * markers go to the EulaDecisionListener, while the privacy-statement link and the data-privacy
 * mail address are passed to other apps through intents.
 */
package app.inspection;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;

import org.json.JSONException;
import org.json.JSONObject;

public final class EulaFragment extends Fragment {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set in onAttach from the host activity; every decision in shouldOverrideUrlLoading is
     * delivered through it.
     */
    private EulaDecisionListener listener;

    // message handler that loads the EULA content into the web view.
    public Handler handler = new Handler() {
        // Runs on the looper of the thread that built the fragment, on a later pass of the message
        // loop, so the fetch and the loadData call happen after onCreateView has returned.
        @Override
        public final void handleMessage(Message msg) {
            // Only message 100 is acted on; any other what value is ignored.
            if (msg.what == 100) {
                AuthManager authManager = new AuthManager(EulaFragment.this.handler);
                Application.getPreferences().getString(R.string.prefPreferredLanguage, "");
                final JSONObject jsonData =
                        authManager.fetchTranslation("getLanguageTranslation?type=eula_", "&customercode=");
                // A response without a "language" object or an "eula_content" string throws
                // JSONException, which is swallowed, so the web view stays hidden with nothing
                // loaded.
                try {
                    JSONObject jsonObj = jsonData.getJSONObject("language");
                    String encodedString = jsonObj.getString("eula_content");
                    // decoding the string into a HTML format
                    String decodedString = decodeBase64(encodedString);
                    webView.loadData(decodedString, "text/html; charset=utf-8", null);
                } catch (final JSONException e) {
                    e.getLocalizedMessage();
                }
            }
        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.eula_layout, container, false);
        webView = (WebView) view.findViewById(R.id.eula_webview);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // No cache, so each showing loads fresh content, and the UTF-8 default matches the UTF-8
        // decoding in decodeBase64.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        progressBar = (ProgressBar) view.findViewById(R.id.eula_progress_bar);
        //set web views client
        webView.setWebViewClient(new EulaWebViewClient());
        // Kept hidden until onPageFinished makes it visible, so the progress bar stands in while
        // the page loads.
        webView.setVisibility(View.GONE);

        MIMFragmentsActivity.currentScreen = 17;
        // Posted rather than handled inline, which defers the load until the handler's message
        // loop next runs.
        handler.sendEmptyMessage(100);

        return view;
    }

    /**
     * Implemented by the host activity: true means accepted, false means cancelled.
     */
    public interface EulaDecisionListener {
        void onEulaDecision(boolean eulaAccepted);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A plain cast, so attaching to an activity that does not implement EulaDecisionListener
        // throws ClassCastException right here.
        listener = (EulaDecisionListener) activity;
    }

    /**
     * Decodes with the platform DEFAULT Base64 flags and reads the bytes as UTF-8. Any failure,
     * such as malformed Base64, returns null instead of throwing.
     */
    private static String decodeBase64(final String encodedString) {
        try {
            byte[] data = Base64.decode(encodedString, Base64.DEFAULT);
            return new String(data, "UTF-8");
        } catch (final Exception e) {
            e.getLocalizedMessage();
            return null;
        }

    }

    final class EulaWebViewClient extends WebViewClient {

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
        @Override
        public final void onPageFinished(WebView view, String url) {

            // Swaps the progress bar for the page each time a page finishes loading.
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

        }
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {

            //Check if the user clicked on cancel button
            if (url.contains("http://cancel")) {
                listener.onEulaDecision(false);
                // After a cancel the page is hidden and the progress bar shown again, whereas an
                // accept leaves the view as it is.
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                return true;
            } else if (url.contains("http://acceptandcontinue")) {
                listener.onEulaDecision(true);
                return true;
            } else if (url.contains("https://www.vendor.example/privacy-statement")) { // If the user clicked on the privacy policy link
                // Open the default web browser
                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Opens the link in whatever app handles ACTION_VIEW for it; startActivity throws
                // ActivityNotFoundException if no app does.
                startActivity(i);
                return true;
            } else if (url.contains("dataprivacy@vendor.example")) { // If the user clicked on the email address in the Terms of Use
                // Open the default mail client in android and create a mail to the address provided
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "dataprivacy@vendor.example" });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                // A chooser lets the user pick the mail app, with the recipient filled in and the
                // subject and body empty.
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                return true;
            }
            return false;
        }
    }
}
