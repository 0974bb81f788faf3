/*
 * Represents one episode row for DetailBaseAdpter, built from JSON or from a slash-separated URI.
 * It can also be copied from a resume entry, an unlocked episode, a free episode or a reading-list
 * entry. The copying constructors take fields one by one, so any field a source does not supply
 * keeps its default. No constructor fills isReadingView; callers set it through setIsReadingView
 * to mark the row the adapter draws with a reading marker.
 */
package com.bravelor.spottoon.detail;

import com.bravelor.spottoon.base.BaseData;
import com.bravelor.spottoon.main.freepisodes.FreeEpisodeData;
import com.bravelor.spottoon.mylibrary.readinglist.ReadingListData;
import com.bravelor.spottoon.mylibrary.unlocked.UnlockedEpisodeData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeListData extends BaseData implements Serializable {

    private static final long serialVersionUID = -4541142619457834145L;
    public long episodeId = 0;
    public long number = 0;
    public String likedCount = null;
    public String episodeName = null;
    public String chargeType = null;
    public String displayDate = null;
    public Boolean isView = false; // 읽음 여부
    public Boolean isLiked = false; // 좋아요
    public Boolean isBookmark = false; // 북마크

    public boolean isReadingView = false; // 읽었음 표시부분

    /**
     * Copies every field, including url and isAgeRestrict, which are inherited from BaseData.
     */
    public EpisodeListData(BookHomeResumeData data) {

        episodeId = data.episodeId;
        number = data.number;
        likedCount = data.likedCount;
        episodeName = data.episodeName;
        setSquareImageUrl(data.getSquareImageUrl());
        setRectangleImageUrl(data.getRectangleImageUrl());
        chargeType = data.chargeType;
        url = data.url;
        displayDate = data.displayDate;
        isView = data.isView;
        isLiked = data.isLiked;
        isBookmark = data.isBookmark;
        isAgeRestrict = data.isAgeRestrict;
    }

    public EpisodeListData(UnlockedEpisodeData data) {

        episodeId = data.episodeId;
        number = data.number;
        likedCount = data.likedCount;
        episodeName = data.episodeName;
        setSquareImageUrl(data.getSquareImageUrl());
        setRectangleImageUrl(data.getRectangleImageUrl());
        chargeType = data.chargeType;
        url = data.url;
        displayDate = data.displayDate;
        isView = data.isView;
        isLiked = data.isLiked;
        isBookmark = data.isBookmark;
        isAgeRestrict = data.isAgeRestrict;
    }

    public EpisodeListData(FreeEpisodeData data) {

        episodeId = data.episodeId;
        number = data.number;
        likedCount = data.likedCount;
        episodeName = data.episodeName;
        setSquareImageUrl(data.getSquareImageUrl());
        setRectangleImageUrl(data.getRectangleImageUrl());
        chargeType = data.chargeType;
        url = data.url;
        displayDate = data.displayDate;
        isView = data.isView;
        isLiked = data.isLiked;
        isBookmark = data.isBookmark;
        isAgeRestrict = data.isAgeRestrict;
    }

    /**
     * Copies only the ids, name, like count, images, url and isAgeRestrict. chargeType and
     * displayDate stay null, and isView, isLiked and isBookmark stay false.
     */
    public EpisodeListData(ReadingListData data) {

        isAgeRestrict = data.isAgeRestrict;
        episodeId = data.episodeId;
        number = data.number;
        likedCount = data.likedCount;
        episodeName = data.episodeName;
        setSquareImageUrl(data.getSquareImageUrl());
        setRectangleImageUrl(data.getRectangleImageUrl());
        url = data.url;
    }

    /**
     * Only a URI with exactly six slash-separated segments sets episodeId, taken from the sixth
     * with anything after '?' dropped: "a/b/c/d/e/42?x=1" gives 42. Any other shape leaves
     * episodeId at 0, every other field keeps its default, and a non-numeric segment throws
     * NumberFormatException.
     */
    public EpisodeListData(String uri) {
        String[] param = uri.split("/");
        if (param.length == 6) {
            param = param[5].split("\\?");
            episodeId = Long.parseLong(param[0]);
        }
    }

    /**
     * Unlike BookHomeResumeData, isLiked is the optional key here and isAgeRestrict is required.
     * Only JSONException is caught, so a missing key leaves that field and later ones at their
     * defaults; a missing isAgeRestrict, read last, loses only itself.
     */
    public EpisodeListData(JSONObject jsonObject) {
        try {
            episodeId = jsonObject.getLong("episodeId");
            number = jsonObject.getLong("number");
            likedCount = jsonObject.getString("likedCount");
            episodeName = jsonObject.getString("episodeName");
            setSquareImageUrl(jsonObject.getString("squareImageUrl"), true);
            setRectangleImageUrl(jsonObject.getString("rectangleImageUrl"));
            chargeType = jsonObject.getString("chargeType");
            url = jsonObject.getString("url");
            displayDate = jsonObject.getString("displayDate");
            isView = jsonObject.getBoolean("isView");
            if (!jsonObject.isNull("isLiked"))
                isLiked = jsonObject.getBoolean("isLiked");
            isBookmark = jsonObject.getBoolean("isBookmark");
            isAgeRestrict = jsonObject.getBoolean("isAgeRestrict");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setIsReadingView(boolean isReadingView) {
        this.isReadingView = isReadingView;
    }

}
