/*
 * Wraps one String so it can be stored where a Parcelable is required. It writes just the string,
 * and CREATOR reads it back, so a null string round-trips as null.
 */
package com.weldanor.dr100Pacjent.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text that can go into a Bundle's sparse parcelable array, as the lists of specialties and
 * doctors do.
 */
public class ParcelableString implements Parcelable {
    public static final Parcelable.Creator<ParcelableString> CREATOR = new Parcelable.Creator<ParcelableString>() {
        @Override
        public ParcelableString createFromParcel(Parcel in) {
            return new ParcelableString(in.readString());
        }

        @Override
        public ParcelableString[] newArray(int size) {
            return new ParcelableString[size];
        }
    };

    /**
     * Final, so the wrapped text is fixed once the object is built.
     */
    private final String string;

    public ParcelableString(String string) {
        this.string = string;
    }

    /**
     * Same result as the constructor; being a static one-argument method, it can serve as a method
     * reference when mapping strings.
     */
    public static ParcelableString create(String string) {
        return new ParcelableString(string);
    }

    public String getString() {
        return string;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(string);
    }
}
