package com.weldanor.utils.user_interface.fragments;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A screen of NavigateActivity. Each time it comes up, doInBackground runs off the main thread and
 * its result is handed to onPostExecute on the main thread.
 */
public class BaseFragment extends Fragment
{
    /**
     * Back on this screen: returns to the screen it went over, or closes the activity when there is
     * none. Screens with their own back behaviour override it.
     */
    public void onBackPressed()
    {
        FragmentManager manager = getParentFragmentManager();
        if (manager.getBackStackEntryCount() > 0)
            manager.popBackStack();
        else
            requireActivity().finish();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        new BackgroundTask(this).execute();
    }

    /**
     * Work done off the main thread each time the screen comes up; null unless overridden.
     */
    protected Object doInBackground()
    {
        return null;
    }

    /**
     * Gets the result of doInBackground on the main thread, while the fragment is still added.
     */
    protected void onPostExecute(Object result)
    {
    }

    private static class BackgroundTask extends AsyncTask<Void, Void, Object>
    {
        private final BaseFragment fragment;

        BackgroundTask(BaseFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        protected Object doInBackground(Void... voids)
        {
            return fragment.doInBackground();
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // A screen left in the meantime has no activity to show the result in.
            if (fragment.isAdded())
                fragment.onPostExecute(result);
        }
    }
}
