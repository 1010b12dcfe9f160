/*
 * A plain holder for one department's data, filled through setters. Only id, name, telephone,
 * street and city can be read back, and toString returns the name. It has no Parcel support,
 * unlike Address and Patient.
 */
package com.weldanor.dr100Pacjent.entity;

import java.util.ArrayList;

/**
 * A department of the facility, where visits take place.
 */
public class Department {

    private int id;
    /**
     * Stored by reference: the setter keeps the caller's list, so later changes to that list show
     * here.
     */
    private ArrayList<Integer> specialtiesIds;
    private String name;
    private String abbreviatedName;
    private String departmentCode;
    private String departmentalCode7;
    private String departmentalCode8;
    private String telephone;
    private String street;
    private String postalCode;
    private String city;
    private String province;
    private String country;
    /**
     * Opening hours are kept as the given text and are not parsed or checked against each other.
     */
    private String workFrom;
    private String workTo;
    /**
     * Stored as a bare int; nothing here checks its range.
     */
    private int visitTime;
    private String defaultNfz;
    private String defaultVisitKind;
    private String code5;
    /**
     * Defaults to false until setActive runs.
     */
    private boolean active;
    private int facilityId;
    private String defaultTeryt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * No copy is made; null is accepted and kept.
     */
    public void setSpecialtiesIds(ArrayList<Integer> specialtiesIds) {
        this.specialtiesIds = specialtiesIds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAbbreviatedName(String abbreviatedName) {
        this.abbreviatedName = abbreviatedName;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public void setDepartmentalCode7(String departmentalCode7) {
        this.departmentalCode7 = departmentalCode7;
    }

    public void setDepartmentalCode8(String departmentalCode8) {
        this.departmentalCode8 = departmentalCode8;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setWorkFrom(String workFrom) {
        this.workFrom = workFrom;
    }

    public void setWorkTo(String workTo) {
        this.workTo = workTo;
    }

    public void setVisitTime(int visitTime) {
        this.visitTime = visitTime;
    }

    public void setDefaultNfz(String defaultNfz) {
        this.defaultNfz = defaultNfz;
    }

    public void setDefaultVisitKind(String defaultVisitKind) {
        this.defaultVisitKind = defaultVisitKind;
    }

    public void setCode5(String code5) {
        this.code5 = code5;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFacilityId(int facilityId) {
        this.facilityId = facilityId;
    }

    public void setDefaultTeryt(String defaultTeryt) {
        this.defaultTeryt = defaultTeryt;
    }

    /**
     * The department's name: VisitAdapter shows it as the office of a visit.
     */
    @Override
    public String toString() {
        // Returns null when setName was never called, so anything that shows it must handle a
        // missing name.
        return name;
    }
}
