/*
 * One banner entry read from JSON: the "a" and "img" strings, plus the optional isAgeRestrict flag
 * held in BaseData.
 */
package com.bravelor.spottoon.main.newrelease;

import com.bravelor.spottoon.base.BaseData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerData extends BaseData implements Serializable {

    private static final long serialVersionUID = 5085812299087336865L;

    public String a;
    public String img;
    public BannerData(JSONObject jsonObject) {
        try{
            a = jsonObject.getString("a");
            img = jsonObject.getString("img");

            // An absent or null "isAgeRestrict" leaves the inherited value unchanged. A missing
            // "a" or "img" stops parsing there and leaves the later fields unset.
            if (!jsonObject.isNull("isAgeRestrict")){
                isAgeRestrict = jsonObject.getBoolean("isAgeRestrict");
            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }
    }
}
