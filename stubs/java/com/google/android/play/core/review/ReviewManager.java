// Stand-in for Play Core's in-app review (com.google.android.play:review), which can't be had here.
package com.google.android.play.core.review;

public interface ReviewManager {
}
