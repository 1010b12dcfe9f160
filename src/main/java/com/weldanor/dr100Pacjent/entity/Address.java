/*
 * Holds one postal address and carries it through a Parcel. writeToParcel writes the id and then
 * seven strings, and CREATOR rebuilds the object through the private constructor, which reads them
 * back in the same order. The public no-argument constructor and the setters fill it field by
 * field; only street, street number, flat number, postal code and city have getters.
 */
package com.weldanor.dr100Pacjent.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A postal address of a patient (residence or registration). Parcelable because Patient, which
 * holds two of them, goes into a Parcel with its Visit.
 */
public class Address implements Parcelable {
    /**
     * The platform looks this field up by name when an Address is read from a Parcel; newArray
     * returns an array of nulls of the asked size.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    private int id;
    private String country;
    private String street;
    private String streetNumber;
    private String flatNumber;
    private String postal_code;
    private String city;
    private String province;

    /**
     * Fields stay 0 or null until the setters run; a null string is written by writeString and
     * read back as null.
     */
    public Address() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private Address(Parcel in) {
        id = in.readInt();
        country = in.readString();
        street = in.readString();
        streetNumber = in.readString();
        flatNumber = in.readString();
        postal_code = in.readString();
        city = in.readString();
        province = in.readString();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getFlatNumber() {
        return flatNumber;
    }

    public void setFlatNumber(String flatNumber) {
        this.flatNumber = flatNumber;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with the private constructor: a new field must go in at
        // the same position in both, or every later field is read from the wrong place.
        dest.writeInt(id);
        dest.writeString(country);
        dest.writeString(street);
        dest.writeString(streetNumber);
        dest.writeString(flatNumber);
        dest.writeString(postal_code);
        dest.writeString(city);
        dest.writeString(province);
    }
}
