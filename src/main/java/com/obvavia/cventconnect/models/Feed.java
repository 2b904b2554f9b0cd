/*
 * Describes one feed by id, name, URL, an optional integer type and an optional Facebook id with
 * its flag, all fixed at construction and exposed through read-only getters. Instances are
 * Parcelable; writeToParcel and the Parcel constructor share a fixed field order, with the type
 * written last and only when present. toString returns the name.
 */
package com.obvavia.cventconnect.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable description of a feed
 */
public final class Feed implements Parcelable {
    private String _name;
    private String _url;
    private long _id;
    private String _fbID;
    private boolean _isFacebookJSON;
    /**
     * Feed item type; null when not set.
     */
    private Integer _type = null;

    public Feed() {
    }

    public Feed(final long id, final String name, final String url) {
        this._id = id;
        this._name = name;
        this._url = url;
    }

    public Feed(final long id, final String name, final String url, final Integer type) {
        this._id = id;
        this._name = name;
        this._url = url;
        this._type = type;
    }

    public Feed(final long id, final String name, final String url, final Integer type, final boolean isFacebookJSON, final String fbID) {
        this._id = id;
        this._name = name;
        this._url = url;
        this._type = type;
        this._isFacebookJSON = isFacebookJSON;
        this._fbID = fbID;
    }

    /**
     * Reads id, name, URL, Facebook id and the flag byte in write order, with 1 meaning true. The
     * type int is read only when the parcel's total data size is above 5 bytes; otherwise it stays
     * null.
     */
    private Feed(Parcel in) {
        this._id = in.readLong();
        this._name = in.readString();
        this._url = in.readString();
        this._fbID = in.readString();
        this._isFacebookJSON = in.readByte() == 1;
        if (in.dataSize() > 5)
            this._type = in.readInt();
    }

    public long getID() {
        return this._id;
    }

    public String getName() {
        return this._name;
    }

    public String getURL() {
        return this._url;
    }

    public Integer getType() {
        return this._type;
    }

    public boolean isFacebookJSON() {
        return this._isFacebookJSON;
    }

    public String getFacebookID() {
        return this._fbID;
    }

    @Override
    public String toString() {
        return this._name;
    }

    public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
        @Override
        public Feed createFromParcel(Parcel in) {
            return new Feed(in);
        }

        @Override
        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this._id);
        out.writeString(this._name);
        out.writeString(this._url);
        out.writeString(this._fbID);
        // The boolean travels as a byte, 1 for true and 0 for false, matching the == 1 test on
        // read.
        out.writeByte((byte) (_isFacebookJSON ? 1 : 0));
        // A null type adds no bytes, keeping the type as the last and optional item of the record.
        if (this._type != null)
            out.writeInt(this._type);
    }
}
