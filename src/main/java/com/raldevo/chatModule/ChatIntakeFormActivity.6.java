package com.raldevo.chatModule;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.controller.ApiEndPointInterface;
import com.raldevo.controller.AppController;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.models.IntakePermissions.IntakePermissons;
import com.raldevo.models.kundli.KundliSortedList.Datum;
import com.raldevo.presentation.base.BaseActivity;
import com.google.gson.Gson;

import io.reactivex.Observable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.raldevo.adapters.ChatListAdapter;
import com.raldevo.adapters.ChatListAdapter.CountrySelectListener;

import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.LoaderUtil;

import com.raldevo.models.kundli.KundliSortedList.KundliSortedListResponse;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import worker.WorkerThread;
import uithread.UiThread;

/**
 * Chat intake screen: loads the intake form, the user's saved birth-detail lists and consultant
 * permissions, and fills birth-place fields from Google place lookups.
 */
public class ChatIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, CountrySelectListener {

    private LinearLayout formContainer;
    private LinearLayout cityLayout;
    private RecyclerView partnerRecentSearchRecycler;
    private RecyclerView astrologerRecycler;

    private ChatListAdapter kundliAdapter, astrologerAdapter;
    private final ArrayList<Datum> kundliList;
    private final ArrayList<Datum> birthDetails;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Stays -1 until set; this value is sent as both user id arguments of the list requests.
     */
    private long userId = -1;
    private long lastId;

    private String extraInfo = "";
    private String apiKey = "";

    private EditText birthCityInput;
    private EditText birthStateInput;
    private EditText birthCountryInput;
    private EditText partnerBirthCityInput;
    private EditText partnerBirthStateInput;
    private EditText partnerBirthCountryInput;

    public GoogleAddressModel birthPlaceAddress;
    public GoogleAddressModel currentPlaceAddress;
    public GoogleAddressModel otherPlaceAddress;


    private ApiEndPointInterface apiService;

    private Observable<IntakePermissons> permissionsObservable;

    private boolean isFreeChat, fromPo;

    private boolean hasComment;

    private AppCompatAutoCompleteTextView placeAutoComplete;
    private boolean detailsLoaded;
    private EditText phoneInput;

    /**
     * Boxed flags stay null until the permissions response supplies a non-null value for each.
     */
    private Boolean chatVisibilityAllowed;
    private Boolean imageDownloadAllowed;
    private Boolean callRecordingAllowed;

    private SharedPreferences prefs;

    private Boolean accessGrantedByUser;
    private Boolean isFourthStep;


    private boolean featureEnabled;

    private boolean extraOptionEnabled;

    private String categoryType;

