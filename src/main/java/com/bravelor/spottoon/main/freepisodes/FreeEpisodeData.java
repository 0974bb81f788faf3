/*
 * Builds one free episode row from JSON, filling its own fields and the inherited url and
 * isAgeRestrict, and passing both image URLs to the base setters. Keys read with a plain getter
 * are required; the others are read only when present and non-null and otherwise keep their
 * defaults.
 */
package com.bravelor.spottoon.main.freepisodes;

import com.bravelor.spottoon.base.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

// 무료연재
public class FreeEpisodeData extends BaseData
{
    public long episodeId = 0;
    public String bookName;
    public String episodeName;
    public String writers;
    public Boolean isView;
    public String likedCount;
    public Boolean isLiked;
    public Boolean isBookmark;
    public String displayDate;
    /**
     * Stays 0 when number is absent or null.
     */
    public int number;
    public String chargeType;

    public FreeEpisodeData(JSONObject jsonObject)
    {
        try
        {
            // A missing required key throws and ends parsing there, so every field set after it
            // keeps its default; for example, a missing url also leaves writers and all later
            // optional fields unset.
            episodeId = jsonObject.getLong("episodeId");
            bookName = jsonObject.getString("bookName");
            episodeName = jsonObject.getString("episodeName");

            setSquareImageUrl(jsonObject.getString("squareImageUrl"),true);
            setRectangleImageUrl(jsonObject.getString("rectangleImageUrl"));

            if (!jsonObject.isNull("number"))
                number = jsonObject.getInt("number");

            if (!jsonObject.isNull("chargeType"))
                chargeType = jsonObject.getString("chargeType");

            url = jsonObject.getString("url");
            writers = jsonObject.getString("writers");

            if (!jsonObject.isNull("isView"))
                isView = jsonObject.getBoolean("isView");

            if (!jsonObject.isNull("likedCount"))
                likedCount = jsonObject.getString("likedCount");

            if (!jsonObject.isNull("isLiked"))
                isLiked = jsonObject.getBoolean("isLiked");

            if (!jsonObject.isNull("isBookmark"))
                isBookmark = jsonObject.getBoolean("isBookmark");

            if (!jsonObject.isNull("displayDate"))
                displayDate = jsonObject.getString("displayDate");

            if (!jsonObject.isNull("isAgeRestrict"))
                isAgeRestrict = jsonObject.getBoolean("isAgeRestrict");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
