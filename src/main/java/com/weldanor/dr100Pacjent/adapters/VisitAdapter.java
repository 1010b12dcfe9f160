/*
 * Feeds a ListView with either the patient's planned visits or free terms, chosen by forFreeTerms,
 * and turns clicks on rows into visit requests. setData copies the visits, rebuilds a first-letter
 * index for the SectionIndexer methods, switches between the empty view and the list, and notifies
 * observers. getView builds each row, colours it by visit state, and gives the row and its text
 * views one shared click listener. In planned-visit mode, clicking an actual visit opens a
 * change/cancel dialog; change navigates to ClosestFreeTermsFragment, and cancel asks for
 * confirmation before CancelVisit runs. In free-term mode, a click asks to move oldVisitId to that
 * term (EditVisit) when edit is true, or to book it (AddVisit) otherwise, so setOldVisitId must be
 * called before an edit can target the right visit.
 */
package com.weldanor.dr100Pacjent.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.entity.Department;
import com.weldanor.dr100Pacjent.entity.Visit;
import com.weldanor.dr100Pacjent.fragments.visits.ClosestFreeTermsFragment;
import com.weldanor.dr100Pacjent.model.visits.AddVisit;
import com.weldanor.dr100Pacjent.model.visits.CancelVisit;
import com.weldanor.dr100Pacjent.model.visits.EditVisit;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.dr100Pacjent.utils.Urls;
import com.weldanor.dr100Pacjent.utils.VisitStates;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VisitAdapter extends BaseAdapter implements SectionIndexer, AdapterView.OnItemSelectedListener, Serializable {
    /**
     * Bundle keys that showChangeRemoveDialog fills for ClosestFreeTermsFragment, so the next
     * screen can look up free terms for the same doctor, department and specialities.
     */
    public static final String OLD_VISIT_ID = "OLD_VISIT_ID";
    public static final String DOCTOR_ID = "DOCTOR_ID";
    public static final String DEPARTMENT_ID = "DEPARTMENT_ID";
    public static final String DOCTOR_SPECS = "DOCTOR_SPECS";
    public static final String VISIT_SPEC = "VISIT_SPEC";

    public static final String EDIT = "EDIT";

    /**
     * Not final: when the activity is finishing, the click handlers and showChangeRemoveDialog
     * replace it with globals.getActive(), and the new value is kept for all later calls.
     */
    private NavigateActivity activity;
    /**
     * Picks the row layout, the fields filled in getView, and what a click does.
     */
    private boolean forFreeTerms;

    /**
     * Only read in free-term mode: true asks to move oldVisitId to the clicked term, false asks to
     * book it. Set by the constructor and setEdit, and also flipped by the change and cancel
     * buttons of the dialog.
     */
    private boolean edit;

    /**
     * Owned copy of the shown visits. Row positions in getView, getItem and getItemId index this
     * list and the parallel items list.
     */
    private final ArrayList<Visit> visitsData = new ArrayList<>();
    private final Globals globals;
    /**
     * Visit that editVisit moves. It stays 0 until setOldVisitId is called.
     */
    private int oldVisitId;

    /**
     * items has one entry per visit in the same order; sections has one entry per run of rows that
     * share a header.
     */
    private final List<Item> items = new ArrayList<>();
    private final List<Section> sections = new ArrayList<>();

    /**
     * Both stay null until their setters run. setData changes visibility only when emptyListView
     * is set, and then it also uses list, so a caller that sets the empty view must set the list
     * too.
     */
    private View emptyListView = null;
    private ListView list = null;

    /**
     * Starts with the planned visits from globals even in free-term mode. The empty view and list
     * are not set yet at this point, so this first setData call does not change any visibility.
     */
    public VisitAdapter(NavigateActivity activity, final Globals globals, boolean forFreeTerms, boolean edit) {
        this.activity = activity;
        this.globals = globals;
        this.forFreeTerms = forFreeTerms;
        this.edit = edit;
        setData(globals.getPlannedVisits());
    }

    /**
     * A null data argument clears the adapter and leaves it empty. Visits are copied, so later
     * changes to the caller's list do not show until setData is called again.
     */
    public void setData(ArrayList<Visit> data) {
        visitsData.clear();
        items.clear();
        sections.clear();
        if (data != null) {
            visitsData.addAll(data);
        }
        // Group visits into sections by the first letter of the patient's name. The index is built
        // anew for each data set, so it never answers for rows shown before.
        String lastHeader = null;
        for (int p = 0; p < visitsData.size(); p++) {
            final Item item = new Item();
            String header;

            if (visitsData.get(p) != null && visitsData.get(p).getPatient() != null) {
                // String.valueOf turns a null name into "null", which puts the row under "N". An
                // empty name gets an empty header.
                item.name = String.valueOf(visitsData.get(p).getPatient().getName());
                header = item.name.isEmpty() ? "" : item.name.substring(0, 1).toUpperCase();
            } else {
                header = "";
                item.name = "";
            }

            // A section starts only when the header differs from the previous row's, so the order
            // of the data decides the sections. Names Anna, Adam, Bob give A at 0 and B at 2,
            // while Anna, Bob, Alex give three sections: A, B and A again.
            if (!header.equals(lastHeader)) {
                final Section section = new Section();
                section.header = header;
                section.startPosition = p;
                sections.add(section);
                lastHeader = header;
            }
            // Index of the section the row belongs to, which is the last section added, including
            // one just created above.
            item.sectionNumber = sections.size() - 1;
            items.add(item);
        }

        // Shows the empty view and hides the list when there is no visit, and the reverse
        // otherwise.
        if (getCount() == 0 && emptyListView != null) {
            emptyListView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else if (emptyListView != null) {
            emptyListView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
        // Called last so the ListView redraws from the rebuilt visits and index.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts visitsData, which setData keeps the same length as items.
        return visitsData.size();
    }

    @Override
    public Visit getItem(int position) {
        return visitsData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null entry reports id 0.
        return visitsData.get(position) == null ? 0 : visitsData.get(position).getVisitId();
    }

    /**
     * Selection callbacks are left as no-ops.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call, and the passed-in view is not used.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi;

        if (forFreeTerms) {
            vi = inflater.inflate(R.layout.free_term_row, null);
        } else {
            vi = inflater.inflate(R.layout.visit_for_list, null);
        }

        final LinearLayout visitDetailsRow = vi.findViewById(R.id.visitDetailsRow);
        final TextView VisitDoctorSurnameAndName = vi.findViewById(R.id.VisitDoctorSurnameAndName);
        final TextView VisitTime = vi.findViewById(R.id.VisitTime);
        final TextView VisitDate = vi.findViewById(R.id.VisitDateV);
        final TextView VisitOffice = vi.findViewById(R.id.VisitOffice);
        final Visit visit = visitsData.get(position);

        // A null visit returns the inflated row unchanged, with no click listener.
        if (visit != null) {
            // First colouring by isActual. In planned-visit mode the status block further down can
            // repaint the background.
            if (!forFreeTerms) {
                if (visit.isActual()) {
                    visitDetailsRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.visit_green));
                } else {
                    visitDetailsRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.visit_gray));
                }
            }

            if (visit.getDoctorName() != null) {
                VisitDoctorSurnameAndName.setText(visit.getDoctorName());
            }

            trimTimeToMinutesIfNeeded(VisitTime, visit);

            // Only positive department ids of a loaded department are looked up. Otherwise the
            // office text stays as inflated.
            if (visit.getDepartmentId() > 0 && globals.getDepartments().get(visit.getDepartmentId()) != null) {
                VisitOffice.setText(globals.getDepartments().get(visit.getDepartmentId()).toString());
            }
            VisitDate.setText(visit.getDate());

            // Captures this row's visit. In planned-visit mode, clicks on visits that are not
            // actual do nothing.
            final View.OnClickListener goToVisitListener = clickedView -> {
                if (!forFreeTerms) {
                    if (visit.isActual()) {
                        showChangeRemoveDialog(visit);
                    }
                } else {
                    if (edit) {
                        // Fills the prompt with the term's date, start and end times, in that
                        // order.
                        final String question = String.format(activity.getString(R.string.shouldChangeVisitTerm), visit.getDate(), visit.getTimeFrom(), visit.getTimeTo());

                        View.OnClickListener okYesListener = yesButton -> editVisit(visit);
                        View.OnClickListener cancelNoListener = noButton -> {};
                        // Swaps in the currently active activity so the dialog is attached to one
                        // that is still alive.
                        if (activity.isFinishing()) {
                            activity = (NavigateActivity) globals.getActive();
                        }
                        FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(
                                activity,
                                activity.getString(com.weldanor.utils.R.string.lookOut),
                                R.id.visitConflictTitle,
                                question,
                                R.id.visitConflict,
                                activity.getString(R.string.yes),
                                R.id.okYesButton,
                                okYesListener,
                                activity.getString(R.string.no),
                                R.id.noNoButton,
                                cancelNoListener,
                                true,
                                R.layout.yes_no_info,
                                true
                        );
                    } else {
                        final String question = String.format(activity.getString(R.string.shouldAddVisitTerm), visit.getDate(), visit.getTimeFrom(), visit.getTimeTo());

                        // Books the term for the logged-in user's id as the patient.
                        View.OnClickListener okYesListener = yesButton -> addVisit(visit, globals.getLoggedUser().getId());
                        View.OnClickListener cancelNoListener = noButton -> {};
                        if (activity.isFinishing()) {
                            activity = (NavigateActivity) globals.getActive();
                        }
                        FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(
                                activity,
                                activity.getString(com.weldanor.utils.R.string.lookOut),
                                R.id.visitConflictTitle,
                                question,
                                R.id.visitConflict,
                                activity.getString(R.string.yes),
                                R.id.okYesButton,
                                okYesListener,
                                activity.getString(R.string.no),
                                R.id.noNoButton,
                                cancelNoListener,
                                true,
                                R.layout.yes_no_info,
                                true
                        );
                    }
                }
            };

            // The same listener is set on the row and its text views, so a tap on any of them runs
            // the same action.
            vi.setOnClickListener(goToVisitListener);
            VisitDoctorSurnameAndName.setOnClickListener(goToVisitListener);
            VisitTime.setOnClickListener(goToVisitListener);
            VisitOffice.setOnClickListener(goToVisitListener);

            if (forFreeTerms) {
                // Looks up the department again, without the positive-id check used above. The
                // department name replaces the office text set earlier.
                final Department d = globals.getDepartments().get(visit.getDepartmentId());
                final TextView address = vi.findViewById(R.id.VisitAddress);
                if (d != null) {
                    // The phone part is left out when the telephone is null or the literal text
                    // "null", giving "city, street" instead of "city, street, tel: number".
                    if (d.getTelephone() == null || d.getTelephone().equals("null")) {
                        address.setText(String.format("%s, %s", d.getCity(), d.getStreet()));
                    } else {
                        address.setText(String.format("%s, %s, tel: %s", d.getCity(), d.getStreet(), d.getTelephone()));
                    }
                    VisitOffice.setText(d.getName());
                } else {
                    address.setText("");
                    VisitOffice.setText("");
                }
            } else {
                final TextView VisitStatus = vi.findViewById(R.id.VisitStatus);
                if (visit.getState() != null) {
                    // When the facility requires the doctor to approve reservations, a visit in
                    // the reservation state shows waitingForApproval on the menu_bg background.
                    // Any other state shows its own text, with a gray or green background chosen
                    // by isActual. Without that requirement, only the state text is set.
                    if (globals.getFacility().isRequireDoctorReservationApproval()) {
                        // The visit's state string is compared with the reservation state resolved
                        // through the activity.
                        if (visit.getState().equals(VisitStates.VISIT_STATE_RESERVATION.getState(activity))) {
                            VisitStatus.setText(R.string.waitingForApproval);
                            VisitStatus.setTextColor(ContextCompat.getColor(activity, R.color.chosen_field_text));
                            VisitTime.setTextColor(ContextCompat.getColor(activity, R.color.chosen_field_text));
                            VisitOffice.setTextColor(ContextCompat.getColor(activity, R.color.chosen_field_text));
                            VisitDate.setTextColor(ContextCompat.getColor(activity, R.color.chosen_field_text));
                            VisitDoctorSurnameAndName.setTextColor(ContextCompat.getColor(activity, R.color.chosen_field_text));
                            visitDetailsRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.menu_bg));
                        } else {
                            if (!visit.isActual()) {
                                VisitStatus.setText(visit.getState());
                                VisitStatus.setTextColor(ContextCompat.getColor(activity, R.color.dark_orange_color));
                                VisitTime.setTextColor(ContextCompat.getColor(activity, R.color.menu_bg));
                                VisitOffice.setTextColor(ContextCompat.getColor(activity, R.color.default_text_color));
                                VisitDate.setTextColor(ContextCompat.getColor(activity, R.color.menu_bg));
                                VisitDoctorSurnameAndName.setTextColor(ContextCompat.getColor(activity, R.color.default_text_color));
                                visitDetailsRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.visit_gray));
                            } else {
                                VisitStatus.setText(visit.getState());
                                VisitStatus.setTextColor(ContextCompat.getColor(activity, R.color.dark_orange_color));
                                VisitTime.setTextColor(ContextCompat.getColor(activity, R.color.menu_bg));
                                VisitOffice.setTextColor(ContextCompat.getColor(activity, R.color.default_text_color));
                                VisitDate.setTextColor(ContextCompat.getColor(activity, R.color.menu_bg));
                                VisitDoctorSurnameAndName.setTextColor(ContextCompat.getColor(activity, R.color.default_text_color));
                                visitDetailsRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.visit_green));
                            }
                        }
                    } else {
                        VisitStatus.setText(visit.getState());
                    }
                }
                // Makes the status text trigger the same click action as the rest of the row.
                VisitStatus.setOnClickListener(goToVisitListener);
            }
        }
        return vi;
    }

    /**
     * Moves the visit oldVisitId to the chosen term. The request runs in the background, and
     * EditVisit reports its outcome.
     */
    private void editVisit(Visit newVisit) {
        // The URL is the core base chosen by isProd followed by the endpoint path with the token
        // placeholder replaced.
        String query = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                Urls.EDIT_VISIT.replace("##TOKEN##", globals.getToken()));
        new EditVisit(activity, globals, oldVisitId, newVisit).execute(query);
    }

    /**
     * Sends a booking for patientId. It runs and reports as editVisit does.
     */
    private void addVisit(Visit newVisit, int patientId) {
        // Both the patient id and the token placeholders are replaced before the request is sent.
        String query = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                Urls.ADD_VISIT
                        .replace("##PATIENT_ID##", String.valueOf(patientId))
                        .replace("##TOKEN##", globals.getToken()));
        new AddVisit(activity, globals, newVisit).execute(query);
    }

    /**
     * Sends a cancellation for the visit's id. It runs and reports as editVisit does.
     */
    private void cancelVisit(Visit removeVisit) {
        String query = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                Urls.CANCEL_VISIT
                        .replace("##TOKEN##", globals.getToken())
                        .replace("##VISIT_ID_VALUE##", String.valueOf(removeVisit.getVisitId())));
        new CancelVisit(activity, globals).execute(query);
    }

    /**
     * Offers change or cancel for one visit in a custom dialog. Both actions work only when the
     * facility has the patient account option; otherwise each shows a toast.
     */
    private void showChangeRemoveDialog(final Visit visit) {
        if (activity.isFinishing()) {
            activity = (NavigateActivity) globals.getActive();
        }
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.visit_change_dialog, null);
        dialogBuilder.setView(dialogView);

        final Button changeButton = dialogView.findViewById(R.id.changeTerm);
        final Button cancelButton = dialogView.findViewById(R.id.removeTerm);

        final AlertDialog dialog = dialogBuilder.create();

        // Passes the visit's id, doctor, department and specialities so the free-terms screen can
        // find replacement terms. The dialog is dismissed on both branches.
        changeButton.setOnClickListener(view -> {
            if (globals.getFacility().isHasPatientAccountOption()) {
                Bundle bundle = new Bundle();
                bundle.putInt(OLD_VISIT_ID, visit.getVisitId());
                bundle.putInt(DOCTOR_ID, visit.getDoctorId());
                bundle.putInt(DEPARTMENT_ID, visit.getDepartmentId());
                bundle.putIntegerArrayList(DOCTOR_SPECS, visit.getDoctorSpec());
                bundle.putParcelable(VISIT_SPEC, visit.getVisitSpec());
                bundle.putBoolean(EDIT, true);
                // Marks this adapter as editing before it navigates away.
                edit = true;
                activity.navigate(ClosestFreeTermsFragment.newInstance(bundle), NavigationLevel.SECOND);
            } else {
                Toast.makeText(activity, R.string.funcionalityNotUseable, Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        });

        // Closes the choice dialog before the confirmation dialog opens.
        cancelButton.setOnClickListener(view -> {
            dialog.dismiss();
            if (globals.getFacility().isHasPatientAccountOption()) {
                edit = false;
                // Fills the prompt with the date, start time, end time and doctor name, in that
                // order.
                final String question = String.format(activity.getString(R.string.reallyShouldCancelVisit), visit.getDate(), visit.getTimeFrom(), visit.getTimeTo(), visit.getDoctorName());
                View.OnClickListener okYesListener = yesButton -> cancelVisit(visit);
                View.OnClickListener cancelNoListener = noButton -> {};

                FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(
                        activity,
                        activity.getString(R.string.cancelVisit),
                        R.id.visitConflictTitle,
                        question,
                        R.id.visitConflict,
                        activity.getString(R.string.yes),
                        R.id.okYesButton,
                        okYesListener,
                        activity.getString(R.string.no),
                        R.id.noNoButton,
                        cancelNoListener,
                        true,
                        R.layout.yes_no_info,
                        true
                );
            } else {
                Toast.makeText(activity, R.string.funcionalityNotUseable, Toast.LENGTH_SHORT).show();
            }
        });

        // The dialog is shown only for an actual visit and only while the activity is not
        // finishing; otherwise the case is logged under VISIT_BLOCKED.
        if(visit.isActual() && !activity.isFinishing()) {
            dialog.show();
        } else {
            Log.d("VISIT_BLOCKED", String.format("Visit.isActual(): %s", visit.isActual()));
        }

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        if (dialog != null && dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // Cuts times given with seconds (e.g. "HH:mm:ss") down to "HH:mm"
    private void trimTimeToMinutesIfNeeded(TextView timeView, Visit visit) {
        // Anything longer than 7 characters is cut to its first 5. For example, "08:30:00" and
        // "09:00" become "08:30 - 09:00", while times of 7 characters or fewer are kept as they
        // are.
        String timeFrom = visit.getTimeFrom().length() > 7 ? visit.getTimeFrom().substring(0, 5) : visit.getTimeFrom();
        String timeText = visit.getTimeTo().length() > 7 ?
                String.format("%s - %s", timeFrom, visit.getTimeTo().substring(0, 5)) :
                String.format("%s - %s", timeFrom, visit.getTimeTo());
        timeView.setText(timeText);
    }


    /**
     * One run of rows sharing a header. toString returns the header, so the array from getSections
     * shows as letters.
     */
    private class Section {
        String header;
        int startPosition;

        @Override
        public String toString() {
            return header;
        }
    }

    /**
     * Per-row entry. sectionNumber indexes the sections list.
     */
    private class Item {
        String name;
        int sectionNumber;
    }

    /**
     * An index past the last section is returned unchanged. With 2 sections, an index of 5 returns
     * position 5.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sections.size() <= sectionIndex)
            return sectionIndex;
        return sections.get(sectionIndex).startPosition;
    }

    /**
     * A position past the last item is returned unchanged instead of being mapped to a section.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (items.size() <= position)
            return position;
        return items.get(position).sectionNumber;
    }

    @Override
    public Object[] getSections() {
        // Returns a new array of the Section objects on each call, in the order they start in the
        // list.
        return sections.toArray();
    }

    public void setEmptyListView(View emptyListView) {
        this.emptyListView = emptyListView;
    }

    /**
     * Chooses between moving and booking for later free-term clicks.
     */
    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public void setList(ListView list) {
        this.list = list;
    }

    /**
     * Must be set before a free-term click in edit mode, since editVisit sends this id.
     */
    public void setOldVisitId(int oldVisitId) { this.oldVisitId = oldVisitId; }
}
