/*
 * Splash screen that opens the embedded database while it is shown and then launches the login
 * screen.
 */
package com.weldanor.dr100Pacjent;

import android.content.Intent;

import com.weldanor.dr100Pacjent.activities.LoginActivity;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.user_interface.AbstractSplashActivity;

public class Splash extends AbstractSplashActivity
{
    @Override
    protected Integer getContentView()
    {
        // Layout the base splash activity displays.
        return R.layout.splash;
    }

    @Override
    protected Intent createOnSuccesIntent()
    {
        // The screen started once background loading succeeds.
        return new Intent(this, LoginActivity.class);
    }

    @Override
    protected void loadInBackground()
    {
        //Initializes the database while the splash screen is shown.
        DB.getInstance(getApplicationContext());
    }
}
