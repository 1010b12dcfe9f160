/*
 * A ProgressDialog that swaps in a spinner layout and shows the message in its own text view. The
 * message may be set before or after creation: it is cached in a field and applied in onCreate, or
 * written straight to the view once that view exists.
 */
package com.weldanor.dr100Pacjent.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.weldanor.dr100Pacjent.R;

public class DoctorProgressSpinnerDialog extends ProgressDialog {
    private TextView textView;
    private String text;

    public DoctorProgressSpinnerDialog(Context context) {
        super(context);
    }

    /**
     * This applies any text cached by an earlier setMessage call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spinner_loader);
        this.textView = this.findViewById(R.id.getting_patients_data_spinner);
        textView.setText(text);
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        text = message.toString();
        if (textView != null) {
            textView.setText(text);
        }
    }
}
