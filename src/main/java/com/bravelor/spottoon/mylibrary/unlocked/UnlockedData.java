/*
 * Builds one unlocked-list row that holds book and episode fields together, plus season and
 * episode lists that are filled in later through the setters; the no-argument constructor makes a
 * header row. Parsing requires only painters, writers and url. Every other key is optional and
 * keeps its default when it is missing or null. listType then chooses between the two row types. A
 * JSON error is printed and stops parsing at that key.
 */
package com.bravelor.spottoon.mylibrary.unlocked;

import com.bravelor.spottoon.base.BaseData;
import com.bravelor.spottoon.detail.SeassonsData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockedData extends BaseData {

    public final int TYPE_MOSTVIEW = 0;
    public final int TYPE_READING = 1;
    public final int TYPE_HEADER = 2;

    public int type = TYPE_MOSTVIEW;

    public String painters = null;
    public String writers = null;

    public long bookId = 0;
    public long seasonId = 0;
    public String likedCount = null;
    public String name = null;
    public String hashTag = null;
    public Boolean isSubscription = false;
    public Boolean isSeason = false;
    public Boolean isNew = false;

    //  [s] Unlocked Data  =======================================================================
    public long episodeId = 0;
    public String bookName = null;
    public String episodeName = null;
    /**
     * Unlike ReadingListData, the episode number is kept here as a string.
     */
    public String number = null;

    public ArrayList<Object> episodeItems = null;
    public ArrayList<SeassonsData> seasonItems = null;

    public int nGroupSortIndex = 0;

    /**
     * Empties whatever list is currently held, then keeps the caller's list itself rather than a
     * copy; passing null leaves seasonItems null.
     */
    public void setSeasonItems(ArrayList<SeassonsData> items) {
        if (seasonItems == null)
            seasonItems = new ArrayList<SeassonsData>();
        seasonItems.clear();
        seasonItems = items;
    }

    /**
     * Works like setSeasonItems: the previous list is cleared before the reference is replaced
     * with items, so any holder of the old list sees it empty.
     */
    public void setEpisodeItems(ArrayList<Object> items) {
        if (episodeItems == null)
            episodeItems = new ArrayList<Object>();
        episodeItems.clear();
        episodeItems = items;
    }

    public UnlockedData() {
        type = TYPE_HEADER;
    }

    public UnlockedData(JSONObject json, final String listType) {

        // Both lists are created before parsing so they are non-null even when parsing throws.
        episodeItems = new ArrayList<>();
        seasonItems = new ArrayList<>();

        try {
            painters = json.getString("painters");
            writers = json.getString("writers");

            if (json.has("squareImageUrl"))
                setSquareImageUrl(json.getString("squareImageUrl"));
            else if (json.has("imageUrl"))
                setSquareImageUrl(json.getString("imageUrl"));
            if (json.has("rectangleImageUrl"))
                setRectangleImageUrl(json.getString("rectangleImageUrl"));
            if (json.has("wideImageUrl"))
                setWideImageUrl(json.getString("wideImageUrl"));

            url = json.getString("url");

            // Each optional key is checked with isNull, which covers both a missing key and a JSON
            // null, so a row without book or episode data still parses.
            if (!json.isNull("bookId"))
                bookId = json.getLong("bookId");
            if (!json.isNull("seasonId"))
                seasonId = json.getLong("seasonId");
            if (!json.isNull("likedCount"))
                likedCount = json.getString("likedCount");
            if (!json.isNull("name"))
                name = json.getString("name");
            if (!json.isNull("hashTag"))
                hashTag = json.getString("hashTag");
            if (!json.isNull("isSubscription"))
                isSubscription = json.getBoolean("isSubscription");
            if (!json.isNull("isSeason"))
                isSeason = json.getBoolean("isSeason");
            if (!json.isNull("isNew"))
                isNew = json.getBoolean("isNew");

            if (!json.isNull("episodeId"))
                episodeId = json.getLong("episodeId");
            if (!json.isNull("bookName"))
                bookName = json.getString("bookName");
            if (!json.isNull("episodeName"))
                episodeName = json.getString("episodeName");
            if (!json.isNull("number"))
                number = json.getString("number");

            // "U" gives TYPE_MOSTVIEW and any other value gives TYPE_READING; a null listType
            // throws NullPointerException, which the catch does not handle.
            if (listType.equals("U")) {
                type = TYPE_MOSTVIEW;

            } else {
                type = TYPE_READING;
            }

            if (!json.isNull("isAgeRestrict")) {
                isAgeRestrict = json.getBoolean("isAgeRestrict");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
