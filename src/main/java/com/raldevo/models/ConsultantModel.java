/*
 * Consultant id and name, both readable, plus an icon string that can only be set.
 */
package com.raldevo.models;

public class ConsultantModel {
    private long id;
    private String name, icon;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setIcon(String icon) { this.icon = icon; }
}
