/*
 * A menu panel inflated from a layout. It shows the login time and name of the logged-in user from
 * the shared Globals, and forwards clicks on four of its items as view IDs to a single listener.
 * Only the constructors that take Globals inflate the layout.
 */
package com.weldanor.dr100Pacjent.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.utils.Globals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MenuView extends LinearLayout implements View.OnClickListener {
    private Globals globals;
    private OnMenuItemClick onMenuItemClickListener = null;

    /**
     * This constructor leaves globals null and does not inflate, so the view has no children and
     * no click handling.
     */
    public MenuView(Context context) {
        super(context);
    }

    public MenuView(Context context, Globals globals) {
        super(context);
        this.globals = globals;
        inflate(context);
    }

    public MenuView(Context context, Globals globals, AttributeSet attrs) {
        super(context, attrs);
        this.globals = globals;
        inflate(context);
    }

    public MenuView(Context context, Globals globals, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.globals = globals;
        inflate(context);
    }

    /**
     * Globals must be non-null here, because it is read without a check. Every ID in the array
     * must exist in menu_layout, or findViewById returns null and setting the listener fails.
     */
    private void inflate(Context context) {
        inflate(context, R.layout.menu_layout, this);
        int[] clickables = new int[]{
                R.id.userLayout,
                R.id.visitsMenu,
                R.id.bSettings,
                R.id.logOff
        };
        for(int clickable : clickables) {
            this.findViewById(clickable).setOnClickListener(this);
        }
        TextView loggedAt = findViewById(R.id.loggedAtTime);
        // With no logged-in user this shows the current time; otherwise it shows the stored login
        // time. In both cases the format is 24-hour "HH:mm", so a login at 14:05 shows "14:05".
        loggedAt.setText(
                globals.getLoggedUser() == null ? new SimpleDateFormat(
                        "HH:mm", Locale.getDefault()).format(
                        new Date(Calendar.getInstance().getTimeInMillis())) :
                        new SimpleDateFormat
                                ("HH:mm", Locale.getDefault())
                                .format(new Date(globals.getLoggedUser().getLoggingTime())));

        TextView userNameAndSurname = findViewById(R.id.loggedName);
        // The name field is left as the layout defines it when no user is logged in.
        if (globals.getLoggedUser() != null) {
            userNameAndSurname.setText(String.format("%s %s", globals.getLoggedUser().getName(), globals.getLoggedUser().getSurname()));
        }

    }

    /**
     * Clicks that arrive before a listener is set are dropped. The listener receives the view ID,
     * for example R.id.logOff, so it must tell the items apart by ID.
     */
    @Override
    public void onClick(View v) {
        if(onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(v.getId());
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClick onMenuItemClickListener){
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public interface OnMenuItemClick {
        public void onMenuItemClick(int menuItemId);
    }
}
