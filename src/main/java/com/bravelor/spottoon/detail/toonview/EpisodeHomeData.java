/*
 * Turns one episode's JSON, plus optional JSON for the episodes before and after it, into public
 * fields and two nested neighbour objects. Each key is read only when present and non-null, so a
 * missing key keeps its initializer default. url, the image URLs and isAgeRestrict go to state
 * inherited from BaseData. The neighbours are built first and catch their own JSON errors, so a
 * bad neighbour cannot stop the current episode from being parsed.
 */
package com.bravelor.spottoon.detail.toonview;

import com.bravelor.spottoon.base.BaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeHomeData extends BaseData{
	/**
	 * Both stay null when the matching constructor argument is null, so readers must check them
	 * before use.
	 */
	public EpisodeHomeNextData				episodeHomeNextData			= null;
	public EpisodeHomePreviousData			episodeHomePreviousData		= null;
	
	public long             				episodeId                   = 0;
	public long             				number                      = 0;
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
	
	public int								nPageComics					= 0;
	public int 								nComicsCount 				= 0;

	/**
	 * currentData must be non-null, because only JSONException is caught and a null would throw
	 * out of the constructor; previousData and nextData may be null.
	 */
	public EpisodeHomeData( JSONObject previousData, JSONObject currentData, JSONObject nextData )
	{
		// One try block covers every read, so a type mismatch stops parsing at that key. Fields
		// read earlier keep their values and later ones keep their defaults; for example, a
		// non-numeric "seasonId" leaves episodeName, contents and everything after them unset.
		try {
			
			if( previousData != null )
			{
				episodeHomePreviousData = new EpisodeHomePreviousData( previousData );
			}
			
			if( nextData != null )
			{
				episodeHomeNextData = new EpisodeHomeNextData( nextData );
			}
			
			if( !currentData.isNull( "episodeId" ) )
			{
				episodeId = currentData.getLong( "episodeId" );
			}
			if( !currentData.isNull( "number" ) )
			{
				number = currentData.getLong( "number" );
			}
			if( !currentData.isNull( "likedCount" ) )
			{
				likedCount = currentData.getString( "likedCount" );
			}
			if( !currentData.isNull( "commentCount" ) )
			{
				commentCount = currentData.getString( "commentCount" );
			}
			if( !currentData.isNull( "seasonId" ) )
			{
				seasonId = currentData.getLong( "seasonId" );
			}
			if( !currentData.isNull( "episodeName" ) )
			{
				episodeName = currentData.getString( "episodeName" );
			}
			if( !currentData.isNull( "url" ) )
			{
				url = currentData.getString( "url" );
			}
			if( !currentData.isNull( "squareImageUrl" ) )
			{
				setSquareImageUrl( currentData.getString( "squareImageUrl" ) );
			}
			if( !currentData.isNull( "rectangleImageUrl" ) )
			{
				setRectangleImageUrl ( currentData.getString( "rectangleImageUrl" ) );
			}
			
			// The list is created before the key check, so a parse that gets this far gives an
			// empty list rather than null when "contents" is absent. Elements keep array order.
			contents = new ArrayList<String>();
			if( !currentData.isNull( "contents" ) )
			{
				JSONArray jsonArray = currentData.getJSONArray( "contents" );
				for( int i=0; i<jsonArray.length(); i++ )
				{
					contents.add( jsonArray.getString( i ) );
				}
			}
			if( !currentData.isNull( "sort" ) )
			{
				sort = currentData.getString( "sort" );
			}
			if( !currentData.isNull( "sharedUrl" ) )
			{
				sharedUrl = currentData.getString( "sharedUrl" );
			}
			if( !currentData.isNull( "chargeType" ) )
			{
				chargeType = currentData.getString( "chargeType" );
			}
			if( !currentData.isNull( "writers" ) )
			{
				writers = currentData.getString( "writers" );
			}
			if( !currentData.isNull( "painters" ) )
			{
				painters = currentData.getString( "painters" );
			}
			if( !currentData.isNull( "bookName" ) )
			{
				bookName = currentData.getString( "bookName" );
			}
			if( !currentData.isNull( "isLiked" ) )
			{
				isLiked = currentData.getBoolean( "isLiked" );
			}
			if( !currentData.isNull( "isDisplay" ) )
			{
				isDisplay = currentData.getBoolean( "isDisplay" );
			}
			
			if (!currentData.isNull("isAgeRestrict")) {
				isAgeRestrict = currentData.getBoolean("isAgeRestrict");
			}
			
		} catch ( JSONException e) {
			// The error is only printed, and the caller still receives a partly filled object.
			e.printStackTrace();
		}
	}
}
