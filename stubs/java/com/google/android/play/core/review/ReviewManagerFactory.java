// Stand-in for Play Core's in-app review (com.google.android.play:review), which can't be had here.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager() {
        };
    }
}
