/*
 * Carries a book's ids and name, a URI, or both, in a Serializable object.
 */
package com.bravelor.spottoon.detail;

import java.io.Serializable;

public class IntentBookHomeData implements Serializable {


    private static final long serialVersionUID = 4446839149588931891L;

    public long bookId = 0;
    public long seasonId = 0;
    public String bookName = null;
    public String url = null;

    /**
     * Only url is set; both ids stay 0 and bookName stays null.
     */
    public IntentBookHomeData(String uri) {
        url = uri;
    }

    public IntentBookHomeData(long bookId, long seasonId, String bookName, String url) {
        this.bookId = bookId;
        this.seasonId = seasonId;
        this.bookName = bookName;
        this.url = url;
    }

    /**
     * url stays null with this constructor.
     */
    public IntentBookHomeData(long bookId, long seasonId, String bookName) {
        this.bookId = bookId;
        this.seasonId = seasonId;
        this.bookName = bookName;
    }

}
