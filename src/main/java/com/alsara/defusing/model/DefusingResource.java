package com.alsara.defusing.model;

/**
 * One downloadable item of the app: its type (DOC, PILL, VIDEO, PHONE, or HEADER for list
 * headers), title, info (a file name, or a URL or number) and date.
 */
public class DefusingResource {

    private String resourceType;
    private String title;
    private String info;
    private String date;

    public DefusingResource(String resourceType, String title, String info, String date) {
        this.resourceType = resourceType;
        this.title = title;
        this.info = info;
        this.date = date;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public String getDate() {
        return date;
    }
}
