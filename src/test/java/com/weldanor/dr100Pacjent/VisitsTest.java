/*
 * Drives the app's visit screens through Robolectric against the inherited ClinicServer: each test
 * logs in, waits for the visit ListView to fill, acts on it by clicks, dialogs and a simulated
 * pull-to-refresh, then checks both the shown rows and the server's visit records. The fields main
 * and list hold the current activity and its visit list; openList sets them, and a test that
 * restarts the activity or comes back from another screen sets them again. Server data is changed
 * directly between UI steps, under the server's lock, so the clinic seems to act meanwhile. The
 * free-term tests reach the search screen through the change-term button of the first planned row.
 */
package com.weldanor.dr100Pacjent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.dr100Pacjent.activities.MainActivity;
import com.weldanor.dr100Pacjent.adapters.VisitAdapter;
import com.weldanor.dr100Pacjent.entity.Visit;
import com.weldanor.dr100Pacjent.fragments.visits.ClosestFreeTermsFragment;
import com.weldanor.dr100Pacjent.fragments.visits.VisitListFragment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import clinicstub.ClinicServer;

/**
 * The visit list, its refresh, and cancelling or moving a planned visit, each run from the list as
 * a user would. The stand-in's patient has two planned visits (1: Anna Nowak, approved; 2: Piotr
 * Wiśniewski, a reservation) and two past ones.
 */
public class VisitsTest extends ClinicTestCase
{
    /**
     * The activity under test; replaced when a test starts it anew.
     */
    private MainActivity main;
    /**
     * The visit ListView of main; looked up again whenever main changes or the visit list screen
     * is shown anew.
     */
    private ListView list;

