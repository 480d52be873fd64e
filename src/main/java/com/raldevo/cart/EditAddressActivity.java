/*
 * Edits a saved delivery address: onCreate loads the Address object passed in the intent and
 * initViews fills each field from it. On submit, onClick checks the required fields in a fixed
 * order and stops at the first empty one with a toast. When all pass, updateAddress posts every
 * field as form parameters with the user's auth headers and closes the screen once the server
 * reports success. The country codes are read in onClick and stored in fields, which getParams
 * later reads when the request is sent.
 */
package com.raldevo.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends AppCompatActivity implements View.OnClickListener {

    EditText nameEditText;
    CountryCodePicker countryCodePicker;
    EditText phoneEditText;
    CountryCodePicker alternateCountryCodePicker;
    EditText alternatePhoneEditText;
    EditText flatNoEditText;
    EditText landmarkEditText;
    EditText cityEditText;
    EditText stateEditText;
    EditText countryEditText;
    EditText pincodeEditText;
    EditText localityEditText;
    TextView submitButton;
    SharedPreferences prefs;
    private long userId = -1;
    /**
     * Must come from the "address" intent extra; initViews and getParams read it without a null
     * check.
     */
    Address address;

    /**
     * Captured in onClick just before updateAddress, so getParams sends the codes selected at
     * submit time.
     */
    String countryCode;
    String alternateCountryCode;

    private String userTimeZone = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_address_activity);
        prefs = getSharedPreferences("userdetail", Context.MODE_PRIVATE);
        userId = prefs.getLong("id",-1);
        userTimeZone = prefs.getString("user_time_zone","");
        // The address id read here is sent back as "id" so the server updates this record rather
        // than creating one.
        address = (Address) getIntent().getSerializableExtra("address");
        initViews();

    }

    private void initViews() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tv = (TextView) findViewById(R.id.toolbarTV);
        tv.setText("Edit Address");
        nameEditText = findViewById(R.id.nameET);
        countryCodePicker = findViewById(R.id.country_code_picker);
        phoneEditText = findViewById(R.id.phoneET);
        alternateCountryCodePicker = findViewById(R.id.country_code_picker_alternate);
        alternatePhoneEditText = findViewById(R.id.alternate_phoneET);
        flatNoEditText = findViewById(R.id.flatno);
        landmarkEditText = findViewById(R.id.landmark);
        cityEditText = findViewById(R.id.city);
        stateEditText = findViewById(R.id.state);
        countryEditText = findViewById(R.id.country);
        pincodeEditText = findViewById(R.id.pincode);
        localityEditText = findViewById(R.id.locality);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        // Pre-fills every editable field from the stored address; the country code pickers keep
        // their own defaults.
        nameEditText.setText(address.getUserName());
        phoneEditText.setText(address.getMobile());
        alternatePhoneEditText.setText(address.getAlternativeMobile());
        flatNoEditText.setText(address.getBuildingName());
        localityEditText.setText(address.getLocality());
        landmarkEditText.setText(address.getLandmark());
        cityEditText.setText(address.getCity());
        stateEditText.setText(address.getState());
        countryEditText.setText(address.getCountry());
        pincodeEditText.setText(address.getPincode());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit:
                // Codes are read with a leading plus sign, as the pickers return them.
                countryCode =countryCodePicker.getSelectedCountryCodeWithPlus();
                alternateCountryCode =alternateCountryCodePicker.getSelectedCountryCodeWithPlus();
               // Required in this order: name, country code, phone, flat number, locality, city,
               // country, pincode; landmark, state and the alternate phone may be empty.
               if (nameEditText.getText().toString().trim().isEmpty()){
                    AppUtils.showToast(this,"please enter name");
                } else if (countryCode.trim().isEmpty()){
                   AppUtils.showToast(this,"please enter country code");
               } else if (phoneEditText.getText().toString().trim().isEmpty()){
                   AppUtils.showToast(this,"please enter phone number");
               }  else if (flatNoEditText.getText().toString().trim().isEmpty()){
                   AppUtils.showToast(this,"please enter flat no.");
               }
               else if (localityEditText.getText().toString().trim().isEmpty()){
                   AppUtils.showToast(this,"please enter locality");
               }  else if (cityEditText.getText().toString().trim().isEmpty()){
                   AppUtils.showToast(this,"please enter city");
               } else if (countryEditText.getText().toString().trim().isEmpty()){
                   AppUtils.showToast(this,"please enter country");
               } else if (pincodeEditText.getText().toString().trim().isEmpty()){
                   AppUtils.showToast(this,"please enter pincode");
               } else {
                   // Called only when every required field is non-empty after trimming.
                   updateAddress();
               }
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

    private void updateAddress() {
        LoaderUtil.show(this,"loading");
        String url = AppConstants.UPDATE_ADDRESS_URL;

        AppUtils.log("url",url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    AppUtils.log("response",response);
                    JSONObject jsonObject = new JSONObject(response);
                    // On success the screen closes and returns to the caller; otherwise the
                    // server's "reason" is shown and the user can edit and resubmit.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")){
                        finish();

                    } else {
                        AppUtils.showToast(EditAddressActivity.this,jsonObject.getString("reason"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(EditAddressActivity.this,getString(R.string.something_went_wrong));
                }

                // The loader is hidden after both the success and the parse-error paths.
                LoaderUtil.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hide();
                // Network errors show only a generic message and keep the entered values so the
                // user can try again.
                AppUtils.showToast(EditAddressActivity.this,getString(R.string.something_went_wrong));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Form parameters are built when the request is sent, so they reflect the field
                // contents at that moment.
                params.put("userId", "" + userId);
                params.put("id", ""+address.getId());
                params.put("userName", nameEditText.getText().toString().trim());
                params.put("mobile", phoneEditText.getText().toString().trim());
                params.put("alternativeMobile", alternatePhoneEditText.getText().toString().trim());
                params.put("countryCode", countryCode.trim());
                alternatePhoneEditText.getText().toString();
                // With no alternate phone the alternate country code is sent empty, so the
                // picker's default code is not stored on its own.
                if (alternatePhoneEditText.getText().toString().trim().isEmpty()){
                    alternateCountryCode = "";
                }
                params.put("alternativeCountryCode", alternateCountryCode);
                params.put("buildingName", flatNoEditText.getText().toString().trim());
                params.put("landmark", landmarkEditText.getText().toString().trim());
                params.put("city", cityEditText.getText().toString().trim());
                params.put("state", stateEditText.getText().toString());
                params.put("country", countryEditText.getText().toString().trim());
                params.put("pincode", pincodeEditText.getText().toString().trim());
                params.put("locality", localityEditText.getText().toString().trim());
                return params;
            }

            @Override
            public Map getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                // Same authorisation headers as other requests: the stored token and user id, with
                // -1 if no id is stored.
                params.put("Authorization", prefs.getString(AppConstants.AUTH_TOKEN_KEY,""));
                params.put("id", ""+prefs.getLong("id",-1));
                return params;
            }
        };

        // Zero retries, so a timed-out update is not posted a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));

        AppController.getInstance().addToRequestQueue(stringRequest);

    }
}
