/*
 * Builds one best-seller entry from a server JSON object. Plain values go into public fields, and
 * the three image URLs go through setters on BaseData. url and isAgeRestrict are not declared
 * here, so they are inherited from BaseData. Being Serializable, an instance can be written into a
 * Bundle or Intent extra.
 */
package com.bravelor.spottoon.main.bestsellers;

import com.bravelor.spottoon.base.BaseData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BestSellerData extends BaseData implements Serializable {
    private static final long serialVersionUID = -7612695413506608439L;
    public long bookId = 0;
    public long seasonId = 0;
    public String name = null;
    public String painters = null;
    public String writers = null;
    public String hashTag = null;
    /**
     * These Boolean fields are boxed, so they stay null if parsing stops before their key, and
     * unboxing them then would throw NullPointerException.
     */
    public Boolean isNew = null;
    public Boolean isSubscription = null;
    public Boolean isSeason = null;
    public String likedCount = null;
    public int resource = 0;

    public BestSellerData(JSONObject object){
        // Each getter throws JSONException on a missing or mistyped key. The catch only logs it,
        // so every field from the failing key onward keeps its default of 0 or null.
        try {
            bookId = object.getLong("bookId");
            seasonId = object.getLong("seasonId");
            name = object.getString("name");
            painters = object.getString("painters");
            writers = object.getString("writers");
            setSquareImageUrl(object.getString("squareImageUrl"));
            setRectangleImageUrl(object.getString("rectangleImageUrl"));
            setWideImageUrl(object.getString("wideImageUrl"));
            hashTag = object.getString("hashTag");
            isNew = object.getBoolean("isNew");
            url = object.getString("url");
            isSubscription = object.getBoolean("isSubscription");
            isSeason = object.getBoolean("isSeason");
            likedCount = object.getString("likedCount");

            // isAgeRestrict is optional. isNull is true for an absent key or a JSON null, and in
            // either case the value inherited from BaseData is left unchanged and nothing is
            // thrown.
            if (!object.isNull("isAgeRestrict"))
                isAgeRestrict = object.getBoolean("isAgeRestrict");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
