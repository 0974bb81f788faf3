/*
 * Builds one book row from a JSON object of a browse reply, reading ids, name, credits, image
 * urls, flags and liked count. Each get call throws JSONException on a missing key, and the catch
 * only prints it. Fields read before that key keep their parsed values, and later fields keep
 * their defaults.
 */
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

    public BrowseByGenreData(JSONObject jsonObject) {
        try {
            bookId = jsonObject.getLong("bookId");
            seasonId = jsonObject.getLong("seasonId");
            name = jsonObject.getString("name");
            painters = jsonObject.getString("painters");
            writers = jsonObject.getString("writers");

            setSquareImageUrl(jsonObject.getString("squareImageUrl"));
            setRectangleImageUrl(jsonObject.getString("rectangleImageUrl"));
            setWideImageUrl(jsonObject.getString("wideImageUrl"));

            hashTag = jsonObject.getString("hashTag");
            isNew = jsonObject.getBoolean("isNew");
            url = jsonObject.getString("url");
            isSubscription = jsonObject.getBoolean("isSubscription");
            isSeason = jsonObject.getBoolean("isSeason");
            likedCount = jsonObject.getString("likedCount");

            // isAgeRestrict is optional: if the key is missing or null, the inherited value is
            // kept.
            if (jsonObject.isNull("isAgeRestrict") == false) {
                isAgeRestrict = jsonObject.getBoolean("isAgeRestrict");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
