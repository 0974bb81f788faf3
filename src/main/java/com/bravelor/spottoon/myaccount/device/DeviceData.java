/*
 * Holds one device record read from a JSON object. The constructor reads the four string keys in
 * order, and the first missing or unreadable key stops it, leaving that field and every later one
 * null.
 */
package com.bravelor.spottoon.myaccount.device;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceData {
    public String deviceId = null;
    public String deviceName = null;
    public String deviceCode = null;
    public String deviceNumber = null;
	
	public DeviceData(JSONObject jsonobject) {
        try {
            deviceId = jsonobject.getString("deviceId");
            deviceName = jsonobject.getString("deviceName");
            deviceCode = jsonobject.getString("deviceCode");
            deviceNumber = jsonobject.getString("deviceNumber");
        } catch (JSONException e) {
            e.printStackTrace();
        }

	}

}
