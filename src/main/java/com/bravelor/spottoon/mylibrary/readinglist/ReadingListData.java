/*
 * Builds one reading-list row from a server JSON object, or a header row through the no-argument
 * constructor. The two-argument constructor first reads the shared artist, image and link fields.
 * It then uses listType to choose between book fields for a most-viewed row and episode fields for
 * a reading row, and records that choice in type. A JSON error is printed and stops parsing at
 * that key, so every field not yet read keeps its default.
 */
package com.bravelor.spottoon.mylibrary.readinglist;

import com.bravelor.spottoon.base.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingListData extends BaseData {

    public final int TYPE_MOSTVIEW = 0;
    public final int TYPE_READING = 1;
    public final int TYPE_HEADER = 2;

    /**
     * Starts as TYPE_MOSTVIEW, so a parse that fails before the listType branch leaves a row with
     * that type.
     */
    public int type = TYPE_MOSTVIEW;

    public String painters = null;
    public String writers = null;

    //0: v
    //1: 에피소드
    public long bookId = 0;
    public long seasonId = 0;
    public String likedCount = null;
    public String name = null;
    public String hashTag = null;
    public Boolean isSubscription = false;
    public Boolean isSeason = false;
    public Boolean isNew = false;

    public long episodeId = 0;
    public String bookName = null;
    public String episodeName = null;
    public long number = 0;

    public ReadingListData() {
        type = TYPE_HEADER;
    }

    public ReadingListData(JSONObject json, final String listType) {

        try {
            painters = json.getString("painters");
            writers = json.getString("writers");

            // The square image falls back to imageUrl only when squareImageUrl is absent; the
            // rectangle and wide images are simply skipped when absent.
            if (json.has("squareImageUrl"))
                setSquareImageUrl(json.getString("squareImageUrl"));
            else if (json.has("imageUrl"))
                setSquareImageUrl(json.getString("imageUrl"));
            if (json.has("rectangleImageUrl"))
                setRectangleImageUrl(json.getString("rectangleImageUrl"));
            if (json.has("wideImageUrl"))
                setWideImageUrl(json.getString("wideImageUrl"));

            url = json.getString("url");

            // Only the exact string "V" selects the book branch and any other value reads episode
            // keys; a null listType throws NullPointerException, which the catch does not handle.
            if (listType.equals("V")) {
                type = TYPE_MOSTVIEW;
                bookId = json.getLong("bookId");
                seasonId = json.getLong("seasonId");
                likedCount = json.getString("likedCount");
                name = json.getString("name");
                hashTag = json.getString("hashTag");
                isSubscription = json.getBoolean("isSubscription");
                isSeason = json.getBoolean("isSeason");
                isNew = json.getBoolean("isNew");
            } else {
                type = TYPE_READING;
                episodeId = json.getLong("episodeId");
                bookName = json.getString("bookName");
                episodeName = json.getString("episodeName");
                // The number is kept only when the value is numeric, so a string value leaves it
                // 0; a missing key makes get throw and ends parsing.
                if (json.get("number") instanceof Number) {
                    number = json.getLong("number");
                }
            }

            if (!json.isNull("isAgeRestrict")) {
                isAgeRestrict = json.getBoolean("isAgeRestrict");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
