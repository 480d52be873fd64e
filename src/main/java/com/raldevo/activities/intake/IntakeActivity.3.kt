package com.raldevo.activities.intake

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.raldevo.R
import com.raldevo.controller.AppController
import com.raldevo.controller.ApiEndPointInterface
import com.raldevo.models.Astrologer
import com.raldevo.models.kundli.KundliSortedList.Datum
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.android.gms.analytics.Tracker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import java.util.HashMap
import com.raldevo.models.kundli.KundliSortedList.KundliSortedListResponse
import org.json.JSONObject
import com.raldevo.utils.AppConstants
import com.raldevo.utils.AppUtils
import com.raldevo.utils.LoaderUtil

// Part of the IntakeActivity class: intake form validation, submitting the call request and
// loading the kundli lists. The remaining members are declared in the other parts of the class.
class IntakeActivity : AppCompatActivity() {
    private val disposables: CompositeDisposable = CompositeDisposable()
    private var pageNumber: Int = 0
    private var currentId: Long = 1
    private val maxNameLength = 0

    private var isOfferV3: Boolean = false
    private var fromPo: Boolean = false

    private var fixedSessionId: Long = 0
    private var callType2: String = ""

    private var cancelLast: Boolean = false

    private lateinit var astrologerListModel: Astrologer
    private var isPhoneVerified2 = false
    private var callSource: Int = 0
    private var isAutoSubmit = false
    private var isKundliListLoaded: Boolean = false
    private var isFirstLoad = false
    private var hasTwoPartners: Boolean = false
    private var fourthStepDone: Boolean = false

    //API interfaces
    private lateinit var apiEndPointInterface: ApiEndPointInterface
    private lateinit var apiEndPointInterfaceKundli: ApiEndPointInterface

    //Analytics
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var cleverTapAPI: CleverTapAPI
    private lateinit var analyticsTracker: Tracker
    private lateinit var sharedPreferences: SharedPreferences

    private var self: IntakeActivity = this
    private var countryName: String = ""
    private var userId: String = ""
    private var timeZone: String = ""

    private var intakeCallType: String = ""
    private var countryCode: String = ""
    private var phoneNumber: String = ""
    private var kundliListTitle: String = ""
    private var deviceId: String = ""
    private var birthDate: String = ""
    private var appVersionUser: String = ""
    private var networkType: String = ""
    private var languageIds: String = ""
    private var fullName: String = ""

    private var gender: String = ""
    private var birthDate2: String = ""
    private var placeName: String = ""
    private var countryCodeWithPlus: String = ""
    private var phoneNumber2: String = ""
    private var astrologerName: String = ""
    private var consultationDuration: String = ""
    private var labelText: String = ""


