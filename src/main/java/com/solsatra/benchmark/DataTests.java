package com.solsatra.benchmark;

/**
 * One test or top-10 item. The sixth constructor value is the figure the lists show as
 * commentCount.
 */
public class DataTests {

    String link, title, imageLink, tag, date, commentCount, desc;

    DataTests(String link, String title, String imageLink, String tag, String date, String commentCount, String desc) {
        this.link = link;
        this.title = title;
        this.imageLink = imageLink;
        this.tag = tag;
        this.date = date;
        this.commentCount = commentCount;
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public String getCommentCount() {
        return commentCount;
    }
}
