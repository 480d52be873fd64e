package com.raldevo.report;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;

/** The list of astrologers who write reports. */
public class ReportAstrologerList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_reports);
    }
}
