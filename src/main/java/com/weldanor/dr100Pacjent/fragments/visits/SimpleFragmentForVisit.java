/*
 * Shows a titled list of choices passed in the arguments, either as a string list or as a sparse
 * array of ParcelableString, and builds the adapter that fits that shape. The FIELD argument goes
 * to the adapter, and ALL_TITLE, when present, is passed through the two-argument setData. Back
 * opens a fresh AddVisitFragment at the backable first level.
 */
package com.weldanor.dr100Pacjent.fragments.visits;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.adapters.SimpleAdapterForVisitElements;
import com.weldanor.dr100Pacjent.adapters.SimpleSparseAdapterForVisitElements;
import com.weldanor.dr100Pacjent.entity.ParcelableString;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.util.ArrayList;

public class SimpleFragmentForVisit extends BaseFragment {

	private Globals globals;
	/**
	 * Argument keys; package-private so fragments in this package can fill the bundle.
	 */
	static final String ELEMENTS = "ELEMENTS";
	static final String TITLE = "TITLE";
	static final String ALL_TITLE = "ALL_TITLE";
	static final String FIELD = "FIELD";
	/**
	 * Both start empty, so onCreateView can tell which shape arrived by checking elementsArray
	 * alone.
	 */
	private SparseArray<ParcelableString> elements = new SparseArray<>();
	private ArrayList<String> elementsArray = new ArrayList<>();

	public static SimpleFragmentForVisit newInstance(Bundle args) {

		SimpleFragmentForVisit fragment = new SimpleFragmentForVisit();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActivity() != null) {
			globals = (Globals) getActivity().getApplication();
		}

		if (getArguments() != null) {
			// Bundle.get returns the stored object itself; an ArrayList is read as a string list
			// and anything else is read as a sparse array.
			if (getArguments().get(ELEMENTS) instanceof ArrayList) {
				elementsArray = getArguments().getStringArrayList(ELEMENTS);
			} else {
				elements = getArguments().getSparseParcelableArray(ELEMENTS);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.simple_list, container, false);
		TextView simpleTitle = v.findViewById(R.id.simpleTitle);
		if (getArguments() != null) {
			simpleTitle.setText(getArguments().getString(TITLE));
		}
		ListView simpleList = v.findViewById(R.id.simpleList);
		// An empty string list also lands here; elements then keeps its empty default and the
		// sparse adapter gets an empty array.
		if (elementsArray.isEmpty()) {
			SimpleSparseAdapterForVisitElements adapter = new SimpleSparseAdapterForVisitElements(getActivity(), globals, getArguments().getString(FIELD));
			if (getArguments().containsKey(ALL_TITLE)) {
				adapter.setData(elements, getArguments().getString(ALL_TITLE));
			} else {
				adapter.setData(elements);
			}
			simpleList.setAdapter(adapter);
		} else  {
			SimpleAdapterForVisitElements adapter = new SimpleAdapterForVisitElements(getActivity(), globals, getArguments().getString(FIELD));
			if (getArguments().containsKey(ALL_TITLE)) {
				adapter.setData(elementsArray, getArguments().getString(ALL_TITLE));
			} else {
				adapter.setData(elementsArray);
			}
			simpleList.setAdapter(adapter);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		NavigateActivity activity = (NavigateActivity) getActivity();
		if (activity != null) {
			activity.showNavigationAsArrow(true);
		}
	}

	/**
	 * Saves nothing extra; after recreation the choices are read again from the arguments in
	 * onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// Always opens a new AddVisitFragment with an empty bundle instead of returning to an
		// earlier screen.
		if (getActivity() != null) {
			AddVisitFragment fragment = AddVisitFragment.newInstance(new Bundle());
			((NavigateActivity) getActivity()).navigate(fragment, NavigationLevel.FIRST_BACKABLE);
		}
	}
}
