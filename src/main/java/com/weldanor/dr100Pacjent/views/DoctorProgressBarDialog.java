/*
 * A ProgressDialog with its own layout that shows the message, a numeric "current / max" readout
 * and a bar. Message, progress and max set before onCreate are held by the base class or the text
 * field, and applied once the views exist. The numeric block is hidden when the dialog is created
 * and is shown by a later setMax call.
 */
package com.weldanor.dr100Pacjent.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldanor.dr100Pacjent.R;

public class DoctorProgressBarDialog extends ProgressDialog {

    private TextView progress;
    private TextView maxField;

    private TextView textView;
    private String text;

    private ProgressBar progressBar;

    private View progressLayout;

    public DoctorProgressBarDialog(Context context) {
        super(context);
    }

    /**
     * Views exist only after this runs, so the overridden setters check them for null first. If
     * setMax was called earlier, getMax() is nonzero and the max is copied into the views, but the
     * block stays hidden until setMax is called again after creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_bar_loader);
        progressBar = findViewById(R.id.progress);
        textView = findViewById(R.id.getting_patients_data);
        progress = findViewById(R.id.progress_start);
        if (progress != null) {
            progress.setText(String.valueOf(0));
        }
        maxField = findViewById(R.id.progress_max);

        if (getMax() != 0 && maxField != null) {
            maxField.setText(String.valueOf(getMax()));
            progressBar.setMax(getMax());
        }
        textView.setText(text);
        progressLayout = findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * This caches the text so that onCreate can apply a message set before the dialog is shown.
     */
    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        text = message.toString();
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public void setProgress(int value) {
        super.setProgress(value);
        if (progress != null) {
            progress.setText(String.valueOf(value));
        }
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }

    /**
     * This reveals the numeric block only once onCreate has run, so it is the first setMax call
     * after creation that makes the readout appear.
     */
    @Override
    public void setMax(int max) {
        super.setMax(max);
        if (progressLayout != null)
            progressLayout.setVisibility(View.VISIBLE);
        if (maxField != null) {
            maxField.setText(String.valueOf(max));
        }
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }
}
