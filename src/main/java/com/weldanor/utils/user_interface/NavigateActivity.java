package com.weldanor.utils.user_interface;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weldanor.utils.R;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

/**
 * An activity of screens (BaseFragments) shown one at a time in its container, with an optional
 * side menu opened from the action bar's home button and a slot for a small advert below.
 */
public abstract class NavigateActivity extends AppCompatActivity
{
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private boolean navigationDrawerShown = true;
    private boolean navigationAsArrow = false;

    protected abstract BaseFragment getStartFragment();

    /**
     * The side menu's view, or null for an activity without a menu.
     */
    protected abstract View getMenuView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot);

    /**
     * The view put into placeForAdvert, or null to hide it.
     */
    protected abstract View getSmallAdvert();

    protected View getFullScreenAdvert()
    {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigate_activity);

        drawerLayout = findViewById(R.id.drawer_layout);
        ViewGroup menuPlace = findViewById(R.id.navigation_drawer);
        View menuView = getMenuView(getLayoutInflater(), menuPlace, false);
        if (menuView == null)
        {
            drawerLayout.removeView(menuPlace);
        }
        else
        {
            menuPlace.addView(menuView);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigate_menu_open, R.string.navigate_menu_close);
            drawerLayout.addDrawerListener(drawerToggle);
        }
        updateHomeButton();

        // A recreated activity gets its screens back from the fragment manager.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.content, getStartFragment()).commit();

        setSmallAdvert();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    /**
     * Fills placeForAdvert with getSmallAdvert(), or hides it when there is no advert.
     */
    protected void setSmallAdvert()
    {
        LinearLayout placeForAdvert = findViewById(R.id.placeForAdvert);
        View advert = getSmallAdvert();
        placeForAdvert.removeAllViews();
        if (advert == null)
        {
            placeForAdvert.setVisibility(View.GONE);
        }
        else
        {
            placeForAdvert.addView(advert);
            placeForAdvert.setVisibility(View.VISIBLE);
        }
    }

    protected View advertFromBitmap(Bitmap bitmap)
    {
        return advertFromBitmap(bitmap, false);
    }

    /**
     * An ImageView showing the bitmap, filling its parent when fullScreen; null for a null bitmap.
     */
    protected View advertFromBitmap(Bitmap bitmap, boolean fullScreen)
    {
        if (bitmap == null)
            return null;
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        imageView.setAdjustViewBounds(true);
        if (fullScreen)
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    /**
     * Lets the side menu be opened (true) or keeps it closed (false).
     */
    public void showNavigationDrawer(boolean show)
    {
        navigationDrawerShown = show;
        drawerLayout.setDrawerLockMode(show ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        updateHomeButton();
    }

    /**
     * The home button as a back arrow (true) or as the menu toggle (false).
     */
    public void showNavigationAsArrow(boolean arrow)
    {
        navigationAsArrow = arrow;
        updateHomeButton();
    }

    private void updateHomeButton()
    {
        boolean menu = drawerToggle != null && navigationDrawerShown;
        if (drawerToggle != null)
            drawerToggle.setDrawerIndicatorEnabled(menu && !navigationAsArrow);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(navigationAsArrow || menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            if (navigationAsArrow)
            {
                onBackPressed();
                return true;
            }
            if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    /**
     * Shows the fragment in the container. FIRST clears the back stack; FIRST_BACKABLE goes over
     * the first-level screen and SECOND over the current one, so that back returns to it.
     */
    public void navigate(BaseFragment fragment, NavigationLevel level)
    {
        FragmentManager manager = getSupportFragmentManager();
        if (level != NavigationLevel.SECOND)
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.content, fragment);
        if (level != NavigationLevel.FIRST)
            transaction.addToBackStack(level.name());
        transaction.commit();

        // A first-level screen is reached from the menu, so home opens the menu again.
        if (level == NavigationLevel.FIRST)
            showNavigationAsArrow(false);
        drawerLayout.closeDrawers();
    }

    /**
     * Goes back to the last screen shown at the level: FIRST pops the whole back stack.
     */
    public void backToLevel(NavigationLevel level)
    {
        if (level == NavigationLevel.FIRST)
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        else
            getSupportFragmentManager().popBackStack(level.name(), 0);
    }

    public BaseFragment getActiveFragment()
    {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
