/*
 * Serializable blog post entry with title, description, image, link url and creation time, all
 * readable and writable.
 */
package com.raldevo.model;

import java.io.Serializable;

public class BlogPost implements Serializable {
    private String title, description, image, url;
    /**
     * Stored as a long exactly as the caller supplies it; the class does no unit conversion.
     */
    private long creationTime;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public long getCreationTime() { return creationTime; }
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
