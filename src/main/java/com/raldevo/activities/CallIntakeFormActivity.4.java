package com.raldevo.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.raldevo.controller.AppController;
import com.raldevo.controller.ApiEndPointInterface;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.models.IntakePermissions.IntakePermissons;
import com.raldevo.models.kundli.KundliSortedList.Datum;
import com.raldevo.presentation.base.BaseActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import io.reactivex.Observable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.raldevo.models.kundli.KundliSortedList.KundliSortedListResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.ChatListAdapter;
import com.raldevo.utils.AppConstants;

/**
 * Intake form shown before a call. It lists the user's saved kundli profiles and the partner
 * profiles, fills the birth-place fields from Google Place Details, and reads which access
 * permissions the user has granted to the consultant.
 */
public class CallIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {

    public EditText birthStateField;
    public EditText partnerBirthStateField;

    /**
     * Every subscription made in this activity is added here.
     */
    private final p50.a_2 disposables = new p50.a_2();

    public EditText birthCityField, partnerBirthCityField;

    public EditText birthCountryField, partnerBirthCountryField;

    public GoogleAddressModel birthLocation;

    public GoogleAddressModel partnerAddress;

    private SharedPreferences prefs;

    private ChatListAdapter listAdapter, kundliAdapter;

    private RecyclerView kundliRecyclerView, recentlySearchedPartnerRecycler;

    private ApiEndPointInterface apiService;

    private long userId;

    private final ArrayList<Datum> primaryDatums = new ArrayList<>();

    private final ArrayList<Datum> kundliList = new ArrayList<>();

    private LinearLayout manualLocationLayout, checkboxDependentLayout;

    private CheckBox partnerCheckBox;

    private TextInputLayout birthCountryLayout;

    private TextView statusTextView;

    private boolean isBookingFlow, hintHidden, dataLoaded, isFormLocked;

    private String androidId, googleApiKey;

    private Calendar birthCalendar;

    private AppCompatAutoCompleteTextView alternatePartnerPlaceView;

    /**
     * These stay null until the permissions response supplies a value for them.
     */
    private Boolean chatVisibilityAllowedToConsultant,
            imageDownloadAllowedToConsultant,
            callRecordingAccessToConsultant,
            isPremium,
            accessPermissionGivenByUser;

    private Observable<IntakePermissons> permissionsObservable;

