package com.raldevo.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;

/** The tutorial video screen (home screen's tutorial icon). */
public class TutorialVideo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_tutorial_video);
    }
}
