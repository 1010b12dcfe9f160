/*
 * Shows the about and settings section through the inherited AboutSectionFragment click handling.
 * Every button in the inflated layout sends its clicks to this fragment: the help button opens a
 * mail to a fixed contact address, and any other button goes to the parent's onClick. newInstance
 * sets the navigation listener, onCreate registers the fragment through
 * setOnUnknownButtonListener, and onResume shows the navigation as a back arrow.
 */
package com.weldanor.dr100Pacjent.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.libdrwidgetseries.fragments.AboutSectionFragment;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

public class SettingsFragment extends AboutSectionFragment {

    public SettingsFragment() {

    }

    /**
     * The listener is set on the new fragment before it is returned, so the caller gets a fragment
     * already wired for navigation.
     */
    public static SettingsFragment newInstance(UpdateService.Callback<BaseFragment> listener) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setOnNavigateListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment registers itself, so clicks the parent does not handle come back to this
        // class.
        setOnUnknownButtonListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each button below must exist in this layout; findViewById would return null for a
        // missing id and the setOnClickListener call would then fail.
        View view = inflater.inflate(R.layout.f_about_drwidget_section, container, false);

        view.findViewById(R.id.bDescr).setOnClickListener(this);//Opis zastosowania
        view.findViewById(R.id.bHelp).setOnClickListener(this);//Kontakt - help
        view.findViewById(R.id.bDoUpdate).setOnClickListener(this);//Wymuś aktualizacje bazy
        view.findViewById(R.id.bInfo).setOnClickListener(this);//Informacje o aktualizacji bazy medycznej
        view.findViewById(R.id.bLicense).setOnClickListener(this);//Licencja
        view.findViewById(R.id.bExplains).setOnClickListener(this);//Omówienie domen
        view.findViewById(R.id.bAbout).setOnClickListener(this);//O programie
        view.findViewById(R.id.bRate).setOnClickListener(this);//Oceń nas
        view.findViewById(R.id.bRecommended).setOnClickListener(this);//Rekomendowane

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while detached, when getActivity() returns null; the cast assumes the host is a
        // NavigateActivity.
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
        }
    }

    @Override
    public void onClick(final View v) {
        // Only the help button is handled here: it opens a mail with the subject from resources
        // and an empty body.
        if (v.getId() == R.id.bHelp) {//Kontakt - help
                Utils.sendMail(getActivity(), "contact@mail.example", getString(R.string.mailSubject), "");
            }else {
            // Any other button is left to the parent's handling.
            super.onClick(v);
        }
    }

}
