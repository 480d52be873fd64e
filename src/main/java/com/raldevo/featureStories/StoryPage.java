/*
 * Nests the host callbacks of a story page; StoryPagerAdapter's holders call all four methods.
 */
package com.raldevo.featureStories;

public class StoryPage {
    public interface StoryActionListener {
        void onAstrologerDetailRequested(int serviceType, long astrologerId);

        void onStoryAdvance(Integer storyId, boolean isPrevious);

        void onStoryFinished(boolean trackExit);

        void onStoryIndexChanged(int index);
    }
}
