/*
 * Holds one Tebak level in the shape the database maps. The no-argument constructor and the
 * getter/setter pairs let the database build an instance from a snapshot and write one back by
 * property name.
 */
package com.galmerio.otaking;

/**
 * A level under Question/Tebak, keyed by its level number.
 */
public class QuestionTebak {
    /**
     * A primitive, so it reads 0 when the stored entry has no level.
     */
    private int level;
    private String question;
    /**
     * Hint and extraHint are separate strings, and each is null when the snapshot lacks it.
     */
    private String hint;
    private String extraHint;
    private String answer;
    private String tag;
    private String levelThumbUrl;

    // The database needs this no-argument constructor to build instances from snapshots.
    public QuestionTebak() {
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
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