    /**
     * Planned rows come soonest first: visit 1 is two weekdays ahead at 10:00 in a department with
     * 20-minute visits, so "10:00 - 10:20", and visit 2 is five weekdays ahead at 09:00 with
     * 30-minute visits, so "09:00 - 09:30". The office column shows the department's name, not the
     * office.
     */
    @Test
    public void listShowsPlannedVisitsThenPastOnesAndRefreshes()
    {
        openList(2);
        assertRow(list.getChildAt(0), visit(0), "10:00 - 10:20", "Anna Nowak", "Przychodnia Centrum", ClinicServer.APPROVED);
        assertRow(list.getChildAt(1), visit(1), "09:00 - 09:30", "Piotr Wiśniewski", "Poradnia Kardiologiczna", ClinicServer.RESERVATION);

        main.findViewById(R.id.pastButton).performClick();
        // Both lists hold two rows, so the count alone cannot show that the past rows have
        // replaced the planned ones; the first row's CLOSED status does. Past rows come latest
        // first, so server index 2 (seven weekdays back) leads over index 3 (twenty back).
        waitFor(() -> list.getChildCount() == 2 && text(list.getChildAt(0), R.id.VisitStatus).equals(ClinicServer.CLOSED));
        assertRow(list.getChildAt(0), visit(2), "11:00 - 11:15", "Maria Zielińska", "Przychodnia Mokotów", ClinicServer.CLOSED);

        // Back to the planned ones, kept from before; the clinic approves the reservation meanwhile.
        main.findViewById(R.id.plannedButton).performClick();
        // getVisits gives a new list but the same Visit objects, so setting state changes the
        // server's record. Holding the server's monitor keeps this write from interleaving with
        // answer(), which runs synchronized on the web server's thread.
        synchronized (server)
        {
            server.getVisits().get(1).state = ClinicServer.APPROVED;
        }
        pullToRefresh();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainer);
        // pullToRefresh has already asserted that the spinner started, so its stop marks the end
        // of this refresh.
        waitFor(() -> !swipe.isRefreshing() && list.getChildCount() == 2);
        assertEquals(ClinicServer.APPROVED, text(list.getChildAt(1), R.id.VisitStatus));
    }

    /** Refreshing without a network says so and ends the refresh. */
    @Test
    public void refreshOfflineSaysSoAndStops()
    {
        openList(2);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the refresh is expected to stop before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pullToRefresh();
        // Checked at once, without waitFor: the spinner must already be off when onRefresh
        // returns.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeContainer)).isRefreshing());
        assertEquals(main.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Rows show for a patient without a name, and for a visit whose department the clinic closed
     * while the patient was logged in.
     */
    @Test
    public void rowsShowWithoutPatientNameOrKnownDepartment()
    {
        server.setPatientName("");
        // Set before login so that the token issued then lives only 60 seconds.
        server.setExpiresIn(60);
        openList(2);
        // Closed after the list has loaded, so only the departments loaded at the next login lack
        // department 2.
        server.closeDepartment(2);
        // The token runs out; the new login loads the departments again, without the closed one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        main = startNext(MainActivity.class);
        list = main.findViewById(R.id.listViewVisits);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Piotr Wiśniewski", text(list.getChildAt(1), R.id.VisitDoctorSurnameAndName));
        // Piotr Wiśniewski's visit is in department 2, whose name can no longer be found, so the
        // office cell is empty and the row still shows.
        assertEquals("", text(list.getChildAt(1), R.id.VisitOffice));
    }

    @Test
    public void emptyListShowsItsPicture()
    {
        // The server returns cancelled visits among the past ones and never in the coming list, so
        // the planned list loads empty.
        synchronized (server)
        {
            for (ClinicServer.Visit visit : server.getVisits())
                visit.state = ClinicServer.CANCELLED;
        }
        main = logIn();
        View picture = main.findViewById(R.id.noVisits);
        waitFor(() -> picture.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.listViewVisits).getVisibility());
    }

    @Test
    public void facilityRequiringApprovalMarksReservationAsWaiting()
    {
        server.setRequireApproval(true);
        openList(2);
        // Only the reservation changes: the approved visit keeps its status text, while a
        // reservation at a facility that requires approval shows the waiting string.
        assertEquals(ClinicServer.APPROVED, text(list.getChildAt(0), R.id.VisitStatus));
        assertEquals(main.getString(R.string.waitingForApproval), text(list.getChildAt(1), R.id.VisitStatus));
    }

    /** Each refresh builds the section index anew: the patient's visits make the one section "J". */
    @Test
    public void sectionsHoldOnlyTheShownVisitsAfterRefreshes()
    {
        openList(2);
        // Two refreshes in a row: had each load added to the index instead of rebuilding it, "J"
        // would appear more than once.
        pullToRefresh();
        waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.swipeContainer)).isRefreshing());
        pullToRefresh();
        waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.swipeContainer)).isRefreshing());
        VisitAdapter adapter = globals().getVisitAdapter();
        assertEquals("[J]", Arrays.toString(adapter.getSections()));
        assertEquals(0, adapter.getSectionForPosition(1));
        // A position past the shown rows is answered as itself.
        assertEquals(2, adapter.getSectionForPosition(2));
    }

    @Test
    public void cancellingPlannedVisit()
    {
        openList(2);
        choose(0, R.id.removeTerm);
        // The confirmation dialog names the doctor of the chosen visit.
        assertTrue(dialogText().contains("Anna Nowak"));
        // The screen goes on while the cancellation travels over a slow network.
        slowAnswer("/change_state/", () -> ShadowDialog.getLatestDialog().findViewById(R.id.okYesButton).performClick());
        // The server drops cancelled visits from the coming list, so one row is left, the former
        // second visit.
        waitFor(() -> list.getChildCount() == 1);
        // change_state stores whatever state the app sent, so this checks that the app sent the
        // CANCELLED text.
        assertEquals(ClinicServer.CANCELLED, server.getVisits().get(0).state);
        assertEquals("Piotr Wiśniewski", text(list.getChildAt(0), R.id.VisitDoctorSurnameAndName));
        assertEquals(main.getString(R.string.visitCanceled), dialogText());
    }

    @Test
    public void facilityWithoutPatientAccountsRefusesCancelAndChange()
    {
        server.setHasPatientAccountOption(false);
        openList(2);
        choose(0, R.id.removeTerm);
        // The refusal to cancel shows at once, without waiting.
        assertEquals(main.getString(R.string.funcionalityNotUseable), ShadowToast.getTextOfLatestToast());
        // Both refusals show the same text, so the toast count is what tells the second one from
        // the first.
        int toasts = ShadowToast.shownToastCount();
        choose(0, R.id.changeTerm);
        // This refusal is awaited rather than checked at once.
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        // The screen stays on the visit list and the visit stays approved on the server.
        assertTrue(main.getActiveFragment() instanceof VisitListFragment);
        assertEquals(ClinicServer.APPROVED, server.getVisits().get(0).state);
    }

    @Test
    public void movingPlannedVisit()
    {
        openList(2);
        // Server index 0 is Anna Nowak's approved visit at 10:00; searching its own day puts that
        // booked slot among the candidates.
        LocalDate day = server.getVisits().get(0).date;
        ListView terms = openFreeTerms();

        View form = main.getActiveFragment().getView();
        form.findViewById(R.id.visitDataField).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, LocalDate from 1.
        datePicker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(form, R.id.visitDataField).equals(day.toString()));
        form.findViewById(R.id.visitTimeField).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(8, 0);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(form, R.id.visitTimeField).equals("08:00"));
        // The screen goes on while the search, then the next page, travel over a slow network.
        slowAnswer("/free_terms/", () -> form.findViewById(R.id.addVisitButton).performClick());

        // Anna Nowak's 20-minute terms that day from 8:00, less 10:00, which the visit itself takes.
        waitFor(() -> terms.getChildCount() > 0);
        // Anna Nowak works 8:00-16:00 in 20-minute slots: 8:00, 8:20, 8:40, 9:00, 9:20, 9:40, then
        // 10:20 (10:00 is the visit's), 10:40, 11:00 and 11:20 fill the 10-term page, so the last
        // one is index 9 at 11:20.
        assertEquals(10, terms.getCount());
        assertTerm(term(terms, 0), day, "08:00");
        assertTerm(term(terms, 9), day, "11:20");
        // The next page is requested after the last shown term; the server resumes one second
        // after 11:20, so the next free slot is 11:40.
        slowAnswer("last_shown_term", () -> form.findViewById(R.id.moreTermsButton).performClick());
        waitFor(() -> terms.getCount() == 20);
        assertTerm(term(terms, 10), day, "11:40");
        // Doctor 104 also works in department 1 from 12:00 and has specialty 1, so these checks on
        // the second page (11:40 onward) show that the search is limited to the visit's own
        // doctor.
        for (int i = 0; i < terms.getCount(); i++)
        {
            assertEquals(101, term(terms, i).getDoctorId());
            assertEquals(1, term(terms, i).getDepartmentId());
        }

        // Tapping the first term (08:00) asks for confirmation in a dialog.
        terms.getChildAt(0).performClick();
        slowAnswer("/reschedule_visit/", () -> ShadowDialog.getLatestDialog().findViewById(R.id.okYesButton).performClick());
        // The list is looked up on each poll, since the visit list screen returns after the move;
        // the assignment keeps the last one in the field for the asserts below.
        waitFor(() -> main.getActiveFragment() instanceof VisitListFragment && (list = main.findViewById(R.id.listViewVisits)).getChildCount() == 2
                && text(list.getChildAt(0), R.id.VisitTime).equals("08:00 - 08:20"));
        assertEquals(LocalTime.of(8, 0), server.getVisits().get(0).timeFrom);
        assertEquals(day.toString(), text(list.getChildAt(0), R.id.VisitDateV));
        assertEquals(main.getString(R.string.visitChanged), dialogText());
    }

    @Test
    public void termTakenMeanwhileSaysSoAndBackLeadsToFormThenList()
    {
        openList(2);
        ListView terms = openFreeTerms();
        View form = main.getActiveFragment().getView();
        // The search runs from the form's default date and time, without setting either.
        form.findViewById(R.id.addVisitButton).performClick();
        waitFor(() -> terms.getChildCount() > 0);
        Visit first = term(terms, 0);
        // The search is limited to the visit's doctor, 101, so booking that first term for another
        // patient makes the server's free-slot check fail and the move gets a 400.
        server.takeTerm(101, LocalDate.parse(first.getDate()), LocalTime.parse(first.getTimeFrom()));

        terms.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okYesButton).performClick();
        waitFor(() -> dialogText().equals(main.getString(R.string.termNotFree)));
        // The rejected move leaves the visit at its 10:00 slot.
        assertEquals(LocalTime.of(10, 0), server.getVisits().get(0).timeFrom);

        // The first Back returns from the results to the search form, the second returns to the
        // visit list.
        main.onBackPressed();
        assertEquals(View.VISIBLE, form.findViewById(R.id.searchTermsLayout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.resultsLayout).getVisibility());
        main.onBackPressed();
        waitFor(() -> main.getActiveFragment() instanceof VisitListFragment
                && ((ListView) main.findViewById(R.id.listViewVisits)).getChildCount() == 2);
    }

    /**
     * The search starts by default at the coming quarter hour, an exact quarter included. The
     * phone's clock is put at a full hour by a time zone offset, as the real time cannot be set.
     */
    @Test
    public void freeTermSearchStartsAtComingQuarterHour() throws Exception
    {
        openList(2);
        TimeZone zone = TimeZone.getDefault();
        try
        {
            // Waits until the clock is at most 50 seconds into a minute, so the minute cannot roll
            // over between setting the zone and reading the form.
            while (ZonedDateTime.now().getSecond() > 50)
                Thread.sleep(200);
            // Minutes up to the next full UTC hour, e.g. 14:37 UTC gives 23, and GMT+00:23 shows
            // 15:00; at minute 0 it gives 0.
            int offset = Math.floorMod(-ZonedDateTime.now(ZoneOffset.UTC).getMinute(), 60);
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+00:%02d", offset)));
            // Truncated to the minute, as the form shows no seconds.
            long now = System.currentTimeMillis() / 60000 * 60000;
            openFreeTerms();
            View form = main.getActiveFragment().getView();
            SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The shown date and time are read in the time zone of the fragment's own format.
            shown.setTimeZone(ClosestFreeTermsFragment.DATE_FORMAT.getTimeZone());
            long start = shown.parse(text(form, R.id.visitDataField) + " " + text(form, R.id.visitTimeField)).getTime();
            // At an exact quarter hour the start may equal now; beyond now plus 15 minutes it
            // would have skipped a quarter.
            assertTrue("start " + (start - now) / 60000 + " min from now", start >= now && start <= now + 15 * 60000);
        }
        finally
        {
            // Restores the JVM-wide default zone so that later tests are not shifted.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Logs in, keeps the activity and its list, and waits until the list shows the given number of
     * rows.
     */
    private void openList(int rows)
    {
        main = logIn();
        list = main.findViewById(R.id.listViewVisits);
        waitFor(() -> list.getChildCount() == rows);
    }

    /** Taps the row and, in the dialog that it opens, the button. */
    private void choose(int row, int button)
    {
        list.getChildAt(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(button).performClick();
    }

    /** Opens the closest-free-terms screen for the first planned visit; gives its result list. */
    private ListView openFreeTerms()
    {
        choose(0, R.id.changeTerm);
        waitFor(() -> main.getActiveFragment() instanceof ClosestFreeTermsFragment);
        return main.getActiveFragment().getView().findViewById(R.id.visitResults);
    }

    /**
     * Pulls the list down, which shows the spinner. The layout calls its listener when the
     * spinner's animation ends, which only drawn frames advance, and Robolectric draws none; so the
     * listener that the list set is then called as that end would.
     */
    private void pullToRefresh()
    {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainer);
        long time = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // A 600-pixel downward drag: down at y 10, ten moves of 60 pixels 10 ms apart, up at y 610
        // after 110 ms.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++)
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, 610, 0));
        // Fails here if the pull was too short to start a refresh.
        assertTrue(swipe.isRefreshing());
        try
        {
            // The listener is held in a private field with no getter, so it is read by reflection.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        }
        catch (ReflectiveOperationException e)
        {
            // A renamed or missing field then fails the test instead of skipping the refresh.
            throw new AssertionError(e);
        }
    }

    /**
     * The date of the server's visit at that index, as the row shows it; the server keeps visits
     * in the order it created them.
     */
    private String visit(int index)
    {
        return server.getVisits().get(index).date.toString();
    }

    /**
     * Items of the free-terms adapter are Visit entities.
     */
    private static Visit term(ListView terms, int position)
    {
        return (Visit) terms.getAdapter().getItem(position);
    }

    private static void assertTerm(Visit term, LocalDate day, String from)
    {
        // Date and time are compared as one string, so a failure shows both.
        assertEquals(day + " " + from, term.getDate() + " " + term.getTimeFrom());
    }

    private static void assertRow(View row, String date, String time, String doctor, String office, String state)
    {
        // The five cells are compared as one list, so a failure shows every field of the row at
        // once.
        assertEquals(Arrays.asList(date, time, doctor, office, state), Arrays.asList(text(row, R.id.VisitDateV),
                text(row, R.id.VisitTime), text(row, R.id.VisitDoctorSurnameAndName), text(row, R.id.VisitOffice),
                text(row, R.id.VisitStatus)));
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
