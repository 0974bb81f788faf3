/*
 * Builds one subscribed-book row from a server JSON object, or a header row through the
 * no-argument constructor. Every book field is read whatever the list type, and listType only sets
 * type afterwards. A JSON error is printed and stops parsing, so later fields keep their defaults.
 */
package com.bravelor.spottoon.mylibrary.subscribed;

import com.bravelor.spottoon.base.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribedData extends BaseData {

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

    public SubscribedData() {
        type = TYPE_HEADER;
    }

    public SubscribedData(JSONObject json, final String listType) {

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

            // These keys are required; because type is set only after them, a row that fails on a
            // missing key here stays TYPE_MOSTVIEW.
            url = json.getString("url");
            bookId = json.getLong("bookId");
            seasonId = json.getLong("seasonId");
            likedCount = json.getString("likedCount");
            name = json.getString("name");
            hashTag = json.getString("hashTag");
            isSubscription = json.getBoolean("isSubscription");
            isSeason = json.getBoolean("isSeason");
            isNew = json.getBoolean("isNew");

            // Only "M" yields TYPE_MOSTVIEW; every other non-null value yields TYPE_READING, and a
            // null listType throws an uncaught NullPointerException.
            if (listType.equals("M")) {
                type = TYPE_MOSTVIEW;
            } else {
                type = TYPE_READING;
            }

            // isNull is true for both a missing key and a JSON null, so either case leaves
            // isAgeRestrict unchanged.
            if (!json.isNull("isAgeRestrict")) {
                isAgeRestrict = json.getBoolean("isAgeRestrict");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
