/*
 * Holds one TebakGambar level in the shape the database maps. The database fills it from a
 * snapshot through the no-argument constructor and the setters, and reads it back through the
 * getters by property name.
 */
package com.galmerio.otaking;

/**
 * A level under Question/TebakGambar, keyed by its level number.
 */
public class QuestionTebakGambar {
    /**
     * A primitive, so it reads 0 when the stored entry has no level.
     */
    private int level;
    private String question;
    private String hint;
    private String extraHint;
    /**
     * Answer, answer2 and answer3 are three separate fields, and any that the snapshot lacks stays
     * null.
     */
    private String answer;
    private String answer2;
    private String answer3;
    private String tag;
    /**
     * Image and imageBg are plain strings, read and written unchanged.
     */
    private String image;
    private String imageBg;
    /**
     * Like the other string fields, it stays null when absent from the snapshot.
     */
    private String sourceLink;

    // The database needs this no-argument constructor to build instances from snapshots.
    public QuestionTebakGambar() {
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageBg() {
        return imageBg;
    }

    public void setImageBg(String imageBg) {
        this.imageBg = imageBg;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }
}
