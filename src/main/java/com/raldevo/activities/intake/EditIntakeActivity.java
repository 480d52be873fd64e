/*
 * Edits three free-text intake answers on a screen built in code, with each field prefilled from
 * the extra of the same key. Saving returns the trimmed answers together with the caller's
 * countryCode and phoneNumber and the stored language id.
 */
package com.raldevo.activities.intake;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;

/**
 * The intake's other details: marital status, occupation and topic of concern. Saving returns them with the
 * number it was given and the app language as preferredLanguageIds.
 */
public class EditIntakeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // keys and hints are parallel arrays: index i names both the extra that is read and
        // returned and the hint that is shown.
        String[] keys = {"maritalStatus", "occupation", "topicOfConcern"};
        int[] hints = {R.string.intake_step_marital, R.string.intake_step_occupation, R.string.intake_step_topic};
        EditText[] fields = new EditText[keys.length];
        for (int i = 0; i < keys.length; i++) {
            fields[i] = new EditText(this);
            fields[i].setHint(hints[i]);
            // A missing extra gives null, which leaves the field empty.
            fields[i].setText(in.getStringExtra(keys[i]));
            root.addView(fields[i]);
        }
        Button save = new Button(this);
        save.setText(R.string.intake_save);
        root.addView(save);
        setContentView(root);
        save.setOnClickListener(v -> {
            Intent out = new Intent().putExtra("countryCode", in.getStringExtra("countryCode"))
                    .putExtra("phoneNumber", in.getStringExtra("phoneNumber"))
                    .putExtra("preferredLanguageIds", "" + getSharedPreferences("userdetail", MODE_PRIVATE).getLong("language_id", 1));
            // Values are trimmed, so a field left empty or holding only spaces returns "".
            for (int i = 0; i < keys.length; i++) out.putExtra(keys[i], fields[i].getText().toString().trim());
            setResult(RESULT_OK, out);
            finish();
        });
    }
}
