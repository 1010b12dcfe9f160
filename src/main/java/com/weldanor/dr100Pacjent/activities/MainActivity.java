/*
 * Main screen after login: a navigation activity that starts on the visit list and has a drawer
 * menu built from MenuView and wired to the shared MenuListener. While the active fragment is
 * ClosestFreeTermsFragment, SimpleFragmentForVisit or AddVisitFragment, back presses and action
 * bar selections are handed to that fragment. A back press with an empty back stack asks before
 * finishing the app's activities. For users the dialog helper reports as doctors, small and
 * full-screen adverts are loaded from the embedded database, and the full-screen one opens in a
 * dialog during onCreate.
 */
package com.weldanor.dr100Pacjent.activities;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.weldanor.dr100Pacjent.MenuListener;
import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.fragments.visits.AddVisitFragment;
import com.weldanor.dr100Pacjent.fragments.visits.ClosestFreeTermsFragment;
import com.weldanor.dr100Pacjent.fragments.visits.SimpleFragmentForVisit;
import com.weldanor.dr100Pacjent.fragments.visits.VisitListFragment;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.dr100Pacjent.views.MenuView;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.AdvertDialog;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

public class MainActivity extends NavigateActivity
{
    private static final String STATE_RESOLVING_ERROR = "resolving_error";

    /**
     * Carried across recreation through onSaveInstanceState and onCreate under the
     * STATE_RESOLVING_ERROR key.
     */
    private boolean mResolvingError = false;

    @Override
    protected BaseFragment getStartFragment()
    {
        // Missing extras become an empty Bundle, so the visit list never gets null arguments.
        Bundle args = getIntent().getExtras();
        if (args == null)
            args = new Bundle();

        return VisitListFragment.newInstance(args);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // While one of these three fragments is active, any action bar item, including home, is
        // treated as back. Returning false reports the item as not consumed.
        if (getActiveFragment() instanceof ClosestFreeTermsFragment)
        {
            ClosestFreeTermsFragment fragm = (ClosestFreeTermsFragment) getActiveFragment();
            fragm.onBackPressed();
            return false;
        }
        if (getActiveFragment() instanceof SimpleFragmentForVisit)
        {
            SimpleFragmentForVisit fragm = (SimpleFragmentForVisit) getActiveFragment();
            fragm.onBackPressed();
            return false;
        }
        if (getActiveFragment() instanceof AddVisitFragment)
        {
            AddVisitFragment fragm = (AddVisitFragment) getActiveFragment();
            fragm.onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Putting ADVERT_ON on the intent before super.onCreate guarantees its extras exist and
        // contain true, so shouldAdvertBeDisplayedAutomatically returns true for this intent.
        getIntent().putExtra("ADVERT_ON", true);

        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.portrait_only))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);


        // A first launch has a null savedInstanceState, which gives false.
        mResolvingError = savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

        // Runs on every onCreate, so the advert dialog can appear again after a recreation such as
        // rotation.
        View advertView = getFullScreenAdvert();
        if (advertView != null)
            AdvertDialog.displayAdvert(getSupportFragmentManager(), advertView);
    }

    @Override
    protected View getMenuView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot)
    {
        Globals globals = (Globals) getApplication();

        MenuView menuView = new MenuView(this, globals);
        // newInstance returns the shared listener, rebound to this activity.
        menuView.setOnMenuItemClickListener(MenuListener.newInstance(this));

        return menuView;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.search_patients, menu);

        if (getSupportActionBar() != null)
            getSupportActionBar().setLogo(ContextCompat.getDrawable(this, R.drawable.dr_widget));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed()
    {
        // With nothing on the back stack, back asks for confirmation instead of closing the
        // screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            askIfExit();
            return;
        }
        // These fragments handle back themselves. The base behaviour applies only to other
        // fragments.
        if (getActiveFragment() instanceof ClosestFreeTermsFragment)
        {
            ClosestFreeTermsFragment fragm = (ClosestFreeTermsFragment) getActiveFragment();
            fragm.onBackPressed();
        }
        else if (getActiveFragment() instanceof SimpleFragmentForVisit)
        {
            SimpleFragmentForVisit fragm = (SimpleFragmentForVisit) getActiveFragment();
            fragm.onBackPressed();
        }
        else if (getActiveFragment() instanceof AddVisitFragment)
        {
            AddVisitFragment fragm = (AddVisitFragment) getActiveFragment();
            fragm.onBackPressed();
        }
        else super.onBackPressed();
    }


    private void askIfExit()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.bExit_q));
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) ->
        {
            // The result is set before finishAffinity finishes this activity and the activities
            // below it in the task that share its affinity.
            setResult(RESULT_CANCELED);
            finishAffinity();
        });
        // A null listener means "no" simply dismisses the dialog.
        builder.setNegativeButton(getString(R.string.no), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Globals globals = (Globals) getApplication();
        globals.setActive(this);
    }

    @Override
    protected View getSmallAdvert()
    {
        Bitmap bmp = null;
        // Non-doctors keep a null bitmap, and the database is not queried for them.
        if (FragmentDialogUtil.UserDialog.isDoctor(MainActivity.this))
            bmp = DB.getInstance(MainActivity.this).getSmallAdvert(MainActivity.this);
        View result =  advertFromBitmap(bmp);
        // No advert view means no small advert is shown.
        if (result == null)
            return null;
        // Only an ImageView gets the 200 px height cap and fit-center scaling. Any other view is
        // returned unchanged.
        if (result instanceof ImageView)
        {
            ImageView imageView = (ImageView) result;
            imageView.setMaxHeight(200);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        return result;
    }

    private boolean shouldAdvertBeDisplayedAutomatically()
    {
        Bundle b = getIntent().getExtras();
        // No extras gives false. Extras without the key default to true. For example, an empty
        // Bundle yields true, while a null Bundle yields false.
        boolean advert_on = false;
        if (b != null)
            advert_on = b.getBoolean("ADVERT_ON", true);
        return advert_on;
    }

    @Override
    protected View getFullScreenAdvert()
    {
        // The conditions short-circuit, so the big advert is read from the database only when
        // automatic display is on and the user is a doctor.
        if (shouldAdvertBeDisplayedAutomatically() && FragmentDialogUtil.UserDialog.isDoctor(MainActivity.this))
        {
            Bitmap bmp = DB.getInstance(MainActivity.this).getBigAdvert(MainActivity.this);
            return advertFromBitmap(bmp, true);
        }
        else
            return null;
    }
}
