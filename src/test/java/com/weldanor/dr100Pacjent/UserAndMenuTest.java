/*
 * Each test logs in through ClinicTestCase and reaches screens by tapping views of MainActivity or
 * SettingsActivity, then waits on the main looper until the expected fragment is active, a toast
 * text appears or an activity is started. Values shown on screen are compared with what
 * ClinicServer holds and with the logged user in Globals, so a test sees both whether an edit
 * reached the server and whether the app kept it. Screen changes inside an activity are read
 * through NavigateActivity's active fragment, while settings and log off start new activities,
 * picked from the application's queue of started intents.
 */
package com.weldanor.dr100Pacjent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weldanor.dr100Pacjent.activities.LoginActivity;
import com.weldanor.dr100Pacjent.activities.MainActivity;
import com.weldanor.dr100Pacjent.activities.SettingsActivity;
import com.weldanor.dr100Pacjent.fragments.SettingsFragment;
import com.weldanor.dr100Pacjent.fragments.patients.UserDataFragment;
import com.weldanor.dr100Pacjent.fragments.visits.AddVisitFragment;
import com.weldanor.dr100Pacjent.fragments.visits.VisitListFragment;
import com.weldanor.libdrwidgetseries.fragments.TextPageFragment;
import com.weldanor.libedittextwithclear.EditTextWithClear;
import com.weldanor.utils.user_interface.NavigateActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import clinicstub.ClinicServer;

/**
 * User data, the side menu, settings and about, and exit, from the visit list on.
 */
public class UserAndMenuTest extends ClinicTestCase
{
    /**
     * Reads the text of a view that must be a TextView.
     */
    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a side menu item; the menu's views are in the view tree even with the drawer closed. */
    private static void tapMenu(MainActivity main, int item)
    {
        main.findViewById(item).performClick();
    }

    /**
     * Both MainActivity and SettingsActivity are passed as NavigateActivity; the wait ends once
     * the fragment they show is of the given class.
     */
    private static void waitForScreen(NavigateActivity activity, Class<?> screen)
    {
        waitFor(() -> screen.isInstance(activity.getActiveFragment()));
    }

    /**
     * Takes an intent off the application's queue of started activities, so it is not seen again;
     * null when none is left.
     */
    private static Intent nextStarted()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private MainActivity openUserData()
    {
        MainActivity main = logIn();
        tapMenu(main, R.id.userLayout);
        waitForScreen(main, UserDataFragment.class);
        return main;
    }

    /**
     * Settings open in their own activity, picked up from the started intents, and are returned
     * with the settings fragment active.
     */
    private SettingsActivity openSettings()
    {
        tapMenu(logIn(), R.id.bSettings);
        SettingsActivity settings = startNext(SettingsActivity.class);
        waitForScreen(settings, SettingsFragment.class);
        return settings;
    }

    @Test
    public void userDataShowsRefreshedDataAndSavesContact()
    {
        MainActivity main = logIn();
        // Set after login and before the screen opens, so the new values can only come from the
        // data the screen fetches itself.
        server.setContact("500600700", "jan@poczta.example");
        tapMenu(main, R.id.userLayout);
        waitForScreen(main, UserDataFragment.class);
        waitFor(() -> "500600700".equals(text(main, R.id.phoneText)));
        assertEquals("jan@poczta.example", text(main, R.id.emailText));
        // Name, surname, birth date and PESEL are joined with spaces and compared in one
        // assertion.
        assertEquals("Jan Kowalski 1980-01-01 80010112345", text(main, R.id.nameText) + " " + text(main, R.id.surnameText)
                + " " + text(main, R.id.birthdateText) + " " + text(main, R.id.peselText));
        assertEquals("Długa 5/3 31-147 Kraków", text(main, R.id.streetText) + " " + text(main, R.id.codeText) + " " + text(main, R.id.cityText));
        assertEquals("Rynek 12/ 34-100 Wadowice", text(main, R.id.street2Text) + " " + text(main, R.id.code2Text) + " " + text(main, R.id.city2Text));
        // The refreshed record, with the e-mail, goes to no log.
        assertNotLogged(null, "jan@poczta.example");

        // The edit button shows the phone and e-mail fields, filled with the values on screen.
        main.findViewById(R.id.contactEdit).performClick();
        EditTextWithClear phone = main.findViewById(R.id.editPhoneField);
        EditTextWithClear email = main.findViewById(R.id.editEmailField);
        assertEquals("500600700", phone.getText().toString());
        assertEquals("jan@poczta.example", email.getText().toString());
        phone.setText("501502503");
        email.setText("nowy@example.com");
        // The screen goes on while the edit travels over a slow network.
        slowAnswer("/patient/" + ClinicServer.PATIENT_ID + "/?", () -> main.findViewById(R.id.saveEditButton).performClick());

        // After release, the shown phone changes once the answer is in; the edit fields are hidden
        // again, and the server record and the logged user both hold the new values.
        waitFor(() -> "501502503".equals(text(main, R.id.phoneText)));
        assertEquals("nowy@example.com", text(main, R.id.emailText));
        assertEquals(View.GONE, phone.getVisibility());
        assertEquals("501502503", server.getTelephone());
        assertEquals("nowy@example.com", server.getEmail());
        assertEquals("501502503", globals().getLoggedUser().getTelephone());
    }

