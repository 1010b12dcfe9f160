/*
 * Keeps app-wide state on the Application object so that any component holding it can share it:
 * session token, logged user, list adapters, visit lists, facility and department data, and the
 * patient, fields and departments gathered for a new visit. Each value is only stored and
 * returned, with no copying or validation. Apart from isLogging, which is volatile, nothing here
 * is synchronized, so the fields are meant to be used from the main thread. The two visit lists
 * are final and handed out by reference, so callers fill and clear them in place, while the
 * map-like fields can be swapped whole through their setters.
 */
package com.weldanor.dr100Pacjent.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.SparseArray;

import com.weldanor.dr100Pacjent.adapters.UpdateVisitsHandler;
import com.weldanor.dr100Pacjent.adapters.VisitAdapter;
import com.weldanor.dr100Pacjent.entity.Department;
import com.weldanor.dr100Pacjent.entity.Facility;
import com.weldanor.dr100Pacjent.entity.KeyValueHelper;
import com.weldanor.dr100Pacjent.entity.LoggedUser;
import com.weldanor.dr100Pacjent.entity.Patient;
import com.weldanor.dr100Pacjent.entity.Visit;
import com.weldanor.utils.TrackingApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class Globals extends TrackingApplication {

    /**
     * Holds the last Activity passed to setActive; nothing here clears it.
     */
    private Activity active;
    private String token;
    private long loginDuration;
    /**
     * volatile makes writes visible across threads, but a check followed by a set is still not
     * atomic.
     */
    private volatile boolean isLogging = false;
    private VisitAdapter visitAdapter;
    private VisitAdapter visitAdapterForFreeTerms;
    private boolean shouldLoadVisits = false;
    private UpdateVisitsHandler updateVisitsHandler;
    private CountDownTimer timer;
    private LoggedUser loggedUser;
    private Calendar newVisitStartCalendar;
    /**
     * Never replaced, so every caller of the getter works on the same list instance.
     */
    private final ArrayList<Visit> historicalVisits = new ArrayList<>();
    private final ArrayList<Visit> plannedVisits = new ArrayList<>();
    private Facility facility;
    /**
     * Keyed by int; setDepartments replaces the whole instance, so references fetched earlier keep
     * pointing at the old one.
     */
    private SparseArray<Department> departments = new SparseArray<>();
    /**
     * Starts as production; if passed to the Urls helpers, true selects the production host and
     * credentials.
     */
    private boolean prod = true;
    private Patient patientToAddVisit;
    /**
     * Mutable and handed out directly, so changes made through the getter are seen by every
     * caller.
     */
    private HashMap<String, String> fieldsToAddVisit = new HashMap<>();
    private SparseArray<KeyValueHelper> departmentsForVisit = new SparseArray<>();

    /**
     * Adds nothing beyond the superclass setup.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    public Activity getActive() {
        return active;
    }

    public void setActive(Activity active) {
        this.active = active;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getLoginDuration() {
        return loginDuration;
    }

    public void setLoginDuration(long loginDuration) {
        this.loginDuration = loginDuration;
    }

    public boolean isLogging() {
        return isLogging;
    }

    public void setLogging(boolean logging) {
        this.isLogging = logging;
    }

    public VisitAdapter getVisitAdapter() {
        return visitAdapter;
    }

    public void setVisitAdapter(VisitAdapter visitAdapter) {
        this.visitAdapter = visitAdapter;
    }

    public UpdateVisitsHandler getUpdateVisitsHandler() {
        return updateVisitsHandler;
    }

    public void setUpdateVisitsHandler(UpdateVisitsHandler updateVisitsHandler) {
        this.updateVisitsHandler = updateVisitsHandler;
    }

    public boolean isShouldLoadVisits() {
        return shouldLoadVisits;
    }

    public void setShouldLoadVisits(boolean shouldLoadVisits) {
        this.shouldLoadVisits = shouldLoadVisits;
    }

    public CountDownTimer getTimer() {
        return timer;
    }

    public void setTimer(CountDownTimer timer) {
        this.timer = timer;
    }

    public LoggedUser getLoggedUser() {
        return loggedUser;
    }

    public void setLoggedUser(LoggedUser loggedUser) {
        this.loggedUser = loggedUser;
    }

    public void setNewVisitStartCalendar(Calendar newVisitStartCalendar) {
        this.newVisitStartCalendar = newVisitStartCalendar;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Visit> getHistoricalVisits() {
        return historicalVisits;
    }

    public ArrayList<Visit> getPlannedVisits() {
        return plannedVisits;
    }

    public Facility getFacility() {
        return facility;
    }

    public void setFacility(Facility facility) {
        this.facility = facility;
    }

    public SparseArray<Department> getDepartments() {
        return departments;
    }

    public void setDepartments(SparseArray<Department> departments) {
        this.departments = departments;
    }

    public VisitAdapter getVisitAdapterForFreeTerms() {
        return visitAdapterForFreeTerms;
    }

    public void setVisitAdapterForFreeTerms(VisitAdapter visitAdapterForFreeTerms) {
        this.visitAdapterForFreeTerms = visitAdapterForFreeTerms;
    }

    public boolean isProd() {
        return prod;
    }

    public void setProd(boolean prod) {
        this.prod = prod;
    }

    public Calendar getNewVisitStartCalendar() {
        return newVisitStartCalendar;
    }

    public Patient getPatientToAddVisit() {
        return patientToAddVisit;
    }

    public void setPatientToAddVisit(Patient patientToAddVisit) {
        this.patientToAddVisit = patientToAddVisit;
    }

    public HashMap<String, String> getFieldsToAddVisit() {
        return fieldsToAddVisit;
    }

    public void setFieldsToAddVisit(HashMap<String, String> fieldsToAddVisit) {
        this.fieldsToAddVisit = fieldsToAddVisit;
    }

    public SparseArray<KeyValueHelper> getDepartmentsForVisit() {
        return departmentsForVisit;
    }

    public void setDepartmentsForVisit(SparseArray<KeyValueHelper> departmentsForVisit) {
        this.departmentsForVisit = departmentsForVisit;
    }
}
