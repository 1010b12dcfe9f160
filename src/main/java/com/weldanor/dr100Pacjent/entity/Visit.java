/*
 * Holds one visit's data as plain fields with getters and setters, and lets Android pass it
 * between components by flattening it into a Parcel and rebuilding it. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order, because a Parcel stores values by position, not by name. The nested Patient and
 * Specialty objects travel as Parcelables of their own, and the integer list travels as a Parcel
 * list.
 */
package com.weldanor.dr100Pacjent.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Visit implements Parcelable{
    /**
     * Android looks up this static field by name to rebuild a Visit from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Visit> CREATOR = new Parcelable.Creator<Visit>() {
        @Override
        public Visit createFromParcel(Parcel in) {
            return new Visit(in);
        }

        @Override
        public Visit[] newArray(int size) {
            // Only allocates the array; its size slots start as null and are filled by the caller.
            return new Visit[size];
        }
    };

	/**
	 * Parcel position matters more than declaration order here: visitId is written and read third,
	 * after date and examination.
	 */
	private int visitId;

	private String date;
	private String examination;
    private String interview;
    private String moreInfo;
    private String recognitionDescription;
    private String recommendation;
    private String state;
    private String timeFrom;
    private String timeTo;
	private String officeName;
	private int officeId;
	private String note;
	private int doctorId;
	private String doctorName;
    private int departmentId;

    private Patient patient;
    private boolean actual;
    private String visitNote;
    private ArrayList<Integer> doctorSpec;
    private Specialty visitSpec;

    /**
     * Leaves every int at 0, every reference at null and actual at false until the setters fill
     * them.
     */
    public Visit() {
    }

    /**
     * Each read must match the write in writeToParcel at the same position and of the same type;
     * moving or adding one field on only one side shifts every later value.
     */
    public Visit(Parcel in) {
        date = in.readString();
        examination = in.readString();
        visitId = in.readInt();
        interview = in.readString();
        moreInfo = in.readString();
        recognitionDescription = in.readString();
        recommendation = in.readString();
        state = in.readString();
        timeFrom = in.readString();
        timeTo = in.readString();
        // The class loader lets the Parcel find the Patient class to rebuild it; a null patient
        // written by writeParcelable reads back as null.
        patient = in.readParcelable(Patient.class.getClassLoader());
        officeName = in.readString();
        officeId = in.readInt();
        note = in.readString();
        doctorName = in.readString();
        doctorId = in.readInt();
        departmentId = in.readInt();
        // Booleans are carried as ints, so only 1 gives true; writeToParcel writes 1 for true and
        // 0 for false.
        actual = (in.readInt() == 1);
        visitNote = in.readString();
        // Pairs with writeList; the Integer class loader is used to read back the list items.
        doctorSpec = in.readArrayList(Integer.class.getClassLoader());
        visitSpec = in.readParcelable(Specialty.class.getClassLoader());

    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExamination() {
        return examination;
    }

    public void setExamination(String examination) {
        this.examination = examination;
    }

    public String getInterview() {
        return interview;
    }

    public void setInterview(String interview) {
        this.interview = interview;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
    }

    public String getRecognitionDescription() {
        return recognitionDescription;
    }

    public void setRecognitionDescription(String recognitionDescription) {
        this.recognitionDescription = recognitionDescription;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(String timeFrom) {
        this.timeFrom = timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(String timeTo) {
        this.timeTo = timeTo;
    }

    public int getVisitId() {
        return visitId;
    }

    public void setVisitId(int visitId) {
        this.visitId = visitId;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public int getOfficeId() {
        return officeId;
    }

    public void setOfficeId(int officeId) {
        this.officeId = officeId;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public boolean isActual() {
        return actual;
    }

    public void setActual(boolean actual) {
        this.actual = actual;
    }

    public String getVisitNote() {
        return visitNote;
    }

    public void setVisitNote(String visitNote) {
        this.visitNote = visitNote;
    }

    public ArrayList<Integer> getDoctorSpec() {
        return doctorSpec;
    }

    public void setDoctorSpec(ArrayList<Integer> doctorSpec) {
        this.doctorSpec = doctorSpec;
    }

    public Specialty getVisitSpec() {
        return visitSpec;
    }

    public void setVisitSpec(Specialty visitSpec) {
        this.visitSpec = visitSpec;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here defines the layout the Parcel constructor reads: date, examination, visitId,
        // then the remaining text fields, patient, office, note, doctor, department, actual,
        // visitNote, doctorSpec, visitSpec.
        dest.writeString(date);
        dest.writeString(examination);
        dest.writeInt(visitId);
        dest.writeString(interview);
        dest.writeString(moreInfo);
        dest.writeString(recognitionDescription);
        dest.writeString(recommendation);
        dest.writeString(state);
        dest.writeString(timeFrom);
        dest.writeString(timeTo);
        // flags are passed on so the nested Patient is written under the same rules as this
        // object.
        dest.writeParcelable(patient, flags);
        dest.writeString(officeName);
        dest.writeInt(officeId);
        dest.writeString(note);
        dest.writeString(doctorName);
        dest.writeInt(doctorId);
        dest.writeInt(departmentId);
        // Encodes the boolean as 1 or 0 to match the readInt() == 1 check on the reading side.
        dest.writeInt((actual) ? 1 : 0);
        dest.writeString(visitNote);
        dest.writeList(doctorSpec);
        dest.writeParcelable(visitSpec, flags);

    }

}
