/*
 * Reads the element at index 1 of the array into a StringBuilder, printing the stack trace when
 * that element cannot be read.
 */
package app.inspection;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonArrayHelper {


    public static void logArray(JSONArray arr)
    {
        String s = arr.toString();
        try {
            StringBuilder b = new StringBuilder();
            b.append(arr.get(1));
            ServiceRequestHandler sh = new ServiceRequestHandler();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
