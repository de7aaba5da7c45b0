/*
 * Shows a help page bundled in the app's assets inside a web view, picking the page by product
 * type and preferred language. Before loading, it turns off the StrictMode file-URI exposure check
 * on Android N and later. It also sets an accessToken cookie for the homepage URL and logs the
 * visit with Localytics. The web view client keeps every link inside the web view.
 */
package app.inspection;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;
import com.localytics.android.Localytics;

import java.lang.reflect.Method;

/**
 * This is the fragment used to show the bundled help pages in a web view.
 */
public final class HelpFragment extends Fragment {

    private int helpPage;

    /**
     * Needed so the system can re-create the fragment.
     */
    public HelpFragment() {
        super();
    }

    /**
     * @param currentHelpPage- Id of the help page.
     */
    public HelpFragment(final int currentHelpPage) {
        super();
        helpPage = currentHelpPage;

    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Sets the shared current-screen marker before the page loads.
        final View view = inflater.inflate(R.layout.help_fragment, container, false);
        final WebView webView = (WebView)view.findViewById(R.id.webview_help);
        //Set current screen to help
        MIMFragmentsActivity.currentScreen = 12;
        // disableDeathOnFileUriExposure is not in the public SDK, so it is looked up by
        // reflection. Any failure is only printed, and the page still loads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch(final Exception e) {
                e.printStackTrace();
            }
        }
        //set web view settings
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        //Set the access token cookie for the homepage url.
        final String cookieTokenLocal = "accessToken=" + AppConstants.userName;
        // The cookie value is the user name after "accessToken=", and it is scoped to the homepage
        // URL, not to the asset URL loaded below.
        CookieManager.getInstance().setCookie(MIMUtilities.getHomepageUrl(), cookieTokenLocal);

        Localytics.tagEvent("Screen Visits", MIMUtilities.createSingleEntryMap("Name", "Help"));
        Localytics.tagScreen("Help");

        final StringBuilder url= new StringBuilder();
        // The SS product type gets the worker-compliance page and every other type gets the plant
        // page. The language check ignores case, so "ES" also picks the Spanish folder. Any other
        // value, including the empty default, picks the mim_help folder.
        if (AppConstants.productType == AppTypes.ProductType.SS) {
            if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                url.append("file:///android_asset/mim_help_es/SS_WorkerCompliance_Help.html");
            } else {
                url.append("file:///android_asset/mim_help/SS_WorkerCompliance_Help.html");
            }
        } else {
            if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                url.append("file:///android_asset/mim_help_es/ConnectedPlant_Help.html");
            } else {
                url.append("file:///android_asset/mim_help/ConnectedPlant_Help.html");
            }
        }

        webView.loadUrl(url.toString());
        // Set after loadUrl has been called. Returning false lets the web view load each tapped
        // link itself instead of handing it to a browser.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return false; // let the web view load the url itself
            }
        });

        return view;
    }

}
