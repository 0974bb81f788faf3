/*
 * Holds one row of the liked list, either a header or a book or episode entry parsed from a JSON
 * object. The key passed with the JSON selects whether the row is of the most-view or the reading
 * type. The no-argument constructor makes a header row with no content. Season and episode lists
 * are attached afterwards through the setters.
 */
package com.bravelor.spottoon.mylibrary.liked;

import com.bravelor.spottoon.base.BaseData;
import com.bravelor.spottoon.detail.SeassonsData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LikedData extends BaseData {
	public final int TYPE_MOSTVIEW = 0;
	public final int TYPE_READING = 1;
	public final int TYPE_HEADER = 2;
	/**
	 * One of the three TYPE values: the JSON constructor sets it from the key, and the no-argument
	 * constructor sets it to TYPE_HEADER.
	 */
	public int type = TYPE_MOSTVIEW;
	public String painters = null;// 작가
	public String writers = null;// 작가
	public long bookId = 0;
	public long seasonId = 0;
	public String likedCount = null;
	public String name = null;
	public String hashTag = null;
	public Boolean isSubscription = false;
	public Boolean isSeason = false;
	public Boolean isNew = false;
	public long episodeId = 0;
	public String bookName = null;
	public String episodeName = null;
	public String number = null;
	/**
	 * Null for header rows; the JSON constructor starts both lists empty.
	 */
	public ArrayList<SeassonsData> seasonItems = null;
	public ArrayList<Object> episodeItems = null;
	public int nGroupSortIndex = 0;

	public LikedData() {
		type = TYPE_HEADER;
	}

	/**
	 * painters, writers and url are read with getString and must be present. A missing one throws
	 * a JSONException that is caught, and every field after it keeps its default. For example, if
	 * "writers" is absent, painters is set, but url stays as inherited and type stays
	 * TYPE_MOSTVIEW even for a key other than "M".
	 */
	public LikedData(JSONObject data, String key) {
        this.episodeItems = new ArrayList();
        this.seasonItems = new ArrayList();

		try {
			this.painters = data.getString("painters");
			this.writers = data.getString("writers");
            // Uses squareImageUrl when present and falls back to imageUrl; if neither key exists,
            // no square image is set.
            if(data.has("squareImageUrl")){
                setSquareImageUrl(data.getString("squareImageUrl"));
            }else if(data.has("imageUrl")){
                setSquareImageUrl(data.getString("imageUrl"));
            }
			if(data.has("rectangleImageUrl")){
				setRectangleImageUrl(data.getString("rectangleImageUrl"));
			}
			if(data.has("wideImageUrl")){
				setWideImageUrl(data.getString("wideImageUrl"));
			}
			this.url = data.getString("url");

			// isNull is true for both an absent key and a JSON null, so these optional fields keep
			// their defaults in either case.
			if (!data.isNull("seasonId")) {
				this.seasonId = data.getLong("seasonId");
			}
			if (!data.isNull("isSeason")) {
				this.isSeason = data.getBoolean("isSeason");
			}
			if (!data.isNull("bookId")) {
				this.bookId = data.getLong("bookId");
			}
			if (!data.isNull("likedCount")) {
				this.likedCount = data.getString("likedCount");
			}
			if (!data.isNull("name")) {
				this.name = data.getString("name");
			}
			if (!data.isNull("hashTag")) {
				this.hashTag = data.getString("hashTag");
			}
			if (!data.isNull("isSubscription")) {
				this.isSubscription = data.getBoolean("isSubscription");
			}
			if (!data.isNull("isNew")) {
				this.isNew = data.getBoolean("isNew");
			}
			if (!data.isNull("episodeId")) {
				this.episodeId = data.getLong("episodeId");
			}
			if (!data.isNull("bookName")) {
				this.bookName = data.getString("bookName");
			}
			if (!data.isNull("episodeName")) {
				this.episodeName = data.getString("episodeName");
			}
			if (!data.isNull("number")) {
				this.number = data.getString("number");
			}
			// Key "M" gives a most-view row and any other key a reading row. A null key throws a
			// NullPointerException, which the JSONException handler does not catch.
			if (key.equals("M")) {
				// most view
				this.type = TYPE_MOSTVIEW;
			} else {
				// reading
				this.type = TYPE_READING;
			}
            if (!data.isNull("isAgeRestrict")) {
				this.isAgeRestrict = data.getBoolean("isAgeRestrict");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the old list before replacing the reference, so anyone still holding the old list
	 * sees it empty; passing null leaves the field null.
	 */
	public void setSeasonItems(ArrayList<SeassonsData> items) {
		if (this.seasonItems == null) {
			this.seasonItems = new ArrayList();
		}
		this.seasonItems.clear();
		this.seasonItems = items;
	}

	/**
	 * Works like setSeasonItems: the previous episode list is cleared and then replaced by items.
	 */
	public void setEpisodeItems(ArrayList<Object> items) {
		if (this.episodeItems == null) {
			this.episodeItems = new ArrayList();
		}
		this.episodeItems.clear();
		this.episodeItems = items;
	}
}
