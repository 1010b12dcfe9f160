/*
 * Hosts the login flow: a navigation activity with no drawer menu, a hidden action bar and no
 * adverts. Its first fragment is the login fragment, fed with the launching intent's extras.
 * Before the base onCreate runs, it passes the launching intent to two static helpers of the
 * splash base class. On each resume it registers itself as the active activity in Globals.
 */
package com.weldanor.dr100Pacjent.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.fragments.LoginFragment;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.utils.user_interface.AbstractSplashActivity;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

public class LoginActivity extends NavigateActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Both helpers run before super.onCreate, so whatever they record from the intent is in
        // place before the base class initialises.
        AbstractSplashActivity.putDontAskIsADoctorQuestionFlagAndSetUserADoctor(this, getIntent());

        AbstractSplashActivity.putAdvertFlag(getIntent());

        super.onCreate(savedInstanceState);
        // A boolean resource lets some configurations lock the screen to sensor portrait, which
        // allows either upright orientation.
        if (getResources().getBoolean(R.bool.portrait_only))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        showNavigationDrawer(false);

        // The action bar may be absent, hence the null check. It is hidden again in
        // onCreateOptionsMenu.
        if (getSupportActionBar() !=null)
        {
            getSupportActionBar().hide();
            getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    @Override
    protected BaseFragment getStartFragment()
    {
        Bundle args = getIntent().getExtras();
        // A launch with no extras still gets an empty Bundle, so the fragment never receives null
        // arguments.
        if (args == null)
            args = new Bundle();
        return LoginFragment.newInstance(args);
    }

    @Override
    protected View getMenuView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot)
    {
        // Returning no menu view, together with showNavigationDrawer(false) in onCreate, leaves
        // this screen without a drawer.
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (getSupportActionBar() !=null)
        {
            getSupportActionBar().hide();
            getSupportActionBar().setHomeButtonEnabled(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected View getSmallAdvert()
    {
        return null;
    }

    @Override
    protected View getFullScreenAdvert()
    {
        return null;
    }

    @Override
    protected void setSmallAdvert()
    {
        // Requires the layout to contain placeForAdvert. The space is collapsed rather than
        // filled.
        LinearLayout placeForAdvert = findViewById(R.id.placeForAdvert);
        placeForAdvert.setVisibility(View.GONE);
    }

    @Override
    public void finishFromChild(Activity child)
    {
        // When any child activity finishes, this activity is finished too.
        finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Globals globals = (Globals) getApplication();
        // Registered on every resume, so Globals refers to whichever of the app's activities came
        // to the front most recently.
        globals.setActive(this);
    }
}
