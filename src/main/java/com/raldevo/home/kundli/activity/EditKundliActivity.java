/*
 * Builds its screen in code from the Datum passed in: two prefilled EditTexts and a save button in
 * a vertical LinearLayout. A save tap rebuilds the whole SaveKundliRequest from the Datum plus the
 * trimmed, edited name and place. It sends the request through saveKundli on an io thread and
 * observes the result on the main thread.
 */
package com.raldevo.home.kundli.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;
import com.raldevo.controller.ApiEndPointInterface;
import com.raldevo.models.kundli.KundliSortedList.Datum;
import com.raldevo.models.kundli.SaveKundli.SaveKundliRequest;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/** Edits a saved kundli ("kundliData"): its name and place; saving it returns RESULT_OK. */
public class EditKundliActivity extends AppCompatActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Datum d = (Datum) getIntent().getSerializableExtra("kundliData");
        EditText name = new EditText(this), place = new EditText(this);
        name.setText(d.getName());
        place.setText(d.getPlace());
        Button save = new Button(this);
        save.setText(R.string.intake_save);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(name);
        root.addView(place);
        root.addView(save);
        setContentView(root);
        SharedPreferences prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        // Converted to a string once; a missing id gives "-1", and the same value fills three
        // request slots.
        String userId = "" + prefs.getLong("id", -1);
        save.setOnClickListener(v -> disposables.add(ApiEndPointInterface.retrofit.create(ApiEndPointInterface.class)
                .saveKundli(prefs.getString(AppConstants.AUTH_TOKEN, ""), userId, userId, new SaveKundliRequest(
                        "" + d.getMin(), name.getText().toString().trim(), "" + d.getDay(), "" + d.getLon(), "" + d.getTzone(),
                        "" + d.getHour(), "" + d.getLat(), d.getGender(), "" + d.getMonth(), userId, "" + d.getYear(),
                        place.getText().toString().trim(), "" + d.getId()), prefs.getLong("language_id", 1))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // Status is compared case-insensitively; only success sets RESULT_OK, and any
                    // other status keeps the screen open and shows the server reason.
                    if ("success".equalsIgnoreCase(r.getStatus())) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        AppUtils.showToast(this, r.getReason());
                    }
                }, e -> AppUtils.showToast(this, getString(R.string.something_went_wrong)))));
    }

    @Override
    protected void onDestroy() {
        // Disposes an unfinished save so its callbacks do not touch a destroyed activity.
        disposables.clear();
        super.onDestroy();
    }
}
