/*
 * Holds one keyword row, built either from a plain title for a list header or from a JSON object
 * with id, keyword and count; a parse failure leaves the later fields at their defaults.
 */
package com.bravelor.spottoon.search;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeywordData {
    public long id = 0;
    public String keyword = null;
    public long searchCount = 0;

    public SearchKeywordData(String title) {
        this.keyword = title;
    }

    public SearchKeywordData(JSONObject jsonObj) {
        try {
            id = jsonObj.getLong("id");
            keyword = jsonObj.getString("keyword");
            searchCount = jsonObj.getLong("searchCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
