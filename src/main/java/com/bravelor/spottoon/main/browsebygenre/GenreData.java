/*
 * Holds one genre's id, name and colour, filled from a server JSON object or rebuilt from a
 * Parcel. writeToParcel and the private Parcel constructor must keep the same order, a long then
 * two strings, or values land in the wrong fields.
 */
package com.bravelor.spottoon.main.browsebygenre;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One genre of the genre list. Parcelable, because the list travels in Bundles and Intents.
 */
public class GenreData implements Parcelable {
    public long genreId = 0;
    public String genreName = null;
    // "#RRGGBB"
    public String colorCode = null;

    /**
     * A missing key throws and ends parsing there; later fields keep their defaults.
     */
    public GenreData(JSONObject jsonObject) {
        try {
            // Example: {"genreId":3,"genreName":"x"} sets id and name, then getString("colorCode")
            // throws and colorCode stays null.
            genreId = jsonObject.getLong("genreId");
            genreName = jsonObject.getString("genreName");
            colorCode = jsonObject.getString("colorCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private GenreData(Parcel in) {
        genreId = in.readLong();
        genreName = in.readString();
        colorCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(genreId);
        dest.writeString(genreName);
        dest.writeString(colorCode);
    }

    /**
     * The system uses CREATOR to rebuild instances and newArray to make typed arrays when reading
     * a Parcel.
     */
    public static final Parcelable.Creator<GenreData> CREATOR = new Parcelable.Creator<GenreData>() {
        @Override
        public GenreData createFromParcel(Parcel in) {
            return new GenreData(in);
        }

        @Override
        public GenreData[] newArray(int size) {
            return new GenreData[size];
        }
    };
}
