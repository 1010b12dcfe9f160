/*
 * Holds a visit's patient and carries it through a Parcel. writeToParcel writes the fields, and
 * the private constructor read by CREATOR reads them back in the same order. The two Address
 * objects are written as nested parcelables.
 */
package com.weldanor.dr100Pacjent.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The patient of a visit, as the visit lists give it. Parcelable because Visit writes it into its
 * Parcel.
 */
public class Patient implements Parcelable {
    public static final Parcelable.Creator<Patient> CREATOR = new Parcelable.Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel in) {
            return new Patient(in);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };

    private int id;
    private String pesel;
    private String name;
    private String surname;
    private String telephone;
    private Address residenceAddress;
    private Address registrationAddress;
    private boolean fullyRegistered;

    public Patient() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private Patient(Parcel in) {
        id = in.readInt();
        pesel = in.readString();
        name = in.readString();
        surname = in.readString();
        telephone = in.readString();
        // The Address class loader lets readParcelable find Address.CREATOR; an address written as
        // null reads back as null.
        residenceAddress = in.readParcelable(Address.class.getClassLoader());
        registrationAddress = in.readParcelable(Address.class.getClassLoader());
        // A Parcel holds no plain boolean here, so the flag travels as an int: 1 reads back as
        // true, and any other value as false.
        fullyRegistered = (in.readInt() == 1);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPesel(String pesel) {
        this.pesel = pesel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setResidenceAddress(Address residenceAddress) {
        this.residenceAddress = residenceAddress;
    }

    public void setRegistrationAddress(Address registrationAddress) {
        this.registrationAddress = registrationAddress;
    }

    public void setFullyRegistered(boolean fullyRegistered) {
        this.fullyRegistered = fullyRegistered;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the private constructor field for field; a field added in one place
        // only shifts every later read.
        dest.writeInt(id);
        dest.writeString(pesel);
        dest.writeString(name);
        dest.writeString(surname);
        dest.writeString(telephone);
        // writeParcelable records the class name before the data, so the reader can pick the right
        // CREATOR; a null address is written as a null marker.
        dest.writeParcelable(residenceAddress, flags);
        dest.writeParcelable(registrationAddress, flags);
        dest.writeInt(fullyRegistered ? 1 : 0);
    }
}
