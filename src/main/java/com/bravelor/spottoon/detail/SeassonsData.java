/*
 * Holds one season's display name and URL, and derives the numeric season id from the URL path
 * when the URL contains "book".
 */
package com.bravelor.spottoon.detail;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SeassonsData implements Serializable {


    private static final long serialVersionUID = 2610761877832220517L;

    public String url = null;
    public String name = null;
    public long seassonId = 0;

    //ID parsing
    public void setSeassonId() {
        if (url.contains("book")) {
            String[] stringArray = url.split("/book/");
            String segment = stringArray[1];

            stringArray = segment.split("/");
            segment = stringArray[1];

            seassonId = Long.parseLong(segment);
        }


    }

    /**
     * setSeassonId runs only after both keys are read; if either is missing, the JSONException is
     * logged and seassonId stays 0.
     */
    public SeassonsData(JSONObject jsonObject) {

        try {
            url = jsonObject.getString("url");
            name = jsonObject.getString("name");

            setSeassonId();


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * apiValue becomes the url that the season id is parsed from.
     */
    public SeassonsData(String displayName, String apiValue) {
        url = apiValue;
        name = displayName;

        setSeassonId();
    }

}
