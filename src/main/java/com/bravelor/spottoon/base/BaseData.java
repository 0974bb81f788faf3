/*
 * Serializable base for items that carry three image URLs, a public url and an age-restriction
 * flag. The image setters turn the server URL into a size variant by inserting "L" or "M" before
 * its last four characters. Null or empty input leaves the existing value, which starts as "".
 */
package com.bravelor.spottoon.base;

import java.io.Serializable;


public class BaseData implements Serializable {

	/**
	 * Kept fixed so that serialized instances stay readable while the class shape is compatible.
	 */
	private static final long serialVersionUID = 8105714436776860068L;

	// 이미지 URL
	private String squareImageUrl = ""; // square
	private String rectangleImageUrl = ""; // rectangle
	private String wideImageUrl = ""; // wide

	public String url = null;
	public boolean isAgeRestrict = false;
	// =====================================================
	// 함수
	// =====================================================
	/**
	 * 사각형 이미지를 세팅한다
	 * 
	 * @param url
	 */
	public void setSquareImageUrl(String url) {
		if (url != null && url.length() > 0) {
			squareImageUrl = getImageLARGEUrl(url);
		}
	}

	/**
	 * With isAdUrl true the value is stored as given, even null or empty. Otherwise it uses the
	 * medium variant, whereas the one-argument version uses the large one.
	 */
	public void setSquareImageUrl(String url, boolean isAdUrl) {
		if (isAdUrl) {
			squareImageUrl = url;
		} else {
			if (url != null && url.length() > 0) {
				squareImageUrl = getImageMediumUrl(url);
			}
		}
	}
	/**
	 * 사각형 이미지를 세팅한다
	 * 
	 * @param url
	 */
	public void setRectangleImageUrl(String url) {
		if (url != null && url.length() > 0) {
			rectangleImageUrl = getImageMediumUrl(url);
		}
	}
	/**
	 * 사각형 이미지를 세팅한다
	 *
	 * @param url
	 */
	public void setRectangleImageUrl_banner(String url) {
		// Stores the banner URL unchanged, with no size suffix.
		if (url != null && url.length() > 0) {
			rectangleImageUrl =url;
		}
	}

	/**
	 * 와이드 이미지를 세팅한다
	 * 
	 * @param url
	 */
	public void setWideImageUrl(String url) {
		if (url != null && url.length() > 0) {
			wideImageUrl = getImageLARGEUrl(url);
		}
	}

	public String getSquareImageUrl() {
		return squareImageUrl;
	}
	public String getRectangleImageUrl() {
		return rectangleImageUrl;
	}


	public String getWideImageUrl() {
		return wideImageUrl;
	}

	/**
	 * Assumes a four-character extension: "a/b.jpg" becomes "a/bL.jpg". A URL shorter than four
	 * characters makes substring throw.
	 */
	private String getImageLARGEUrl(String imageUrl) {
		String name = imageUrl.substring(0, imageUrl.length() - 4);
		String extension = imageUrl.substring(imageUrl.length() - 4, imageUrl.length());
		name += "L";
		name += extension;
		return name;
	}

	private String getImageMediumUrl(String imageUrl) {
		String name = imageUrl.substring(0, imageUrl.length() - 4);
		String extension = imageUrl.substring(imageUrl.length() - 4, imageUrl.length());
		name += "M";
		name += extension;
		return name;
	}

}
