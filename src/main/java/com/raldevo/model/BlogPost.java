package com.raldevo.model;

import java.io.Serializable;

public class BlogPost implements Serializable {
    private String title, description, image, url;
    private long creationTime;

    public void setTitle(String title) { this.title = title; }
    public void setDescription(String description) { this.description = description; }
    public void setImage(String image) { this.image = image; }
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
