/*
 * Collects a postal address with phone numbers and posts it to the address-add endpoint. A submit
 * click reads both country-code pickers, then checks the required fields in a fixed order and
 * shows the message for the first empty one. When all are filled, submitAddress shows a loader and
 * posts the form values with auth headers taken from the "userdetail" preferences. A "success"
 * status closes the screen; any other status shows the server's reason. The loader is dismissed on
 * success, on failure and on error.
 */
package com.raldevo.cart;

import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.controller.AppController;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAddActivity extends AppCompatActivity implements View.OnClickListener {

    EditText nameField;
    EditText phoneField;
    EditText alternatePhoneField;
    EditText flatNoField;
    EditText landmarkField;
    EditText cityField;
    EditText stateField;
    EditText countryField;
    EditText localityField;
    EditText pincodeField;
    TextView submitView;
    SharedPreferences prefs;
    /**
     * Read once in onCreate and sent as the "userId" parameter; it is -1 when no id is stored.
     */
    private long userId = -1;
    private String userTimeZone = "";
    CountryCodePicker countryCodePicker;
    CountryCodePicker alternateCountryCodePicker;
    /**
     * Both codes are assigned on each submit click and read later in getParams, so they must be
     * set before submitAddress runs.
     */
    String countryCode;
    String alternateCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_edit_add_activity);
        prefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        userId = prefs.getLong("id", -1);
        userTimeZone = prefs.getString("user_time_zone", "");
        setupViews();
    }

    private void setupViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here arrives as android.R.id.home and is routed to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView titleTextView = (TextView) findViewById(R.id.toolbarTV);
        titleTextView.setText("Address");

        nameField = (EditText) findViewById(R.id.nameET);
        countryCodePicker =(CountryCodePicker) findViewById(R.id.country_code_picker);
        phoneField = (EditText) findViewById(R.id.phoneET);
        alternateCountryCodePicker =(CountryCodePicker) findViewById(R.id.country_code_picker_alternate);
        alternatePhoneField = (EditText) findViewById(R.id.alternate_phoneET);
        flatNoField = (EditText) findViewById(R.id.flatno);
        landmarkField = (EditText) findViewById(R.id.landmark);
        cityField = (EditText) findViewById(R.id.city);
        stateField = (EditText) findViewById(R.id.state);
        countryField = (EditText) findViewById(R.id.country);
        pincodeField = (EditText) findViewById(R.id.pincode);
        localityField = (EditText) findViewById(R.id.locality);
        submitView = (TextView) findViewById(R.id.submit);

        submitView.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.submit:
                // Returns the code with its plus sign, for example "+91"; validation rejects it
                // only when it is blank.
                countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
                alternateCountryCode = alternateCountryCodePicker.getSelectedCountryCodeWithPlus();
                // Required fields are checked in the order name, country code, phone, flat no.,
                // locality, city, country, pincode. With both name and city empty, only "please
                // enter name" appears. Landmark, state and the alternate phone are never checked.
                if (nameField.getText().toString().trim().isEmpty()) {
                    AppUtils.showMessage(this, "please enter name");

                } else if(countryCode.trim().isEmpty()){
                    AppUtils.showMessage(this, "please enter country code");

                } else if (phoneField.getText().toString().trim().isEmpty()) {
                    AppUtils.showMessage(this, "please enter phone number");
                } else if (flatNoField.getText().toString().trim().isEmpty()) {
                    AppUtils.showMessage(this, "please enter flat no.");
                } else if (localityField.getText().toString().trim().isEmpty()) {
                    AppUtils.showMessage(this, "please enter locality");
                } else if (cityField.getText().toString().trim().isEmpty()) {
                    AppUtils.showMessage(this, "please enter city");
                } else if (countryField.getText().toString().trim().isEmpty()) {
                    AppUtils.showMessage(this, "please enter country");
                } else if (pincodeField.getText().toString().trim().isEmpty()) {
                    AppUtils.showMessage(this, "please enter pincode");
                }else
                    submitAddress();

                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void submitAddress() {

        // Dismissed in the success listener after parsing, even when parsing throws, and in the
        // error listener.
        LoaderUtil.show(this, "loading");

        String url = AppConstants.addressAddUrl;
        AppUtils.logDebug("url", url);
        StringRequest jsonObjReq = new StringRequest(
                com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            AppUtils.logDebug("response", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // The status check ignores case. A response without "status" throws,
                            // is caught, and leaves the screen open after the loader closes.
                            if(jsonObject.getString("status").equalsIgnoreCase("success")){
                                finish();
                            }else {
                                // A failure response without "reason" throws here, so no message
                                // is shown.
                                AppUtils.showMessage(AddressAddActivity.this, jsonObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LoaderUtil.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.dismiss();
                AppUtils.showMessage(AddressAddActivity.this, getString(R.string.something_went_wrong));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley calls this when it builds the request body, so the values come from the
                // fields at that moment. All values are trimmed except state, which is sent as
                // typed.
                Map<String, String> params = new HashMap();// Request parameters
                params.put("userId", "" + userId);
                params.put("userName", nameField.getText().toString().trim());
                params.put("mobile", phoneField.getText().toString().trim());
                params.put("alternativeMobile", alternatePhoneField.getText().toString().trim());
                params.put("countryCode", countryCode.trim());
                // With no alternate number, the alternate code is blanked so the picker's default
                // code is not sent on its own; this also resets the field for later clicks.
                if(alternatePhoneField.getText().toString().trim().isEmpty()) {
                    alternateCountryCode = "";
                }
                params.put("alternativeCountryCode", alternateCountryCode);
                params.put("buildingName", flatNoField.getText().toString().trim());
                params.put("landmark", landmarkField.getText().toString().trim());
                params.put("city", cityField.getText().toString().trim());
                params.put("state", stateField.getText().toString());
                params.put("country", countryField.getText().toString().trim());
                params.put("pincode", pincodeField.getText().toString().trim());
                params.put("locality", localityField.getText().toString().trim());
                return params;
            }

            @Override
            public Map getHeaders() throws AuthFailureError {
                // Authorization carries the stored auth token, or an empty string if none is
                // stored. The id header re-reads preferences rather than using userId, so both
                // give -1 when no id is stored.
                HashMap headers = new HashMap();
                headers.put("Authorization", prefs.getString(AppConstants.authTokenKey, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                return headers;
            }

        };

        // 60-second timeout with zero retries, so a slow POST is not sent a second time and cannot
        // add the address twice.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().

                addToRequestQueue(jsonObjReq);




    }
}
