/*
 * Shows a title and a text, both taken from the fragment's arguments. newInstance puts them there,
 * and onCreateView reads them into two TextViews of a layout from the utils package.
 */
package com.weldanor.libdrwidgetseries.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldanor.libdrwidgetseries.R;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

/**
 * A page with a title and a text, opened from AboutSectionFragment.
 */
public class TextPageFragment extends BaseFragment
{
    /**
     * Keys of the argument Bundle; newInstance and onCreateView must use the same ones.
     */
    private static final String TITLE = "TITLE";
    private static final String TEXT = "TEXT";

    /**
     * Passing the texts as arguments lets them survive the fragment being recreated, since the
     * platform restores the arguments.
     */
    public static TextPageFragment newInstance(String title, String text)
    {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(TEXT, text);
        TextPageFragment fragment = new TextPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // requireArguments throws when the fragment was created without newInstance; a missing key
        // gives null, which clears the TextView.
        View view = inflater.inflate(com.weldanor.utils.R.layout.about_text_page, container, false);
        ((TextView) view.findViewById(R.id.tvCaption)).setText(requireArguments().getString(TITLE));
        ((TextView) view.findViewById(R.id.extraText)).setText(requireArguments().getString(TEXT));
        return view;
    }
}
