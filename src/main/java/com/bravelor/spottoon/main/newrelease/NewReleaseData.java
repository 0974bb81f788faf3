/*
 * Builds one list entry from a JSON object in the server reply, in one of two shapes chosen by
 * "isBanner". A banner keeps a name, a banner image URL, a link URL and a contentData array, and
 * blanks the other text fields. A book reads its ids, credits, three image URLs, flags and like
 * count. The class is Serializable, but contentData is transient and so is not serialized.
 */
package com.bravelor.spottoon.main.newrelease;

import com.bravelor.spottoon.base.BaseData;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewReleaseData extends BaseData implements Serializable {

	private static final long serialVersionUID = 5085812299087336865L;

	public long bookId = 0;
	public long seasonId = 0;
	public String name = null ;
	public String painters = null ;
	public String writers = null ;
	public String hashTag = null ;
	public Boolean isNew = null ;
	/**
	 * Default false, so an entry that fails to parse shows the unsubscribed icon.
	 */
	public Boolean isSubscription = false ;
	public Boolean isSeason = false ;
	public String likedCount = null ;

	public Boolean isBanner = false;
	/**
	 * Transient, so a serialized and restored entry has this as null.
	 */
	public transient JSONArray contentData = null;
	
	public NewReleaseData( JSONObject jsonObject ) {
		// A missing key throws partway through, and fields set after that point keep their
		// defaults. For example, a book without "painters" keeps its ids and name, but painters,
		// writers and the image URLs stay unset and isSubscription stays false.
		try {
			isBanner = jsonObject.getBoolean("isBanner");
			if(isBanner){
				bookId = 0 ;
				seasonId = 0 ;
				name = jsonObject.getString("name") ;
				painters = "" ;
				writers = "" ;
				setSquareImageUrl("") ;
				setRectangleImageUrl_banner(jsonObject.getString("rectangleImageUrl")) ;
				setWideImageUrl("") ;
				hashTag = "" ;
				isNew = false;
				url = jsonObject.getString("url");
				isSubscription = false ;
				isSeason = false ;
				likedCount = "" ;
				contentData = jsonObject.getJSONArray("contentData");
			}else{
				bookId = jsonObject.getLong("bookId");
				seasonId = jsonObject.getLong("seasonId");
				name = jsonObject.getString("name") ;
				painters = jsonObject.getString("painters") ;
				writers = jsonObject.getString("writers") ;
				setSquareImageUrl(jsonObject.getString("squareImageUrl")) ;
				setRectangleImageUrl(jsonObject.getString("rectangleImageUrl")) ;
				setWideImageUrl(jsonObject.getString("wideImageUrl")) ;
				hashTag = jsonObject.getString("hashTag") ;
				isNew = jsonObject.getBoolean("isNew");
				url = jsonObject.getString("url");
				isSubscription = jsonObject.getBoolean("isSubscription");
				isSeason = jsonObject.getBoolean("isSeason");
				likedCount = jsonObject.getString("likedCount");
			}

			// Optional key; when it is absent or null, the inherited isAgeRestrict value is left
			// unchanged.
			if ( !jsonObject.isNull("isAgeRestrict") ) {
				isAgeRestrict = jsonObject.getBoolean("isAgeRestrict");
			}
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
	}
	
}
