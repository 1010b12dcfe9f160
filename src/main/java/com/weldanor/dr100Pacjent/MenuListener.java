/*
 * Turns a menu click into one of three outcomes: opening a fragment at the first navigation level,
 * starting another activity, or logging off. One static listener is shared by every caller and is
 * rebound to whichever activity asked for it last. Each click reads Globals from that activity's
 * application.
 */
package com.weldanor.dr100Pacjent;

import android.content.Intent;
import android.os.Bundle;

import com.weldanor.dr100Pacjent.activities.SettingsActivity;
import com.weldanor.dr100Pacjent.fragments.LoginFragment;
import com.weldanor.dr100Pacjent.fragments.patients.UserDataFragment;
import com.weldanor.dr100Pacjent.fragments.visits.VisitListFragment;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.dr100Pacjent.views.MenuView;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

public class MenuListener implements MenuView.OnMenuItemClick
{
    private NavigateActivity activity;

    /**
     * Process-wide single instance. It is created on the first newInstance call, and later calls
     * only replace its activity.
     */
    private static MenuListener listener;

    private MenuListener(NavigateActivity activity)
    {
        this.activity = activity;
    }

    public static MenuListener newInstance(NavigateActivity activity)
    {
        if (listener == null)
            listener = new MenuListener(activity);
        // This runs on every call, even right after construction, so the shared listener acts on
        // the latest caller rather than the first one.
        listener.activity = activity;
        return listener;
    }

    @Override
    public void onMenuItemClick(int id)
    {
        // The cast requires the application class to be Globals.
        Globals globals = (Globals) activity.getApplication();

        BaseFragment fragment = null;
        Intent intent = null;
        // Ids matched by none of these branches leave both fragment and intent null, so the click
        // does nothing. Log off acts directly and also leaves both null.
        if (id == R.id.visitsMenu)
        {
            globals.setShouldLoadVisits(true);
            fragment = VisitListFragment.newInstance(new Bundle());
        }
        else if (id == R.id.bSettings)
        {
            intent = SettingsActivity.getStartIntent(activity);
        }
        else if (id == R.id.logOff)
        {
            LoginFragment.logOff(globals);
        }
        else if (id == R.id.userLayout)
        {
            fragment = UserDataFragment.newInstance(new Bundle());
        }

        // At most one of fragment and intent is set by the branches above, so the order here never
        // has to choose between them.
        if (fragment != null)
            activity.navigate(fragment, NavigationLevel.FIRST);
        else if (intent != null)
            activity.startActivity(intent);
    }
}
