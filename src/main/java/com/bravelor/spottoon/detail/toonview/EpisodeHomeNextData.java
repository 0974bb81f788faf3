/*
 * Parses the JSON object that EpisodeHomeData receives as nextData into public fields, reading
 * each key only when it is present and non-null so that missing values keep their defaults. url,
 * the image URLs and isAgeRestrict are stored through BaseData. JSONException never reaches the
 * caller.
 */
package com.bravelor.spottoon.detail.toonview;

import com.bravelor.spottoon.base.BaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeHomeNextData extends BaseData{
	public long             				episodeId                   = 0;
	public long             				number                      = 0;
	/**
	 * Counts are kept as strings read with getString, and default to "0" when the key is absent.
	 */
	public String 							likedCount					= "0";
	public String 							commentCount				= "0";
	public long								seasonId					= 0;
	public String							episodeName					= null;
	public ArrayList<String>				contents					= null;
	public String							sort						= null;
	public String							sharedUrl					= null;
	public String							chargeType					= null;
	public String							writers						= null;
	public String							painters					= null;
	public String							bookName					= null;
	public Boolean							isLiked 					= false;
	public Boolean							isDisplay 					= false;
	
	/**
	 * jsonObject must not be null, since a null would throw NullPointerException, which is not
	 * caught; EpisodeHomeData checks for null before calling.
	 */
	public EpisodeHomeNextData( JSONObject jsonObject )
	{
		// A single try covers all reads, so the first mismatched value ends parsing there and
		// every later field keeps its default.
		try {
			if( !jsonObject.isNull( "episodeId" ) )
			{
				episodeId = jsonObject.getLong( "episodeId" );
			}
			if( !jsonObject.isNull( "number" ) )
			{
				number = jsonObject.getLong( "number" );
			}
			if( !jsonObject.isNull( "likedCount" ) )
			{
				likedCount = jsonObject.getString( "likedCount" );
			}
			if( !jsonObject.isNull( "commentCount" ) )
			{
				commentCount = jsonObject.getString( "commentCount" );
			}
			if( !jsonObject.isNull( "seasonId" ) )
			{
				seasonId = jsonObject.getLong( "seasonId" );
			}
			if( !jsonObject.isNull( "episodeName" ) )
			{
				episodeName = jsonObject.getString( "episodeName" );
			}
			if( !jsonObject.isNull( "url" ) )
			{
				url = jsonObject.getString( "url" );
			}
			if( !jsonObject.isNull( "squareImageUrl" ) )
			{
				setSquareImageUrl( jsonObject.getString( "squareImageUrl" ) );
			}
			if( !jsonObject.isNull( "rectangleImageUrl" ) )
			{
				setRectangleImageUrl( jsonObject.getString( "rectangleImageUrl" ) );
			}
			
			// Built before the key check, so this is an empty list rather than null when
			// "contents" is missing, provided no earlier read failed.
			contents = new ArrayList<String>();
			if( !jsonObject.isNull( "contents" ) )
			{
				JSONArray jsonArray = jsonObject.getJSONArray( "contents" );
				for( int i=0; i<jsonArray.length(); i++ )
				{
					contents.add( jsonArray.getString( i ) );
				}
			}
			if( !jsonObject.isNull( "sort" ) )
			{
				sort = jsonObject.getString( "sort" );
			}
			if( !jsonObject.isNull( "sharedUrl" ) )
			{
				sharedUrl = jsonObject.getString( "sharedUrl" );
			}
			if( !jsonObject.isNull( "chargeType" ) )
			{
				chargeType = jsonObject.getString( "chargeType" );
			}
			if( !jsonObject.isNull( "writers" ) )
			{
				writers = jsonObject.getString( "writers" );
			}
			if( !jsonObject.isNull( "painters" ) )
			{
				painters = jsonObject.getString( "painters" );
			}
			if( !jsonObject.isNull( "bookName" ) )
			{
				bookName = jsonObject.getString( "bookName" );
			}
			if( !jsonObject.isNull( "isLiked" ) )
			{
				isLiked = jsonObject.getBoolean( "isLiked" );
			}
			if( !jsonObject.isNull( "isDisplay" ) )
			{
				isDisplay = jsonObject.getBoolean( "isDisplay" );
			}
			
			if (!jsonObject.isNull("isAgeRestrict")) {
				isAgeRestrict = jsonObject.getBoolean("isAgeRestrict");
			}

		} catch (JSONException e) {
			// Printing is the only handling; the object is still returned, possibly partly filled.
			e.printStackTrace();
		}
	}
}
