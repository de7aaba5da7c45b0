/*
 * Builds the about screen: inflates the about layout, hides its cancel button, sets the shared
 * current-screen value on MIMFragmentsActivity to 9, and fills two text views with the installed
 * package's version name and version code from PackageManager. If the package lookup fails, the
 * stack trace is printed and the views keep whatever text the layout gives them.
 */
package app.inspection;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.MIMFragmentsActivity;
import com.dravotro.inspectionmanager.utilities.common.Application;

public final class AboutFragment extends Fragment
{
   TextView versionNameView;
   TextView versionCodeView;
   Button cancelButton;
   
   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
   {
      final View view = inflater.inflate(R.layout.about, container, false);

      versionNameView = (TextView)view.findViewById(R.id.version_name);
      versionCodeView = (TextView)view.findViewById(R.id.version_code);
      cancelButton = (Button)view.findViewById(R.id.cancel);

      // GONE hides the button and also removes the space it would take in the layout.
      cancelButton.setVisibility(View.GONE);

      MIMFragmentsActivity.currentScreen = 9;

      // Display version name and version code in about screen
      try {
         final Context context = Application.getAppContext();
         final PackageManager manager = context.getPackageManager();

         // Flags 0 ask only for the basic package info. The name is this app's own package, and
         // the checked NameNotFoundException still has to be caught.
         final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
         final String versionName = info.versionName;
         final int versionCode = info.versionCode;

         // Example: versionName 2.1 and versionCode 37 show as "Version: 2.1" and "Build: 37".
         versionNameView.setText("Version: " + versionName);
         versionCodeView.setText("Build: " + versionCode);
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }
      
      return view;

   }

}
