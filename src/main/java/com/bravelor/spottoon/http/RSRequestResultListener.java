/*
 * Callback receiving a request's JSON result or error.
 */
package com.bravelor.spottoon.http;

import org.json.JSONObject;

public interface RSRequestResultListener {

    public void onResult( JSONObject jsonObject );
    public void onError( JSONObject jsonObject );

}
