/*
 * Bundles a BookHomeData and an EpisodeListData into one Serializable object; serializing it works
 * only if each referenced object is null or itself serializable.
 */
package com.bravelor.spottoon.detail.toonview;

import com.bravelor.spottoon.detail.BookHomeData;
import com.bravelor.spottoon.detail.EpisodeListData;

import java.io.Serializable;

public class IntentEpisodeHomeData implements Serializable {
	
	private static final long serialVersionUID = 4548844109016672897L;
	
	public BookHomeData bookHomeData = null;
	public EpisodeListData episodeListData = null;
	
	public IntentEpisodeHomeData( BookHomeData bookHomeData, EpisodeListData episodeListData )
	{
		this.bookHomeData = bookHomeData;
		this.episodeListData = episodeListData;
	}

}
