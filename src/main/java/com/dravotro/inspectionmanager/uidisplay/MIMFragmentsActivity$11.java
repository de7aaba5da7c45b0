/*
 * Click handler for the About entry of a popup menu. It dismisses the popup, reads the installed
 * package's version name and version code, and picks version and build labels from the
 * preferred-language preference. The assembled text goes to MIMFragmentsActivity.showAboutDialog
 * under the localized ABOUT label. The popup is dismissed before any lookup, so it closes even
 * when the package lookup fails.
 */
package com.dravotro.inspectionmanager.uidisplay;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.PopupWindow;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.utilities.common.Application;

import java.util.Calendar;

/**
 * Display details of the application -> Version and Build number
 */

final class MIMFragmentsActivity$11
        implements View.OnClickListener {
    final MIMFragmentsActivity owner;
    final PopupWindow popup;

    MIMFragmentsActivity$11(MIMFragmentsActivity mimfragmentsactivity, PopupWindow popupwindow) {
        owner = mimfragmentsactivity;
        popup = popupwindow;
    }

    public final void onClick(View view) {
        // Both labels start empty, so a preferred language other than en, fr, de or es shows the
        // version and build numbers with no label in front.
        String appVersionString = "";
        String buildLabel = "";
        popup.dismiss();
        try {

            // Looks up this app's own package; if that throws NameNotFoundException, the rest is
            // skipped and no dialog appears.
            PackageInfo pckManager = Application.getAppContext().getPackageManager().getPackageInfo(Application.getAppContext().getPackageName(), 0);
            String appVersion = pckManager.versionName;
            int appBuild = pckManager.versionCode;
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);

            // Matching is case-insensitive, so a stored "EN" also selects the English labels; the
            // preference is read again for each branch.
            if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("en")) {
                appVersionString = "Version: ";
                buildLabel = "Build: ";
            } else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("fr")) {
                appVersionString = "Version: ";
                buildLabel = "Construire: ";
            } else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("de")) {
                appVersionString = "Ausführung: ";
                buildLabel = "Bauen: ";
            } else if (Application.getPreferences().getString(R.string.prefPreferredLanguage, "").equalsIgnoreCase("es")) {
                appVersionString = "Versión: ";
                buildLabel = "Construir: ";
            }
            String alertMessage = "Mobile Inspection Manager" + '\n' + appVersionString + appVersion + '\n' +
                    buildLabel + appBuild + '\n' + "© " + year + " Northwind Instruments Ltd.";
            String label = Application.getPreferences().getLabel("ABOUT", "");
            owner.getApplicationContext();
            MIMFragmentsActivity.showAboutDialog(owner, label, alertMessage);

        } catch (PackageManager.NameNotFoundException nme) {
            nme.printStackTrace();
        }
    }
}