    @Test
    public void badPhoneOrEmailSendNothingAndCancelKeepsOldValues()
    {
        MainActivity main = openUserData();
        main.findViewById(R.id.contactEdit).performClick();
        EditTextWithClear phone = main.findViewById(R.id.editPhoneField);
        EditTextWithClear email = main.findViewById(R.id.editEmailField);

        // The field takes digits only, nine at most.
        phone.getText().append("1");
        phone.getText().append("a");
        // The prefilled number already has nine digits, so neither the digit nor the letter got
        // in.
        assertEquals("600100200", phone.getText().toString());

        // Eight digits fail the check before anything is sent.
        phone.setText("60010020");
        main.findViewById(R.id.saveEditButton).performClick();
        assertEquals(main.getString(R.string.badPhone), ShadowToast.getTextOfLatestToast());

        phone.setText("601101201");
        email.setText("jan@");
        main.findViewById(R.id.saveEditButton).performClick();
        // The e-mail check reports its own message; the form stays open and ClinicServer still
        // holds the old contact, so neither bad entry was sent.
        assertEquals("Podany email jest nieprawidłowy", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertEquals("600100200", server.getTelephone());
        assertEquals("jan.kowalski@example.com", server.getEmail());

        // Cancel hides the form and keeps the old values; reopening shows them again, so the typed
        // ones are dropped.
        main.findViewById(R.id.cancelEditButton).performClick();
        assertEquals(View.GONE, phone.getVisibility());
        assertEquals("600100200", text(main, R.id.phoneText));
        assertEquals("jan.kowalski@example.com", text(main, R.id.emailText));
        main.findViewById(R.id.contactEdit).performClick();
        assertEquals("600100200", phone.getText().toString());
    }

    @Test
    public void serverErrorKeepsShownUserData()
    {
        MainActivity main = logIn();
        // Errors start only after login, so the screen already has the user's data; its own fetch
        // fails and the toast reports it.
        server.setErrorStatus(500);
        tapMenu(main, R.id.userLayout);
        waitForScreen(main, UserDataFragment.class);
        waitFor(() -> main.getString(R.string.noConnectionGetUser).equals(ShadowToast.getTextOfLatestToast()));
        // The error report holds no access token.
        assertNotLogged("SENTRY", globals().getToken());
        // The data from login stay on screen after the failed fetch.
        assertEquals("600100200", text(main, R.id.phoneText));
        assertEquals("Długa 5/3", text(main, R.id.streetText));

        main.findViewById(R.id.contactEdit).performClick();
        ((EditTextWithClear) main.findViewById(R.id.editPhoneField)).setText("501502503");
        main.findViewById(R.id.saveEditButton).performClick();
        // A failed save leaves the old phone both on screen and in the logged user.
        waitFor(() -> main.getString(R.string.editUserNoConnection).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("600100200", text(main, R.id.phoneText));
        assertEquals("600100200", globals().getLoggedUser().getTelephone());
    }

    @Test
    public void sideMenuShowsUserAndOpensItsScreens()
    {
        MainActivity main = logIn();
        assertEquals("Jan Kowalski", text(main, R.id.loggedName));
        // The login time is shown as hours and minutes in the device's default locale.
        String loginTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(globals().getLoggedUser().getLoggingTime()));
        assertEquals(loginTime, text(main, R.id.loggedAtTime));

        tapMenu(main, R.id.userLayout);
        waitForScreen(main, UserDataFragment.class);
        tapMenu(main, R.id.visitsMenu);
        waitForScreen(main, VisitListFragment.class);
        // Settings start their own activity, and the main activity's menu still works after that:
        // log off then starts the login form.
        tapMenu(main, R.id.bSettings);
        startNext(SettingsActivity.class);
        tapMenu(main, R.id.logOff);
        startNext(LoginActivity.class);
    }

    @Test
    public void menuActsOnTheActivityOfTheLatestLogin()
    {
        MainActivity first = logIn();
        tapMenu(first, R.id.logOff);
        LoginActivity login = startNext(LoginActivity.class);
        // Moves the clock past the five seconds within which the login form drops taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        tapLogin(login, ClinicServer.LOGIN, ClinicServer.PASSWORD);
        MainActivity second = startNext(MainActivity.class);

        tapMenu(second, R.id.userLayout);
        waitForScreen(second, UserDataFragment.class);
        // The tap on the second activity's menu changes only that activity; the first keeps its
        // visit list.
        assertTrue(first.getActiveFragment() instanceof VisitListFragment);
    }

    @Test
    public void settingsHelpWritesMailAndBackReturns()
    {
        SettingsActivity settings = openSettings();
        assertTrue(settings.findViewById(R.id.bHelp).isShown());
        settings.findViewById(R.id.bHelp).performClick();
        // Help starts a SENDTO mail intent, with the address as the part after the scheme and the
        // app's mail subject.
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("contact@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals(settings.getString(R.string.mailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        settings.findViewById(R.id.bLicense).performClick();
        waitForScreen(settings, TextPageFragment.class);
        // Back from an about page returns to the settings fragment within the same activity.
        settings.onBackPressed();
        waitForScreen(settings, SettingsFragment.class);
        // The action bar's arrow goes back too: from the settings screen to the visit list.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutButtonsOpenTheirPagesAndTheStore()
    {
        SettingsActivity settings = openSettings();
        // Each row pairs an about button with the title string its page must show in the caption.
        int[][] pages = {
                {R.id.bDescr, com.weldanor.utils.R.string.about_descr_title},
                {R.id.bDoUpdate, com.weldanor.utils.R.string.about_update_title},
                {R.id.bInfo, com.weldanor.utils.R.string.about_update_info_title},
                {R.id.bLicense, com.weldanor.utils.R.string.about_licence_title},
                {R.id.bExplains, com.weldanor.utils.R.string.about_explains_title},
                {R.id.bAbout, com.weldanor.utils.R.string.about_app_title},
                {R.id.bRecommended, com.weldanor.utils.R.string.about_recommended_title}};
        for (int[] page : pages)
        {
            assertTrue(settings.findViewById(page[0]).isShown());
            settings.findViewById(page[0]).performClick();
            waitForScreen(settings, TextPageFragment.class);
            assertEquals(settings.getString(page[1]), text(settings, com.weldanor.libdrwidgetseries.R.id.tvCaption));
            assertFalse(text(settings, com.weldanor.libdrwidgetseries.R.id.extraText).isEmpty());
            // Only the about page's extra text is checked word for word: the app's name and
            // version.
            if (page[0] == R.id.bAbout)
                assertEquals("Pacjent, wersja 1.2.3", text(settings, com.weldanor.libdrwidgetseries.R.id.extraText));
            settings.onBackPressed();
            waitForScreen(settings, SettingsFragment.class);
        }
        // Rate opens the app's store page through a market URI.
        settings.findViewById(R.id.bRate).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.weldanor.dr100Pacjent", store.getData().toString());
    }

    @Test
    public void backOnVisitListAsksWhetherToExit()
    {
        MainActivity main = logIn();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.bExit_q), shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog and keeps the activity; idling the looper lets the
        // dismissal run before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // The positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backFromAScreenOverTheListReturnsWithoutAsking()
    {
        MainActivity main = logIn();
        main.findViewById(R.id.addVisitButton).performClick();
        waitForScreen(main, AddVisitFragment.class);
        // The latest dialog before back must still be the latest after it, so back from the
        // add-visit screen shows no exit question.
        Dialog shown = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        waitForScreen(main, VisitListFragment.class);
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());
    }
}
