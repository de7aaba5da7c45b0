/*
 * Holds one process-wide set of shared services. These are session preferences built on the
 * private SharedPreferences file named by a string resource, a sync coordinator, a database
 * adapter, a data purge manager and file storage. getInstance creates them on its first call and
 * returns the same object afterwards, and clone throws, so no second copy comes from cloning.
 * Callers reach each service through a public, non-final field, so any caller can replace it for
 * everyone.
 */
package app.inspection;

import android.content.Context;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.database.DatabaseAdapter;
import com.dravotro.inspectionmanager.datapurger.DataPurgeManager;
import com.dravotro.inspectionmanager.utilities.common.Application;

public final class AppComponents
{
   // Singleton class
   private static AppComponents instance = null;
   public SessionPrefs settings = null;
   public SyncCoordinator coordinator = null; 
   public DatabaseAdapter databaseAdapter = null;
   public FileStorage fileStorage = null;
   public DataPurgeManager dataPurgeManager = null;
   

   /**
    * Private, so only getInstance builds the object. The field initializers run before this body,
    * so on the first construction every per-field null check is true and each service is created
    * once.
    */
   private AppComponents() {
      if(null == instance) {
         instance = this;
         if(null == settings) {
            final Context context = Application.getAppContext();
            settings = new SessionPrefs(context, context.getSharedPreferences(
               context.getString(R.string.applicationsettings),
                  Context.MODE_PRIVATE));
         }
         // Create synchronization coordinator object
         if (null == coordinator)
            coordinator = SyncCoordinator.create();

         // Create database adapter
         if(null == databaseAdapter)
            databaseAdapter = new DatabaseAdapter(Application.getAppContext());

         // Create data purge manager
         if(null == dataPurgeManager)
            dataPurgeManager = new DataPurgeManager(Application.getAppContext());

         if(null == fileStorage)
            fileStorage = new FileStorage();
      }
   }

   @Override
   protected Object clone() throws CloneNotSupportedException {
      throw new CloneNotSupportedException("Clone is not allowed.");
   }
      
   /**
    * Creates the single instance on the first call; each later call returns the stored object.
    */
   public static AppComponents getInstance() {
      if(null == instance) {
         instance = new AppComponents();
      }
      return instance;
   }}
