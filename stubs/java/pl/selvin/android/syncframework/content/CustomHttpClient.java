// Stand-in for the sync library pl.selvin.android.syncframework, which no registry serves: the HTTP
// client the app builds for its downloads, a plain DefaultHttpClient.
package pl.selvin.android.syncframework.content;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

public class CustomHttpClient extends DefaultHttpClient {
    public CustomHttpClient(Context context) {
        super();
    }
}
