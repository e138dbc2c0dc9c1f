/*
 * Carries a title, text and image URL that are set once in the constructor. There are no setters,
 * so changing an entry means building a new instance.
 */
package com.melnovex.model;

/**
 * One news or event entry from newslist.php.
 */
public class EventItem {

    private String title;
    private String information;
    private String imageUrl;

    public EventItem(String title, String information, String imageUrl) {
        this.title = title;
        this.information = information;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getInformation() {
        return information;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
