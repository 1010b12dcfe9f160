package com.weldanor.utils.user_interface.enums;

/**
 * Where NavigateActivity.navigate puts a screen: FIRST replaces everything, FIRST_BACKABLE goes
 * over the first-level screen, SECOND goes over the current screen; back returns from the last two.
 */
public enum NavigationLevel
{
    FIRST,
    FIRST_BACKABLE,
    SECOND
}
