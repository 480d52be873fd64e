/*
 * Streams the tutorial video from a fixed URL in a VideoView that has play, pause and seek
 * controls.
 */
package com.raldevo.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;
import com.raldevo.utils.AppConstants;

/** The tutorial video screen (home screen's tutorial icon, AppFlowActivity's video row): plays TUTORIAL_VIDEO_URL. */
public class TutorialVideo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_video_activity);
        setTitle(R.string.title_tutorial_video);
        VideoView videoView = findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        // Anchoring places the controls over the video view.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(AppConstants.TUTORIAL_VIDEO_URL));
        // Calling start before the stream is prepared is allowed: VideoView begins playing once it
        // is ready.
        videoView.start();
    }
}
