/*
 * Starts a download of the logged-in patient's planned or past visits. Each overload first checks
 * the network and the session token and may log the user off or show a no-connection toast
 * instead. Otherwise it joins the core URL chosen by the prod flag with the list path, fills in
 * the patient id and token placeholders, and runs GetPlannedVisits. The overload that takes a
 * SwipeRefreshLayout stops its spinner on the offline and no-user exits and passes the layout to
 * the task.
 */
package com.weldanor.dr100Pacjent.adapters;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.fragments.LoginFragment;
import com.weldanor.dr100Pacjent.model.visits.GetPlannedVisits;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.dr100Pacjent.utils.Urls;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;

import java.io.Serializable;

public class UpdateVisitsHandler extends Handler implements Serializable {

    /**
     * Session state read on each call: token, logged user and prod flag.
     */
    private final Globals globals;

    public UpdateVisitsHandler(Globals globals) {
        this.globals = globals;
    }

    /**
     * swipeRefreshLayout must not be null, because the early exits call setRefreshing on it.
     */
    public void updateVisits(NavigateActivity context, SwipeRefreshLayout swipeRefreshLayout, boolean future) {

        // A missing token always logs the user off, online or not. Offline with a token only shows
        // the no-connection toast, and nothing is fetched offline, so the refresh ends at once.
        if (Utils.isNetworkAvailable(context)) {

            // When online with no token, the user is logged off here without stopping the refresh
            // spinner.
            if (globals.getToken() == null) {
                LoginFragment.logOffOnChangePermissions(context, globals);
                return;
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
            if (globals.getToken() == null) {
                LoginFragment.logOffOnChangePermissions(context, globals);
            } else {
                Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        String url;

        // future picks the planned-visits path, and false picks the past-visits path. Both are
        // appended to the same core URL.
        if(future){
            url = String.format("%s%s",
                    Urls.chooseProperlyCore(globals.isProd()),
                    Urls.PLANNED_VISITS_LIST);
        } else {
            url = String.format("%s%s",
                    Urls.chooseProperlyCore(globals.isProd()),
                    Urls.PAST_VISITS_LIST);
        }

        if (globals.getLoggedUser() != null) {
            // Placeholders are replaced in the URL text. For user id 42, "##PATIENT_ID##" becomes
            // "42", and "##TOKEN##" becomes the current token.
            new GetPlannedVisits(context, "", globals, swipeRefreshLayout, future)
                    .execute(url.replace("##PATIENT_ID##", String.valueOf(globals.getLoggedUser().getId())).replace("##TOKEN##", globals.getToken()));
        } else {
            // In this overload a missing user only shows the no-connection toast and ends the
            // refresh, while the overload without a refresh layout logs off.
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same checks and URL as the other overload, but with no refresh spinner to stop.
     */
    public void updateVisits(Context context, boolean future) {

        if (Utils.isNetworkAvailable(context)) {

            if (globals.getToken() == null) {
                LoginFragment.logOffOnChangePermissions(context, globals);
                return;
            }
        } else {
            // Offline without a token logs off. Offline with a token only shows a toast, and
            // nothing is fetched in either case.
            if (globals.getToken() == null) {
                LoginFragment.logOffOnChangePermissions(context, globals);
            } else {
                Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();}

            return;
        }

        String url;

        if(future){
            url = String.format("%s%s",
                    Urls.chooseProperlyCore(globals.isProd()),
                    Urls.PLANNED_VISITS_LIST);
        } else {
            url = String.format("%s%s",
                    Urls.chooseProperlyCore(globals.isProd()),
                    Urls.PAST_VISITS_LIST);
        }

        // Here a missing user logs off through logOff(globals), where the other overload only
        // shows a toast.
        if (globals.getLoggedUser() == null) {
            LoginFragment.logOff(globals);
        } else {
            // This uses the task constructor without a refresh layout.
            new GetPlannedVisits(context, "", globals, future)
                    .execute(url.replace("##PATIENT_ID##", String.valueOf(globals.getLoggedUser().getId())).replace("##TOKEN##", globals.getToken()));
        }
    }
}
