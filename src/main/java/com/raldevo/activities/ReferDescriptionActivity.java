package com.raldevo.activities;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.controller.AppController;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener so the refer button can register it; the code view uses a
 * separate anonymous listener instead.
 */
public class ReferDescriptionActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private Tracker tracker;
    /**
     * Stays empty until a successful details response, and the share message embeds it exactly as
     * held.
     */
    String referralCode="";
    /**
     * Holds the reward in whole units as parsed from the server; it stays 0 if the details request
     * fails or returns a non-integer.
     */
    int cashbackAmount=0;
    LinearLayout mainLayout;
    SharedPreferences prefs;
    private TextView heading1,heading2,heading3,heading5;
    private RelativeLayout referralLayout;
    RelativeLayout referButton;
    private TextView referralCodeView;
    /**
     * Read once in initViews with an empty default, which matches neither time zone and so selects
     * the dollar branch.
     */
    String userTimeZone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_description);
        AppController application = (AppController) getApplication();
        tracker = AppController.getDefaultTracker();
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build());
        // Must be set before initViews, which reads the time zone and builds the request URLs and
        // headers from these preferences.
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        initViews();
        // Queued right after the details request; the two requests run independently and either
        // may answer first.
        checkStatus();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        userTimeZone=prefs.getString("user_time_zone","");
        referralLayout = (RelativeLayout) findViewById(R.id.referral_rl);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        referralCodeView= (TextView) findViewById(R.id.referal_code);
        mainLayout= (LinearLayout) findViewById(R.id.main_layout);
        heading1= (TextView) findViewById(R.id.heading1);
        heading2= (TextView) findViewById(R.id.heading2);
        heading3= (TextView) findViewById(R.id.heading3);
        heading5= (TextView) findViewById(R.id.heading5);
        referButton= (RelativeLayout) findViewById(R.id.refer_btn);
        referButton.setOnClickListener(this);
        referralCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the view shows at tap time, so a tap before the details load
                // copies the layout's initial text.
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(referralCodeView.getText());
                Toast.makeText(ReferDescriptionActivity.this,"Copied",Toast.LENGTH_SHORT).show();
            }
        });



        toolbarTitle.setText("Refer and Earn");
        // Called last so that every view the response writes into has already been looked up.
        loadReferralDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, but the call still falls through to the superclass,
        // whose result is returned.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backIV:
                finish();
                break;
            case R.id.refer_btn:
                String shareMessage;
                if(userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                     shareMessage = "Hey! I am using SkyChat to get predictions related to marriage/career. Use referral code \"" + referralCode + "\" and " + "get \u20B9 " + cashbackAmount + " off on your first order http://skychat.example/app";

                }else{
                     // The conversion factor comes from the "use_rate" preference, with a fixed
                     // fallback when the key is absent.
                     float usingRate = prefs.getFloat("use_rate",0.015512F);
                    // An int times a float gives a float, which is widened to double and rounded
                    // to two decimals. For example, amount 150 at rate 0.015625 gives 2.34375;
                    // times 100 that is 234.375, which rounds to 234, and 234/100 prints as
                    // "2.34". A whole result such as 2 prints as "2.0".
                    double am=cashbackAmount*usingRate;
                     double cash=Math.round(am*100);
                    String amustr=String.valueOf(cash/100);
                   shareMessage = "Hey! I am using SkyChat to get predictions related to marriage/career. Use referral code \"" + referralCode + "\" and " + "get $ " +amustr+ " off on your first order http://skychat.example/app";

                }
                // The message goes out as plain text through a chooser, so the user picks the
                // receiving app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "SkyChat referral");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, ""));

                break;
        }
    }

    @Override
    protected void onResume() {
        // The screen name is set before the hit so the view is recorded under it; this runs on
        // every resume, not only the first.
        tracker.setScreenName(getString(R.string.ga_iden) + "_Referal description screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onResume();
    }

    private void checkStatus() {
        // The user id defaults to -1 when it is missing from preferences, and that value is still
        // sent in the query.
        String url = AppConstants.AUTHENTICATE_JWT_TOKEN+"?userId="+ prefs.getLong("id", -1l);
        AppUtils.log("has gst",url);

        // A "success" status here logs the user out, so keep that comparison exact.
        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseobj=new JSONObject(response);
                    String status=responseobj.getString("status");
                    if(status.equalsIgnoreCase("success")){
                        AppUtils.showMessage(ReferDescriptionActivity.this,getString(R.string.logout_message));
                        AppUtils.loggout(prefs,ReferDescriptionActivity.this);
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the user stays logged in.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Network failures are ignored, so this check has no visible effect when it fails.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            public Map getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization",prefs.getString(AppConstants.USER_AUTHENTICATION_TOKEN, ""));
                headers.put("id", "" + prefs.getLong("id", -1l));
                return headers;
            }
        };

        // Volley policy: a 6-second timeout with zero retries, so a timed-out check is not
        // repeated.
        request.setRetryPolicy(new DefaultRetryPolicy(6000,0, 1.0f));
        AppController.getInstance().addToRequestQueue(request);

    }

    private void loadReferralDetails() {
        // The loader is dismissed in both listeners, so it closes on success, on a parse failure
        // or on a network error.
        LoaderUtil.show(this,"Please wait...");


        String url = AppConstants.LOAD_REFERRAL_DETAILS_URL+"?userId="+ prefs.getLong("id", -1l);
        AppUtils.log("url",url);
        StringRequest request=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoaderUtil.dismiss();
                try {
                    JSONObject responseobj=new JSONObject(response);
                    Log.e("referal details",responseobj.toString());
                    JSONObject obj;
                    // These two become visible for any parseable response, even one with a failure
                    // status, while heading1 and the referral block wait for success.
                    mainLayout.setVisibility(View.VISIBLE);
                    heading5.setVisibility(View.VISIBLE);

                    if (responseobj.getString("status")
                            .equalsIgnoreCase(
                                    "success")) {
                         obj=new JSONObject(responseobj.getString("data"));
                        // cashbackAmount arrives as a string inside "data", which itself is a JSON
                        // string that is parsed a second time. A non-integer value throws
                        // NumberFormatException, which is caught below.
                        cashbackAmount=Integer.parseInt(obj.getString("cashbackAmount"));
                        // Uses the same time-zone split as the share message, so the screen and
                        // the message show the same currency.
                        if(userTimeZone.equalsIgnoreCase("Asia/Calcutta") || userTimeZone.equalsIgnoreCase("Asia/Kolkata")) {
                            heading1.setText("Note:- you will get \u20B9 "+cashbackAmount+" for every friend you refer");
                            heading2.setText("You get \u20B9 "+cashbackAmount);
                            heading3.setText("They get \u20B9 "+cashbackAmount);

                        }else {
                            // Repeats the rounding from onClick; the two must stay in step or the
                            // shown amount and the shared amount can differ.
                            float usingRate= prefs.getFloat("use_rate",0.015512F);

                              double am=cashbackAmount*usingRate;
                              double cash=Math.round(am*100);
                            String amustr=String.valueOf(cash/100);
                      heading1.setText("Note:- you will get $ "+amustr+" for every friend you refer");
                            heading2.setText("You get $ "+amustr);
                            heading3.setText("They get $ "+amustr);

                        }
                        referralCodeView.setText(obj.getString("referralId"));
                        // The code is kept in a field as well as on screen because the share
                        // button reads the field, not the view.
                        referralCode=obj.getString("referralId");
                        heading1.setVisibility(View.VISIBLE);

                        referralLayout.setVisibility(View.VISIBLE);


                    }else{
                        // On a failure status the server's reason is shown, and cashbackAmount and
                        // referralCode keep their previous values.
                        AppUtils.showMessage(ReferDescriptionActivity.this,responseobj.getString("reason"));

                    }

                }catch (JSONException | NumberFormatException e){
                    e.printStackTrace();
                    LoaderUtil.dismiss();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error only closes the loader, and the content views stay as the layout set
                // them.
                LoaderUtil.dismiss();

            }
        }){
            @Override
            public Map getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization",prefs.getString(AppConstants.USER_AUTHENTICATION_TOKEN, ""));
                headers.put("id", "" + prefs.getLong("id", -1l));
                return headers;
            }
        };
        // Same 6-second timeout with no retries as the status check.
        request.setRetryPolicy(new DefaultRetryPolicy(6000,0, 1.0f));
        AppController.getInstance().addToRequestQueue(request);

    }

}
