/*
 * Lets the user pick a start date and time, then asks the server for the closest free visit terms
 * of a department, a doctor and an optional specialty, and lists them. The visit draft is filled
 * from the fragment arguments in onCreate. The list adapter lives in Globals, so onCreate and
 * onResume both make sure one exists and is in edit mode before the view attaches it. Each picker
 * writes into startCalendar, into the visit's date or time and into the start kept in Globals. A
 * search builds url, runs CheckClosestFreeTerms in the background and swaps the form for the
 * results; the more button appends later terms.
 */
package com.weldanor.dr100Pacjent.fragments.visits;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.adapters.VisitAdapter;
import com.weldanor.dr100Pacjent.entity.Visit;
import com.weldanor.dr100Pacjent.model.visits.CheckClosestFreeTerms;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.dr100Pacjent.utils.Urls;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ClosestFreeTermsFragment extends BaseFragment {

	/**
	 * Used by setDateOnButton; its output is the text on the date button, the visit's date and
	 * later the date inserted into the query.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Utils.PL);
	/**
	 * Result of the latest search. The load-more handler reads its last element and appends to it,
	 * so it relies on a search having returned at least one term.
	 */
	private ArrayList<Visit> freeTerms;
	private RelativeLayout resultsLayout;
	private LinearLayout searchTermsLayout;
	private VisitAdapter adapter;
	private TextView addVisitTitle;
	private Globals globals;
	/**
	 * URL of the latest search, kept so load-more can repeat it with a last_shown_term parameter
	 * added.
	 */
	private String url;
	public static final SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH:mm", Utils.PL);
	/**
	 * The chosen start. onCreateView creates it with a rounded default while it is still null, and
	 * afterwards only the pickers change it.
	 */
	private Calendar startCalendar;
	/**
	 * Draft built from the arguments; after every search its visit id is handed to the adapter as
	 * the old visit id.
	 */
	private Visit visit;

	public static ClosestFreeTermsFragment newInstance(Bundle args) {

		ClosestFreeTermsFragment fragment = new ClosestFreeTermsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		visit = new Visit();
		// Each key is optional; a missing one leaves that Visit field as the Visit constructor set
		// it.
		if (getArguments() != null ) {
			if (getArguments().containsKey("DOCTOR_ID")) {
				visit.setDoctorId(getArguments().getInt("DOCTOR_ID"));
			}
			if (getArguments().containsKey("DEPARTMENT_ID")) {
				visit.setDepartmentId(getArguments().getInt("DEPARTMENT_ID"));
			}
			if (getArguments().containsKey("OLD_VISIT_ID")) {
				visit.setVisitId(getArguments().getInt("OLD_VISIT_ID"));
			}
			if (getArguments().containsKey("DOCTOR_SPECS")) {
				visit.setDoctorSpec(getArguments().getIntegerArrayList("DOCTOR_SPECS"));
			}
			if (getArguments().containsKey("VISIT_SPEC")) {
				visit.setVisitSpec(getArguments().getParcelable("VISIT_SPEC"));
			}
		}

		if (getActivity() != null) {
			globals = (Globals) getActivity().getApplication();
		}
		// An existing shared adapter keeps its data and is only switched back into edit mode, so a
		// new instance shows the previous results until a new search.
		if (globals.getVisitAdapterForFreeTerms() == null) {
			globals.setVisitAdapterForFreeTerms(new VisitAdapter((NavigateActivity) getActivity(), globals, true, true));
		} else {
			globals.getVisitAdapterForFreeTerms().setEdit(true);
		}
		adapter = globals.getVisitAdapterForFreeTerms();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeats the onCreate setup so the adapter field points at whatever adapter Globals holds
		// when the fragment comes back.
		if (globals == null && getActivity() != null) {
			globals = (Globals) getActivity().getApplication();
		}
		NavigateActivity activity = (NavigateActivity) getActivity();
		if (activity != null) {
			// Phones show the navigation as a back arrow; tablets do not.
			activity.showNavigationAsArrow(!Utils.isTablet(getActivity()));
		}
		if (globals.getVisitAdapterForFreeTerms() == null) {
			globals.setVisitAdapterForFreeTerms(new VisitAdapter((NavigateActivity) getActivity(), globals, true, true));
		} else {
			globals.getVisitAdapterForFreeTerms().setEdit(true);
		}
		adapter = globals.getVisitAdapterForFreeTerms();
	}

	/**
	 * Adds no items of its own; setHasOptionsMenu in onCreate only makes this callback run.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.check_free_terms, container, false);
		final Button visitDataField = v.findViewById(R.id.visitDataField);
		final Button visitTimeField = v.findViewById(R.id.visitTimeField);
		final Button addVisitButton = v.findViewById(R.id.addVisitButton);
		final Button addCancelVisitButton = v.findViewById(R.id.addCancelVisitButton);
		addVisitTitle = v.findViewById(R.id.addVisitTitle);
		searchTermsLayout = v.findViewById(R.id.searchTermsLayout);
		resultsLayout = v.findViewById(R.id.resultsLayout);
		ListView yourTerms = v.findViewById(R.id.visitResults);
		// Attached before any search, so the list starts with whatever the shared adapter already
		// holds.
		yourTerms.setAdapter(adapter);
		Button searchAgain = v.findViewById(R.id.searchAgainButton);
		Button loadMore = v.findViewById(R.id.moreTermsButton);
		LinearLayout noResultsLayout = v.findViewById(R.id.noResultsLayout);

		searchAgain.setOnClickListener(view -> searchAgain(searchTermsLayout));

		addCancelVisitButton.setOnClickListener(view -> onBackPressed());


		addVisitButton.setOnClickListener(view -> {

			// Blocks the search until a start exists and both buttons show text; onCreateView
			// fills both, so normally this check passes.
			if (startCalendar == null || visitDataField.getText().toString().isEmpty() ||visitTimeField.getText().toString().isEmpty()) {
				Toast.makeText(getActivity(), getString(R.string.fillAllDatas), Toast.LENGTH_SHORT).show();
				return;
			}

			Utils.hideKeyboard(view,getActivity());
			// Stays empty without a specialty, which simply removes the placeholder; with
			// specialty id 3 it becomes "&specialty_id=3".
			String speciality=  "";
			if (visit.getVisitSpec() != null) {
				speciality = String.format ("&specialty_id=%s", String.valueOf(visit.getVisitSpec().getId()));
			}
			// Fills the template's placeholders: department 7, the date button text, time "10:15"
			// and doctor 12 give 7, that date, 10:15 and "&doctor_id=12". The doctor parameter is
			// added even when no DOCTOR_ID argument was given.
			url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
					Urls.CLOSEST_FREE_TERMS.replace("##DEPARTMENT_ID##",String.valueOf(visit.getDepartmentId()))
											.replace("##DATE##", visitDataField.getText().toString())
											.replace("##TIME_VALUE##", (visitTimeField.getText().toString()))
											.replace("##DOCTOR_ID##", String.format("&doctor_id=%s", String.valueOf(visit.getDoctorId())))
											.replace("##SPEC_ID_VALUE##", speciality)
											.replace("##TOKEN##", globals.getToken()));
			
			// The search runs in the background, and its result is shown when it is in.
			new CheckClosestFreeTerms(globals, getActivity()) {
				@Override
				protected void onPostExecute(ArrayList<Visit> result) {
					super.onPostExecute(result);
					freeTerms = result;

					// A null or empty result shows the no-results view and leaves the search form
					// in place, since only the results layout is hidden.
					if (freeTerms != null && !freeTerms.isEmpty()) {
						addVisitTitle.setText(R.string.freeTermsList);
						noResultsLayout.setVisibility(View.GONE);
						searchTermsLayout.setVisibility(View.GONE);
						resultsLayout.setVisibility(View.VISIBLE);
						// The first call reaches the adapter Globals holds now, the second the one
						// this fragment attached; they are the same object unless Globals received
						// a new adapter after onResume.
						globals.getVisitAdapterForFreeTerms().setData(freeTerms);
						adapter.setData(freeTerms);
						adapter.setOldVisitId(visit.getVisitId());
						adapter.setEdit(true);
					} else {
						noResultsLayout.setVisibility(View.VISIBLE);
						resultsLayout.setVisibility(View.GONE);
						addVisitTitle.setText(R.string.searchFreeTerm);
					}
				}
			}.execute(url);
		});

		// Changes only year, month and day, keeping the chosen hour and minute, then publishes the
		// whole start to Globals.
		DatePickerDialog.OnDateSetListener mDateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
			setDateOnCalendar(year, monthOfYear, dayOfMonth);
			setDateOnButton(visitDataField);
			globals.setNewVisitStartCalendar(startCalendar);
		};
		visitDataField.setOnClickListener(view -> {
			Utils.hideKeyboard(view,getActivity());
			// The picker opens on the current choice, or on today when there is none.
			if (startCalendar == null) {
				startCalendar = Calendar.getInstance();
			}
			new DatePickerDialog(getActivity(), mDateSetListener, startCalendar.get(Calendar.YEAR), startCalendar
					.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH)).show();
		});

		// Runs only from the picker opened below, which first makes sure startCalendar exists; the
		// date part is left untouched.
		TimePickerDialog.OnTimeSetListener mTimeSetListener = (view, hourOfDay, minute) -> {
			startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			startCalendar.set(Calendar.MINUTE, minute);
			setTimeOnButton(visitTimeField);
			globals.setNewVisitStartCalendar(startCalendar);
		};
		visitTimeField.setOnClickListener(view -> {
			Utils.hideKeyboard(view,getActivity());
			if (startCalendar == null) {
				startCalendar = Calendar.getInstance();
			}
			// The final true opens the picker in 24-hour mode, matching HOUR_FORMAT.
			new TimePickerDialog(getActivity(), mTimeSetListener, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true).show();
		});
		// This runs only when no start was chosen yet, so a recreated view keeps the earlier
		// choice. The default start is rounded up to a quarter hour: 10:07 becomes 10:15 and 10:50
		// becomes 11:00, while an exact quarter such as 10:00 or 10:15 stays as it is (as in
		// AddVisitFragment.calculateMinutes). A lenient Calendar carries hour 24 into the next day,
		// so 23:50 becomes 00:00 of the next day.
		if (startCalendar == null) {
			startCalendar = Calendar.getInstance();
			int minute = startCalendar.get(Calendar.MINUTE);
			if (minute > 0 && minute < 15) {
				startCalendar.set(Calendar.MINUTE, 15);
			} else if (minute > 15 && minute < 30) {
				startCalendar.set(Calendar.MINUTE, 30);
			} else if (minute > 30 && minute < 45) {
				startCalendar.set(Calendar.MINUTE, 45);
			} else if (minute > 45) {
				startCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY) + 1);
				startCalendar.set(Calendar.MINUTE, 0);
			}
		}
		// Fills both buttons from startCalendar, which also writes the date and time into the
		// visit draft; a recreated view shows the earlier choice.
		setDateOnButton(visitDataField);
		setTimeOnButton(visitTimeField);

		loadMore.setOnClickListener(view -> {
			// The last shown term's date and start time joined by a space, such as the date
			// followed by "10:30", mark where the next page begins.
			Visit lastVisit = freeTerms.get(freeTerms.size() -1);
			String lastShownTerm = lastVisit.getDate() + " " + lastVisit.getTimeFrom();
			String newUrl = url + "&last_shown_term=" + lastShownTerm;
			new CheckClosestFreeTerms(globals, getActivity()) {
				@Override
				protected void onPostExecute(ArrayList<Visit> moreTerms) {
					super.onPostExecute(moreTerms);
					// A null or empty page changes nothing; otherwise the new terms grow freeTerms
					// in place and the list is reset with it.
					if (moreTerms != null && !moreTerms.isEmpty()) {
						freeTerms.addAll(moreTerms);
						globals.getVisitAdapterForFreeTerms().setData(freeTerms);
						adapter.setData(freeTerms);
						adapter.setOldVisitId(visit.getVisitId());
						adapter.setEdit(true);
					}
				}
			}.execute(newUrl);
		});

		return v;
	}

	/**
	 * Returns to the form and empties the list; freeTerms and url keep the previous search.
	 */
	private void searchAgain(LinearLayout searchTermsLayout) {
		searchTermsLayout.setVisibility(View.VISIBLE);
		resultsLayout.setVisibility(View.GONE);
		adapter.setData(new ArrayList<>());
		addVisitTitle.setText(R.string.searchFreeTerm);
	}

	/**
	 * monthOfYear is zero-based as DatePickerDialog reports it, which is what Calendar.MONTH
	 * expects.
	 */
	private void setDateOnCalendar(int year, int monthOfYear, int dayOfMonth) {
		startCalendar.set(Calendar.YEAR, year);
		startCalendar.set(Calendar.MONTH, monthOfYear);
		startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	}

	/**
	 * Keeps the button text and the visit's time in step; the selected background marks the field
	 * as filled.
	 */
	private void setTimeOnButton(Button button) {
		String time = String.format("%s", HOUR_FORMAT.format(startCalendar.getTime()));
		visit.setTimeFrom(time);
		button.setText(time);
		button.setBackgroundResource(R.drawable.add_visit_text_selected);
	}

	private void setDateOnButton(Button button) {
		String date = String.format("%s", DATE_FORMAT.format(startCalendar.getTime()));
		visit.setDate(date);
		button.setText(date);
		button.setBackgroundResource(R.drawable.add_visit_text_selected);
	}

	/**
	 * Back works in two steps: from the results it returns to the search form, and only from the
	 * form does it go to the first navigation level.
	 */
	@Override
	public void onBackPressed() {
		if (resultsLayout != null && resultsLayout.getVisibility() == View.VISIBLE) {
			searchAgain(searchTermsLayout);
		} else {
			if (getActivity() != null) {
				((NavigateActivity) getActivity()).backToLevel(NavigationLevel.FIRST);
			}
		}
	}
}
