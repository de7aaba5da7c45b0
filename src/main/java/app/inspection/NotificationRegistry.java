/*
 * Keeps one static list of active app events with no repeats and saves or restores it as JSON.
 * register adds an event only when it is absent, and unregister removes it only when present, so
 * the list keeps insertion order. toJson writes each event into a notifications array with a fixed
 * in-progress action and bar display mode. restoreFromJson registers the names back, skipping
 * SESSIONTIMEOUT.
 */
package app.inspection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.inspection.AppTypes.ActionState;
import app.inspection.AppTypes.AppEvent;
import app.inspection.AppTypes.NotificationMode;

public final class   NotificationRegistry
{
   /**
    * Static and shared by every caller; no method here synchronizes access to it.
    */
   static ArrayList<AppEvent> notifications = new ArrayList<AppEvent>();

   public static void register(final AppEvent msg)
   {
      if(!notifications.contains(msg))
         notifications.add(msg);
   }
   public static void unregister(final AppEvent msg)
   {
      if(notifications.contains(msg))
         notifications.remove(msg);
   }
   public static boolean isRegistered(final AppEvent msg)   //meron ba na notification
   {
      return notifications.contains(msg);
   }

   public static JSONObject toJson()
   {
      final JSONObject output = new JSONObject();
      final JSONArray list = new JSONArray();
      for(final AppEvent msg : notifications)
      {
         try
         {
            final JSONObject notObj = new JSONObject();
            notObj.put("name", msg.name());
            // Action and display mode are the same for every entry and only the name varies, so
            // restore reads back just the name.
            notObj.put("action", ActionState.INPROGRESS.name());
            notObj.put("displayMode", NotificationMode.BAR.name());
            list.put(notObj);
         }
         catch (final JSONException ex)
         {
            ex.getMessage();
         }
      }
      try
      {
         output.put("notifications", list);
      }
      catch (final JSONException ex)
      {
         ex.getMessage();
      }
      return output;
   }

   public static void restoreFromJson(final JSONObject data)
   {
      if(null == data)
         return;
      final JSONArray jsData = data.optJSONArray("notifications");
      if(null == jsData)
         return;
      // Example: entries named SESSIONTIMEOUT and another event register only the other one. A
      // missing name gives an empty string, and that or any name that is not an AppEvent constant
      // makes valueOf throw IllegalArgumentException.
      for(int i = 0; i < jsData.length(); ++i)
      {
         final JSONObject obj = jsData.optJSONObject(i);
         final String name = obj.optString("name");
         if(!name.equals("SESSIONTIMEOUT"))
            register(AppEvent.valueOf(name));
      }
   }
}
