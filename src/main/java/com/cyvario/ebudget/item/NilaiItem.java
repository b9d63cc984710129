/*
 * Four strings that Android can pass between components inside a Parcel. writeToParcel writes the
 * fields in a fixed order, and CREATOR rebuilds an instance through the Parcel constructor, which
 * reads them back in that same order. Apart from unparceling, the class never assigns a field, so
 * a no-argument instance returns null from every getter.
 */
package com.cyvario.ebudget.item;

import android.os.Parcel;
import android.os.Parcelable;

public class NilaiItem implements Parcelable {
    private String strName,Nilai,Unit,Persentase;

    public String getStrName() {
        return strName;
    }

    public String getNilai() {
        return Nilai;
    }

    public String getUnit() {
        return Unit;
    }

    public String getPersentase() {
        return Persentase;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(strName);
        parcel.writeString(Nilai);
        parcel.writeString(Unit);
        parcel.writeString(Persentase);
    }

    /**
     * Reads in the order writeToParcel wrote; a null field goes out and comes back as null.
     */
    public void readFromParcel(Parcel in) {
        strName = in.readString();
        Nilai = in.readString();
        Unit = in.readString();
        Persentase = in.readString();
    }

    public static final Parcelable.Creator<NilaiItem> CREATOR = new Parcelable.Creator<NilaiItem>() {
        public NilaiItem createFromParcel(Parcel in) {
            return new NilaiItem(in);
        }

        public NilaiItem[] newArray(int size) {
            return new NilaiItem[size];
        }
    };

    public NilaiItem() {
    }

    public NilaiItem(Parcel parcel) {
        readFromParcel(parcel);
    }
}
