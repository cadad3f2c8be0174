/*
 * Holds one video's link, title, image link and date as strings; only the link has a getter.
 */
package com.solsatra.benchmark;

/**
 * One video of the TV list.
 */
public class DataTV {

    String link, title, imageLink, date;

    DataTV(String link, String title, String imageLink, String date) {
        this.link = link;
        this.title = title;
        this.imageLink = imageLink;
        this.date = date;
    }

    public String getLink() {
        return link;
    }
}
