/*
 * Builds and shows AlertDialogs in two ways: a plain dialog whose message view is realigned after
 * it appears, and dialogs built from a layout whose title, message and button views are filled
 * before createDialog wraps the inflated view. In the layout-based dialogs the button handlers are
 * attached only after the dialog exists, because each handler closes that dialog. UserDialog reads
 * the doctor flag from the same shared preferences file that
 * AbstractSplashActivity.putDontAskIsADoctorQuestionFlagAndSetUserADoctor writes.
 */
package com.weldanor.utils.user_interface.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * Info and question dialogs.
 */
public class FragmentDialogUtil
{
    /**
     * A dialog with a title, a message aligned by gravity, and an OK button running the listener
     * (none when null).
     */
    public static void showOneAnswerInfoDialogWithTitle(Context context, String title, String message, DialogInterface.OnClickListener listener, int gravity)
    {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .create();
        // The message view is looked up only after show(), because an AlertDialog builds its
        // content views when it is shown; before that the lookup can give null.
        dialog.show();
        TextView messageView = dialog.findViewById(android.R.id.message);
        messageView.setGravity(gravity);
    }

    /**
     * Shows layoutId as a dialog with the title, message and button text in the given views; the
     * button closes it. transparentBackground lets the layout's own background show alone.
     */
    public static void showOneAnswerInfoDialogWithTitleAndBackground(Activity activity, String title, int titleViewId,
                                                                     String message, int messageViewId,
                                                                     String buttonText, int buttonViewId,
                                                                     boolean cancelable, boolean canceledOnTouchOutside,
                                                                     int layoutId, boolean transparentBackground)
    {
        // The layout is inflated without a parent, so its root's layout width and height are not
        // applied and the dialog window sizes the view.
        View view = activity.getLayoutInflater().inflate(layoutId, null);
        ((TextView) view.findViewById(titleViewId)).setText(title);
        ((TextView) view.findViewById(messageViewId)).setText(message);
        TextView button = view.findViewById(buttonViewId);
        button.setText(buttonText);

        AlertDialog dialog = createDialog(activity, view, cancelable, transparentBackground);
        // Dialog.setCanceledOnTouchOutside(true) also makes the dialog cancelable, so passing true
        // here overrides cancelable == false.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The handler is set after createDialog because the lambda needs the dialog it closes.
        button.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Shows layoutId as a question dialog; each button runs its listener and closes the dialog.
     */
    public static void showTwoAnswerInfoDialogWithTitleAndBackground(Activity activity, String title, int titleViewId,
                                                                     String message, int messageViewId,
                                                                     String yesText, int yesViewId, View.OnClickListener yesListener,
                                                                     String noText, int noViewId, View.OnClickListener noListener,
                                                                     boolean cancelable, int layoutId, boolean transparentBackground)
    {
        View view = activity.getLayoutInflater().inflate(layoutId, null);
        ((TextView) view.findViewById(titleViewId)).setText(title);
        ((TextView) view.findViewById(messageViewId)).setText(message);
        TextView yesButton = view.findViewById(yesViewId);
        yesButton.setText(yesText);
        TextView noButton = view.findViewById(noViewId);
        noButton.setText(noText);

        AlertDialog dialog = createDialog(activity, view, cancelable, transparentBackground);
        // Each listener runs before dismiss(), so it still sees the dialog on screen. Neither
        // listener may be null, since both are called without a check.
        yesButton.setOnClickListener(v ->
        {
            yesListener.onClick(v);
            dialog.dismiss();
        });
        noButton.setOnClickListener(v ->
        {
            noListener.onClick(v);
            dialog.dismiss();
        });
        dialog.show();
    }

    private static AlertDialog createDialog(Activity activity, View view, boolean cancelable, boolean transparentBackground)
    {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(cancelable)
                .create();
        // The transparent drawable replaces the window's default frame, so only the layout's own
        // background shows.
        if (transparentBackground)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * What the app knows about its user.
     */
    public static class UserDialog
    {
        /**
         * The same file name and key are written by AbstractSplashActivity, so both classes must
         * keep these constants in step.
         */
        public static final String PREFERENCES = "com.weldanor.utils.user";
        public static final String IS_DOCTOR = "IS_DOCTOR";

        /**
         * True once the user has been recorded as a doctor
         * (AbstractSplashActivity.putDontAskIsADoctorQuestionFlagAndSetUserADoctor).
         */
        public static boolean isDoctor(Context context)
        {
            // When the key was never written, the answer is false.
            return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(IS_DOCTOR, false);
        }
    }
}
