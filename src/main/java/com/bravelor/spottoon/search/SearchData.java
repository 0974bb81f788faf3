/*
 * Builds one book entry for the search results from a JSON object, copying ids, names, counts,
 * flags and three image URLs into fields the search list and detail navigation read. Parsing runs
 * top to bottom in one try block, so a missing or mistyped key stops it there and leaves every
 * later field at its default.
 */
package com.bravelor.spottoon.search;

import com.bravelor.spottoon.base.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchData extends BaseData {
    public long bookId = 0;
    public long seasonId = 0;
    public String likedCount = null;
    public String name = null;
    public String painters = null;
    public String writers = null;
    public String hashTag = null;
    public Boolean isNew = null;
    public Boolean isSubscription = null;
    public Boolean isSeason = null;

    public SearchData(JSONObject jsonObj) {
        try {
            bookId = jsonObj.getLong("bookId");
            seasonId = jsonObj.getLong("seasonId");
            likedCount = jsonObj.getString("likedCount");
            name = jsonObj.getString("name");
            painters = jsonObj.getString("painters");
            writers = jsonObj.getString("writers");
            setSquareImageUrl(jsonObj.getString("squareImageUrl"));
            setRectangleImageUrl(jsonObj.getString("rectangleImageUrl"));
            setWideImageUrl(jsonObj.getString("wideImageUrl"));
            hashTag = jsonObj.getString("hashTag");
            url = jsonObj.getString("url");
            isNew = jsonObj.getBoolean("isNew");
            isSubscription = jsonObj.getBoolean("isSubscription");
            isSeason = jsonObj.getBoolean("isSeason");
            // isNull is true both for an absent key and for JSON null, so in either case the
            // inherited isAgeRestrict keeps its value instead of ending the parse.
            if (!jsonObj.isNull("isAgeRestrict")) {
                isAgeRestrict = jsonObj.getBoolean("isAgeRestrict");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
