/*
 * Drives the login form against ClinicServer and checks what the app keeps: the access token and
 * logged user in Globals, and the refresh token in the InternalDBHelper store. Each test taps the
 * login button, then idles the main looper through waitFor until a toast, dialog, started activity
 * or held request shows up. Before each later tap in a test, the system clock moves on six
 * seconds, more than the five seconds within which the login form drops taps.
 */
package com.weldanor.dr100Pacjent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weldanor.dr100Pacjent.activities.LoginActivity;
import com.weldanor.dr100Pacjent.activities.MainActivity;
import com.weldanor.dr100Pacjent.db.InternalDBHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import clinicstub.ClinicServer;

public class LoginTest extends ClinicTestCase
{
    /**
     * The base class clears the store's singleton before each test, so this reads only what the
     * current test stored; an empty string means no refresh token is kept.
     */
    private String refreshToken()
    {
        return InternalDBHelper.getInstance(RuntimeEnvironment.getApplication()).getRefreshToken();
    }

    /**
     * The token, the user's data, the facility and its departments each come over a slow network
     * while the screen goes on; the visit list opens once they are all in.
     */
    @Test
    public void logInShowsPlannedVisits()
    {
        LoginActivity login = startApp();
        // slowAnswer holds each request until it arrives and then releases it. The empty steps
        // below only wait, because each released answer leads the app to send the next request, in
        // the order of these calls.
        slowAnswer("/o/token/", () -> tapLogin(login, ClinicServer.LOGIN, ClinicServer.PASSWORD));
        slowAnswer("/self/", () -> {});
        slowAnswer("/facility/" + ClinicServer.FACILITY_ID + "/?", () -> {});
        // With the departments still unanswered, no activity has started yet; peeking leaves the
        // intent queue as it is, so startNext still finds MainActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        slowAnswer("/departments/", () -> {});
        startNext(MainActivity.class);
        assertNotNull(globals().getToken());
        assertEquals(ClinicServer.PATIENT_ID, globals().getLoggedUser().getId());
        assertEquals(ClinicServer.FACILITY_ID, globals().getFacility().getId());
        waitFor(() -> !globals().getPlannedVisits().isEmpty());
        assertFalse(refreshToken().isEmpty());
        // The user's record, with the e-mail, goes to no log.
        assertNotLogged(null, server.getEmail());
    }

    /** A facility whose answer leaves the patient-account option out has none. */
    @Test
    public void facilityWithoutPatientAccountFieldHasNone()
    {
        // Null leaves the option out of the facility answer, which must then read as false.
        server.setHasPatientAccountOption(null);
        logIn();
        assertFalse(globals().getFacility().isHasPatientAccountOption());
    }

    /** The error reports of a failed load of the user's data or of the departments hold no token. */
    @Test
    public void failedLoadsReportNoToken()
    {
        LoginActivity login = startApp();
        String[][] failures = {{"/self/", login.getString(R.string.noConnectionGetUser)},
                {"/departments/", login.getString(R.string.noConnectionDepartments)}};
        for (String[] failure : failures)
        {
            // Set before each tap so the token request is answered normally, even after the
            // previous round left the status at 500.
            server.setErrorStatus(0);
            server.hold(failure[0]);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
            tapLogin(login, ClinicServer.LOGIN, ClinicServer.PASSWORD);
            waitFor(server::isHolding);
            // Read while the failing request is held, so this is the token that request carries
            // and that the report must not contain.
            String token = globals().getToken();
            // Set before release, so the held request gets a server error.
            server.setErrorStatus(500);
            server.release();
            waitFor(() -> failure[1].equals(ShadowToast.getTextOfLatestToast()));
            assertNotLogged("SENTRY", token);
        }
    }

    @Test
    public void blankFieldOrWrongPasswordOrNoServerGiveTheirMessage() throws Exception
    {
        LoginActivity login = startApp();
        int requests = server.getRequestCount();
        // A one-space password counts as blank: the toast comes at once and no request reaches the
        // server.
        tapLogin(login, ClinicServer.LOGIN, " ");
        assertEquals(login.getString(R.string.no_login_or_password), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.getRequestCount());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        tapLogin(login, ClinicServer.LOGIN, "zle-haslo");
        String badLogin = login.getString(R.string.badLoginOrPassword);
        waitFor(() -> badLogin.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(globals().getToken());
        // A wrong password makes the app start the login form again.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // With the server down the request cannot connect, giving the no-connection toast instead.
        server.shutdown();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        tapLogin(login, ClinicServer.LOGIN, ClinicServer.PASSWORD);
        String noConnection = login.getString(R.string.no_connection);
        waitFor(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(globals().getToken());
    }

    @Test
    public void unpaidSubscriptionRefusesLogin()
    {
        server.setSubscriptionPaid(false);
        LoginActivity login = startApp();
        tapLogin(login, ClinicServer.LOGIN, ClinicServer.PASSWORD);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(login.getString(R.string.subscriptionOff), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(globals().getToken());
        assertEquals("", refreshToken());
    }

    @Test
    public void logsInAgainFromStoredRefreshTokenAndWhenTheTokenRunsOut()
    {
        // Tokens issued from now on expire after 60 seconds, which the 61-second clock step below
        // passes.
        server.setExpiresIn(60);
        logIn();
        String first = globals().getToken();

        // A new login activity finds the stored refresh token and opens the visit list with a new
        // access token, without the form being filled in.
        Robolectric.buildActivity(LoginActivity.class).setup();
        startNext(MainActivity.class);
        String second = globals().getToken();
        assertNotEquals(first, second);

        // Once the token has run out, the app logs in again and starts the visit list anew.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        startNext(MainActivity.class);
        assertNotEquals(second, globals().getToken());
        assertNotNull(globals().getToken());
    }

    @Test
    public void logOffFromSideMenuClearsTokens()
    {
        MainActivity main = logIn();
        main.findViewById(R.id.logOff).performClick();
        assertEquals("", refreshToken());
        assertNull(globals().getToken());
        startNext(LoginActivity.class);
    }

    @Test
    public void registerOpensRegistrationPage()
    {
        LoginActivity login = startApp();
        login.findViewById(R.id.registerButton).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://register.example", browser.getDataString());
    }
}
