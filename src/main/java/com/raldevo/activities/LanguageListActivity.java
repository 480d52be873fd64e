package com.raldevo.activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;

/**
 * The app's languages (extra "from": 1 or 2, the screen that asked); a pick is saved as pref
 * "language_id" (its position + 1) and answers RESULT_OK, so the caller reloads in that language.
 */
public class LanguageListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.language_names)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            getSharedPreferences("userdetail", Context.MODE_PRIVATE).edit().putLong("language_id", position + 1).apply();
            setResult(RESULT_OK);
            finish();
        });
        setContentView(list);
    }
}
