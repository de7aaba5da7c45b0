// Stand-in for the sync library pl.selvin.android.syncframework, which no registry serves: holds the
// base URL of the sync service that BaseContentProvider posts to.
package pl.selvin.android.syncframework;

public final class Setup {
    private static String serviceUrl;

    private Setup() {
    }

    public static void setServiceUrl(String url) {
        serviceUrl = url;
    }

    public static String getServiceUrl() {
        return serviceUrl;
    }
}
