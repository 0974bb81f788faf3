/*
 * Builds one unlocked episode from a server JSON object. The id, liked count, number, title, both
 * images, charge type and url are read with required getters, and the rest are optional. A JSON
 * error is printed and stops parsing, which leaves later fields at their defaults.
 */
package com.bravelor.spottoon.mylibrary.unlocked;

import com.bravelor.spottoon.base.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockedEpisodeData extends BaseData {

    public long episodeId = 0;
    public String likedCount = null;
    public long number = 0;
    public String episodeName = null;
    public String chargeType = null;
    public String displayDate = null;
    public String bookName = null;
    public String writers = null;
    public String painters = null;
    public Boolean isView = false;
    public Boolean isBookmark = false;
    public Boolean isLiked = false;

    public UnlockedEpisodeData(JSONObject json) {
        try {
            // A missing required key here throws before the optional block, so none of the
            // optional fields and not isAgeRestrict are read.
            episodeId = json.getLong("episodeId");
            likedCount = json.getString("likedCount");
            number = json.getLong("number");
            episodeName = json.getString("episodeName");
            // Unlike the list row classes, there is no imageUrl fallback; the squareImageUrl key
            // must be present.
            setSquareImageUrl(json.getString("squareImageUrl"), true);
            setRectangleImageUrl(json.getString("rectangleImageUrl"));
            chargeType = json.getString("chargeType");
            url = json.getString("url");

            // Optional keys that are missing or JSON null keep their defaults: null for the
            // strings, and false for isView, isBookmark and isLiked.
            if (!json.isNull("displayDate"))
                displayDate = json.getString("displayDate");
            if (!json.isNull("bookName"))
                bookName = json.getString("bookName");
            if (!json.isNull("writers"))
                writers = json.getString("writers");
            if (!json.isNull("painters"))
                painters = json.getString("painters");
            if (!json.isNull("isView"))
                isView = json.getBoolean("isView");
            if (!json.isNull("isBookmark"))
                isBookmark = json.getBoolean("isBookmark");
            if (!json.isNull("isLiked"))
                isLiked = json.getBoolean("isLiked");
            if (!json.isNull("isAgeRestrict")) {
                isAgeRestrict = json.getBoolean("isAgeRestrict");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
