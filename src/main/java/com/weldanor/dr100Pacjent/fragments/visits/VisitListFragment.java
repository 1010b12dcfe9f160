/*
 * Shows the patient's planned or past visits in one list whose adapter is kept in Globals. Two
 * buttons switch between the lists cached in Globals, and the shared UpdateVisitsHandler fetches a
 * list when its cache is empty or on pull-to-refresh. The actual flag picks which list every load
 * and refresh targets. onCreate installs a new update handler in Globals before the view uses it,
 * and onResume decides whether to reload through the shouldLoadVisits flag in Globals.
 */
package com.weldanor.dr100Pacjent.fragments.visits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.adapters.UpdateVisitsHandler;
import com.weldanor.dr100Pacjent.adapters.VisitAdapter;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.util.Calendar;

public class VisitListFragment extends BaseFragment implements CalendarDatePickerDialogFragment.OnDateSetListener {

	private SwipeRefreshLayout swipeContainer;
	private Globals globals;
	/**
	 * True shows planned visits, false past ones. It is not saved, so a recreated fragment starts
	 * on planned.
	 */
	private boolean actual = true;
	/**
	 * Used in onResume to find a date picker already held by the fragment manager and attach this
	 * fragment as its listener again.
	 */
	private static final String FRAG_TAG_DATE_PICKER = "FRAG_TAG_DATE_PICKER";

	public static VisitListFragment newInstance(Bundle args) {
		VisitListFragment fragment = new VisitListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Also assigns globals here; the logo is set only when the activity has a support action
		// bar.
		globals = (Globals) getActivity().getApplication();
		ActionBar supportActionBar = ((NavigateActivity) getActivity()).getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setLogo(ContextCompat.getDrawable(getActivity(), R.drawable.dr_widget));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.visits_list, container, false);
		final Button plannedButton = v.findViewById(R.id.plannedButton);
		final Button pastButton = v.findViewById(R.id.pastButton);

		ImageView no_visits = v.findViewById(R.id.noVisits);

		plannedButton.setOnClickListener(view -> {
			actual = true;

			// A null or empty cache triggers a network fetch; a filled one is shown at once
			// without asking the server.
			if (globals.getPlannedVisits() == null || globals.getPlannedVisits().isEmpty()) {
				updateVisitsIfIsNetwork();
			} else {
				globals.getVisitAdapter().setData(globals.getPlannedVisits());
			}

		});

		pastButton.setOnClickListener(view -> {
			actual = false;

			if (globals.getHistoricalVisits() == null || globals.getHistoricalVisits().isEmpty()) {
				updateVisitsIfIsNetwork();
			}  else {
				globals.getVisitAdapter().setData(globals.getHistoricalVisits());
			}
		});

		swipeContainer = v.findViewById(R.id.swipeContainer);
		// Setup refresh listener which triggers new data loading
		swipeContainer.setOnRefreshListener(() ->
				globals.getUpdateVisitsHandler()
						.updateVisits((NavigateActivity) getActivity(), swipeContainer, actual)
		);

		// Configure the refreshing colors
		swipeContainer.setColorSchemeResources(R.color.register_button_color, R.color.register_button_color,
				R.color.register_button_color, R.color.register_button_color);

		ListView list = v.findViewById(R.id.listViewVisits);
		ImageButton addVisitButton = v.findViewById(R.id.addVisitButton);
		addVisitButton.setOnClickListener(view -> {

			// Adding a visit needs the facility's patient account option; otherwise only a message
			// is shown.
			if (!globals.getFacility().isHasPatientAccountOption()) {
				Toast.makeText(getActivity(), R.string.funcionalityNotUseable , Toast.LENGTH_SHORT).show();
				return;
			}

			// Clears the new-visit state in Globals so AddVisitFragment starts without an earlier
			// start, fields or departments.
			globals.setNewVisitStartCalendar(null);
			globals.getFieldsToAddVisit().clear();
			globals.getDepartmentsForVisit().clear();

			AddVisitFragment fragment = AddVisitFragment.newInstance(new Bundle());
			fragment.clearAllFields();
			if (getActivity() != null) {
				((NavigateActivity) getActivity()).navigate(fragment, NavigationLevel.FIRST_BACKABLE);
			}
		});

		// Created once and kept in Globals, so the list keeps its data across fragment instances.
		if (globals.getVisitAdapter() == null) {
			globals.setVisitAdapter(new VisitAdapter((NavigateActivity) getActivity(), globals, false, false));
		}
		list.setAdapter(globals.getVisitAdapter());
		if (actual) {
			globals.getVisitAdapter().setData(globals.getPlannedVisits());
		} else {
			globals.getVisitAdapter().setData(globals.getHistoricalVisits());
		}

		// The adapter receives the empty-list image and the list view.
		globals.getVisitAdapter().setEmptyListView(no_visits);
		globals.getVisitAdapter().setList(list);

		return v;
	}

	private void updateVisitsIfIsNetwork() {
		// Without a connection only a message is shown and the cached list stays as it is.
		if (Utils.isNetworkAvailable(getActivity())) {
			globals.getUpdateVisitsHandler().updateVisits((NavigateActivity) getActivity(), swipeContainer, actual);
		} else {
			Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			((NavigateActivity) getActivity()).showNavigationAsArrow(false);
			CalendarDatePickerDialogFragment calendarDatePickerDialogFragment = (CalendarDatePickerDialogFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag(FRAG_TAG_DATE_PICKER);
			if (calendarDatePickerDialogFragment != null) {
				calendarDatePickerDialogFragment.setOnDateSetListener(this);
			}
		}
		// Trace: with the current list empty, updateVisits loads it, and if shouldLoadVisits is
		// also true, updateVisitsIfIsNetwork asks again; with a filled list the flag is set false,
		// so no reload runs. In every case the flag is true when onResume ends.
		if ((actual && (globals.getPlannedVisits() == null || globals.getPlannedVisits().isEmpty()))
			|| (!actual && (globals.getHistoricalVisits() == null || globals.getHistoricalVisits().isEmpty()))) {
			globals.getUpdateVisitsHandler().updateVisits(getActivity(), actual);
		} else {
			globals.setShouldLoadVisits(false);
		}

		if (globals.isShouldLoadVisits()) {
			updateVisitsIfIsNetwork();
		} else {
			globals.setShouldLoadVisits(true);
		}
		globals.setShouldLoadVisits(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new handler replaces the one in Globals on every creation; the refresh listener reads
		// it from Globals when it fires, so it always uses the latest.
		globals = (Globals) getActivity().getApplication();
		globals.setUpdateVisitsHandler(new UpdateVisitsHandler(globals));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Puts a fixed entry into the state bundle before the superclass writes its own.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
		// The picked date goes into startCalendar; the call below reloads the list of the current
		// mode when a network is available.
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.set(year, monthOfYear, dayOfMonth);

		updateVisitsIfIsNetwork();
	}
}