    private void fetchIntakeForm() {

        LoaderUtil.showLoader(this, getResources().getString(R.string.loading_dialogue));


        // The user id comes from prefs, not the userId field, and is sent as -1 when no id is
        // stored.
        final String url = AppConstants.CHAT_INTAKE_URL + "?userId=" + prefs.getLong("id", -1) + "&appVersion=" + AppUtils.getAppVersion(this) + "&appId=" + AppConstants.APP_ID + "&type=CHAT" + "&categoryType=" + categoryType;

        AppUtils.logDebug("url", url);

        // On error only the loader is hidden, so no form data is applied.
        StringRequest intakeFormRequest = new StringRequest(Request.Method.GET, url.trim(), response -> {
            fillFormFromReport(response);
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoaderUtil.hideLoader();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                // An empty token is sent when none is stored.
                headers.put("Authorization", prefs.getString(AppConstants.TOKEN_KEY, ""));
                headers.put("id", "" + prefs.getLong("id", -1));
                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));

                return headers;
            }
        };

        int socketTimeout = 60 * 1000;
        // A 60-second timeout with zero retries and multiplier 1.0 makes exactly one attempt, so
        // the GET is never re-sent.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
        intakeFormRequest.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(intakeFormRequest);
    }

    private void loadRecentItems() {
        // Recent lists and the city section appear only for paid chats not opened with fromPo and
        // with the feature enabled; otherwise both sections are hidden and the profile list is
        // never requested.
        if (!isFreeChat && !fromPo && featureEnabled) {
            // The "+" entry with id -1 is added before any server items, so it always sits at
            // index 0 of birthDetails.
            final Datum data = new Datum();
            data.setName("+");
            data.setId(-1L);

            // The "+" entry starts selected only when no details were loaded.
            if (!detailsLoaded)
                data.setChecked(true);

            birthDetails.add(data);

            // This request and the one in loadProfileItems differ only in their last two flags.
            Observable<KundliSortedListResponse> kundliListObservable = apiService.getKundliList(prefs.getString(AppConstants.TOKEN_KEY, ""), "" + userId, "" + userId, 0, 20, lastId, true, false);

            if (detailsLoaded)
                addDatumFromForm();

            cityLayout.setVisibility(View.VISIBLE);

            if (isPartnerDetailsChecked())
                formContainer.setVisibility(View.VISIBLE);
            else
                formContainer.setVisibility(View.GONE);

            // Starts the profile list request before this list is subscribed, so the two responses
            // may arrive in either order.
            loadProfileItems();
            // Work runs on the worker scheduler and results on the UI thread, where adapter
            // notifications must happen; the subscription is kept in disposables.
            disposables.add(kundliListObservable.subscribeOn(WorkerThread.scheduler()).observeOn(UiThread.scheduler()).subscribeWith(new DisposableObserver<KundliSortedListResponse>() {

                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onNext(@NonNull KundliSortedListResponse listResponse) {

                    if (listResponse.getStatus().equalsIgnoreCase("success")) {
                        if (listResponse.getData() != null) {
                            // The "+" entry was already added, so this passes whenever data is
                            // non-null and the recycler is shown even for an empty result.
                            if (listResponse.getData().size() > 0 || birthDetails.size() > 0) {
                                for (int i = 0; i < listResponse.getData().size(); i++) {

                                    listResponse.getLastId();
                                    listResponse.getData().get(i).getId();

                                    Datum data = listResponse.getData().get(i);
                                    // Server items are added as received, keeping their own
                                    // checked state.
                                    birthDetails.add(data);
                                }

                                astrologerAdapter.notifyDataSetChanged();
                                astrologerRecycler.setVisibility(View.VISIBLE);

                            }
                        }

                    } else {
                        if (listResponse.getMessage() != null) {
                            Toast.makeText(ChatIntakeFormActivity.this, listResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                // Failures are ignored, leaving only the "+" entry and any form-derived entry in
                // the list.
                @Override
                public void onError(@NonNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }));

        } else {
            cityLayout.setVisibility(View.GONE);
            formContainer.setVisibility(View.GONE);

        }
    }


    //for profile section
    private void loadProfileItems() {

        Observable<KundliSortedListResponse> kundliListObservable = apiService.getKundliList(prefs.getString(AppConstants.TOKEN_KEY, ""), "" + userId, "" + userId, 0, 20, lastId, false, true);

        final Datum data = new Datum();
        data.setName("+");

        data.setId(-1L);
        if (!detailsLoaded)
            data.setChecked(true);


        // kundliList gets its own "+" entry at index 0; it is selected only when no details were
        // loaded.
        kundliList.add(data);
        if (isPartnerDetailsChecked())
            formContainer.setVisibility(View.VISIBLE);
        else {
            formContainer.setVisibility(View.GONE);
        }

        disposables.add(kundliListObservable.subscribeOn(WorkerThread.scheduler()).observeOn(UiThread.scheduler()).subscribeWith(new DisposableObserver<KundliSortedListResponse>() {

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onNext(@NonNull KundliSortedListResponse listResponse) {

                if (listResponse.getStatus().equalsIgnoreCase("success")) {
                    if (listResponse.getData() != null) {
                        if (listResponse.getData().size() > 0 || kundliList.size() > 0) {
                            for (int i = 0; i < listResponse.getData().size(); i++) {

                                boolean select = false;
                                // Marks as selected only the item whose id matches the response's
                                // lastId.
                                if (listResponse.getLastId() == listResponse.getData().get(i).getId())
                                    select = true;

                                // Each item is rebuilt with the computed selection flag, replacing
                                // whatever checked state the server sent.
                                Datum data = new Datum(listResponse.getData().get(i).getCreationTime(), listResponse.getData().get(i).getYear(), listResponse.getData().get(i).getLon(), listResponse.getData().get(i).getGender(), listResponse.getData().get(i).getUpdationTime(), listResponse.getData().get(i).getUserId(), listResponse.getData().get(i).getMin()
                                        , listResponse.getData().get(i).getMonth(), listResponse.getData().get(i).getHour(), listResponse.getData().get(i).getName(), listResponse.getData().get(i)
                                        .getId(), listResponse.getData().get(i).getPlace(), listResponse.getData().get(i).getTzone(), listResponse.getData().get(i).getDay(), listResponse.getData().get(i).getLat(), select);
                                kundliList.add(data);
                            }
                            kundliAdapter.notifyDataSetChanged();
                            partnerRecentSearchRecycler.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    if (listResponse.getMessage() != null) {
                        Toast.makeText(ChatIntakeFormActivity.this, listResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            // Errors are ignored, so the list keeps only the "+" entry.
            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {


            }
        }));
    }

    /**
     * partnerPlace false fills birthPlaceAddress, true fills currentPlaceAddress.
     */
    private void fetchPlaceDetails(String placeId, Boolean partnerPlace) {

        StringBuilder googlePlacesUrl = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json");

        // Append the API key, the place ID and the requested fields
        googlePlacesUrl.append("?key=" + apiKey);
        googlePlacesUrl.append("&placeid=" + placeId);
        // Only address components and geometry are requested, which is all the parsing below
        // reads.
        googlePlacesUrl.append("&fields=address_components,geometry");

        URL url = null;
        try {
            url = new URL(googlePlacesUrl.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        StringRequest getCityNameLatLon = new StringRequest(Request.Method.GET, url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (!AppConstants.IS_RELEASE)
                    Log.e("response location", result);

                try {
                    // A fresh model replaces the old one, so a component missing from this
                    // response leaves that field unset rather than keeping the previous place's
                    // value.
                    if (!partnerPlace) {
                        birthPlaceAddress = new GoogleAddressModel();
                    } else {
                        currentPlaceAddress = new GoogleAddressModel();
                    }

                    JSONObject jsonObject = new JSONObject(result);

                    JSONObject resultsObject = jsonObject.getJSONObject("result");

                    JSONArray array = resultsObject.getJSONArray("address_components");
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject object1 = array.getJSONObject(j);

                        // Only the first entry of each component's types array is compared; a
                        // component whose primary type differs is skipped.
                        if (object1.getJSONArray("types").getString(0).equalsIgnoreCase("locality")) {
                            if (!partnerPlace) {
                                // City uses short_name while state and country use long_name.
                                birthPlaceAddress.setCity(object1.getString("short_name"));
                            } else {
                                currentPlaceAddress.setCity(object1.getString("short_name"));
                            }

                        }
                        if (object1.getJSONArray("types").getString(0).equalsIgnoreCase("administrative_area_level_1")) {
                            if (!partnerPlace) {
                                birthPlaceAddress.setState(object1.getString("long_name"));
                            } else {
                                currentPlaceAddress.setState(object1.getString("long_name"));
                            }

                        }
                        if (object1.getJSONArray("types").getString(0).equalsIgnoreCase("country")) {
                            if (!partnerPlace) {
                                birthPlaceAddress.setCountry(object1.getString("long_name"));
                            } else {
                                currentPlaceAddress.setCountry(object1.getString("long_name"));
                            }

                        }
                    }

                    JSONObject geometry = resultsObject.getJSONObject("geometry");
                    JSONObject location = geometry.getJSONObject("location");
                    if (!partnerPlace) {
                        birthPlaceAddress.setLat(location.getDouble("lat"));
                        birthPlaceAddress.setLon(location.getDouble("lng"));
                    } else {
                        currentPlaceAddress.setLat(location.getDouble("lat"));
                        currentPlaceAddress.setLon(location.getDouble("lng"));
                    }

                    // Both models, when present, are written back to their inputs, so a lookup for
                    // one place also rewrites the other place's fields from its stored model.
                    if (birthPlaceAddress != null) {
                        birthCityInput.setText(birthPlaceAddress.getCity());
                        birthStateInput.setText(birthPlaceAddress.getState());
                        birthCountryInput.setText(birthPlaceAddress.getCountry());
                    }
                    if (currentPlaceAddress != null) {
                        partnerBirthCityInput.setText(currentPlaceAddress.getCity());
                        partnerBirthStateInput.setText(currentPlaceAddress.getState());
                        partnerBirthCountryInput.setText(currentPlaceAddress.getCountry());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // No Authorization header is sent to the Places endpoint; the API key travels in the
            // query string.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("app_id", "" + AppConstants.APP_ID);
                headers.put("business_id", "" + AppConstants.BUSINESS_ID);
                headers.put("version", prefs.getString("app_version", ""));

                return headers;
            }
        };
        // Same single-attempt policy as the intake form request.
        int socketTimeout2 = 60 * 1000;
        RetryPolicy policy2 = new DefaultRetryPolicy(socketTimeout2, 0, 1.0F);
        getCityNameLatLon.setRetryPolicy(policy2);
        AppController.getInstance().addToRequestQueue(getCityNameLatLon);

    }

    private void fetchIntakePermissions() {
        permissionsObservable = apiService.getIntakePermissions(String.valueOf(prefs.getLong("id", -1)), prefs.getString(AppConstants.TOKEN_KEY, ""), AppConstants.APP_ID, AppConstants.BUSINESS_ID);

        disposables.add(permissionsObservable.subscribeOn(WorkerThread.scheduler()).observeOn(UiThread.scheduler()).subscribeWith(new DisposableObserver<IntakePermissons>() {

            @Override
            public void onNext(IntakePermissons permissons) {
                Log.e("checkcounnt", new Gson().toJson(permissons));
                if (permissons.getStatus().equalsIgnoreCase("success")) {

                    if (permissons.getData() != null) {
                        // Each flag is overwritten only when the server sends a non-null value, so
                        // absent fields keep their earlier value.
                        if (permissons.getData().getAccessPermissionGivenByUser() != null)
                            accessGrantedByUser = permissons.getData().getAccessPermissionGivenByUser();

                        // isFourthStep takes its value from getIsSnipAllowedToConsultant.
                        if (permissons.getData().getIsSnipAllowedToConsultant() != null)
                            isFourthStep = permissons.getData().getIsSnipAllowedToConsultant();

                        if (permissons.getData().getCallRecordingAccessToConsultant() != null)
                            callRecordingAllowed = permissons.getData().getCallRecordingAccessToConsultant();

                        if (permissons.getData().getChatVisibilityAllowedToConsultant() != null)
                            chatVisibilityAllowed = permissons.getData().getChatVisibilityAllowedToConsultant();

                        if (permissons.getData().getImageDownloadAllowedToConsultant() != null)
                            imageDownloadAllowed = permissons.getData().getImageDownloadAllowedToConsultant();

                    }

                } else {
                    // A non-success status shows the server's reason only when one is given; the
                    // flags are left unchanged.
                    if (permissons.getReason() != null) {
                        Toast.makeText(ChatIntakeFormActivity.this, permissons.getReason(), Toast.LENGTH_SHORT).show();
                    }
                }


            }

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
