/*
 * Lets a logged-in patient search for the closest free visit terms by choosing, in order, a town,
 * a specialty, departments, a doctor and a start date and time, then shows the terms found in a
 * list that the more-terms button can extend. Choices live in the application-wide Globals object:
 * a field map keyed "city", "specialty" and "doctor", a SparseArray of departments with checked
 * flags, a shared free-terms adapter and the chosen start calendar. Because of that, they outlast
 * this fragment while a SimpleFragmentForVisit picker is on screen. onCreateView rebuilds the form
 * from that map and wires each button to a background task whose onPostExecute opens a picker or
 * updates the results. Changing an earlier choice disables and forgets every later one.
 */
package com.weldanor.dr100Pacjent.fragments.visits;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.adapters.VisitAdapter;
import com.weldanor.dr100Pacjent.entity.KeyValueHelper;
import com.weldanor.dr100Pacjent.entity.ParcelableString;
import com.weldanor.dr100Pacjent.entity.Visit;
import com.weldanor.dr100Pacjent.fragments.LoginFragment;
import com.weldanor.dr100Pacjent.model.visits.CheckClosestFreeTerms;
import com.weldanor.dr100Pacjent.model.visits.GetDepartments;
import com.weldanor.dr100Pacjent.model.visits.GetDoctor;
import com.weldanor.dr100Pacjent.model.visits.GetSpecialty;
import com.weldanor.dr100Pacjent.model.visits.GetTowns;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.dr100Pacjent.utils.Urls;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TextUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Created through newInstance with an arguments Bundle. onCreate must run before onCreateView,
 * because the globals and adapter it sets are used there.
 */
public class AddVisitFragment extends BaseFragment {

    /**
     * Visit being assembled. It is seeded from the arguments in onCreate and gets its date and
     * time text from setDateOnButton and setTimeOnButton.
     */
    private Visit visit;
    /**
     * Chosen start moment. It is null until a date or time picker is first opened or a doctor
     * choice is restored outside edit mode, and the search button refuses to run while it is null.
     */
    private Calendar startCalendar;
    private Button visitDataField, visitTimeField, townButton, doctorButton, specialtyButton;
    private int specialtyId = -1, doctorId = -1;
    private Globals globals;
    private VisitAdapter adapter;
    /**
     * Terms shown in the results list. Each new search replaces them, and the more-terms button
     * appends to them and reads their last element.
     */
    private ArrayList<Visit> freeTerms;
    private RelativeLayout resultsLayout;
    private LinearLayout noResultsLayout;
    private LinearLayout buttonLayoyut;
    private ScrollView chooseDataLayout;
    /**
     * URL of the last free-terms search, kept so the more-terms button can repeat it with a
     * last_shown_term parameter added.
     */
    private String url;
    /**
     * Set from the EDIT argument. When true, the date and time are not prefilled with the rounded
     * current time after a doctor is restored.
     */
    private boolean edit;
    /**
     * Formats shared by all instances. The strings they produce go both onto the buttons and into
     * the search URL.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Utils.PL);
    private static final SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH:mm", Utils.PL);
    private TextView addVisitTitle;

    public AddVisitFragment() {
    }

    /**
     * The bundle may carry any of the keys read in onCreate; none of them is required.
     */
    public static AddVisitFragment newInstance(Bundle args) {
        AddVisitFragment fragment = new AddVisitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        visit = new Visit();

        // Each argument is optional and is copied onto the visit only when its key is present.
        if (getArguments() != null) {
            if (getArguments().containsKey("DOCTOR_ID")) {
                visit.setDoctorId(getArguments().getInt("DOCTOR_ID"));
            }

            if (getArguments().containsKey("DEPARTMENT_ID")) {
                visit.setDepartmentId(getArguments().getInt("DEPARTMENT_ID"));
            }

            if (getArguments().containsKey("OLD_VISIT_ID")) {
                visit.setVisitId(getArguments().getInt("OLD_VISIT_ID"));
            }

            if (getArguments().containsKey("EDIT")) {
                edit = getArguments().getBoolean("EDIT");
            }

            if(getArguments().containsKey("DOCTOR_SPECS")){
                visit.setDoctorSpec(getArguments().getIntegerArrayList("DOCTOR_SPECS"));
            }

            if(getArguments().containsKey("VISIT_SPEC")){
                visit.setVisitSpec(getArguments().getParcelable("VISIT_SPEC"));
            }
        }

        if(getActivity() != null){
            globals = (Globals) getActivity().getApplication();
        }

        // The free-terms adapter is kept in Globals so that later instances reuse it. An existing
        // adapter is only switched out of edit mode, so the list shows plain terms.
        if(globals.getVisitAdapterForFreeTerms() == null) {
            globals.setVisitAdapterForFreeTerms(new VisitAdapter((NavigateActivity) getActivity(), globals, true, false));
        }else {
            globals.getVisitAdapterForFreeTerms().setEdit(false);
        }

        adapter = globals.getVisitAdapterForFreeTerms();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() != null){
            // Repeats the globals lookup and the adapter setup from onCreate, so coming back to
            // this screen finds the shared adapter present and out of edit mode.
            if(globals == null){
                globals = (Globals) getActivity().getApplication();
            }

            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
        }

