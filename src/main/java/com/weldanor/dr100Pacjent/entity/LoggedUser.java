/*
 * A plain holder for the logged patient's data, filled field by field through setters. Getters
 * exist only for the fetch time, id, both addresses, PESEL, name, surname, date of birth,
 * telephone, email and facility id; the rest can only be set. The two addresses are kept by
 * reference, so changing an Address after setting it also changes what this object returns. The
 * class has no Parcel support.
 */
package com.weldanor.dr100Pacjent.entity;

/**
 * The patient who is logged in, as the server's self/patient data gives them, with the time the
 * data was fetched.
 */
public class LoggedUser {

    /**
     * Stored as given and 0 until set; nothing here checks or converts it.
     */
    private long loggingTime;
    private int id;
    /**
     * Like the other boolean fields, false until its setter runs.
     */
    private boolean fullyRegistered;
    /**
     * Holds the caller's Address object and not a copy; null is accepted and returned as is.
     */
    private Address residenceAddress;
    private Address registrationAddress;
    private String supervisor;
    /**
     * Kept as a String, so any leading zeros are kept, which an int would drop.
     */
    private String pesel;
    private boolean infant;
    private String identityNum;
    private String cardId;
    private boolean active;
    private boolean trusted;
    private boolean selfRegistered;
    private String name;
    private String secondName;
    private String surname;
    private String maidenName;
    /**
     * Kept as the given text; no date parsing or format check is done here.
     */
    private String dateOfBirth;
    private String sex;
    private String telephone;
    private String telephoneNote;
    private String email;
    private boolean notificationEmail;
    private boolean notificationSms;
    private String nfz;
    private String rights;
    private String employerName;
    private String employerNip;
    /**
     * An id as an int, 0 until set; the getter's callers build URLs from it.
     */
    private int facility;
    /**
     * Only settable; stored as given.
     */
    private int user;
    private int employerAddressId;
    /**
     * Stored as an int, while Department keeps its default value of this kind as a String.
     */
    private int teryt;

    public long getLoggingTime() {
        return loggingTime;
    }

    public void setLoggingTime(long loggingTime) {
        this.loggingTime = loggingTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFullyRegistered(boolean fullyRegistered) {
        this.fullyRegistered = fullyRegistered;
    }

    public Address getResidenceAddress() {
        return residenceAddress;
    }

    /**
     * Replaces the reference; passing null clears the address.
     */
    public void setResidenceAddress(Address residenceAddress) {
        this.residenceAddress = residenceAddress;
    }

    public Address getRegistrationAddress() {
        return registrationAddress;
    }

    public void setRegistrationAddress(Address registrationAddress) {
        this.registrationAddress = registrationAddress;
    }

    public void setSupervisor(String supervisor) {
        this.supervisor = supervisor;
    }

    public String getPesel() {
        return pesel;
    }

    public void setPesel(String pesel) {
        this.pesel = pesel;
    }

    public void setInfant(boolean infant) {
        this.infant = infant;
    }

    public void setIdentityNum(String identityNum) {
        this.identityNum = identityNum;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    public void setSelfRegistered(boolean selfRegistered) {
        this.selfRegistered = selfRegistered;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setMaidenName(String maidenName) {
        this.maidenName = maidenName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setTelephoneNote(String telephoneNote) {
        this.telephoneNote = telephoneNote;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNotificationEmail(boolean notificationEmail) {
        this.notificationEmail = notificationEmail;
    }

    public void setNotificationSms(boolean notificationSms) {
        this.notificationSms = notificationSms;
    }

    public void setNfz(String nfz) {
        this.nfz = nfz;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public void setEmployerName(String employerName) {
        this.employerName = employerName;
    }

    public void setEmployerNip(String employerNip) {
        this.employerNip = employerNip;
    }

    /**
     * The id of the user's facility, used in the facility, department and visit-search URLs.
     */
    public int getFacility() {
        return facility;
    }

    public void setFacility(int facility) {
        this.facility = facility;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public void setEmployerAddressId(int employerAddressId) {
        this.employerAddressId = employerAddressId;
    }

    public void setTeryt(int teryt) {
        this.teryt = teryt;
    }
}
