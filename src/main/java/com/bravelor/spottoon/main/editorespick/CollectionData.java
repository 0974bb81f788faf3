/*
 * Holds one collection parsed from a JSON object: its name, status, code and message strings, and
 * a NewReleaseData list built from its "books" array.
 */
package com.bravelor.spottoon.main.editorespick;

import com.bravelor.spottoon.main.newrelease.NewReleaseData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionData  implements Serializable
{
	private static final long serialVersionUID = 6096386321433568984L;

	public String name=null;
	public String status=null;
	public String code=null;
	public String message=null;
	public ArrayList<NewReleaseData> newReleaseDatas =null;


	public CollectionData(JSONObject jsonObject) {

		// A missing key or wrong type stops parsing with a printed stack trace; newReleaseDatas
		// stays null if a string key fails and may be partly filled if a book fails.
		try {
			name = jsonObject.getString("name");
			status = jsonObject.getString("status");
			code= jsonObject.getString("code");
			message = jsonObject.getString("message");

			newReleaseDatas =new ArrayList<NewReleaseData>();
			JSONArray arr = jsonObject.getJSONArray("books");
			for(int i=0;i<arr.length();i++)
			{
				JSONObject objItem = arr.getJSONObject(i);
				NewReleaseData data = new NewReleaseData(objItem);
				newReleaseDatas.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
