/*
 * Drives the booking flow of MainActivity under Robolectric against the stub ClinicServer. Each
 * test logs in, opens the add-visit form from the visit list, fills the fields through their
 * choice lists, searches free terms and books one or is refused. It then checks the server's
 * stored visits, dialogs, toasts and the shared visit list. Every helper treats the active
 * fragment's view as the form, and main must be set by openForm or logIn before any helper reads
 * it. choose and search wrap their taps in slowAnswer for the matching request path, then wait
 * with waitFor until the next screen or the results are in place.
 */
package com.weldanor.dr100Pacjent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.weldanor.dr100Pacjent.activities.MainActivity;
import com.weldanor.dr100Pacjent.entity.Visit;
import com.weldanor.dr100Pacjent.fragments.visits.AddVisitFragment;
import com.weldanor.dr100Pacjent.fragments.visits.SimpleFragmentForVisit;
import com.weldanor.dr100Pacjent.fragments.visits.VisitListFragment;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import clinicstub.ClinicServer;

/**
 * Booking a visit from the visit list's add button: the search form, its choice lists, the free
 * terms and the booking.
 */
public class BookingTest extends ClinicTestCase
{
    private MainActivity main;

    @Test
    public void bookVisitFromAddButton()
    {
        openForm();
        choose(R.id.townField, "Kraków");
        choose(R.id.specialtyField, "Internista");
        // now is read before the doctor choice that fills the start, so a minute may pass in
        // between. The bound below allows up to 15 minutes after now: with now at 10:00 and the
        // field filled at 10:01, the start is 10:15, which is still before 10:16.
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        choose(R.id.doctorField, "Wszyscy lekarze");
        // The start fills in as now, rounded up to a quarter hour.
        LocalDateTime start = LocalDateTime.parse(text(R.id.dateField) + "T" + text(R.id.hourField));
        assertEquals(0, start.getMinute() % 15);
        assertTrue(!start.isBefore(now) && start.isBefore(now.plusMinutes(16)));

        // This picks a weekday one week ahead. When today plus 7 falls on a Saturday or Sunday, it
        // moves on to the Monday.
        LocalDate day = LocalDate.now().plusDays(7);
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY)
            day = day.plusDays(1);
        tap(R.id.dateField);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so March (getMonthValue() 3) is passed as 2.
        datePicker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(R.id.hourField);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(12, 0);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(day.toString(), text(R.id.dateField));
        assertEquals("12:00", text(R.id.hourField));

        // The first term must be the picked day at 12:00, which shows the search starts from the
        // chosen start and not from now.
        List<Visit> terms = search();
        assertEquals(10, terms.size());
        assertEquals(day.toString(), terms.get(0).getDate());
        assertEquals("12:00", terms.get(0).getTimeFrom());
        ListView results = form().findViewById(R.id.visitResults);
        // The more-terms request goes out over a slow answer, and the list must grow from the
        // first 10 terms to 20.
        slowAnswer("last_shown_term", () -> tap(R.id.moreTermsButton));
        waitFor(() -> results.getCount() == 20);

