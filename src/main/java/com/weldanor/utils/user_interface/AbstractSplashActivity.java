package com.weldanor.utils.user_interface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

/**
 * Splash screen: shows getContentView() while loadInBackground() runs off the main thread, then
 * starts createOnSuccesIntent() and finishes. Also holds the flags passed to the next screens.
 */
public abstract class AbstractSplashActivity extends Activity
{
    /**
     * Extra read by the next screen: true shows its full-screen advert.
     */
    public static final String ADVERT_FLAG = "ADVERT_ON";
    /**
     * Extra telling the next screen to ask before it closes.
     */
    public static final String CLOSE_QUESTION_FLAG = "CLOSE_QUESTION";
    /**
     * Extra telling the next screen not to ask whether the user is a doctor.
     */
    public static final String DONT_ASK_IS_A_DOCTOR_FLAG = "DONT_ASK_IS_A_DOCTOR";

    protected abstract Integer getContentView();

    protected abstract Intent createOnSuccesIntent();

    protected abstract void loadInBackground();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Integer contentView = getContentView();
        if (contentView != null)
            setContentView(contentView);

        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                loadInBackground();
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                startActivity(createOnSuccesIntent());
                finish();
            }
        }.execute();
    }

    public static void putAdvertFlag(Intent intent)
    {
        intent.putExtra(ADVERT_FLAG, true);
    }

    public static void putCloseQuestionFlag(Intent intent)
    {
        intent.putExtra(CLOSE_QUESTION_FLAG, true);
    }

    /**
     * Marks the intent so the doctor question is not asked, and records the user as a doctor for
     * FragmentDialogUtil.UserDialog.isDoctor.
     */
    public static void putDontAskIsADoctorQuestionFlagAndSetUserADoctor(Context context, Intent intent)
    {
        intent.putExtra(DONT_ASK_IS_A_DOCTOR_FLAG, true);
        context.getSharedPreferences(FragmentDialogUtil.UserDialog.PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(FragmentDialogUtil.UserDialog.IS_DOCTOR, true)
                .apply();
    }
}
