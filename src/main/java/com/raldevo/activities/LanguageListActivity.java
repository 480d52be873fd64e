package com.raldevo.activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raldevo.R;
import com.raldevo.presentation.base.BaseActivity;

/**
 * The user's language list (missing from the files): its callers open it with extra "from" (1 = report
 * details, 2 = free chat list, started for result 2). A pick is saved as pref "language_id" (its
 * position + 1) and answers RESULT_OK, so the caller reloads in that language.
 */
public class LanguageListActivity extends BaseActivity {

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
