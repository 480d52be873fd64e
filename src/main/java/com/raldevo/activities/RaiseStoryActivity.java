/*
 * Lets the signed-in user write a story and post it to the server, then confirms the submission in
 * a dialog that closes the screen. onCreate prepares the tracker and preferences before setupViews
 * wires the submit button. A click checks the text length, then calls submitStory, which sends a
 * JSON POST and either shows the success dialog or a toast. The loader is shown just before the
 * request and hidden on every response path.
 */
package com.raldevo.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class RaiseStoryActivity extends AppCompatActivity implements View.OnClickListener {
    EditText commentField;
    private Toolbar toolbar;
    private TextView titleView,submitButton;
    SharedPreferences preferences;
    private Tracker tracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raise_story);
        AppController appController = (AppController) getApplication();
        // The tracker must be set here because onResume uses it to send the screen view.
        tracker= AppController.getTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());
        // The stored user id is read from these preferences when the story is submitted.
        preferences=getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        setupViews();

    }
    private void setupViews() {
        commentField=findViewById(R.id.commentET);
        toolbar =findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so that toolbarTV shows "Add Your Story".
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true );
        titleView =findViewById(R.id.toolbarTV);
        submitButton=findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        titleView.setText("Add Your Story");
    }
    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.submit_btn){
            // The length counts the raw text, including spaces and line breaks. For example, 49
            // characters shows the toast, while 50 submits.
            if(commentField.getText().toString().length()<50){
                AppUtils.showToast(RaiseStoryActivity.this,"Please enter minimum 50 char");
            }
            else {
                submitStory();
            }
        }
    }

    /**
     * Sends {userId, userStory} as the JSON body. userId is -1 when no id is stored.
     */
    private void submitStory() {
            String url= AppConstants.ADD_STORY_URL;
            JSONObject j=new JSONObject();
            try {
                j.put("userId",preferences.getLong("id",-1));
                j.put("userStory",commentField.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The loader is shown only after the body is built, just before the request is queued.
            LoaderUtil.show(RaiseStoryActivity.this,"Loading..");
            JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, url, j, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // Only a "success" status opens the confirmation. Any other status shows
                        // the generic error and keeps the text, so the user can submit again.
                        if(jsonObject.getString("status").equalsIgnoreCase("success")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(RaiseStoryActivity.this);
                            builder.setMessage("Story submitted for verification. Thank you!");
                            // The dialog cannot be cancelled, so OK is the only way out, and OK
                            // closes the activity.
                            builder.setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();


                        } else {
                            AppUtils.showToast(RaiseStoryActivity.this,getString(R.string.something_went_wrong));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToast(RaiseStoryActivity.this,getString(R.string.something_went_wrong));
                        LoaderUtil.dismiss();
                    }
                    // This runs after the success branch, the failure branch and the catch, so the
                    // loader closes for every parse outcome.
                    LoaderUtil.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network or server error, the loader is hidden and the screen stays open
                    // with the text intact.
                    LoaderUtil.dismiss();
                    AppUtils.showToast(RaiseStoryActivity.this,getString(R.string.something_went_wrong));
                }
            });
            // No retry policy is set, so Volley's default timeout and retry count apply.
            AppController.getInstance().addToRequestQueue(request);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId()== android.R.id.home) {
            // Up finishes this screen and returns to the previous activity on the back stack.
            finish();

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        // Unlike the other screens, this screen name is a fixed string with no ga_iden prefix.
        tracker.setScreenName("Add New Story Page");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
