/*
 * Shows a one-button info dialog telling the user they lack permission for a feature, using a
 * warning title from the utils library's resources and this app's body text, button label, view
 * ids and layout.
 */
package com.weldanor.dr100Pacjent.utils;

import android.app.Activity;

import com.weldanor.utils.R;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

public class InfosUtils {
    public static void funcionalityNotAvailableDialog(Activity activity){
        // The bare R here is the utils library's, so every app resource is written with its full
        // package.
        FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(R.string.lookOut),
                com.weldanor.dr100Pacjent.R.id.visitConflictTitle,
                activity.getString(com.weldanor.dr100Pacjent.R.string.noPermissionToFunction),
                com.weldanor.dr100Pacjent.R.id.visitConflict,
                activity.getString(com.weldanor.dr100Pacjent.R.string.ok), com.weldanor.dr100Pacjent.R.id.okYesButton,
                true, true, com.weldanor.dr100Pacjent.R.layout.ok_info, false);
    }
}
