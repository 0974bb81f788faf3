/*
 * Parses one recommended book's JSON into public fields. url, the image URLs and isAgeRestrict are
 * stored through BaseData.
 */
package com.bravelor.spottoon.detail.toonview;

import com.bravelor.spottoon.base.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommandData extends BaseData {
	public long             bookId               	= 0;
	public long             seasonId              	= 0;
	/**
	 * Defaults to null rather than "0", so it stays null if the "bookId" or "seasonId" read fails
	 * first.
	 */
	public String 			likedCount				= null;
	public String			name					= null;
	public String			painters				= null;
	public String			writers					= null;
	public String			hashTag					= null;
	public Boolean			isNew 					= false;
	public Boolean			isSubscription 			= false;
	public Boolean			isSeason 				= false;
	
	public RecommandData( JSONObject jsonObject )
	{
		// Unlike the episode parsers, every key except "isAgeRestrict" is required. A missing or
		// mistyped key throws at that read and leaves all later fields at their defaults; a
		// missing "hashTag", for example, leaves url, isNew, isSubscription and isSeason unset.
		try {
			bookId = jsonObject.getLong( "bookId" );
			seasonId = jsonObject.getLong( "seasonId" );
			likedCount = jsonObject.getString( "likedCount" );

			setSquareImageUrl ( jsonObject.getString( "squareImageUrl" ) );
			setRectangleImageUrl ( jsonObject.getString( "rectangleImageUrl" ) );
			setWideImageUrl( jsonObject.getString( "wideImageUrl" ) );
			name = jsonObject.getString( "name" );
			painters = jsonObject.getString( "painters" );
			writers = jsonObject.getString( "writers" );
			hashTag = jsonObject.getString( "hashTag" );
			url = jsonObject.getString( "url" );
			isNew = jsonObject.getBoolean( "isNew" );
			isSubscription = jsonObject.getBoolean( "isSubscription" );
			isSeason = jsonObject.getBoolean( "isSeason" );
			
			if (!jsonObject.isNull("isAgeRestrict")) {
				isAgeRestrict = jsonObject.getBoolean("isAgeRestrict");
			}
		} catch (JSONException e) {
			// The error is only printed, and construction still completes.
			e.printStackTrace();
		}
		
	}
}