        if(globals.getVisitAdapterForFreeTerms() == null) {
            globals.setVisitAdapterForFreeTerms(new VisitAdapter((NavigateActivity) getActivity(), globals, true, false));
        }else {
            globals.getVisitAdapterForFreeTerms().setEdit(false);
        }

        adapter = globals.getVisitAdapterForFreeTerms();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only delegates to the base class and adds no menu items of its own.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.add_visit, container, false);

        visitDataField = root.findViewById(R.id.dateField);
        visitTimeField = root.findViewById(R.id.hourField);
        Button addButton = root.findViewById(R.id.addVisitButton);
        final Button cancelButton = root.findViewById(R.id.cancelVisitButton);
        townButton = root.findViewById(R.id.townField);
        specialtyButton = root.findViewById(R.id.specialtyField);
        doctorButton = root.findViewById(R.id.doctorField);
        final LinearLayout departmentsLayout = root.findViewById(R.id.departmentsLayout);
        addVisitTitle = root.findViewById(R.id.addVisitTitle);

        noResultsLayout = root.findViewById(R.id.noResultsLayout);
        resultsLayout = root.findViewById(R.id.resultsLayout);
        chooseDataLayout = root.findViewById(R.id.chooseDataLayout);
        buttonLayoyut = root.findViewById(R.id.buttonLayoyut);

        final ListView visitResults = root.findViewById(R.id.visitResults);
        // The list uses the shared adapter, so terms set on it by a search appear here directly.
        visitResults.setAdapter(adapter);

        final Button searchAgainButton = root.findViewById(R.id.searchAgainButton);
        Button moreTermsButton = root.findViewById(R.id.moreTermsButton);

        searchAgainButton.setOnClickListener(view -> searchAgain(chooseDataLayout));

        // Cancelling goes back to the first navigation level without clearing the choices held in
        // globals.
        cancelButton.setOnClickListener(view -> {
            if (getActivity() != null) {
                ((NavigateActivity) getActivity()).backToLevel(NavigationLevel.FIRST);
            }
        });

        // Restored in chain order: a filled town enables the specialty button, a filled specialty
        // enables the doctor button, and a filled doctor enables the date and time buttons. These
        // calls also set specialtyId and doctorId, so they must run before the department URL
        // below is built.
        setFieldTextIfNeeded(townButton, "city", specialtyButton);

        setFieldTextIfNeeded(specialtyButton, "specialty", doctorButton);

        setFieldTextIfNeeded(doctorButton, "doctor", visitDataField);

        // Without a logged user there is no facility or token to build URLs from, so the user is
        // logged off and no further listeners are attached.
        if(globals.getLoggedUser() == null){
            LoginFragment.logOff(globals);

        }else {
            // The placeholders are filled with the facility id, the URL-safe town text currently
            // on the button and the session token.
            String departmentsUrl = Urls.GET_DEPARTMENTS.replace("##FACILITY_ID_VALUE##", String.valueOf(globals.getLoggedUser().getFacility()))
                    .replace("##CITY_VALUE##", TextUtils.changeStringToUrlSafeString(townButton.getText().toString()))
                    .replace("##TOKEN##", globals.getToken());

            // The specialty filter is added only when a specialty id was restored above.
            if (specialtyId != -1) {
                departmentsUrl = String.format("%s&specialty_id=%s", departmentsUrl, specialtyId);
            }

            // Department boxes appear only once a specialty is chosen. A non-empty list already
            // held in globals is reused instead of being fetched again.
            if (globals.getFieldsToAddVisit().containsKey("specialty")) {
                if (globals.getDepartmentsForVisit() == null || globals.getDepartmentsForVisit().size() == 0) {
                    // Fetched in the background; their boxes are added once they are in. On failure
                    // the task gives an empty list, and no box is added.
                    new GetDepartments(getActivity()) {
                        @Override
                        protected void onPostExecute(SparseArray<KeyValueHelper> value) {
                            super.onPostExecute(value);
                            globals.setDepartmentsForVisit(value);
                            if (isAdded()) {
                                addDepartmentBoxes(departmentsLayout);
                            }
                        }
                    }.execute(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), departmentsUrl));
                } else {
                    addDepartmentBoxes(departmentsLayout);
                }
            }

            //Wybierz miasto
            townButton.setOnClickListener(view -> {
                // The town list is requested for the logged user's facility; unlike the other
                // lists, it needs no earlier choice.
                String townsUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_TOWNS.replace("##FACILITY_ID_VALUE##", String.valueOf(globals.getLoggedUser().getFacility()))
                        .replace("##TOKEN##", globals.getToken()));
                // The towns load in the background; their list opens once they are in.
                new GetTowns(getActivity()) {
                    @Override
                    protected void onPostExecute(ArrayList<String> value) {
                        super.onPostExecute(value);
                        if (!isAdded()) {
                            return;
                        }

                        Bundle bundle = new Bundle();

                        bundle.putString("TITLE", getString(R.string.chooseTown));
                        bundle.putStringArrayList("ELEMENTS", value);
                        bundle.putString("FIELD", "city");

                        SimpleFragmentForVisit simpleFragmentForVisit = SimpleFragmentForVisit.newInstance(bundle);

                        ((NavigateActivity) getActivity()).navigate(simpleFragmentForVisit, NavigationLevel.SECOND);

                        // Picking a town afresh invalidates everything chosen after it: specialty
                        // and doctor are dropped from the field map, date and time are disabled,
                        // and the department list is emptied.
                        disableButton(specialtyButton, "specialty");

                        disableButton(doctorButton, "doctor");

                        disableButton(visitDataField);

                        disableButton(visitTimeField);

                        globals.getDepartmentsForVisit().clear();
                    }
                }.execute(townsUrl);
            });
            //Wybierz specjalizację
            specialtyButton.setOnClickListener(view -> {
                // A new specialty changes which departments apply, so the held list is emptied
                // before the specialties load.
                globals.getDepartmentsForVisit().clear();

                // Specialties depend on the town text currently on the town button.
                String specialtiesUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_SPECIALTIES.replace("##FACILITY_ID_VALUE##", String.valueOf(globals.getLoggedUser().getFacility()))
                        .replace("##CITY_VALUE##", TextUtils.changeStringToUrlSafeString(townButton.getText().toString()))
                        .replace("##TOKEN##", globals.getToken()));
                // The specialties load in the background; their list opens once they are in.
                new GetSpecialty(getActivity()) {
                    @Override
                    protected void onPostExecute(SparseArray<ParcelableString> value) {
                        super.onPostExecute(value);
                        if (!isAdded()) {
                            return;
                        }

                        Bundle bundle = new Bundle();

                        bundle.putString("TITLE", getString(R.string.chooseSpecialty));
                        bundle.putSparseParcelableArray("ELEMENTS", value);
                        bundle.putString("FIELD", "specialty");
                        // ALL_TITLE gives the picker a title for choosing all specialties.
                        bundle.putString("ALL_TITLE", getString(R.string.allSpecialtiesText));

                        SimpleFragmentForVisit simpleFragmentForVisit = SimpleFragmentForVisit.newInstance(bundle);

                        ((NavigateActivity) getActivity()).navigate(simpleFragmentForVisit, NavigationLevel.SECOND);

                        disableButton(doctorButton, "doctor");
                        disableButton(visitDataField);
                        disableButton(visitTimeField);
                    }
                }.execute(specialtiesUrl);
            });
            //Wybierz lekarza
            doctorButton.setOnClickListener(view -> {
                // Doctors are requested only for checked departments. With no departments held, or
                // none checked, a toast is shown and nothing is loaded.
                if (globals.getDepartmentsForVisit().size() > 0) {
                    boolean oneChecked = false;
                    for (int i = 0; i < globals.getDepartmentsForVisit().size(); i++) {
                        if (globals.getDepartmentsForVisit().valueAt(i).isChecked()) {
                            oneChecked = true;
                            break;
                        }
                    }

                    if (!oneChecked) {
                        Toast.makeText(getActivity(), R.string.minimumOneDepartment, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Gives a comma-separated list; for example, checked keys 3 and 7 give
                    // "&departments_ids=3,7".
                    String departments = createDepartmentsStringForDoctor();

                    String doctorsUrl = Urls.GET_DOCTORS.replace("##FACILITY_ID_VALUE##", String.valueOf(globals.getLoggedUser().getFacility()))
                            .replace("##DEPARTMENT_ID##", departments)
                            .replace("##TOKEN##", globals.getToken());

                    // The specialty placeholder either becomes an extra parameter or disappears,
                    // so the doctor list is narrowed to a specialty only when one is set.
                    if (specialtyId != -1) {
                        doctorsUrl = doctorsUrl.replace("##SPEC_ID_VALUE##", String.format("&specialty_id=%s", String.valueOf(specialtyId)));
                    } else {
                        doctorsUrl = doctorsUrl.replace("##SPEC_ID_VALUE##", "");
                    }

                    // The doctors load in the background; their list opens once they are in.
                    new GetDoctor(getActivity()) {
                        @Override
                        protected void onPostExecute(SparseArray<ParcelableString> value) {
                            super.onPostExecute(value);
                            if (!isAdded()) {
                                return;
                            }

                            Bundle bundle = new Bundle();

                            bundle.putString("TITLE", getString(R.string.chooseDoctor));
                            bundle.putSparseParcelableArray("ELEMENTS", value);
                            bundle.putString("FIELD", "doctor");
                            bundle.putString("ALL_TITLE", getString(R.string.allDoctorsText));

                            SimpleFragmentForVisit simpleFragmentForVisit = SimpleFragmentForVisit.newInstance(bundle);

                            ((NavigateActivity) getActivity()).navigate(simpleFragmentForVisit, NavigationLevel.SECOND);
                        }
                    }.execute(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), doctorsUrl));
                } else {
                    Toast.makeText(getActivity(), R.string.minimumOneDepartment, Toast.LENGTH_SHORT).show();
                }

            });

            //Przycisk szukaj wolnych terminów
            addButton.setOnClickListener(view -> {
                // A search needs a start calendar, filled date and time text, and a doctor button
                // that no longer shows the press-to-check prompt.
                if (startCalendar == null || visitDataField.getText().toString().isEmpty() || visitTimeField.getText().toString().isEmpty() || doctorButton.getText().equals(getString(R.string.pressToCheck))) {
                    Toast.makeText(getActivity(), getString(R.string.fillAllDatas), Toast.LENGTH_SHORT).show();

                } else {
                    Utils.hideKeyboard(view, getActivity());

                    // Each optional filter becomes an "&name=value" fragment, or an empty string
                    // when its id is still -1.
                    String specialtyIdString = specialtyId != -1 ? String.format("&specialty_id=%s", String.valueOf(specialtyId)) : "";

                    String doctorIdString = doctorId != -1 ? String.format("&doctor_id=%s", String.valueOf(doctorId)) : "";

                    // Ids of the checked departments, in the form built by
                    // createDepartmentsString.
                    String departments = createDepartmentsString();

                    url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.CLOSEST_FREE_TERMS.replace("##DEPARTMENT_ID##", departments)
                            .replace("##DATE##", visitDataField.getText().toString())
                            .replace("##TIME_VALUE##", visitTimeField.getText().toString())
                            .replace("##SPEC_ID_VALUE##", specialtyIdString)
                            .replace("##DOCTOR_ID##", doctorIdString)
                            .replace("##TOKEN##", globals.getToken()));

                    // A URL whose last value is -1 loses its final parameter, cut at the last '&'.
                    // For example, "...&x=5&y=-1" becomes "...&x=5".
                    if(url.endsWith("-1")){
                        url = url.substring(0, url.lastIndexOf("&"));
                    }

                    // The search runs in the background, and its result is shown once it is in.
                    new CheckClosestFreeTerms(globals, getActivity()) {
                        @Override
                        protected void onPostExecute(ArrayList<Visit> result) {
                            super.onPostExecute(result);
                            // Replaces earlier results, so the more-terms button always continues
                            // from this search.
                            freeTerms = result;

                            // A null or empty result hides the form and shows the no-results view,
                            // and the title goes back to the search text.
                            if (freeTerms == null || freeTerms.isEmpty()) {
                                noResultsLayout.setVisibility(View.VISIBLE);

                                chooseDataLayout.setVisibility(View.GONE);
                                addVisitTitle.setText(R.string.searchFreeTerm);

                            } else {
                                addVisitTitle.setText(R.string.freeTermsList);
                                noResultsLayout.setVisibility(View.GONE);
                                chooseDataLayout.setVisibility(View.GONE);
                                resultsLayout.setVisibility(View.VISIBLE);

                                // The list is set both on the adapter held in globals and on the
                                // field. After onCreate or onResume these refer to the same
                                // adapter.
                                globals.getVisitAdapterForFreeTerms().setData(freeTerms);
                                adapter.setData(freeTerms);
                                adapter.setEdit(false);

                                // The form's button row is hidden while results are shown;
                                // searchAgain makes it visible again.
                                buttonLayoyut.setVisibility(View.GONE);
                            }
                        }
                    }.execute(url);
                }
            });

            moreTermsButton.setOnClickListener(v -> {
                // Asks for the terms after the last one shown, passing its date and start time
                // joined by a space. freeTerms must hold at least one term here, since its last
                // element is read.
                Visit lastVisit = freeTerms.get(freeTerms.size()-1);

                String date = lastVisit.getDate() + " " + lastVisit.getTimeFrom();

                // Appended to the stored search URL, so every other filter of the search stays the
                // same.
                String newUrl = url + "&last_shown_term=" + date;

                new CheckClosestFreeTerms(globals, getActivity()) {
                    @Override
                    protected void onPostExecute(ArrayList<Visit> visits) {
                        super.onPostExecute(visits);

                        // New terms are appended. An empty or missing page leaves the list as it
                        // was.
                        if(visits != null && !visits.isEmpty()){
                            freeTerms.addAll(visits);

                            globals.getVisitAdapterForFreeTerms().setData(freeTerms);
                            adapter.setData(freeTerms);
                            adapter.setEdit(false);
                        }
                    }
                }.execute(newUrl);
            });

            //Data i godzina
            // date picker dialog
            final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
                // A new date resets the time of day to midnight, with seconds and milliseconds
                // zeroed; the time picker then sets hour and minute on the same calendar.
                setDateOnCalendar(year, monthOfYear, dayOfMonth);

                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                startCalendar.set(Calendar.SECOND, 0);
                startCalendar.set(Calendar.MILLISECOND, 0);

                setDateOnButton(visitDataField);

                // The calendar is also stored in globals after every date or time change.
                globals.setNewVisitStartCalendar(startCalendar);
            };

            visitDataField.setOnClickListener(v -> {
                Utils.hideKeyboard(v, getActivity());

                // The first opening of either picker starts from the current moment.
                if (startCalendar == null) {
                    startCalendar = Calendar.getInstance();
                }

                // date picker dialog
                if (getActivity() != null) {
                    new DatePickerDialog(getActivity(), date, startCalendar.get(Calendar.YEAR),
                            startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            // Keeps the chosen date and sets only hour and minute, with seconds and milliseconds
            // zeroed, so the request carries whole minutes.
            final TimePickerDialog.OnTimeSetListener time = (view, hourOfDay, minute) -> {
                startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                startCalendar.set(Calendar.MINUTE, minute);
                startCalendar.set(Calendar.SECOND, 0);
                startCalendar.set(Calendar.MILLISECOND, 0);

                setTimeOnButton(visitTimeField);

                globals.setNewVisitStartCalendar(startCalendar);
            };

            visitTimeField.setOnClickListener(view -> {
                Utils.hideKeyboard(view, getActivity());

                if (startCalendar == null) {
                    startCalendar = Calendar.getInstance();
                }

                // time picker dialog
                new TimePickerDialog(getActivity(), time, startCalendar.get(Calendar.HOUR_OF_DAY),
                        startCalendar.get(Calendar.MINUTE), true).show();
            });
        }

        return root;
    }

    /**
     * Adds a box for each department of the visit to the layout, ticked as stored.
     */
    private void addDepartmentBoxes(LinearLayout departmentsLayout){
        // One box per held department, labelled with its name and ticked from its stored flag.
        for (int i = 0; i < globals.getDepartmentsForVisit().size(); i++) {
            final CheckBox box = new CheckBox(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            lp.bottomMargin = GraphicUtils.dpToPxInt(10);
            lp.rightMargin = GraphicUtils.dpToPxInt(20);
            box.setLayoutParams(lp);
            box.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (getActivity() != null) {
                box.setButtonDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.add_visit_checkbox));
            }
            box.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            box.setText(globals.getDepartmentsForVisit().valueAt(i).getName());
            box.setTextSize(18);
            box.setTextColor(ContextCompat.getColor(getActivity(), R.color.visit_det));
            box.setChecked(globals.getDepartmentsForVisit().valueAt(i).isChecked());
            final int finalI = i;
            // Each box writes its state back to the department at the same index in globals. Any
            // change also drops the chosen doctor and resets doctorId, since the doctor list
            // depends on the checked departments.
            box.setOnCheckedChangeListener((buttonView, isChecked) -> {
                globals.getDepartmentsForVisit().valueAt(finalI).setChecked(isChecked);
                globals.getFieldsToAddVisit().remove("doctor");
                doctorId = -1;

                disableDoctorButton();
            });

            departmentsLayout.addView(box);
        }
    }

    /**
     * Returns from the results or no-results view to the search form and empties the shared
     * adapter. The choices held in globals stay as they were.
     */
    private void searchAgain(ScrollView chooseDataLayout){
        chooseDataLayout.setVisibility(View.VISIBLE);
        resultsLayout.setVisibility(View.GONE);

        noResultsLayout.setVisibility(View.GONE);

        chooseDataLayout.setVisibility(View.VISIBLE);
        buttonLayoyut.setVisibility(View.VISIBLE);

        adapter.setData(new ArrayList<>());

        addVisitTitle.setText(R.string.searchFreeTerm);
    }

    /**
     * Builds the department ids for the free-terms URL. With checked keys 3 and 7, the loop gives
     * "&departments_ids=3&departments_ids=7", dropping the first character gives
     * "departments_ids=3&departments_ids=7", and cutting through the first '=' gives
     * "3&departments_ids=7", so the first id is bare. With nothing checked, an empty string is
     * returned.
     */
    private String createDepartmentsString(){
        String departments = "";
        for (int i = 0; i < globals.getDepartmentsForVisit().size(); i++) {
            if (globals.getDepartmentsForVisit().valueAt(i).isChecked()) {
                departments = String.format("%s&departments_ids=%s", departments, globals.getDepartmentsForVisit().keyAt(i));
            }
        }

        if(!departments.isEmpty()) {
            departments = departments.substring(1);

            if (departments.startsWith("departments_ids=") || departments.startsWith("&departments_ids=")) {
                departments = departments.substring(departments.indexOf("=") + 1);
            }
        }

        return departments;
    }

    /**
     * Starts from "&departments_ids=", adds each checked key followed by a comma, then drops the
     * final comma. With nothing checked, the bare prefix is returned, although the doctor button
     * handler stops before calling this in that case.
     */
    private String createDepartmentsStringForDoctor(){
        String departments = "&departments_ids=";
        for (int i = 0; i < globals.getDepartmentsForVisit().size(); i++) {
            if (globals.getDepartmentsForVisit().valueAt(i).isChecked()) {
                departments = String.format("%s%s,", departments, globals.getDepartmentsForVisit().keyAt(i));
            }
        }

        if (!departments.isEmpty() && departments.endsWith(",")) {
            departments = departments.substring(0, departments.length() - 1);
        }

        return departments;
    }

    /**
     * Disables the button and greys its hint, but keeps whatever text it shows.
     */
    private void disableButton(Button button){
        button.setEnabled(false);
        if (getActivity() != null) {
            button.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.gray_for_separators));
        }
    }

    /**
     * Also removes the choice for that field from the global map, so the next rebuild of the form
     * does not restore it.
     */
    private void disableButton(Button button, String field){
        disableButton(button);
        globals.getFieldsToAddVisit().remove(field);
    }

    private void setFieldTextIfNeeded(Button textField, String field, Button nextButton){
        if (globals.getFieldsToAddVisit().containsKey(field)) {
            textField.setEnabled(true);
            String text = globals.getFieldsToAddVisit().get(field);

            if(text != null && text.contains("@@@@")){
                String[] split = text.split("@@@@");

                switch (field){
                    case "specialty":
                        specialtyId = Integer.parseInt(split[0]);
                        break;

                    case "doctor":
                        doctorId = Integer.parseInt(split[0]);
                        break;
                }

                text = split[1];
            }

            textField.setText(text);
            textField.setBackgroundResource(R.drawable.add_visit_text_selected);
            if (getActivity() != null) {
                textField.setTextColor(ContextCompat.getColor(getActivity(), R.color.chosen_field_text));
            }

            if (nextButton == visitDataField && !edit) {
                startCalendar = Calendar.getInstance();
                calculateMinutes(startCalendar);

                setButtonActive(visitTimeField);
                setButtonActive(visitDataField);

                setDateOnButton(visitDataField);
                setTimeOnButton(visitTimeField);
            } else {
                setButtonActive(nextButton);
            }
        }
    }

    /**
     * Puts the doctor button back to the press-to-check prompt in its active look. The search
     * button treats that text as meaning no doctor is chosen.
     */
    private void disableDoctorButton(){
        doctorButton.setText(getString(R.string.pressToCheck));
        doctorButton.setBackgroundResource(R.drawable.add_visit_text_active);
        if (getActivity() != null) {
            doctorButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.visit_det));
            doctorButton.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.gray_for_separators));
        }
    }

    /**
     * Rounds up to the next quarter hour. Minutes 0, 15, 30 and 45 stay as they are; 7 becomes 15
     * and 22 becomes 30. Anything above 45 becomes 60, which adds an hour and sets minute 0, so
     * 10:50 becomes 11:00.
     */
    private void calculateMinutes(Calendar calendar){
        int temp = calendar.get(Calendar.MINUTE);

        // round the minutes up to the next quarter of an hour
        if (temp > 0 && temp < 15) {
            temp = 15;

        } else if (temp > 15 && temp < 30) {
            temp = 30;

        } else if (temp > 30 && temp < 45) {
            temp = 45;

        } else if (temp > 45) {
            temp = 60;
        }

        // Minute 60 is out of range for the field, so the hour is moved on instead.
        if(temp == 60) {
            calendar.add(Calendar.HOUR, 1);
            calendar.set(Calendar.MINUTE, 0);
        } else {
            calendar.set(Calendar.MINUTE, temp);
        }
    }

    private void setButtonActive(Button button){
        button.setBackgroundResource(R.drawable.add_visit_text_active);
        if (getActivity() != null) {
            button.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.login_top_color));
        }
        button.setEnabled(true);
    }

    /**
     * Changes only the date fields, so the time of day already on the calendar is kept.
     */
    private void setDateOnCalendar(int year, int monthOfYear, int dayOfMonth){
        startCalendar.set(Calendar.YEAR, year);
        startCalendar.set(Calendar.MONTH, monthOfYear);
        startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    /**
     * Writes the 24-hour time onto the visit and the button; for example, 9:05 becomes "09:05".
     */
    private void setTimeOnButton(Button button){
        String time = String.format("%s", HOUR_FORMAT.format(startCalendar.getTime()));
        visit.setTimeFrom(time);

        button.setText(time);
        button.setBackgroundResource(R.drawable.add_visit_text_selected);

        if (getActivity() != null) {
            button.setTextColor(ContextCompat.getColor(getActivity(), R.color.chosen_field_text));
        }
    }

    /**
     * Writes the date as zero-padded year-month-day onto the visit and the button, and enables the
     * time button in its chosen-text colour.
     */
    private void setDateOnButton(Button button){
        String date = String.format("%s", DATE_FORMAT.format(startCalendar.getTime()));
        visit.setDate(date);

        button.setText(date);
        button.setBackgroundResource(R.drawable.add_visit_text_selected);

        if (getActivity() != null) {
            button.setTextColor(ContextCompat.getColor(getActivity(), R.color.chosen_field_text));
            visitTimeField.setEnabled(true);
            visitTimeField.setTextColor(ContextCompat.getColor(getActivity(), R.color.chosen_field_text));
        }
    }

    @Override
    public void onBackPressed(){
        // From the results or no-results view, back returns to the search form. Otherwise it
        // clears every choice and leaves for the first navigation level.
        if(resultsLayout.getVisibility() == View.VISIBLE || noResultsLayout.getVisibility() == View.VISIBLE){
            searchAgain(chooseDataLayout);
        }else {
            clearAllFields();
            if (getActivity() != null) {
                ((NavigateActivity) getActivity()).backToLevel(NavigationLevel.FIRST);
            }
        }
    }

    /**
     * Forgets town, specialty, doctor and departments in globals and disables all later buttons.
     * It does nothing when globals or its field map is missing.
     */
    void clearAllFields(){
        if(globals != null && globals.getFieldsToAddVisit() != null) {
            globals.getFieldsToAddVisit().remove("city");
            globals.getDepartmentsForVisit().clear();
            disableButton(specialtyButton, "specialty");
            disableButton(doctorButton, "doctor");
            disableButton(visitDataField);
            disableButton(visitTimeField);
        }
    }
}
