/*
 * Holds one book's home-screen details parsed from JSON, or just its ids and name parsed from a
 * slash-separated URI. The JSON constructor reads a required set of keys in a fixed order. It
 * builds the season list only when isSeason is true and wraps an optional resume object in
 * BookHomeResumeData. DetailBaseAdpter shows one of these as its single header group and shows or
 * hides its season selector depending on whether seassonsItems is null. Two getters turn the
 * webtoon and page-flip type strings into booleans.
 */
package com.bravelor.spottoon.detail;

import com.bravelor.spottoon.base.BaseData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookHomeData extends BaseData implements Serializable {

    private static final long serialVersionUID = -1516767308345401145L;
    // 최근 읽은 회차
    public BookHomeResumeData resumeData = null;

    public long seasonId = 0;
    // 도서Id
    public long bookId = 0;
    // 좋아요 수
    public String likedCount = null;
    // 도서명
    public String bookName = null;
    // 화가 명
    public String painters = null;
    // 작가 명
    public String writers = null;
    // 부제 설명
    public String subtitle = null;
    // 도서개요 = 시놉시스
    public String synopsis = null;
    // 해시태그
    public String hashTag = null;
    // true : NEW 표시 처리 false : NEW 표시 처리 하지 않음
    public Boolean isNew = false;
    // true : 시즌 제공 false : 시즌 제공 안함
    public Boolean isSeason = false;

    /**
     * Null when isSeason is false; when true it is a list, possibly empty, in the order of the
     * seasons array.
     */
    public ArrayList<SeassonsData> seassonsItems = null;

    // 장르
    public String genre = null;
    // 연재여부
    public Boolean isSubscription = null;
    // 웹툰 타입 (COMICS 이면 좌우페이지넘김)
    public String webToonType = null;

    // 페이저 타입 (REVERSE 이면 역방향)
    public String pageFlipType = null;

    // 도서공유 URL
    public String shareUrl = null;

    /**
     * Only JSONException is caught: a missing key stops parsing there, so fields read before it
     * keep their values and later ones keep their defaults. jsonObject must be non-null;
     * resumeJson may be null or empty, and then resumeData stays null.
     */
    public BookHomeData(JSONObject resumeJson, JSONObject jsonObject) {

        if (resumeJson != null && resumeJson.length() > 0)
            resumeData = new BookHomeResumeData(resumeJson);
        try {

            seasonId = jsonObject.getLong("seasonId");
            bookId = jsonObject.getLong("bookId");
            likedCount = jsonObject.getString("likedCount");
            bookName = jsonObject.getString("bookName");
            painters = jsonObject.getString("painters");
            writers = jsonObject.getString("writers");
            setSquareImageUrl(jsonObject.getString("squareImageUrl"));
            setRectangleImageUrl(jsonObject.getString("rectangleImageUrl"));
            setWideImageUrl(jsonObject.getString("wideImageUrl"));
            subtitle = jsonObject.getString("subtitle");
            synopsis = jsonObject.getString("synopsis");
            hashTag = jsonObject.getString("hashTag");
            isNew = jsonObject.getBoolean("isNew");
            isSeason = jsonObject.getBoolean("isSeason");
            // isSeason must be read before this branch; an absent or null seasons key still yields
            // an empty list rather than null.
            if (isSeason) {
                seassonsItems = new ArrayList<SeassonsData>();
                if (!jsonObject.isNull("seasons")) {
                    JSONArray array = jsonObject.getJSONArray("seasons");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject seasonJson = array.getJSONObject(i);
                        SeassonsData season = new SeassonsData(seasonJson);
                        seassonsItems.add(season);
                    }
                }
            }
            genre = jsonObject.getString("genre");
            webToonType = jsonObject.getString("webToonType");
            pageFlipType = jsonObject.getString("pageFlipType");
            shareUrl = jsonObject.getString("shareUrl");
            isSubscription = jsonObject.getBoolean("isSubscription");

            // isAgeRestrict, inherited from BaseData, is optional and keeps its inherited value
            // when the key is absent or null.
            if (!jsonObject.isNull("isAgeRestrict"))
                isAgeRestrict = jsonObject.getBoolean("isAgeRestrict");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the third, fourth and fifth slash-separated segments: "x/book/12/3/Title" gives bookId
     * 12, seasonId 3 and bookName "Title". Every other field keeps its default, and a non-numeric
     * id throws NumberFormatException.
     */
    public BookHomeData(String uri) {
        String[] param = uri.split("/");
        bookId = Long.parseLong(param[2]);
        seasonId = Long.parseLong(param[3]);
        bookName = param[4];
    }


    /**
     * Returns false only for exactly "COMICS"; null or any other value gives true.
     */
    public boolean getWebToonType() {
        return !(webToonType != null && webToonType.equals("COMICS"));
    }

    /**
     * Returns false only for exactly "REVERSE"; null or any other value gives true, so true means
     * the non-reversed direction.
     */
    public boolean getPageFlipType() {
        return !(pageFlipType != null && pageFlipType.equals("REVERSE"));
    }

}
