package com.weldanor.dr100Pacjent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.weldanor.dr100Pacjent.activities.LoginActivity;
import com.weldanor.dr100Pacjent.activities.MainActivity;
import com.weldanor.dr100Pacjent.db.InternalDBHelper;
import com.weldanor.dr100Pacjent.utils.Globals;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import clinicstub.AndroidHttp;
import clinicstub.ClinicServer;

/**
 * Runs the app from its launcher against the clinic stand-in, as a user would: Splash, then the
 * login form, then the visit list.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ClinicTestCase
{
    protected ClinicServer server;

    @Before
    public void startServer() throws Exception
    {
        // Each test is a new process on Android: no refresh token from an earlier test's store.
        Field store = InternalDBHelper.class.getDeclaredField("instance");
        store.setAccessible(true);
        if (store.get(null) != null)
            ((InternalDBHelper) store.get(null)).close();
        store.set(null, null);
        server = new ClinicServer();
        server.start();
        // The stand-in answers that the clinic's subscription is unpaid; the tests alone set it paid.
        server.setSubscriptionPaid(true);
        AndroidHttp.install();
        // A phone has been on for a while: LoginFragment drops taps within 5 s of time 0.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    @After
    public void stopServer() throws Exception
    {
        server.shutdown();
    }

    protected Globals globals()
    {
        return (Globals) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds; background tasks run meanwhile. */
    protected static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 15000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the latest question or info dialog; a list refresh may show its progress dialog after it. */
    protected static String dialogText()
    {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
        {
            TextView message = shown.get(i).findViewById(R.id.visitConflict);
            if (message != null)
                return message.getText().toString();
        }
        return "";
    }

    /**
     * Takes the step while the server holds its answer to requests whose path holds the text, as a
     * slow network would, until such a request arrives: the screen must not wait for the answer.
     */
    protected void slowAnswer(String path, Runnable step)
    {
        server.hold(path);
        long start = System.currentTimeMillis();
        step.run();
        waitFor(server::isHolding);
        long waited = System.currentTimeMillis() - start;
        server.release();
        assertTrue("the screen waited " + waited + " ms for the server", waited < 8000);
    }

    /** No line of the log under the tag (any tag when null) holds the text. */
    protected static void assertNotLogged(String tag, String text)
    {
        for (ShadowLog.LogItem item : tag == null ? ShadowLog.getLogs() : ShadowLog.getLogsForTag(tag))
            assertFalse(item.tag + ": " + item.msg, item.msg.contains(text));
    }

    /** The activity that the app started last, started as Android would. */
    protected static <T extends Activity> T startNext(Class<T> type)
    {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Starts the app from its launcher activity up to the login form. */
    protected LoginActivity startApp()
    {
        Robolectric.buildActivity(Splash.class).setup();
        return startNext(LoginActivity.class);
    }

    protected static void type(Activity activity, int field, String text)
    {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    protected void tapLogin(LoginActivity login, String user, String password)
    {
        type(login, R.id.loginField, user);
        type(login, R.id.passwordField, password);
        login.findViewById(R.id.loginButtonM).performClick();
    }

    /** Logs in with the stand-in's account and opens the visit list once the user's data are in. */
    protected MainActivity logIn()
    {
        LoginActivity login = startApp();
        tapLogin(login, ClinicServer.LOGIN, ClinicServer.PASSWORD);
        waitFor(() -> globals().getDepartments().size() > 0);
        return startNext(MainActivity.class);
    }
}
