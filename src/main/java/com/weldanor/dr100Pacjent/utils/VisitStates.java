/*
 * Ties each visit state to a display label from string resources and a color resource. A raw state
 * text is mapped back to its color by comparing it against each constant's localized label.
 * Unknown text falls back to dark grey.
 */
package com.weldanor.dr100Pacjent.utils;

import android.content.Context;

import com.weldanor.dr100Pacjent.R;

public enum VisitStates {
    VISIT_STATE_APPROVED(R.string.approvedState, com.weldanor.utils.R.color.grass),
    VISIT_STATE_CLOSED(R.string.stateClosed, com.weldanor.utils.R.color.dark_grey),
    VISIT_STATE_DELETED(R.string.stateDeleted, com.weldanor.utils.R.color.light_grey),
    VISIT_STATE_CANCELED(R.string.stateCanceled, com.weldanor.utils.R.color.dark_grey),
    VISIT_STATE_ARCHIVED(R.string.stateArchived, com.weldanor.utils.R.color.dark_grey),
    VISIT_STATE_PROGRESS(R.string.stateProgress, com.weldanor.utils.R.color.orange),
    VISIT_STATE_WAITING(R.string.stateWaiting, com.weldanor.utils.R.color.blue_water),
    VISIT_STATE_FOR_COUNTING(R.string.stateCounting, com.weldanor.utils.R.color.orange),
    VISIT_STATE_RESERVATION(R.string.stateReservation, R.color.menu_bg);

    /**
     * Holds a string resource ID, not the text itself, so the label always follows the current
     * locale.
     */
    private final int state;
    private final int color;

    VisitStates(int state, int color) {
        this.state = state;
        this.color = color;
    }

    public String getState(Context context) {
        return context.getString(state);
    }

    public int getColor() {
        return color;
    }

    /**
     * This compares the argument with each localized label in declaration order and returns the
     * first match. The match is exact and case-sensitive, so text in another language, or with any
     * difference, falls through to dark grey.
     */
    public static int getColorForState(Context context, String stateString) {
        for(VisitStates state : VisitStates.values()) {
            if(state.getState(context).equals(stateString)) {
                return state.getColor();
            }
        }
        return com.weldanor.utils.R.color.dark_grey;
    }
}
