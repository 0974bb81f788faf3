package com.bravelor.spottoon.main.browsebygenre;

import com.bravelor.spottoon.base.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowseByGenreData extends BaseData {
    public long bookId = 0;
    public long seasonId = 0;
    String name;
    String painters;
    String writers ;
    String hashTag ;
    Boolean isNew;
    Boolean isSubscription ;
    Boolean isSeason ;
    String likedCount;

    /**
     * A missing key, or one of the wrong type, throws and ends parsing at that point. Fields set
     * before the failure keep their values, and later fields keep their defaults.
     */
    public BrowseByGenreData(JSONObject items) {
        try {
            bookId = items.getLong("bookId");
            seasonId = items.getLong("seasonId");
            name = items.getString("name");
            painters = items.getString("painters");
            writers = items.getString("writers");

            setSquareImageUrl(items.getString("squareImageUrl"));
            setRectangleImageUrl(items.getString("rectangleImageUrl"));
            setWideImageUrl(items.getString("wideImageUrl"));

            hashTag = items.getString("hashTag");
            isNew = items.getBoolean("isNew");
            url = items.getString("url");
            isSubscription = items.getBoolean("isSubscription");
            isSeason = items.getBoolean("isSeason");
            likedCount = items.getString("likedCount");

            // Optional key. When it is absent or JSON null, isAgeRestrict keeps its inherited
            // value.
            if (items.isNull("isAgeRestrict") == false) {
                isAgeRestrict = items.getBoolean("isAgeRestrict");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
