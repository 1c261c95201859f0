package com.galmerio.otaking;

import java.util.Map;

/**
 * A discussion entry under QuestionDiscuss/<mode>/<level>. Written through its getters, so the
 * stored keys are postedBy, comment, likes, timestamp, score, isAdmin and trophy.
 */
public class Comment {
    private String commentId;
    private String postedBy;
    private String comment;
    private int likes;
    private Map<String, String> timestamp;
    private long timeStampEpoch;
    private int score;
    private boolean isAdmin;
    private int trophy;

    // For posting: the timestamp is the server's placeholder, replaced by the time of the write.
    public Comment(String postedBy, String comment, int likes, Map<String, String> timestamp, int score, boolean isAdmin, int trophy) {
        this.postedBy = postedBy;
        this.comment = comment;
        this.likes = likes;
        this.timestamp = timestamp;
        this.score = score;
        this.isAdmin = isAdmin;
        this.trophy = trophy;
    }

    // For showing: the key of the entry and the time it was stored.
    public Comment(String commentId, String postedBy, String comment, int likes, long timeStampEpoch, int score, boolean isAdmin, int trophy) {
        this.commentId = commentId;
        this.postedBy = postedBy;
        this.comment = comment;
        this.likes = likes;
        this.timeStampEpoch = timeStampEpoch;
        this.score = score;
        this.isAdmin = isAdmin;
        this.trophy = trophy;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public String getComment() {
        return comment;
    }

    public int getLikes() {
        return likes;
    }

    public Map<String, String> getTimestamp() {
        return timestamp;
    }

    public long getTimeStampEpoch() {
        return timeStampEpoch;
    }

    public int getScore() {
        return score;
    }

    public boolean getIsAdmin() {
        return isAdmin;
    }

    public int getTrophy() {
        return trophy;
    }
}
