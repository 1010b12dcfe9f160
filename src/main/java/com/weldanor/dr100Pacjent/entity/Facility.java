/*
 * A plain holder for the facility's data, filled through setters. The two option flags and the id
 * and name can be read back, while telephone and search range can only be set.
 */
package com.weldanor.dr100Pacjent.entity;

/**
 * The clinic (facility) of the logged user, with the options that decide what the patient may do.
 */
public class Facility {

    private int id;
    private String name;
    private String telephone;
    /**
     * Defaults to false until set, so an unfilled object reports the option as off.
     */
    private boolean hasPatientAccountOption;
    private boolean requireDoctorReservationApproval;
    /**
     * Stored as given; no range check is done here.
     */
    private int maxPatientVisitSearchRange;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public boolean isHasPatientAccountOption() {
        return hasPatientAccountOption;
    }

    public void setHasPatientAccountOption(boolean hasPatientAccountOption) {
        this.hasPatientAccountOption = hasPatientAccountOption;
    }

    public boolean isRequireDoctorReservationApproval() {
        return requireDoctorReservationApproval;
    }

    public void setRequireDoctorReservationApproval(boolean requireDoctorReservationApproval) {
        this.requireDoctorReservationApproval = requireDoctorReservationApproval;
    }

    public void setMaxPatientVisitSearchRange(int maxPatientVisitSearchRange) {
        this.maxPatientVisitSearchRange = maxPatientVisitSearchRange;
    }
}
