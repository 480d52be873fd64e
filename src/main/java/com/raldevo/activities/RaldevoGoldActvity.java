/*
 * Shows the user's status for a paid gold membership and lets them buy it from their wallet,
 * recharging first when the balance is short. On creation and after every successful activation,
 * fetchMembershipStatus loads the membership details and fills the views for the active, expiring
 * or inactive case, storing the price in offerAmount. Tapping the action button, when logged in,
 * runs checkWalletBalance, which stores the balance in walletBalance and opens the
 * confirm-deduction or recharge dialog by comparing it with offerAmount. Both the confirm dialog
 * and the recharge result in onActivityResult send the same activation POST, and each request
 * carries the same headers read from the shared preferences.
 */
package com.raldevo.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.AppController;
import com.raldevo.presentation.base.BaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.DateUtils;
import com.raldevo.utils.LoaderUtil;

/**
 * Handles clicks itself for the action button and the claim-cashback button, which initViews
 * registers on this instance.
 */
public class RaldevoGoldActvity extends BaseActivity implements View.OnClickListener {

    /**
     * Opened in onCreate on the "userdetail" file; a stored "id" of -1, the default, is read
     * throughout as "not logged in", and the token, app version, time zone and night-mode flag
     * also come from here.
     */
    SharedPreferences prefs;

    private TextView strikePriceText;
    private TextView offerPriceText;
    private TextView headingText;
    private TextView subHeadingText;
    private TextView detailsText;
    private TextView purchaseDateText;
    private TextView expiryText;
    private TextView termsText;
    private TextView toolbarTitle;
    private TextView actionButton;
    private TextView claimCashbackButton;
    private Toolbar toolbar;
    private ImageView crownIcon;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Set only from the wallet response's "amount"; if the response lacks that field, the value
     * from an earlier check stays, starting at 0.0.
     */
    private double walletBalance;
    /**
     * Holds the membership price from the last membership response, from inactiveDetails or, when
     * expiring soon, from activeDetailsMap; it stays 0 until such a response has been parsed.
     */
    private int offerAmount;
    /**
     * Read once in onCreate; empty when nothing is stored, in which case prices take the
     * AppUtils.formatAmount path rather than the "Rs" path.
     */
    private String userTimeZone;
    NestedScrollView scrollView;
    AppController appController;
    private Tracker analyticsTracker;

    // type 1: the wallet covers the offer amount; otherwise the user is asked to recharge
    private void showActivationDialog(int type) {
        // Both branches inflate the same alert_dialog_booking layout and only change its texts and
        // click actions, so the view ids btn_cancell, submit_btn and text_heading must exist in
        // that layout.
        if (type == 1) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.alert_dialog_booking);

            TextView cancelButton = (TextView) dialog.findViewById(R.id.btn_cancell);
            TextView submitButton = (TextView) dialog.findViewById(R.id.submit_btn);
            TextView confirmationTitle = (TextView) dialog.findViewById(R.id.text_heading);

            // Converts 25 and 5 density-independent units to pixels, truncated by the int cast; at
            // density 1.5, 25 becomes 37.5 and then 37 px, and 5 becomes 7 px.
            int left = (int) (25 * getResources().getDisplayMetrics().density);
            int top = (int) (5 * getResources().getDisplayMetrics().density);
            int right = (int) (25 * getResources().getDisplayMetrics().density);
            int bottom = (int) (5 * getResources().getDisplayMetrics().density);

            submitButton.setPadding(left, top, right, bottom);
            // The amount shown is formatted with the user's preferences, so it matches the amount
            // used for the balance comparison that chose this branch.
            confirmationTitle.setText((getResources().getString(R.string.astrogold_can_we_deduct) + " ") + AppUtils.formatAmount(offerAmount, prefs) + "  from wallet to activate Zenara Gold membership?");

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loader stays up across the network call and is taken down only in the
                    // response or error listener, even though the dialog itself closes as soon as
                    // the request is queued.
                    LoaderUtil.show(RaldevoGoldActvity.this, getResources().getString(R.string.please_wait));
                    String url = null;

