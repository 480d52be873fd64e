/*
 * A serializable, read-only view of an astrologer's name, profile picture and online flag.
 */
package com.raldevo.models;

import java.io.Serializable;

public class UniversalAstrologerListModel implements Serializable {
    private String name, profilePic;
    private boolean online;

    public String getName() { return name; }
    public String getProfilePic() { return profilePic; }
    public boolean isOnline() { return online; }
}
