/*
 * Parses the resume entry into an episode's ids, counts, image URLs, charge type and flags.
 * BookHomeData builds one only from a non-empty resume object, and EpisodeListData can copy it
 * into a list row.
 */
package com.bravelor.spottoon.detail;

import com.bravelor.spottoon.base.BaseData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BookHomeResumeData extends BaseData implements Serializable {

    private static final long serialVersionUID = 6940789540252358196L;
    public long episodeId = 0;
    public long number = 0;
    public String likedCount = null;
    public String episodeName = null;
    public String chargeType = null;
    public String displayDate = null;
    public Boolean isView = false; // 읽음 여부
    public Boolean isLiked = false; // 좋아요
    public Boolean isBookmark = false; // 북마크

    /**
     * Keys are read in order and only JSONException is caught, so a missing key leaves that field
     * and every later one at its default. isAgeRestrict is the one optional key and keeps its
     * inherited value when absent or null.
     */
    public BookHomeResumeData(JSONObject jsonObject) {
        try {
            episodeId = jsonObject.getLong("episodeId");
            number = jsonObject.getLong("number");
            likedCount = jsonObject.getString("likedCount");
            episodeName = jsonObject.getString("episodeName");
            setSquareImageUrl(jsonObject.getString("squareImageUrl"), true);
            setRectangleImageUrl(jsonObject.getString("rectangleImageUrl"));
            chargeType = jsonObject.getString("chargeType");

            // url is inherited from BaseData.
            url = jsonObject.getString("url");
            displayDate = jsonObject.getString("displayDate");
            isView = jsonObject.getBoolean("isView");
            isLiked = jsonObject.getBoolean("isLiked");
            isBookmark = jsonObject.getBoolean("isBookmark");

            if (!jsonObject.isNull("isAgeRestrict"))
                isAgeRestrict = jsonObject.getBoolean("isAgeRestrict");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
