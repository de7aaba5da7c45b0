/*
 * Process-wide mutable state and UI text, kept as public static fields that any class may read or
 * overwrite: the user and server, the selected page and tab, the language, assignment error
 * messages, option labels, sync and login flags, and the product type.
 */
package app.inspection;

public final class AppConstants {

    public static String userName = "";
    public static String serverAddress = "";

    public static int selectedPage = 0;
    public static int selectedTab = 1;

    public static String language ="English";
    public static String userNotAuthorizedMessage = "User not authorized for assignment. Please ensure you have required permission";
    public static String assetUnavailableMessage = "This asset is not available for assignment";
    public static String assetServiceMessage = "Asset is out for service and is not available for assignment";
    public static String noWorkersMessage = "No workers available for assignment. Please ensure workers have required job function assigned";
    public static String noWorkersAvailableMessage = "No workers available for assignment. Please ensure workers have required job function assigned";

    public static final String[] repeatOptions = new String[] {"Never","Once","Regularly"};

    public static final String[] periodUnits = new String[] {"Day(s)","Week(s)","Month(s)","Year(s)"};

    public static boolean isSyncing = false;

    public static boolean isLoggedIn = false;

    /**
     * productType and productName are set separately, so changing one does not update the other.
     */
    public static AppTypes.ProductType productType = AppTypes.ProductType.SS;
    public static String productName = "Safety Suite";

}
