/*
 * Persists subscription names in SharedPreferences, marking each key with the value "SET".
 * loadSubscriptions reads a file named by a string resource and collects the marked keys.
 * saveSubscriptions marks every FeaturePermission name in the file named ApplicationSubscriptions.
 */
package app.inspection;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.utilities.common.Application;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SubscriptionStore {

    public static boolean loadSubscriptions(Context context, List<String> subscriptions)
    {
        boolean retVal = true;
        SharedPreferences prefs =
                context.getSharedPreferences(
                        Application.getAppContext().getString(R.string.subscriptions), Context.MODE_PRIVATE);

        Map<String,String> tempEntries = (Map<String,String>)prefs.getAll();
        // Returns true only if at least one key had the value SET; an empty or unmatched file
        // leaves the list untouched and returns false.
        if((tempEntries == null) || (tempEntries.isEmpty()))
        {
            retVal = false;
        }
        else
        {
            retVal = false;
            for(String key : tempEntries.keySet())
            {
                if(tempEntries.get(key).equals("SET"))
                {
                    subscriptions.add(key);
                    retVal = true;
                }
            }
        }

        return retVal;
    }

    public static void saveSubscriptions(Context context)
    {
        final String PREF_FILENAME = "ApplicationSubscriptions";
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILENAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Existing entries are kept and written back as they are, unless a feature name overwrites
        // them with SET.
        Map<String,String> tempEntries = (Map<String,String>)sharedPreferences.getAll();
        if((tempEntries == null) || (tempEntries.isEmpty()))
            tempEntries = new HashMap<String,String>();

        FeaturePermission[] features = FeaturePermission.values();

        for(FeaturePermission feature : features)
        {
            tempEntries.put(feature.name(),"SET");
        }

        for(String key : tempEntries.keySet())
        {
            editor.putString(key,tempEntries.get(key));
        }

        // commit writes synchronously on the calling thread.
        editor.commit();
    }


}