    /**
     * Shows the profile rows and requests both profile lists. It only appends to primaryDatums and
     * kundliList, so both are expected to be empty when it runs.
     */
    private void loadPrimaryDatums() {

        // No request is made and the secondary list is not loaded while the hint is hidden, during
        // the booking flow, or while the form is unlocked.
        if (hintHidden || isBookingFlow || !isFormLocked) {
            manualLocationLayout.setVisibility(View.GONE);
            checkboxDependentLayout.setVisibility(View.GONE);

            return;
        }

        // "+" entry at the head of the list for adding a new profile
        Datum empty = new Datum();
        empty.setName("+");
        empty.setId(-1L);

        // The "+" entry starts selected only before data has loaded. After that, the server's
        // selected id decides which entry is checked.
        if (!dataLoaded) empty.setChecked(true);
        primaryDatums.add(empty);

        // This matches the secondary request except for the two boolean flags, which pick which
        // list comes back.
        Observable<KundliSortedListResponse> primaryObs = apiService.getKundliList(prefs.getString(AppConstants.USER_TOKEN_KEY, ""), userId + "", userId + "", 0, 20, 0L, true, false);

        if (dataLoaded) saveKundliEntry();

        manualLocationLayout.setVisibility(View.VISIBLE);

        // The partner section stays hidden unless the partner checkbox is already ticked.
        if (partnerCheckBox.isChecked()) checkboxDependentLayout.setVisibility(View.VISIBLE);
        else checkboxDependentLayout.setVisibility(View.GONE);

        // The secondary list request is subscribed before the primary one.
        loadSecondaryDatums();

        disposables.c(primaryObs
                .subscribeOn(j60.a_2.b())
                .observeOn(o50.a_2.a())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<KundliSortedListResponse>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onNext(@NonNull KundliSortedListResponse listResponse) {
                        if (listResponse.getStatus().equalsIgnoreCase("success")) {
                            // The "+" entry added above is already in primaryDatums, so this
                            // passes for any non-null data. An empty result still shows the list,
                            // with only "+" in it.
                            if (listResponse.getData() != null && (listResponse.getData().size() > 0 || primaryDatums.size() > 0)) {
                                for (int i = 0; i < listResponse.getData().size(); i++) {
                                    // Checks only the entry whose id equals the selected id in the
                                    // response.
                                    boolean isChecked = listResponse.getSelectedId() == (listResponse.getData().get(i).getId());
                                    // Rows are copied field by field into new Datum objects rather
                                    // than added as they arrive.
                                    Datum datum = new Datum(listResponse.getData().get(i).getCreationTime(),
                                            listResponse.getData().get(i).getYear(),
                                            listResponse.getData().get(i).getLon(),
                                            listResponse.getData().get(i).getGender(),
                                            listResponse.getData().get(i).getUpdationTime(),
                                            listResponse.getData().get(i).getUserId(),
                                            listResponse.getData().get(i).getMin(),
                                            listResponse.getData().get(i).getMonth(),
                                            listResponse.getData().get(i).getHour(),
                                            listResponse.getData().get(i).getName(),
                                            listResponse.getData().get(i).getId(),
                                            listResponse.getData().get(i).getPlace(),
                                            listResponse.getData().get(i).getTzone(),
                                            listResponse.getData().get(i).getDay(),
                                            listResponse.getData().get(i).getLat(),
                                            isChecked);
                                    primaryDatums.add(datum);
                                }
                                listAdapter.notifyDataSetChanged();
                                kundliRecyclerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A non-success status with no reason leaves the list unchanged and
                            // shows nothing.
                            if (listResponse.getReason() != null)
                                Toast.makeText(CallIntakeFormActivity.this, listResponse.getReason(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // A failed request leaves the list with only the "+" entry and gives no
                    // message.
                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Loads the partner list into kundliList. It follows the same rules as the primary list: "+"
     * first, then server rows in response order.
     */
    private void loadSecondaryDatums() {

        Observable<KundliSortedListResponse> secondaryObs = apiService.getKundliList(prefs.getString(AppConstants.USER_TOKEN_KEY, ""), userId + "", userId + "", 0, 20, 0L, false, true);

        Datum empty = new Datum();
        empty.setName("+");
        empty.setId(-1L);

        if (!dataLoaded) empty.setChecked(true);
        kundliList.add(empty);

        if (partnerCheckBox.isChecked()) checkboxDependentLayout.setVisibility(View.VISIBLE);
        else checkboxDependentLayout.setVisibility(View.GONE);

        disposables.c(secondaryObs
                .subscribeOn(j60.a_2.b())
                .observeOn(o50.a_2.a())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<KundliSortedListResponse>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onNext(@NonNull KundliSortedListResponse listResponse) {
                        if (listResponse.getStatus().equalsIgnoreCase("success")) {
                            // The "+" entry is already present, so a non-null empty list still
                            // shows the recycler.
                            if (listResponse.getData() != null && (listResponse.getData().size() > 0 || kundliList.size() > 0)) {
                                for (int i = 0; i < listResponse.getData().size(); i++) {
                                    boolean isChecked = listResponse.getSelectedId() == (listResponse.getData().get(i).getId());
                                    Datum datum = new Datum(listResponse.getData().get(i).getCreationTime(),
                                            listResponse.getData().get(i).getYear(),
                                            listResponse.getData().get(i).getLon(),
                                            listResponse.getData().get(i).getGender(),
                                            listResponse.getData().get(i).getUpdationTime(),
                                            listResponse.getData().get(i).getUserId(),
                                            listResponse.getData().get(i).getMin(),
                                            listResponse.getData().get(i).getMonth(),
                                            listResponse.getData().get(i).getHour(),
                                            listResponse.getData().get(i).getName(),
                                            listResponse.getData().get(i).getId(),
                                            listResponse.getData().get(i).getPlace(),
                                            listResponse.getData().get(i).getTzone(),
                                            listResponse.getData().get(i).getDay(),
                                            listResponse.getData().get(i).getLat(),
                                            isChecked);
                                    kundliList.add(datum);
                                }
                                kundliAdapter.notifyDataSetChanged();
                                recentlySearchedPartnerRecycler.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (listResponse.getReason() != null)
                                Toast.makeText(CallIntakeFormActivity.this, listResponse.getReason(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * Looks up a Google place id and fills the user's fields or, when isPartner is true, the
     * partner's fields. Only address_components and geometry are requested, to keep the response
     * small.
     */
    private void fetchPlaceDetails(String id, Boolean isPartner) {
        StringBuilder stringBuilder_1 = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json")
                .append("?key=" + googleApiKey)
                .append("&placeid=" + id)
                .append("&fields=address_components,geometry");

        URL placeDetailsURL = null;

        try {
            placeDetailsURL = new URL(stringBuilder_1.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        StringRequest request = new StringRequest(Request.Method.GET, placeDetailsURL.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response is logged only in non-production builds.
                if (!AppConstants.IS_PRODUCTION)
                    Log.e("response", response);
                try {
                    // A fresh model replaces the previous one for the chosen side. A component
                    // missing from this response is therefore left unset, not kept from an earlier
                    // pick.
                    if (!isPartner) birthLocation = new GoogleAddressModel();
                    else partnerAddress = new GoogleAddressModel();

                    JSONObject jsonObject = new JSONObject(response).getJSONObject("result");
                    JSONArray addressArray = jsonObject.getJSONArray("address_components");
                    for (int i = 0; i < addressArray.length(); i++) {
                        JSONObject obj = addressArray.getJSONObject(i);
                        // Only the first entry of each component's "types" array is compared, so a
                        // component that lists "locality" second is skipped.
                        if (obj.getJSONArray("types").getString(0).equalsIgnoreCase("locality")) {
                            // The city takes the short name, while the state and country take the
                            // long name.
                            if (!isPartner)
                                birthLocation.setCity(obj.getString("short_name"));
                            else partnerAddress.setCity(obj.getString("short_name"));
                        }

                        if (obj.getJSONArray("types").getString(0).equalsIgnoreCase("administrative_area_level_1")) {
                            if (!isPartner)
                                birthLocation.setState(obj.getString("long_name"));
                            else partnerAddress.setState(obj.getString("long_name"));
                        }

                        if (obj.getJSONArray("types").getString(0).equalsIgnoreCase("country")) {
                            if (!isPartner)
                                birthLocation.setCountry(obj.getString("long_name"));
                            else partnerAddress.setCountry(obj.getString("long_name"));
                        }
                    }

                    // Google returns the longitude under "lng", and it is stored as lon.
                    JSONObject locJson = jsonObject.getJSONObject("geometry").getJSONObject("location");
                    if (!isPartner) {
                        birthLocation.setLat(locJson.getDouble("lat"));
                        birthLocation.setLon(locJson.getDouble("lng"));
                    } else {
                        partnerAddress.setLat(locJson.getDouble("lat"));
                        partnerAddress.setLon(locJson.getDouble("lng"));
                    }

                    // Both sides are refreshed whenever their model exists. Picking a partner
                    // place also rewrites the user's fields from the existing birthLocation.
                    if (birthLocation != null) {
                        birthCityField.setText(birthLocation.getCity());
                        birthStateField.setText(birthLocation.getState());
                        birthCountryField.setText(birthLocation.getCountry());
                    }

                    if (partnerAddress != null) {
                        partnerBirthCityField.setText(partnerAddress.getCity());
                        partnerBirthStateField.setText(partnerAddress.getState());
                        partnerBirthCountryField.setText(partnerAddress.getCountry());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, and the fields keep their previous text.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // These headers are sent with the Place Details request as well.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));
                return headers;
            }
        };

        // Allows a 60 000 ms timeout with no retries, and a backoff multiplier of 1.0, so a slow
        // lookup fails once instead of repeating.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Reads the consultant access flags for the stored user.
     */
    private void fetchIntakePermissions() {

        // If no user id is stored, "-1" is sent as the id.
        permissionsObservable = apiService.getIntakePermissions(String.valueOf(
                        prefs.getLong("id", -1)),
                prefs.getString(AppConstants.USER_TOKEN_KEY, ""),
                AppConstants.APP_ID,
                AppConstants.BUSINESS_ID
        );

        disposables.c(permissionsObservable
                .subscribeOn(j60.a_2.b())
                .observeOn(o50.a_2.a())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<IntakePermissons>() {
                    @Override
                    public void onNext(IntakePermissons intakePermissions) {
                        Log.e("checkcounnt", new Gson().toJson(intakePermissions));
                        if (intakePermissions.getStatus().equalsIgnoreCase("success")) {
                            if (intakePermissions.getData() != null) {
                                // Each flag is overwritten only when the response carries a
                                // non-null value. Otherwise it keeps its earlier value, which may
                                // be null.
                                if (intakePermissions.getData().getAccessPermissionGivenByUser() != null)
                                    accessPermissionGivenByUser = intakePermissions.getData().getAccessPermissionGivenByUser();

                                // isPremium is filled from the snip-allowed flag of the response.
                                if (intakePermissions.getData().getIsSnipAllowedToConsultant() != null)
                                    isPremium = intakePermissions.getData().getIsSnipAllowedToConsultant();

                                if (intakePermissions.getData().getCallRecordingAccessToConsultant() != null)
                                    callRecordingAccessToConsultant = intakePermissions.getData().getCallRecordingAccessToConsultant();

                                if (intakePermissions.getData().getChatVisibilityAllowedToConsultant() != null)
                                    chatVisibilityAllowedToConsultant = intakePermissions.getData().getChatVisibilityAllowedToConsultant();

                                if (intakePermissions.getData().getImageDownloadAllowedToConsultant() != null)
                                    imageDownloadAllowedToConsultant = intakePermissions.getData().getImageDownloadAllowedToConsultant();
                            }
                        } else {
                            // A non-success status with no reason changes nothing and shows
                            // nothing.
                            if (intakePermissions.getReason() != null)
                                Toast.makeText(CallIntakeFormActivity.this, intakePermissions.getReason(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // A failure only prints the stack trace, and all flags keep their current
                    // values.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
