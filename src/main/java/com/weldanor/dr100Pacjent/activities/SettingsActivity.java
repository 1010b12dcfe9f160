/*
 * Settings screen: a navigation activity with no drawer menu, whose start fragment is a
 * SettingsFragment created with this activity as its argument. The activity is also an
 * update-service callback that opens each fragment it receives at the second navigation level. It
 * keeps the fragment it created so it can register itself as that fragment's unknown-button
 * listener after the base onCreate. Like the main screen, it shows a small advert from the
 * embedded database only to users the dialog helper reports as doctors.
 */
package com.weldanor.dr100Pacjent.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.fragments.SettingsFragment;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

public class SettingsActivity extends NavigateActivity implements UpdateService.Callback<BaseFragment>, View.OnClickListener
{
    private SettingsFragment settingsFragment;

    public static Intent getStartIntent(Context context)
    {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // The field is set only after getStartFragment has run. If the base onCreate has not
        // called it by this point, no listener is registered.
        if (settingsFragment != null)
            settingsFragment.setOnUnknownButtonListener(this);
    }

    @Override
    protected BaseFragment getStartFragment()
    {
        // Each call creates a new fragment and replaces the stored reference, so the listener
        // registered in onCreate goes to whichever fragment was created last.
        settingsFragment = SettingsFragment.newInstance(this);
        return settingsFragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void callback(BaseFragment returnValue)
    {
        // Each fragment passed to this callback opens at the second navigation level, below the
        // settings fragment.
        navigate(returnValue, NavigationLevel.SECOND);
    }

    @Override
    protected View getMenuView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot)
    {
        return null;
    }

    @Override
    protected View getSmallAdvert()
    {
        Bitmap bmp = null;
        if (FragmentDialogUtil.UserDialog.isDoctor(SettingsActivity.this))
            bmp = DB.getInstance(SettingsActivity.this).getSmallAdvert(SettingsActivity.this);
        // The cast requires advertFromBitmap to yield an ImageView or null. Null passes the cast
        // and is returned as "no advert".
        ImageView v = (ImageView) advertFromBitmap(bmp);
        if (v == null)
            return null;
        // Caps the advert at 200 px high and scales the image to fit inside that height.
        v.setMaxHeight(200);
        v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return v;
    }

    @Override
    public void onClick(View v)
    {

    }
}