                    try {

                        // Every query value is URL-encoded as UTF-8; the user id comes from
                        // preferences, so a logged-out user would send -1, and the membership id
                        // is sent as the fixed value "1".
                        url = AppConstants.ACTIVATE_MEMBERSHIP_URL
                                + "?appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8")
                                + "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8")
                                + "&userId=" + URLEncoder.encode("" + prefs.getLong("id", -1), "UTF-8")
                                + "&membershipId=" + URLEncoder.encode("1", "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.e("url", url);

                    // Same request as the one in onActivityResult after a recharge; only the
                    // success toast text differs, so changes to the activation call need to be
                    // made in both places.
                    Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String json) {
                            LoaderUtil.dismiss();
                            try {
                                JSONObject profile_obj = new JSONObject(json);
                                Log.e("Actviate  gold response", json.toString());
                                // On success the status is fetched again so the screen switches to
                                // its active layout; any other status shows the server's "reason"
                                // text as a toast.
                                if (profile_obj.getString("status").equalsIgnoreCase("success")) {
                                    fetchMembershipStatus();
                                    AppUtils.logEvent(firebaseAnalytics, RaldevoGoldActvity.this, "Gold_Memebership_Activate", "astrogold");

                                    AppUtils.showToast(RaldevoGoldActvity.this, getResources().getString(R.string.astogold_activated_success));
                                } else {
                                    String reason = profile_obj.getString("reason");
                                    AppUtils.showToast(RaldevoGoldActvity.this, reason);
                                }
                            } catch (JSONException e) {
                                // A response that is not JSON, or lacks "status" or "reason", ends
                                // here with no toast; dismissing the loader again is harmless
                                // because the listener already dismissed it.
                                e.printStackTrace();
                                LoaderUtil.dismiss();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            LoaderUtil.dismiss();
                            AppUtils.showToast(RaldevoGoldActvity.this, getResources().getString(R.string.something_went_wrong));
                        }
                    }) {
                        // Volley calls this when sending; the Authorization value is the stored
                        // token as it stands, empty when none is saved, and "version" is the
                        // stored app version.
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("Authorization", prefs.getString(AppConstants.USER_TOKEN_KEY, ""));
                            headers.put("id", "" + prefs.getLong("id", -1));
                            headers.put("app_id", "" + AppConstants.APP_ID);
                            headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                            headers.put("version", prefs.getString("app_version", ""));
                            return headers;
                        }
                    };

                    // Volley retry policy with a 60-second timeout and zero retries, so a slow or
                    // failed activation is reported once through the error listener and never sent
                    // twice.
                    request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 0, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    AppController.getInstance().addToRequestQueue(request);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.alert_dialog_booking);

            TextView  cancelButton = (TextView) dialog.findViewById(R.id.btn_cancell);
            TextView   submitButton = (TextView) dialog.findViewById(R.id.submit_btn);
            TextView   confirmationTitle = (TextView) dialog.findViewById(R.id.text_heading);
            // The submit button is relabelled for recharging; the cancel button keeps the layout's
            // own text.
            submitButton.setText(getString(R.string.recharge));

            String st = AppUtils.formatAmount(offerAmount, prefs);
            // Every "@BALANCE" in the string resource is replaced with the formatted offer amount,
            // as literal text: an amount abroad such as "$ 7.74" holds no group reference.
            confirmationTitle.setText(getResources().getString(R.string.you_need_min_balance).replace("@BALANCE", st));

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the recharge screen starts, so returning from it
                    // shows this screen without the dialog.
                    dialog.dismiss();
                    Intent intent3 =   AppUtils.getRechargeIntent(RaldevoGoldActvity.this);
                    // Requests only the shortfall, stored as a double because walletBalance is
                    // one; with offerAmount 499 and walletBalance 120.5 the extra "amount" is
                    // 378.5.
                    intent3.putExtra("amount",   offerAmount-walletBalance);
                    intent3.putExtra("isDiscountAvail",   false);
                    intent3.putExtra("discountPer",   0);
                    intent3.putExtra("from","gold");

                    // Request code 2 is what onActivityResult checks to start the activation after
                    // a successful recharge.
                    startActivityForResult(intent3,  2);
                }
            });
            dialog.show();
        }

    }

    /**
     * Loads membership details and rewrites the views; it runs from initViews and after each
     * successful activation, and its error listener leaves the current views untouched.
     */
    private void fetchMembershipStatus() {
        String url = null;
        try {
            // The stored time zone is sent with the query, and "" + userTimeZone sends the text
            // "null" if the field has not been set yet.
            url = AppConstants.MEMBERSHIP_DETAILS_URL
                    + "?userId=" + URLEncoder.encode("" + prefs.getLong("id", -1), "UTF-8")
                    + "&appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8")
                    + "&timezone=" + URLEncoder.encode("" + userTimeZone, "UTF-8")
                    + "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8")
                    + "&membershipId=" + URLEncoder.encode("1", "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        Log.e("Golden Memebershi URl", url);

        Request<String> request = new StringRequest(Request.Method.GET, url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("MemeberShip", response);
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(response);
                    // getString turns the "data" value into JSON text, so this parse works whether
                    // the server sends "data" as a nested object or as a JSON-encoded string.
                    JSONObject object = new JSONObject(jobj.getString("data"));
                    // A missing or null "isMembershipActive" leaves every view as it is, so a
                    // partial response changes nothing on screen.
                    if (!object.has("isMembershipActive") || object.isNull("isMembershipActive")) {
                    } else {
                        if (object.getBoolean("isMembershipActive")) {
                            // Clearing both price texts keeps an inactive-state price from
                            // remaining visible once the membership is active.
                            strikePriceText.setText("");
                            offerPriceText.setText("");
                            if (object.has("activeDetailsMap") && !object.isNull("activeDetailsMap")) {
                                // Each key below is checked with has and isNull before use, so
                                // absent keys leave that view unchanged; a value of the wrong type
                                // throws JSONException instead, and views set before the throw
                                // keep their new values.
                                JSONObject activeDetailsMap = new JSONObject(object.getString("activeDetailsMap"));
                                if (activeDetailsMap.has("details") && !activeDetailsMap.isNull("details")) {
                                    // The server sends "details" and "termAndCondition" as HTML;
                                    // AppUtils.trimSpanned is applied to the parsed text before it
                                    // is shown.
                                    android.text.Spanned   htmlAsSpanned = Html.fromHtml( activeDetailsMap.getString("details"));
                                     CharSequence trimmedSpanned = AppUtils.trimSpanned(htmlAsSpanned);



                                    detailsText.setText(trimmedSpanned);
                                }
                                if (activeDetailsMap.has("termAndCondition") && !activeDetailsMap.isNull("termAndCondition")) {

                                    android.text.Spanned   htmlAsSpanned = Html.fromHtml(activeDetailsMap.getString("termAndCondition"));

                                    CharSequence termsAndCondition = AppUtils.trimSpanned(htmlAsSpanned);

                                    termsText.setText(termsAndCondition);
                                }
                                if (activeDetailsMap.has("isExpireSoon") && !activeDetailsMap.isNull("isExpireSoon")) {
                                    // Expiring soon shows the review button in place of the crown,
                                    // so the user can start a renewal through the same click path
                                    // used for a first purchase.
                                    if (activeDetailsMap.getBoolean("isExpireSoon")) {
                                        actionButton.setVisibility(View.VISIBLE);
                                        crownIcon.setVisibility(View.GONE);
                                        actionButton.setText(getResources().getString(R.string.astogold_review));

                                        // The "heading" value itself is never shown; its presence
                                        // only decides between the heading built from string
                                        // resources and an empty heading.
                                        if (activeDetailsMap.has("heading") && !activeDetailsMap.isNull("heading")) {
                                            headingText.setText(Html.fromHtml(getResources().getString(R.string.astrogold_yours) + "<strong>" + getResources().getString(R.string.raldevo_gold) + " " + "</strong>" + getResources().getString(R.string.astogold_expireing)));

                                            headingText.setTextColor(getResources().getColor(R.color.raldevo_gold_text_color));
                                        } else {
                                            headingText.setText("");
                                        }
                                        if (activeDetailsMap.has("offerAmount") && !activeDetailsMap.isNull("offerAmount")) {
                                            // Storing the renewal price here lets
                                            // checkWalletBalance compare the wallet against it
                                            // when the review button is tapped.
                                            offerAmount = activeDetailsMap.getInt("offerAmount");
                                        }
                                        if (activeDetailsMap.has("description") && !activeDetailsMap.isNull("description")) {
                                            subHeadingText.setText(activeDetailsMap.getString("description"));
                                            subHeadingText.setTextColor(getResources().getColor(R.color.green_dark));
                                            // The description text and color are applied even
                                            // though the view is then hidden, so making it visible
                                            // later shows the server text.
                                            subHeadingText.setVisibility(View.GONE);
                                        } else {
                                            subHeadingText.setText("");
                                        }
                                        if (activeDetailsMap.has("membershipExpireTime") && !activeDetailsMap.isNull("membershipExpireTime")) {
                                            expiryText.setVisibility(View.VISIBLE);
                                            // The expiry date is wrapped in a font tag whose color
                                            // depends on the stored night-mode flag, and
                                            // DateUtils.formatDate receives the raw long from the
                                            // response.
                                            if (prefs.getBoolean("night_mode", false)) {
                                                expiryText.setText( Html.fromHtml(getResources().getString(R.string.astrogold_valid_till) .concat("  ")+"<font color='#F9EDEC'>"+ DateUtils.formatDate(activeDetailsMap.getLong("membershipExpireTime"))+"</font>"));
                                            } else {
                                                expiryText.setText( Html.fromHtml(getResources().getString(R.string.astrogold_valid_till) .concat("  ")+"<font color='#eb0029'>"+ DateUtils.formatDate(activeDetailsMap.getLong("membershipExpireTime"))+"</font>"));
                                            }
                                        } else {
                                            expiryText.setText("");
                                        }
                                    } else {
                                        // A membership that is active and not expiring soon hides
                                        // the action button, so no purchase can start from this
                                        // state.
                                        crownIcon.setVisibility(View.VISIBLE);
                                        actionButton.setVisibility(View.GONE);
                                        if (activeDetailsMap.has("heading") && !activeDetailsMap.isNull("heading")) {
                                            headingText.setText(Html.fromHtml("<strong>" + getResources().getString(R.string.astogold_gold_active) + "</strong>"));
                                            headingText.setTextColor(getResources().getColor(R.color.green_dark));
                                        } else {
                                            headingText.setText("");
                                        }
                                        if (activeDetailsMap.has("description") && !activeDetailsMap.isNull("description")) {
                                            subHeadingText.setText(activeDetailsMap.getString("description"));
                                            subHeadingText.setTextColor(getResources().getColor(R.color.green_dark));
                                            subHeadingText.setVisibility(View.GONE);
                                        } else {
                                            subHeadingText.setText("");
                                        }
                                        if (activeDetailsMap.has("membershipExpireTime") && !activeDetailsMap.isNull("membershipExpireTime")) {

                                            expiryText.setVisibility(View.VISIBLE);
                                            // Unlike the expiring case, the date is appended to
                                            // the label with no separator and no HTML coloring.
                                            expiryText.setText(getResources().getString(R.string.astogold_valid_till) + DateUtils.formatDate(activeDetailsMap.getLong("membershipExpireTime")));
                                        } else {
                                            expiryText.setText("");
                                        }
                                    }
                                }
                            }
                        } else {
                            // An inactive membership always shows the action button, even if
                            // "inactiveDetails" is missing, in which case the other views keep
                            // whatever they held before.
                            actionButton.setVisibility(View.VISIBLE);
                            crownIcon.setVisibility(View.GONE);
                            if (object.has("inactiveDetails") && !object.isNull("inactiveDetails")) {
                                JSONObject inactiveDetails = new JSONObject(object.getString("inactiveDetails"));

                                if (inactiveDetails.has("termAndCondition") && !inactiveDetails.isNull("termAndCondition")) {

                                    android.text.Spanned   htmlAsSpanned = Html.fromHtml(inactiveDetails.getString("termAndCondition"));


                                    CharSequence termsAndCondition = AppUtils.trimSpanned(htmlAsSpanned);


                                    termsText.setText(termsAndCondition);
                                }
                                if (inactiveDetails.has("details") && !inactiveDetails.isNull("details")) {
                                    android.text.Spanned   htmlAsSpanned = Html.fromHtml(inactiveDetails.getString("details"));

                                    CharSequence termsAndCondition = AppUtils.trimSpanned(htmlAsSpanned);


                                    detailsText.setText(termsAndCondition);
                                }

                                // The heading and struck-through price are set only when both
                                // "actualAmount" and "membershipName" are present; with an amount
                                // but no name the heading is cleared and the strike price keeps
                                // its old text.
                                if (inactiveDetails.has("actualAmount") && !inactiveDetails.isNull("actualAmount")) {
                                    if (inactiveDetails.has("membershipName") && !inactiveDetails.isNull("membershipName")) {
                                        // The zone match ignores case; only the "Asia/Calcutta"
                                        // branch prints "Rs" plus the integer, while every other
                                        // zone, including an empty one, uses
                                        // AppUtils.formatAmount.
                                        if (userTimeZone.equalsIgnoreCase("Asia/Calcutta")) {
                                            strikePriceText.setBackground(getResources().getDrawable(R.drawable.strike_line_red));
                                            headingText.setText(Html.fromHtml("Get <strong>Zenara Gold</strong> at </strong>"));
                                            strikePriceText.setText(Html.fromHtml("<strong>" + "Rs " + inactiveDetails.getInt("actualAmount") + "</strong>"));

                                        } else {
                                            strikePriceText.setBackground(getResources().getDrawable(R.drawable.strike_line_red));
                                            headingText.setText(Html.fromHtml("Get <strong>Zenara Gold</strong> at </strong>"));
                                            strikePriceText.setText(Html.fromHtml("<strong>" + AppUtils.formatAmount(inactiveDetails.getInt("actualAmount"), prefs) + "</strong>"));
                                        }
                                    } else {
                                        headingText.setText("");
                                    }
                                }
                                if (inactiveDetails.has("cashback") && !inactiveDetails.isNull("cashback")) {
                                    subHeadingText.setVisibility(View.VISIBLE);
                                    // Builds the cashback line from two string resources around
                                    // the percentage; with "cashback" 10 it reads as the flat
                                    // text, " 10% ", then the off-every-session text.
                                    subHeadingText.setText(getResources().getString(R.string.astogold_flat).concat(" ") + inactiveDetails.getInt("cashback") + "%".concat(" ") + getResources().getString(R.string.astogold_off_every_session));

                                }

                                if (inactiveDetails.has("offerAmount") && !inactiveDetails.isNull("offerAmount")) {

                                    // This price is what checkWalletBalance compares against and
                                    // what the dialogs and the recharge shortfall use, so it must
                                    // be parsed before the user taps the button.
                                    offerAmount = inactiveDetails.getInt("offerAmount");
                                    if (userTimeZone.equalsIgnoreCase("Asia/Calcutta")) {

                                        offerPriceText.setText(Html.fromHtml("<strong>" + "Rs " + inactiveDetails.getInt("offerAmount") + "/-</strong>"));
                                        actionButton.setText(getResources().getString(R.string.astogold_get_now));
                                    } else {
                                        offerPriceText.setText(Html.fromHtml("<strong>" + AppUtils.formatAmount(inactiveDetails.getInt("offerAmount"), prefs) + "/-</strong>"));
                                        actionButton.setText(getResources().getString(R.string.astogold_get_now));
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed, so the screen keeps whatever partial state
                    // was applied before the failing key.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.USER_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 0, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Runs only from a click by a logged-in user; it fetches the balance and then opens exactly
     * one of the two dialogs, so no dialog appears if the request fails or the response is not
     * valid JSON.
     */
    private void checkWalletBalance() {
        String url = null;
        try {
            // The user id and the zero page values are URL-encoded like the other query
            // parameters.
            url = AppConstants.WALLET_BALANCE_URL + "?userId=" + URLEncoder.encode("" + prefs.getLong("id", -1), "UTF-8") + "&pageNo=" + URLEncoder.encode("0", "UTF-8") + "&pageSize=" + URLEncoder.encode("0", "UTF-8");

        } catch (UnsupportedEncodingException e) {

        }

        AppUtils.log("url", url);

        Request<String> request = new StringRequest(Request.Method.GET, url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("dsdkjs", response);
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(response);

                    if (!jobj.has("isNewUser") || jobj.isNull("isNewUser")) {

                    } else {
                        if (jobj.getBoolean("isNewUser")) {

                        } else {
                            prefs.getLong("id", -1);
                        }
                    }

                    if (!jobj.has("amount") || jobj.isNull("amount")) {

                    } else {
                        double amount = jobj.getDouble("amount");
                        // The balance is kept as a double for the comparison below, while the
                        // preference copy is truncated to a long, so 120.75 is stored as 120.
                        walletBalance = jobj.getDouble("amount");

                        prefs.edit().putLong("wallet_balance", (long) amount).apply();
                    }

                    // A balance equal to the price counts as enough: with walletBalance 499.0 and
                    // offerAmount 499, the deduct dialog (type 1) opens; with 498.5 the recharge
                    // dialog opens.
                    if (walletBalance >= offerAmount) {
                        showActivationDialog(1);

                    } else {
                        showActivationDialog(2);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only request failures reach here; a successful response that is not valid JSON
                // is caught by the catch block above and shows nothing.
                AppUtils.showToast(RaldevoGoldActvity.this, getResources().getString(R.string.something_went_wrong));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", prefs.getString(AppConstants.USER_TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 0, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Must run after setContentView and after prefs and userTimeZone are set, because it finds
     * views in the inflated layout and ends by starting the membership request, which reads both.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden and the name is shown in the separate toolbarTV view;
        // the home-as-up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTV);
        toolbarTitle.setText(getResources().getString(R.string.raldevo_gold));
        actionButton = (TextView) findViewById(R.id.textGold);
        // This activity is the click listener for both buttons; onClick tells them apart by view
        // id.
        actionButton.setOnClickListener(this);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        headingText = (TextView) findViewById(R.id.headingGold);
        detailsText = (TextView) findViewById(R.id.nameCeo);
        crownIcon = (ImageView) findViewById(R.id.croun_icon);
        subHeadingText = (TextView) findViewById(R.id.sub_headingGold);
        purchaseDateText = (TextView) findViewById(R.id.parchageon);
        expiryText = (TextView) findViewById(R.id.expireon);
        termsText = (TextView) findViewById(R.id.terms);
        strikePriceText = (TextView) findViewById(R.id.headingGold2);
        offerPriceText = (TextView) findViewById(R.id.headingGold3);
        claimCashbackButton = (TextView) findViewById(R.id.claim_cashback);
        claimCashbackButton.setOnClickListener(this);
        fetchMembershipStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handling is limited to request code 2 from the recharge dialog with RESULT_OK; a
        // cancelled recharge does nothing and leaves the membership inactive.
        super.onActivityResult(requestCode, resultCode, data);

        // back from a successful recharge: activate the membership
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                LoaderUtil.show(this, getResources().getString(R.string.please_wait));
                String url = null;

                try {

                    // Same activation URL and parameters as in the deduct dialog, so the wallet,
                    // now recharged, is charged by the server in the same way.
                    url = AppConstants.ACTIVATE_MEMBERSHIP_URL
                            + "?appId=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8")
                            + "&businessId=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8")
                            + "&userId=" + URLEncoder.encode("" + prefs.getLong("id", -1), "UTF-8")
                            + "&membershipId=" + URLEncoder.encode("1", "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.e("url", url);

                Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        LoaderUtil.dismiss();
                        try {
                            JSONObject profile_obj = new JSONObject(json);
                            Log.e("Actviate  gold response", json.toString());
                            // On success the status is reloaded so the active layout replaces the
                            // purchase layout, and a success toast different from the
                            // deduct-dialog one is shown.
                            if (profile_obj.getString("status").equalsIgnoreCase("success")) {
                                fetchMembershipStatus();
                                AppUtils.logEvent(firebaseAnalytics, RaldevoGoldActvity.this, "Gold_Memebership_Activate", "astrogold");
                                AppUtils.showToast(RaldevoGoldActvity.this, getResources().getString(R.string.astrogold_activated_1));
                            } else {
                                String reason = profile_obj.getString("reason");
                                AppUtils.showToast(RaldevoGoldActvity.this, reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoaderUtil.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LoaderUtil.dismiss();
                        AppUtils.showToast(RaldevoGoldActvity.this, getResources().getString(R.string.something_went_wrong));
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", prefs.getString(AppConstants.USER_TOKEN_KEY, ""));
                        headers.put("id", "" + prefs.getLong("id", -1));
                        headers.put("app_id", "" + AppConstants.APP_ID);
                        headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                        headers.put("version", prefs.getString("app_version", ""));
                        return headers;
                    }
                };

                request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 0, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(request);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When started with an "iden" extra or with a data URI, back opens MainActivity before
        // this screen finishes, so the user does not leave the app; otherwise the screen just
        // finishes.
        if (getIntent().hasExtra("iden")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (getIntent().getData() != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textGold) {
            // Both buttons send a logged-out user, marked by the default id -1, to login instead
            // of running their action.
            if (prefs.getLong("id", -1) == -1) {
                AppUtils.openLogin(RaldevoGoldActvity.this);
            } else {
                // The activation dialogs open only after a fresh wallet balance arrives, never
                // straight from this tap.
                checkWalletBalance();
            }
        } else if (id == R.id.claim_cashback) {
            if (prefs.getLong("id", -1) == -1) {
                AppUtils.openLogin(RaldevoGoldActvity.this);
            } else {
                Intent intent = new Intent(this, CashBackActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gold_actvity);
        // Preferences must be loaded before initViews, since the membership request it starts
        // reads the user id, token and time zone from here.
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        userTimeZone = prefs.getString("user_time_zone", "");

        // The application object is cast to AppController to reach the shared analytics tracker,
        // and an event with category "Action" and action "Share" is sent on each creation.
        appController=(AppController)getApplication();
        analyticsTracker=appController.getDefaultTracker();
        analyticsTracker.send( new EventBuilder().setCategory("Action").setAction("Share").build());
        initViews();

        // Set after initViews; the activation listeners that log to it run only after a later user
        // action completes a network call.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow follows the same path as the back key, including the MainActivity
        // redirect.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The screen name is the ga_iden string followed by a fixed suffix, and a screen view is
        // sent on every resume, including returns from recharge and cashback.
        analyticsTracker.setScreenName(getString(R.string.ga_iden)+"Gold_Detail_Screen");

        analyticsTracker.send(new ScreenViewBuilder().build());
        super.onResume();
    }
}
