/*
 * Holds one TebakLagu level in the shape the database maps. The database fills it from a snapshot
 * through the no-argument constructor and the setters, and reads it back through the getters by
 * property name.
 */
package com.galmerio.otaking;

/**
 * A level under Question/TebakLagu, keyed by its level number.
 */
public class QuestionTebakLagu {
    /**
     * A primitive, so it reads 0 when the stored entry has no level.
     */
    private int level;
    /**
     * The song is held only as a string here and is stored and returned unchanged.
     */
    private String songUrl;
    private String hint;
    private String extraHint;
    /**
     * Answer, answer2 and answer3 are separate fields, and any that the snapshot lacks stays null.
     */
    private String answer;
    private String answer2;
    private String answer3;
    private String tag;
    private String levelThumbUrl;

    // The database needs this no-argument constructor to build instances from snapshots.
    public QuestionTebakLagu() {
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getExtraHint() {
        return extraHint;
    }

    public void setExtraHint(String extraHint) {
        this.extraHint = extraHint;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswer2() {
        return answer2;
    }

    public void setAnswer2(String answer2) {
        this.answer2 = answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public void setAnswer3(String answer3) {
        this.answer3 = answer3;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLevelThumbUrl() {
        return levelThumbUrl;
    }

    public void setLevelThumbUrl(String levelThumbUrl) {
        this.levelThumbUrl = levelThumbUrl;
    }
}
