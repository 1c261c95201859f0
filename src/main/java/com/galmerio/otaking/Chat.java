/*
 * Plain data holder for one chat message, used both to write a message to the Firebase Realtime
 * Database and to rebuild one read back from it. Posting uses the map constructor, so the
 * timestamp can be the server placeholder map. Reading parses the stored number and uses the long
 * constructor. Each object therefore has only one of the two timestamp fields filled.
 */
package com.galmerio.otaking;

import java.util.Map;

public class Chat {
    private String postedBy;
    private String chat;
    /**
     * Holds the server timestamp placeholder when a message is written; it stays null on objects
     * built from read data.
     */
    private Map<String, String> timestamp;
    private int score;
    private boolean isAdmin;
    /**
     * Epoch milliseconds, set only by the long constructor; the list row formats this value, so it
     * is 0 on objects built with the map constructor.
     */
    private long timeStampEpoch;
    private int trophy;

    //Empty constructor is mandatory for Firebase, you will get error if you dont make this constructor
    public Chat(){

    }

    public Chat(String postedBy, String chat, Map<String, String> timestamp, int score, boolean isAdmin, int trophy) {
        this.postedBy = postedBy;
        this.chat = chat;
        this.timestamp = timestamp;
        this.score = score;
        this.isAdmin = isAdmin;
        this.trophy = trophy;
    }

    public Chat(String postedBy, String chat, long timeStampEpoch, int score, boolean isAdmin, int trophy) {
        this.postedBy = postedBy;
        this.chat = chat;
        this.score = score;
        this.isAdmin = isAdmin;
        this.timeStampEpoch = timeStampEpoch;
        this.trophy = trophy;
    }

    //Custom getters and setters

    public String getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public String getChat() {
        return chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public void setTimestamp(Map<String, String> map) {
        this.timestamp = map;
    }

    public Map<String, String> getTimestamp() {
        return timestamp;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * The getter name makes the mapped property name isAdmin, which is the key ChatActivity reads
     * back.
     */
    public boolean getIsAdmin() {return isAdmin;}

    public void setIsAdmin(boolean isAdmin){
        this.isAdmin = isAdmin;
    }

    public void setTimeStampEpoch(long timeStampEpoch) {
        this.timeStampEpoch = timeStampEpoch;
    }

    public long getTimeStampEpoch() {
        return timeStampEpoch;
    }

    public int getTrophy() {
        return trophy;
    }

    public void setTrophy(int trophy) {
        this.trophy = trophy;
    }
}
