/*
 * Holds one Hall of Fame entry as a plain bean with a getter and setter per field. Its property
 * names match the child keys the database holds, such as isCensored, which the rank-based censor
 * screen toggles.
 */
package com.galmerio.otaking;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HighScore {
    public static final int HALL_OF_FAME_MAX_RANK = 25;

    private int score;
    private String user;
    private String url;
    private String time;
    private boolean exRanker;
    private boolean isCensored;

    /**
     * Firebase's snapshot-to-object mapping needs a public no-argument constructor; the fields
     * keep their Java defaults until setters fill them.
     */
    public HighScore() {
    }

    public HighScore(int score, String user, String url, String time, boolean exRanker, boolean isCensored) {
        this.score = score;
        this.user = user;
        this.url = url;
        this.time = time;
        this.exRanker = exRanker;
        this.isCensored = isCensored;
    }


    /**
     * For a new score, url is empty and both flags start false, isCensored through its default.
     * Time is the device's local clock in zero-padded "yyyy-MM-dd HH:mm:ss" form, so string
     * comparison sorts these values in time order.
     */
    public HighScore(int score, String user)
    {
        this.score = score;
        this.user = user;
        this.url = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        this.time = sdf.format(date);
        exRanker = false;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean getExRanker() {
        return exRanker;
    }

    public void setExRanker(boolean value) {exRanker = value;}

    /**
     * The getter name makes the mapped property "isCensored", which is the same key
     * HOFCensorActivity writes.
     */
    public boolean getIsCensored() {
        return isCensored;
    }
    public void setIsCensored(boolean value) {isCensored = value;}
}
