/*
 * Handles the clicks of the about screen's buttons. Each text button builds a TextPageFragment
 * from a title and a text string and hands it to onNavigateListener. The rate button opens a
 * market: link, and any other id goes to onUnknownButtonListener. Both listeners are set from
 * outside, and the navigate listener must be set before a text button is clicked.
 */
package com.weldanor.libdrwidgetseries.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.weldanor.libdrwidgetseries.R;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

/**
 * The settings and about screen's buttons. Pages of text go to the navigate listener; a button it
 * does not know goes to the unknown-button listener.
 */
public class AboutSectionFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Receives every page built by showPage; it is not null-checked, unlike the unknown-button
     * listener.
     */
    private UpdateService.Callback<BaseFragment> onNavigateListener;
    private View.OnClickListener onUnknownButtonListener;

    public void setOnNavigateListener(UpdateService.Callback<BaseFragment> onNavigateListener)
    {
        this.onNavigateListener = onNavigateListener;
    }

    public void setOnUnknownButtonListener(View.OnClickListener onUnknownButtonListener)
    {
        this.onUnknownButtonListener = onUnknownButtonListener;
    }

    @Override
    public void onClick(View v)
    {
        // The ids are tested one by one; the first match wins, and an id matching none is passed
        // on, or dropped when no unknown-button listener is set.
        int id = v.getId();
        if (id == R.id.bDescr)
            showPage(com.weldanor.utils.R.string.about_descr_title, getString(com.weldanor.utils.R.string.about_descr_text));
        else if (id == R.id.bDoUpdate)
            showPage(com.weldanor.utils.R.string.about_update_title, getString(com.weldanor.utils.R.string.about_update_text));
        else if (id == R.id.bInfo)
            showPage(com.weldanor.utils.R.string.about_update_info_title, getString(com.weldanor.utils.R.string.about_update_info_text));
        else if (id == R.id.bLicense)
            showPage(com.weldanor.utils.R.string.about_licence_title, getString(com.weldanor.utils.R.string.about_licence_text));
        else if (id == R.id.bExplains)
            showPage(com.weldanor.utils.R.string.about_explains_title, getString(com.weldanor.utils.R.string.about_explains_text));
        else if (id == R.id.bAbout)
            showPage(com.weldanor.utils.R.string.about_app_title, appNameAndVersion());
        else if (id == R.id.bRate)
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().getPackageName())));
        else if (id == R.id.bRecommended)
            showPage(com.weldanor.utils.R.string.about_recommended_title, getString(com.weldanor.utils.R.string.about_recommended_text));
        else if (onUnknownButtonListener != null)
            onUnknownButtonListener.onClick(v);
    }

    private void showPage(int titleId, String text)
    {
        // Resolves the title now and passes the ready text; with no navigate listener set, this
        // throws NullPointerException.
        onNavigateListener.callback(TextPageFragment.newInstance(getString(titleId), text));
    }

    /**
     * Builds the about text from the app label and its versionName, formatted into the
     * about_app_version string with the label first and the version second.
     */
    private String appNameAndVersion()
    {
        Context context = requireContext();
        PackageManager packageManager = context.getPackageManager();
        String version;
        try
        {
            version = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A missing package gives an empty version, so the page still shows the label.
            version = "";
        }
        return getString(com.weldanor.utils.R.string.about_app_version, context.getApplicationInfo().loadLabel(packageManager), version);
    }
}
