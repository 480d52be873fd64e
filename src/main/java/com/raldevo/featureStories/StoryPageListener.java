/*
 * Lets a host tell a bound page that it is on screen; PageHolder implements it.
 */
package com.raldevo.featureStories;

public interface StoryPageListener {
    void onPageVisible(int position);
}
