/*
 * Holds one listed item's link, title, image link, category tag, date and comment count as plain
 * strings, in the order its constructor takes them.
 */
package com.solsatra.benchmark;

/**
 * One list item of news, articles, hubs and search results.
 */
public class DataNews {

    /**
     * Package-visible, so the search share reads title and link directly.
     */
    String link, title, imageLink, tag, date, commentCount;

    DataNews(String link, String title, String imageLink, String tag, String date, String commentCount) {
        this.link = link;
        this.title = title;
        this.imageLink = imageLink;
        this.tag = tag;
        this.date = date;
        this.commentCount = commentCount;
    }

    public String getLink() {
        return link;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getCommentCount() {
        return commentCount;
    }
}
