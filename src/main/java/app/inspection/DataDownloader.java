/*
 * Posts a JSON parameter object to the inspection data service and returns the server's reply
 * parsed as a JSONObject. The URL is the base from MIMUtilities.getMimUrl followed by a path from
 * a string resource. HttpDownload sends the stored server user name and password as credentials.
 * Each failed step yields null: no network, no base URL, no response body, or a body that is not a
 * JSON object.
 */
package app.inspection;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.downlaodmanager.HttpDownload;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public final class DataDownloader
{
	private final String tag = "DataDownloadFromWS";
	
	public static JSONObject postDataRequest(final JSONObject contentParams)
	{			
      if(ConnectivityUtils.isNetworkConnected()) {

         final HttpDownload dnl = new HttpDownload();
         dnl.setCredentials(Application.getPreferences().getServerUserName(),
            Application.getPreferences().decryptServerPassword(""));

         // get the url from xml
         final SessionPrefs preferences = Application.getPreferences();
         String urlPath = preferences.context.getString(R.string.inspectiondataserviceurl);
         final String baseUrl = MIMUtilities.getMimUrl();
         String url = baseUrl + urlPath;

         // A null or empty base URL ends the request before any connection is made.
         if (baseUrl == null || baseUrl.isEmpty())
            return null;

         // Prepare the request
         final HttpUriRequest request = HttpDownload.createRequest(url, "POST");
         final HttpUriRequest preparedRequest = HttpDownload.attachParams(request, contentParams);

         // Call the server and fetch JSON body
         final ByteArrayBuffer buffer = dnl.download(preparedRequest);
         if (buffer == null)
            return null;
         // Only the first length() bytes of the backing array hold the body. The String is decoded
         // with the platform default charset.
         final String respData = new String(buffer.buffer(), 0, buffer.length());

         try {
            // Example: a body such as {"status":"ok"} returns an object with key status. A
            // plain-text body throws JSONException and falls through to the final null.
            return new JSONObject(respData);
         } catch (final JSONException ex) {
            ex.getMessage();
         }
      }
		return null;
	}
}