        // A tap on the first row opens the confirm dialog, and its yes button sends the
        // /add_visit/ request.
        results.getAdapter().getView(0, null, results).performClick();
        slowAnswer("/add_visit/", () -> ShadowDialog.getLatestDialog().findViewById(R.id.okYesButton).performClick());
        // day is reassigned in the weekend loop, so it is not effectively final; the lambdas
        // capture this copy instead.
        LocalDate booked = day;
        waitFor(() -> ownVisitAt(booked, LocalTime.NOON) != null);
        assertEquals(Integer.valueOf(1), ownVisitAt(day, LocalTime.NOON).specialty);
        waitFor(() -> main.getString(R.string.visitAdded).equals(dialogText()));
        // The visit list holds the start with seconds ("12:00:00"), while the form shows "12:00".
        waitFor(() -> main.getActiveFragment() instanceof VisitListFragment && listed(booked.toString(), "12:00:00"));
    }

    /** The search sends the chosen specialty and only the ticked departments. */
    @Test
    public void searchSendsSpecialtyAndTickedDepartments()
    {
        openForm();
        choose(R.id.townField, "Kraków");
        choose(R.id.specialtyField, "Kardiolog");
        choose(R.id.doctorField, "Wszyscy lekarze");
        List<Visit> cardiology = search();
        assertFalse(cardiology.isEmpty());
        for (Visit term : cardiology)
            assertTrue(term.getDoctorId() == 102 || term.getDoctorId() == 104);

        // Back from the results must show the choice fields again rather than leave the form.
        main.onBackPressed();
        assertEquals(View.VISIBLE, form().findViewById(R.id.chooseDataLayout).getVisibility());
        choose(R.id.specialtyField, "Wszystkie specjalizacje");
        // A chosen specialty leaves every department ticked (see
        // formRefusesMissingFieldsAndKeepsChoices), so this click unticks one. The search may then
        // return terms only from the departments still ticked.
        department("Poradnia Kardiologiczna").performClick();
        choose(R.id.doctorField, "Wszyscy lekarze");
        boolean internist = false;
        for (Visit term : search())
        {
            assertEquals(1, term.getDepartmentId());
            internist |= term.getDoctorId() == 101;
        }
        assertTrue(internist);

        // The first back leaves the results and the second leaves the form; after that, the form's
        // choices must be gone from the shared globals.
        main.onBackPressed();
        main.onBackPressed();
        waitFor(() -> main.getActiveFragment() instanceof VisitListFragment);
        assertFalse(globals().getFieldsToAddVisit().containsKey("city"));
    }

    /**
     * The search needs every field, the doctor list a ticked department, and back from a choice
     * list keeps the choices.
     */
    @Test
    public void formRefusesMissingFieldsAndKeepsChoices()
    {
        openForm();
        choose(R.id.townField, "Kraków");
        choose(R.id.specialtyField, "Kardiolog");
        assertTrue(department("Przychodnia Centrum").isChecked());
        assertTrue(department("Poradnia Kardiologiczna").isChecked());
        // No doctor has been chosen yet, so the search is refused with a toast.
        tap(R.id.addVisitButton);
        assertEquals(main.getString(R.string.fillAllDatas), ShadowToast.getTextOfLatestToast());

        // Both clicks untick their boxes, so opening the doctor list must be refused and the form
        // must stay.
        department("Przychodnia Centrum").performClick();
        department("Poradnia Kardiologiczna").performClick();
        tap(R.id.doctorField);
        assertEquals(main.getString(R.string.minimumOneDepartment), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getActiveFragment() instanceof AddVisitFragment);

        department("Poradnia Kardiologiczna").performClick();
        BaseFragment before = main.getActiveFragment();
        tap(R.id.doctorField);
        // Back from the doctor list gives a new AddVisitFragment instance, which must rebuild the
        // town, specialty and department choices.
        waitFor(() -> main.getActiveFragment() instanceof SimpleFragmentForVisit);
        main.onBackPressed();
        waitFor(() -> main.getActiveFragment() instanceof AddVisitFragment && main.getActiveFragment() != before
                && main.getActiveFragment().getView() != null);
        assertEquals("Kraków", text(R.id.townField));
        assertEquals("Kardiolog", text(R.id.specialtyField));
        assertFalse(department("Przychodnia Centrum").isChecked());
        assertTrue(department("Poradnia Kardiologiczna").isChecked());
    }

    @Test
    public void takenTermGivesConflictDialog()
    {
        openForm();
        choose(R.id.townField, "Kraków");
        choose(R.id.specialtyField, "Internista");
        choose(R.id.doctorField, "Wszyscy lekarze");
        Visit term = search().get(0);
        LocalDate date = LocalDate.parse(term.getDate());
        LocalTime from = LocalTime.parse(term.getTimeFrom());
        // The term is taken on the server after it was listed, so booking it must end in the
        // same-day conflict dialog and store no visit.
        server.takeTerm(term.getDoctorId(), date, from);

        ListView results = form().findViewById(R.id.visitResults);
        results.getAdapter().getView(0, null, results).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okYesButton).performClick();
        waitFor(() -> main.getString(R.string.termTheSameDay).equals(dialogText()));
        assertNull(ownVisitAt(date, from));
    }

    /** A department without a city gives an empty row in the town list; the others stay choosable. */
    @Test
    public void townListTakesCityWithoutName()
    {
        // One department gets an empty city name; the town list must still let Kraków be chosen.
        server.setCity(3, "");
        openForm();
        choose(R.id.townField, "Kraków");
        assertEquals("Kraków", text(R.id.townField));
    }

    @Test
    public void addButtonRefusedWithoutPatientAccounts()
    {
        server.setHasPatientAccountOption(false);
        main = logIn();
        waitFor(() -> main.getActiveFragment() != null && main.getActiveFragment().getView() != null);
        main.getActiveFragment().requireView().findViewById(R.id.addVisitButton).performClick();
        // waitFor gets a condition that holds at once.
        waitFor(() -> true);
        assertEquals(main.getString(R.string.funcionalityNotUseable), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getActiveFragment() instanceof VisitListFragment);
    }

    /** Logs in and taps the visit list's add button. */
    private void openForm()
    {
        main = logIn();
        waitFor(() -> main.getActiveFragment() != null && main.getActiveFragment().getView() != null);
        main.getActiveFragment().requireView().findViewById(R.id.addVisitButton).performClick();
        waitFor(() -> main.getActiveFragment() instanceof AddVisitFragment && main.getActiveFragment().getView() != null);
    }

    private View form()
    {
        return main.getActiveFragment().requireView();
    }

    private String text(int id)
    {
        return ((TextView) form().findViewById(id)).getText().toString();
    }

    private void tap(int id)
    {
        form().findViewById(id).performClick();
        // waitFor gets a condition that holds at once, right after the tap.
        waitFor(() -> true);
    }

    /**
     * Taps a form button, then the row with the text in the choice list it opens; the screen goes
     * on while the list, and after a specialty the departments, travel over a slow network.
     */
    private void choose(int button, String row)
    {
        BaseFragment before = main.getActiveFragment();
        // Any button other than the town and specialty fields is taken as the doctor field.
        String path = button == R.id.townField ? "/cities/" : button == R.id.specialtyField ? "/specialties_for_city/" : "/possible_doctors";
        slowAnswer(path, () -> tap(button));
        waitFor(() -> main.getActiveFragment() instanceof SimpleFragmentForVisit && main.getActiveFragment().getView() != null);
        ListView list = form().findViewById(R.id.simpleList);
        // Rows are built through the adapter's getView, so the match does not depend on which rows
        // the ListView has laid out.
        for (int i = 0; i < list.getCount(); i++)
        {
            View view = list.getAdapter().getView(i, null, list);
            if (row.equals(((TextView) view.findViewById(R.id.simpleName)).getText().toString()))
            {
                if (button != R.id.specialtyField)
                    view.performClick();
                else
                    slowAnswer("/departments_for_specialty/", view::performClick);
                waitFor(() -> main.getActiveFragment() instanceof AddVisitFragment && main.getActiveFragment() != before
                        && main.getActiveFragment().getView() != null);
                if (button == R.id.specialtyField)
                    waitFor(() -> ((ViewGroup) form().findViewById(R.id.departmentsLayout)).getChildCount() > 0);
                return;
            }
        }
        // When no row matches, the test fails with the missing text.
        throw new AssertionError("no " + row);
    }

    private CheckBox department(String name)
    {
        ViewGroup departments = form().findViewById(R.id.departmentsLayout);
        for (int i = 0; i < departments.getChildCount(); i++)
            if (name.equals(((CheckBox) departments.getChildAt(i)).getText().toString()))
                return (CheckBox) departments.getChildAt(i);
        throw new AssertionError("no " + name);
    }

    /** Searches the free terms, which travel over a slow network while the screen goes on. */
    private List<Visit> search()
    {
        slowAnswer("/free_terms/", () -> tap(R.id.addVisitButton));
        // The results layout becoming visible marks the end of the search.
        waitFor(() -> form().findViewById(R.id.resultsLayout).getVisibility() == View.VISIBLE);
        return terms();
    }

    private List<Visit> terms()
    {
        ListView results = form().findViewById(R.id.visitResults);
        List<Visit> terms = new ArrayList<>();
        for (int i = 0; i < results.getCount(); i++)
            terms.add((Visit) results.getAdapter().getItem(i));
        return terms;
    }

    private ClinicServer.Visit ownVisitAt(LocalDate date, LocalTime from)
    {
        // Gives the stub patient's visit at that date and start, or null when there is none.
        for (ClinicServer.Visit v : server.getVisits())
            if (v.patient == ClinicServer.PATIENT_ID && v.date.equals(date) && v.timeFrom.equals(from))
                return v;
        return null;
    }

    private boolean listed(String date, String timeFrom)
    {
        // Reads the visit adapter kept in globals, which is the list the visit list screen shows.
        for (int i = 0; i < globals().getVisitAdapter().getCount(); i++)
        {
            Visit v = globals().getVisitAdapter().getItem(i);
            if (date.equals(v.getDate()) && timeFrom.equals(v.getTimeFrom()))
                return true;
        }
        return false;
    }

}
