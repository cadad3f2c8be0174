/*
 * Holds the id, author name, avatar link, date, text and vote counts of one comment, all as the
 * strings read from the comments JSON, plus whether this screen has sent a vote for it.
 */
package com.solsatra.benchmark;

/**
 * One comment of the comments API. like and dislike change when a vote is answered.
 */
public class DataComments {

    /**
     * imageLink holds the JSON "avatar" value; like and dislike are kept as the display strings
     * the server sends.
     */
    String id, name, imageLink, date, text, like, dislike;
    /**
     * False for every new object, so each reload of the list starts unvoted.
     */
    boolean voted;

    DataComments(String id, String name, String imageLink, String date, String text, String like, String dislike) {
        this.id = id;
        this.name = name;
        this.imageLink = imageLink;
        this.date = date;
        this.text = text;
        this.like = like;
        this.dislike = dislike;
    }

    public String getName() {
        return name;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public String getLike() {
        return like;
    }

    public String getDislike() {
        return dislike;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public void setDislike(String dislike) {
        this.dislike = dislike;
    }
}
