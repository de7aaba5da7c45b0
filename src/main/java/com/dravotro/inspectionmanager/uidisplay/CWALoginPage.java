/*
 * Shows a sign-in page in a WebView and turns the page's JavaScript callbacks into app actions.
 * onCreateView builds the address from the base URL, two string resources and the stored project
 * GUID, exposes a JsBridge to page scripts as "app", and starts a one-minute timeout. The
 * WebViewClient tracks the current URL and shows or hides the loading indicator, and JsBridge acts
 * only while that URL shares host and scheme with the base URL. A success callback stores the
 * access token and restarts into MIMFragmentsActivity; an error callback pops the back stack and
 * may show an alert.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;
import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment for loading the external login page.
 */
public final class CWALoginPage extends Fragment {

	TextView loadingText;
	ProgressBar progressBar;
	/**
	 * Written on the UI thread and read by the timer thread, hence volatile. It is never reset, so
	 * once any page finishes the timeout does nothing.
	 */
	private volatile boolean pageLoaded = false;
	private Timer timer;
	private volatile String currentPageUrl;

	/**
	 * Compares only host and scheme, ignoring case; a null current URL, page host or page scheme
	 * fails. For example, a page on the base host over http fails when the base URL uses https.
	 */
	private boolean isServicePage() {
		String url = currentPageUrl;
		if (url == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri base = Uri.parse(String.valueOf(MIMUtilities.getBaseUrl()));
		return page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
				&& page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme());
	}

	@Override
	public final void onResume() {
		super.onResume();
		Localytics.tagEvent("Screen Visits", MIMUtilities.createSingleEntryMap("Name", "External Login Page"));
		Localytics.tagScreen("External Login Page");
	}

	/**
	 * Cancelling here stops a pending timeout from firing after the view is gone.
	 */
	@Override
	public void onDestroyView() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cwalogin_page, container, false);
		WebView webView = (WebView) v.findViewById(R.id.CWAPAGE);
		loadingText = (TextView) v.findViewById(R.id.Loadingcwatxt);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBarCWA);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsBridge(getActivity()), "app");

		webView.loadUrl(MIMUtilities.getBaseUrl()
				+ getResources().getString(R.string.webservice_api)
				+ getString(R.string.cwa_queryparam) + Application.getPreferences().getString(R.string.prefProjectGuid, ""));
		// Report a timeout if the page has not finished loading within a minute
		timer = new Timer();
		timer.schedule(new LoadTimeoutTask(), 60000);
		webView.setWebViewClient(new WebViewClient() {

			// Loads each navigation in this WebView and returns true to mark it handled, so
			// redirects stay inside the fragment.
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Recording the URL on both start and finish keeps isServicePage tied to the page
				// now loading.
				currentPageUrl = url;
				pageLoaded = true;
				loadingText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				currentPageUrl = url;
				progressBar.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
				MIMUtilities.showAlertDialog(getResources().getString(R.string.login_validation_header),
						description, getActivity());
			}

		});
		return v;
	}

	/**
	 * 
	 * @category class for java script communication
	 */
	public final class JsBridge {

		private Context appContext;

		public JsBridge(final Context c) {
			appContext = c;
		}

		@JavascriptInterface
		public void callbackHandler(String accesstoken) {
			// Ignored unless the current page is on the base host and scheme, so pages elsewhere
			// cannot hand in a token.
			if (!isServicePage()) {
				return;
			}
			getActivity().finish();
			HashMap<String, String> attributes = new HashMap<String, String>();
			attributes.put("URL", "api/SAMLRequester.aspx");
			attributes.put("Status", "Successfull");
			attributes.put("Error", "No Error");
			Localytics.tagEvent("WebServices", attributes);
			Application.getPreferences().setStringPref(R.string.external_authentication_accessToken, accesstoken);
			Application.getPreferences().setStringPref(R.string.external_authentication_click, "1");

			MIMFragmentsActivity.currentScreen = 1;
			Intent intent = new Intent(Application.getAppContext(), MIMFragmentsActivity.class);
			intent.putExtra("userid", "");
			intent.putExtra("password", "");
			// CLEAR_TASK with NEW_TASK starts MIMFragmentsActivity in a fresh task, with empty
			// user id and password extras.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		@JavascriptInterface
		public void callNativeApp(String js) {
		}
		@JavascriptInterface
		public void callbackErrorHandler(String errorCode) {
			if (!isServicePage()) {
				return;
			}
			getActivity().getFragmentManager().popBackStack();
			// Past the guard, the back stack is always popped. Only authenticate_ext_02 and
			// authenticate_05, in any case, show an alert, using the string resource of that name,
			// and every code is logged.
			int resID = 0;
			if(errorCode.equalsIgnoreCase("authenticate_ext_02")) {
				resID = getResources().getIdentifier(errorCode, "string",
						getActivity().getPackageName());
				MIMUtilities.showAlertDialog(getResources().getString(R.string.login_validation_header),
						getString(resID), getActivity());
			}else if(errorCode.equalsIgnoreCase("authenticate_05")) {
				resID = getResources().getIdentifier(errorCode, "string",
						getActivity().getPackageName());
				MIMUtilities.showAlertDialog(getResources().getString(R.string.login_validation_header),
						getString(resID), getActivity());
			}
			HashMap<String, String> attributes = new HashMap<String, String>();
			attributes.put("URL", "api/SAMLRequester.aspx");
			attributes.put("Status", "Failure");
			attributes.put("Error", errorCode);
			Localytics.tagEvent("WebServices", attributes);
		}
	}

	/**
	 * Runs once, 60000 ms after onCreateView, on the Timer's own thread. It shows a timeout alert
	 * and logs a failure only if no page has finished.
	 */
	public class LoadTimeoutTask extends TimerTask {
		@Override
		public void run() {
			if (!pageLoaded) {
				MIMUtilities.showAlertDialog(getResources().getString(R.string.login_validation_header),
						"Session timed out..", getActivity());
				HashMap<String, String> attributes = new HashMap<String, String>();
				attributes.put("URL", "api/SAMLRequester.aspx");
				attributes.put("Status", "Failure");
				attributes.put("Error", "Session timed out");
				Localytics.tagEvent("WebServices", attributes);
			}

		}
	}
}