    /**
     * Checks the intake fields in order and shows a toast for the first one that fails, so only
     * one message appears at a time. When all pass, the keyboard is hidden and the flow either
     * saves the kundli (labelText set) or fetches the time zone first.
     */
    private fun validateAndSubmit() {
        // The two-partner form asks only for name, gender and place; the phone, verification and
        // duration checks apply only to the single-person form.
        if (hasTwoPartners) {
            if (fullName.equals("", ignoreCase = true)) {
                AppUtils.showToast(self, resources.getString(R.string.please_enter_name))
            } else if (gender.equals("", ignoreCase = true)) {
                AppUtils.showToast(
                    self,
                    resources.getString(R.string.please_select_gender)
                )
            } else if (placeName.equals("", ignoreCase = true)) {
                AppUtils.showToast(self, resources.getString(R.string.please_enter_your_place_of_birth))
            } else {
                window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
                )
                if (labelText.isNotEmpty()) {
                    saveKundli()
                } else
                    fetchTimeZone()
            }
        } else {
            if (fullName.equals("", ignoreCase = true)) {
                AppUtils.showToast(self, resources.getString(R.string.please_enter_name))
            } else if (countryCodeWithPlus.equals("", ignoreCase = true)) {
                AppUtils.showToast(self, resources.getString(R.string.please_enter_country_code))
            } else if (phoneNumber2.equals("", ignoreCase = true)) {
                AppUtils.showToast(self, resources.getString(R.string.please_enter_phone_number))
            } else if (!((phoneNumber2.length) == 10) && (timeZone.equals("Asia/Calcutta", ignoreCase = true) || timeZone.equals(
                    "Asia/Kolkata",
                    ignoreCase = true
                ))
            ) {
                AppUtils.showToast(self, resources.getString(R.string.please_enter_10_digits_phone_number))
            } else if (gender.equals("", ignoreCase = true)) {
                AppUtils.showToast(
                    self,
                    resources.getString(R.string.please_select_gender)
                )
            } else if (placeName.equals("", ignoreCase = true)) {
                AppUtils.showToast(self, resources.getString(R.string.please_enter_your_place_of_birth))
            } else if (!isPhoneVerified2) {
                AppUtils.showToast(self, resources.getString(R.string.please_verify_your_phone_number))
            } else if (fromPo) {
                if (consultationDuration.isEmpty()) {
                    AppUtils.showToast(
                        self,
                        resources.getString(R.string.please_enter_a_preferred)
                    )
                } else {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                    if (labelText.isNotEmpty())
                    saveKundli()
                    else
                        fetchTimeZone()
                }
            }
            else {

                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                if (labelText.isNotEmpty())
                    saveKundli()
                else
                fetchTimeZone()
            }

        }
    }

    /**
     * Builds the call request as query parameters on a POST and submits it. callType2 is FIXED
     * whenever fixedSessionId is set (anything but -1), otherwise VIDEO_CALL or NORMAL from
     * requestedType, compared case-insensitively.
     */
    private fun submitIntake(requestedType: String) {
        var url = ""
        // the parameter is always sent, with an empty value unless a fixed session is set
        var fixedSessionParam = "&" + "fixedSessionId" + "="
        // -1 is the value meaning no fixed session; the default of 0 counts as set and sends
        // fixedSessionId=0 with callType FIXED.
        if (fixedSessionId != -1L) {
            fixedSessionParam = "&" + "fixedSessionId" + "=" + fixedSessionId
            callType2 = "FIXED"
        } else if (!requestedType.equals("VIDEO_CALL", ignoreCase = true)) {
            callType2 = "NORMAL"
        } else {
            callType2 = "VIDEO_CALL"
        }
        try {
            // The fromPo URL sends languageIds and isSuggested=true instead of consultantId; all
            // other parameters match the astrologer-specific URL.
            url = if (fromPo) {
                AppConstants.baseUrl + "?" + "languageIds" + "=" + URLEncoder.encode(
                    languageIds,
                    "UTF-8"
                ) + "&" + "userId" + "=" + URLEncoder.encode(
                    userId + "",
                    "UTF-8"
                ) + "&" + "intakeFormNewId" + "=" + URLEncoder.encode(
                    birthDate + "",
                    "UTF-8"
                ) + "&" + "appType" + "=" + URLEncoder.encode(
                    "RALDEVO",
                    "UTF-8"
                ) + "&" + "userType" + "=" + URLEncoder.encode(
                    "ANDROID",
                    "UTF-8"
                ) + "&" + "countryCode" + "=" + URLEncoder.encode(
                    countryCode,
                    "UTF-8"
                ) + "&" + "callTo" + "=" + URLEncoder.encode(
                    phoneNumber,
                    "UTF-8"
                ) + "&" + "timezone" + "=" + URLEncoder.encode(
                    timeZone,
                    "UTF-8"
                ) + "&" + "tokenType" + "=" + URLEncoder.encode(
                    "CALL",
                    "UTF-8"
                ) + "&" + "cancelLast" + "=" + cancelLast + "&" + "isSuggested" + "=" + true + "&" + "appVersionUser" + "=" + appVersionUser + "&" + "isOfferV3" + "=" + isOfferV3 + "&" + "isAgoraVoip" + "=" + true + "&" + "isPo" + "=" + false + "&" + "networkType" + "=" + networkType + "&" + "networkStrength" + "=" + 5 + "&" + "appId" + "=" + URLEncoder.encode(
                    AppConstants.appId.toString() + "",
                    "UTF-8"
                ) + "&" + "businessId" + "=" + URLEncoder.encode(
                    AppConstants.businessId.toString() + "",
                    "UTF-8"
                ) + "&" + "isVOIP" + "=" + false + "&" + "callType" + "=" + callType2 + fixedSessionParam
            } else {
                (AppConstants.baseUrl + "?" + "consultantId" + "=" + URLEncoder.encode(
                    astrologerListModel.id.toString() + "",
                    "UTF-8"
                ) + "&" + "userId" + "=" + URLEncoder.encode(
                    userId + "",
                    "UTF-8"
                ) + "&" + "intakeFormNewId" + "=" + URLEncoder.encode(
                    birthDate + "",
                    "UTF-8"
                ) + "&" + "appType" + "=" + URLEncoder.encode(
                    "RALDEVO",
                    "UTF-8"
                ) + "&" + "userType" + "=" + URLEncoder.encode(
                    "ANDROID",
                    "UTF-8"
                ) + "&" + "countryCode" + "=" + URLEncoder.encode(
                    countryCode,
                    "UTF-8"
                ) + "&" + "callTo" + "=" + URLEncoder.encode(
                    phoneNumber,
                    "UTF-8"
                ) + "&" + "timezone" + "=" + URLEncoder.encode(
                    timeZone,
                    "UTF-8"
                ) + "&" + "tokenType" + "=" + URLEncoder.encode(
                    "CALL",
                    "UTF-8"
                ) + "&" + "cancelLast" + "=" + (cancelLast) + "&" + "appVersionUser" + "=" + (appVersionUser) + "&" + "isOfferV3" + "=" + isOfferV3 + "&" + "isAgoraVoip" + "=" + (true) + "&" + "isPo" + "=" + (false) + "&" + "networkType" + "=" + (networkType) + "&" + "networkStrength" + "=" + (5) + "&" + "appId" + "=" + URLEncoder.encode(
                    AppConstants.appId.toString() + "",
                    "UTF-8"
                ) + "&" + "businessId" + "=" + URLEncoder.encode(
                    AppConstants.businessId.toString() + "",
                    "UTF-8"
                ) + "&" + "isVOIP" + "=" + (false) + "&" + "callType" + "=" + callType2 + fixedSessionParam)
            }
            Log.e("URL", url)
        } catch (e: Exception) {
            Log.e("Response", e.message.toString())
        }
        val finalURL = url.trim()
        val stringRequest: StringRequest = object : StringRequest(Method.POST,
            finalURL,
            { response ->
                Log.e("Response", response)
                LoaderUtil.hide()
                try {
                    val jsonObject = JSONObject(response)
                    // Any status other than "success" shows the server's reason; a missing status,
                    // data or id field lands in the catch and only hides the loader.
                    if (jsonObject.getString("status").equals("success", ignoreCase = true)) {
                        AppUtils.logEvent(mFirebaseAnalytics, self, "Call", "Call_Start")
                        cleverTapAPI.pushEvent("Call_Start")
                        if (fromPo) {
                            cleverTapAPI.pushEvent("Suggested_PO_intake_submit")
                        }
                        // Clears the five_min_tips flag after every successful call start.
                        sharedPreferences.edit().putBoolean("five_min_tips", false).apply()
                        val jsonObject1 = JSONObject(jsonObject.getString("data"))
                        // Source 2 keeps the caller's source and passes true; every other source
                        // is opened as source 2 with false.
                        if (callSource == 2) {
                            openChatAstrologerList(
                                jsonObject1.getLong("id"),
                                callSource,
                                true
                            )
                        } else {
                            cleverTapAPI.pushEvent("Call_start_list")
                            AppUtils.logEvent(mFirebaseAnalytics, self, "Call", "Call_start_list")
                            openChatAstrologerList(jsonObject1.getLong("id"), 2, false)
                        }
                        val map = HashMap<String, Any>()
                        map["Type"] = "Call"
                        if (callSource == 2) {
                            map["Source"] = "Astrologer_Profile"
                        } else {
                            map["Source"] = "Call_list"
                        }
                        cleverTapAPI.pushEvent(
                            "intake_form_submit",
                            map
                        )
                    } else {
                        AppUtils.showToast(self, jsonObject.getString("reason"))
                        LoaderUtil.hide()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LoaderUtil.hide()
                }
            },
            { error: VolleyError ->
                AppUtils.showToast(
                    self,
                    resources.getString(R.string.call_failed_contact_customer_support)
                )
                error.printStackTrace()
                LoaderUtil.hide()
            }
        ) {
            // Credentials and app identifiers go in headers rather than the query string; the
            // version falls back to an empty string when app_version was never stored.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["Authorization"] = displayName
                params["id"] = userId2
                params["app_id"] = AppConstants.appId.toString() + ""
                params["business_id"] = AppConstants.businessId.toString() + ""
                params["version"] = sharedPreferences.getString("app_version", "") + ""
                return params
            }
        }
        // Waits up to 60 seconds with one retry and no backoff growth; a POST that times out may
        // therefore be sent twice.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(1000 * 60, 1, 1.0f))
        AppController.getInstance().addToRequestQueue(stringRequest)
    }

    /**
     * Loads the user's saved kundlis and rebuilds the first and/or second partner lists from a
     * single response, according to the two flags. The loader shown at the start is hidden in
     * onNext and onError.
     */
    private fun fetchKundliSortedList(fetchForFirstPartner: Boolean, fetchForSecondPartner: Boolean) {
        LoaderUtil.show(self, resources.getString(R.string.please_wait))
        Log.d("getKundliSortedList", "getKundliSortedList")
        // The subscription is kept in disposables so it can be disposed together with the others
        // held by the activity.
        disposables.add(
            apiEndPointInterface.get_kundli_sorted_list(
                countryName,
                userId,
                userId,
                pageNumber,
                maxNameLength,
                currentId
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<KundliSortedListResponse>() {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onNext(kundliSortedList: KundliSortedListResponse) {
                        LoaderUtil.hide()
                        if (kundliSortedList.status.equals("success", ignoreCase = true)) {
                            // The selected index is stored from every successful response, even
                            // when data is empty and neither list is rebuilt.
                            kundliSelectedIndex = kundliSortedList.selectedIndex
                            // With an empty data list both lists keep their previous contents;
                            // they are cleared only when there is something to add.
                            if (kundliSortedList.data.isNotEmpty()) {
                                if (fetchForFirstPartner) {
                                    var selectedPosition = -1
                                    datumList.clear()
                                    // A blank Datum titled with the "new" string is always
                                    // inserted first, so the list offers a create-new option ahead
                                    // of the saved kundlis.
                                    datumList.add(
                                        Datum(
                                            0,
                                            0,
                                            0.0,
                                            "",
                                            0,
                                            0,
                                            0,
                                            0,
                                            0,
                                            getString(R.string.new__),
                                            0,
                                            "",
                                            0.0,
                                            0,
                                            0.0,
                                            false
                                        )
                                    )
                                    for (index in 0 until kundliSortedList.data.size) {
                                        var isChecked = false
                                        if (kundliId == kundliSortedList.data[index].id) {
                                            // Positions are offset by one because index 0 of
                                            // datumList holds the "new" placeholder entry, not a
                                            // fetched kundli.
                                            selectedPosition = index + 1
                                            isChecked = true
                                        }

                                        datumList.add(
                                            kundliSortedList.data[index].let {
                                                Datum(
                                                    it.creationTime,
                                                    it.year,
                                                    it.lon,
                                                    it.gender,
                                                    it.updationTime,
                                                    it.userId,
                                                    it.min,
                                                    it.month,
                                                    it.hour,
                                                    it.name,
                                                    it.id,
                                                    it.place,
                                                    it.tzone,
                                                    it.day,
                                                    it.lat,
                                                    isChecked
                                                )
                                            })
                                    }
                                    // The stored kundli id matched nothing, so the first fetched
                                    // entry (position 1, just after the "new" placeholder) is
                                    // checked and applied instead; data is known to be non-empty
                                    // here, so position 1 always exists.
                                    if (selectedPosition == -1 ) { // the stored kundli is not present in the list
                                        datumList[1].isChecked =
                                            true // select the first kundli in the list
                                        selectedPosition = 1

                                    }
                                    applyPrimaryDatum(
                                        datumList[selectedPosition]
                                    )
                                    kundliListAdapter.notifyDataSetChanged()
                                    // Scrolls to the adapter position one before the selection;
                                    // with selectedPosition at least 1 here, the target is never
                                    // negative.
                                    intakeBinding.kundliRecycler.scrollToPosition(selectedPosition - 1)
                                }
                                // second partner
                                if (fetchForSecondPartner) {
                                    var selectedPosition = -1
                                    secondDatumList.clear()
                                    secondDatumList.add(
                                        Datum(
                                            0,
                                            0,
                                            0.0,
                                            "",
                                            0,
                                            0,
                                            0,
                                            0,
                                            0,
                                            getString(R.string.new__),
                                            0,
                                            "",
                                            0.0,
                                            0,
                                            0.0,
                                            false
                                        )
                                    )
                                    for (index in 0 until kundliSortedList.data.size) {
                                        var isChecked = false

                                        // The second partner list is matched against endTimeMillis
                                        // rather than kundliId, so each list keeps its own
                                        // selection from the same response.
                                        if (endTimeMillis == kundliSortedList.data[index].id) {
                                            selectedPosition = index + 1
                                            isChecked = true
                                        }
                                        secondDatumList.add(
                                            kundliSortedList.data[index].let {
                                                Datum(
                                                    it.creationTime,
                                                    it.year,
                                                    it.lon,
                                                    it.gender,
                                                    it.updationTime,
                                                    it.userId,
                                                    it.min,
                                                    it.month,
                                                    it.hour,
                                                    it.name,
                                                    it.id,
                                                    it.place,
                                                    it.tzone,
                                                    it.day,
                                                    it.lat,
                                                    isChecked
                                                )
                                            }
                                        )
                                    }
                                    // Unlike the first partner list, nothing is auto-selected when
                                    // no entry matches endTimeMillis; the secondary datum is
                                    // applied only on a real match.
                                    if (selectedPosition > 0) {
                                        applySecondaryDatum(
                                            secondDatumList[selectedPosition]
                                        )
                                    }
                                    kundliListAdapterPartner.notifyDataSetChanged()
                                    // When nothing matched, selectedPosition stays -1, so this
                                    // scrolls to position -2.
                                    intakeBinding.partnerRecycler.scrollToPosition(selectedPosition - 1)
                                }
                            }
                        } else {
                            kundliSortedList.message?.let {
                                Toast.makeText(self, it, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    // Errors are only logged; hiding the loader here keeps the screen from staying
                    // blocked.
                    override fun onError(e: Throwable) {
                        LoaderUtil.hide()
                        Log.e("Exception", e.message.toString())
                    }

                    override fun onComplete() {
                    }
                })
        )
    }

}
