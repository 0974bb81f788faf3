/*
 * Holds one day tab's code and value read from a JSON object; a missing key logs the stack trace
 * and leaves unread fields null.
 */
package com.bravelor.spottoon.main.freepisodes;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeDayData
{
    public String code = null;
    public String value = null;

    public FreeDayData(JSONObject jsonObject)
    {
        try
        {
            code = jsonObject.getString("code");
            value = jsonObject.getString("value");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
