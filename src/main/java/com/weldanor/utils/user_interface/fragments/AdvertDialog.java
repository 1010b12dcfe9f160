package com.weldanor.utils.user_interface.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows a full-screen advert view in a dialog; a tap or back closes it.
 * Adverts come from an ad service that is not rebuilt here (DB stores none), so the app never has
 * a view to show.
 */
public class AdvertDialog extends DialogFragment
{
    private static final String TAG = "ADVERT_DIALOG";

    private View advertView;

    public static void displayAdvert(FragmentManager fragmentManager, View advertView)
    {
        AdvertDialog dialog = new AdvertDialog();
        dialog.advertView = advertView;
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A dialog restored after the activity was recreated has lost its view, so it closes.
        if (advertView == null)
        {
            dismiss();
            return null;
        }
        advertView.setOnClickListener(v -> dismiss());
        return advertView;
    }
}
