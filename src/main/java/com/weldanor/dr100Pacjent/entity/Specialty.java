package com.weldanor.dr100Pacjent.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A visit's specialty. Parcelable because VisitAdapter hands it to the free-terms screen in a
 * Bundle. facility is -1 where the server's payload gives none.
 */
public class Specialty implements Parcelable {
    public static final Parcelable.Creator<Specialty> CREATOR = new Parcelable.Creator<Specialty>() {
        @Override
        public Specialty createFromParcel(Parcel in) {
            return new Specialty(in.readInt(), in.readString(), in.readInt());
        }

        @Override
        public Specialty[] newArray(int size) {
            return new Specialty[size];
        }
    };

    private final int id;
    private final String name;
    private final int facility;

    public Specialty(int id, String name, int facility) {
        this.id = id;
        this.name = name;
        this.facility = facility;
    }

    public int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written in the order CREATOR reads them: id, name, facility.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(facility);
    }
}
