/*
 * Four story states; their ordinals follow this declaration order, starting at zero.
 */
package com.raldevo.featureStories;

public enum StoryStatus {
    APPROVED, PENDING, REJECTED, EMPTY
}
