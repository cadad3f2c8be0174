package com.solsatra.benchmark;

/**
 * One option of an article's page selector: its value is the page's link. The option text is not
 * kept, no caller reads it.
 */
public class DataPages {

    String link;

    DataPages(String link, String text) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
