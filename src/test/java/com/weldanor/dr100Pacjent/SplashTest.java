/*
 * Checks, without ClinicServer or the clock step of ClinicTestCase, that the launcher screen
 * finishes by itself and starts the login form. The loop idles the main looper up to 50 times, 20
 * ms apart, about one second in all, and stops early once Splash is finishing. The intent it left
 * is then started and must show the login and password fields and the login button.
 */
package com.weldanor.dr100Pacjent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.weldanor.dr100Pacjent.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
    @Test
    public void splashLeadsToLoginForm() throws Exception
    {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        for (int i = 0; i < 50 && !splash.get().isFinishing(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.loginField));
        assertNotNull(login.findViewById(R.id.passwordField));
        assertNotNull(login.findViewById(R.id.loginButtonM));
    }
}
