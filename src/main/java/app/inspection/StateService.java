/*
 * Dispatches string-named requests from the UI layer to the shared StateManager and answers
 * through an Android Handler. handleRequest matches the subject and calls the matching
 * StateManager method with the JSON arguments. It then sends the resulting JSONObject, or an empty
 * one, to msgHandler as message what 1. Subjects that start background work or return results
 * later answer true without that message. Unknown subjects, JSON errors and offline requests that
 * need the network answer false. The Bluetooth subjects switch the default adapter on or off
 * directly.
 */
package app.inspection;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Message;

import com.dravotro.inspectionmanager.database.DatabaseAdapter;
import com.dravotro.inspectionmanager.statemanager.StateManager;
import com.dravotro.inspectionmanager.utilities.common.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StateService
{
   private DatabaseAdapter databaseAdapter = null;
   private StateManager stateManager = null;

   /**
    * The manager is fetched once here, so this instance keeps using the manager that existed when
    * it was built.
    */
   public StateService()
   {
      stateManager = Application.getStateManager();
   }

   /**
    * Returns true when the subject was handled. Returns false when the subject is unknown, when a
    * needed network is missing, or when reading the arguments raised a JSONException, which is
    * caught below rather than thrown to the caller.
    */
   public boolean handleRequest(final String subject, final JSONArray args, final JsonArrayHelper resHandler,
                                  final Handler msgHandler) throws JSONException
   {
      JSONObject params = null;
      boolean usePropertyExtract = false;

      try {

         // Handle state change request
         if("staterequested".equals(subject)){

            // The first argument must be a Screen constant name. Any other string makes valueOf
            // throw IllegalArgumentException, which this method does not catch.
            final AppTypes.Screen nextState = AppTypes.Screen.valueOf(args.getString(0));
            params = stateManager.requestState(nextState, args);
         }
         // Handle state activated
         else if("stateactivated".equals(subject)){

            final AppTypes.Screen activatedState = AppTypes.Screen.valueOf(args.getString(0));
            params = stateManager.onStateChanged(activatedState, AppTypes.ActionState.STARTED, args,
                                                 activatedState.name());
         }
         // Check for a saved session
         else if("checksavedsession".equals(subject))
         {
            // These two answers wrap their payload under a value key. The flag makes the code
            // after the dispatch send only that inner object.
            usePropertyExtract = true;
            params = stateManager.consumeLoginValue("checksavedsession");
         }
         else if("getactivenotifications".equals(subject))
         {
            usePropertyExtract = true;
            params = StateManager.buildStatusResponse("getactivenotifications");
         }
         else if ("cancelsync".equals(subject))
            params = stateManager.onStateChanged(AppTypes.Screen.SYNCHRONIZATION, AppTypes.ActionState.CANCEL, args,
               "cancelsync");
         else if ("saveuserstate".equals(subject))
            params = StateManager.saveSessionObject("saveuserstate", args.optJSONObject(0));
         else if ("userlogoff".equals(subject))
            params = stateManager.requestState(AppTypes.Screen.IDLE, args);
         else if ("purgelocaldata".equals(subject))
            params = stateManager.requestState(AppTypes.Screen.DATAPURGE, args);
         else if ("scancompleted".equals(subject))
            params = stateManager.onStateChanged(AppTypes.Screen.ASSETSCAN, AppTypes.ActionState.COMPLETED, args,
                                                 "scancompleted");
         else if ("isnetworkavalable".equals(subject))
            params = StateManager.getNetworkStatus();
         else if ("filterresetconfirmation".equals(subject)) {
            // Filter reset goes ahead only with a network connection. Offline it answers false and
            // sends no message.
            if(ConnectivityUtils.isNetworkConnected()) {
               params = stateManager.onStateChanged(AppTypes.Screen.SYNCFILTERRESET, AppTypes.ActionState.START, args,
                                                    "filterresetconfirmation");
            }
            else {
               new PlaceholderHolder();
               return false;
            }
         }
         else if ("cordovaAppReady".equals(subject))
            params = stateManager.resetToLogin();
         else if ("connecttoserver".equals(subject)){
            if(ConnectivityUtils.isNetworkConnected())
            {
               // Connect to the server on a background thread
               final StateManager manager = stateManager;
               // The request, callback and handler are left on the manager's fields for
               // BackgroundServerConnect to read on the worker thread, so they must be set before
               // start.
               manager.pendingInspection = args.getJSONObject(0);
               manager.pendingCallback = resHandler;
               manager.responseHandler = msgHandler;
               final StateManager.BackgroundServerConnect connect = manager.new BackgroundServerConnect();
               manager.workerThread = new Thread(connect);
               manager.workerThread.start();
               // Clearing the field drops only this reference, and the started thread keeps
               // running. This path returns before the common send below, so any reply has to come
               // from the worker.
               manager.workerThread = null;
               new PlaceholderHolder((byte) 0);
               return true;
            }
            else {
               new PlaceholderHolder();
               return false;
            }
         }
         else if ("getsearchassetlist".equals(subject)){
            // Search the assets on a background thread
            final StateManager manager = stateManager;
            manager.pendingInspection = args.getJSONObject(0);
            manager.responseHandler = msgHandler;
            // BackgroundAssetSearch gets the same handler in both responseHandler and
            // messageHandler; no callback is stored for this subject.
            manager.messageHandler = msgHandler;
            final StateManager.BackgroundAssetSearch search = manager.new BackgroundAssetSearch();
            manager.workerThread = new Thread(search);
            manager.workerThread.start();
            manager.workerThread = null;
            return true;
         }
         else if ("getassetdata".equals(subject)){

            // A null result ends the request here; the background fetch sends its own message
            stateManager.responseHandler = msgHandler;
            // A non-null result continues to the common send below like the synchronous subjects.
            params = stateManager.fetchInspectionDate(args.optJSONObject(0), resHandler);
            if(null == params) {
               new PlaceholderHolder((byte) 0);
               return true;
            }
         }
         else if("closeApp".equals(subject))
         {
            // Nothing to do here for closing the app
         }
         else if("BLUETOOTH_ON".equals(subject)){
            // getDefaultAdapter returns null on devices without Bluetooth. enable is requested
            // only when the adapter is off, and the switch completes asynchronously after the call
            // returns.
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if(null != adapter && !adapter.isEnabled())
               adapter.enable();
         }
         else if("BLUETOOTH_OFF".equals(subject)){
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if(null != adapter && adapter.isEnabled())
               adapter.disable();
         }
         else {
            new PlaceholderHolder();
            return false;
         }
      }
      catch (final JSONException ex)
      {
         final String err = "JSON Exception: " + ex.getMessage();
         new PlaceholderHolder();
         return false;
      }

      // For checksavedsession and getactivenotifications, the inner value object replaces the
      // wrapper. A missing value leaves null, which the next step turns into an empty object.
      if (usePropertyExtract)
         params = params.optJSONObject("value");

      // Example: closeApp and the Bluetooth subjects set no params, so the handler receives an
      // empty JSONObject with what 1.
      if (params == null)
         params = new JSONObject();

      // Pass the response to the handler
      if (msgHandler != null)
      {
         // Every response sent from this method uses what 1 and carries its JSONObject in obj.
         final Message msg = new Message();
         msg.what = 1;
         msg.obj = params;
         msgHandler.sendMessage(msg);
      }

      return true;
   }
}
