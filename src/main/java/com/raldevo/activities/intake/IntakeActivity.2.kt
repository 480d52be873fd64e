package com.raldevo.activities.intake

import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.raldevo.R
import com.raldevo.controller.ApiEndPointInterface
import com.raldevo.controller.AppController
import com.raldevo.home.kundli.activity.EditKundliActivity
import com.raldevo.models.Astrologer
import com.raldevo.models.kundli.KundliSortedList.Datum
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.analytics.FirebaseAnalytics
import com.raldevo.databinding.IntakeBinding
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.disposables.CompositeDisposable
import com.google.android.gms.analytics.Tracker
import com.raldevo.utils.AppConstants
import com.raldevo.utils.AppUtils
import com.raldevo.utils.LoaderUtil

class IntakeActivity : AppCompatActivity() {


    private lateinit var intakeBinding: IntakeBinding
    private var languageIds: String = ""
    private lateinit var sharedPreferences: SharedPreferences
    private var maritalStatus: String = ""
    private var phoneNumber: String = ""
    private var hasPartner: Boolean = false
    private var hasTwoPartners: Boolean = false
    private var isDateSelected: Boolean = false
    private var isBusy: Boolean = false
    private var self: IntakeActivity = this@IntakeActivity
    private var isChatIntake: Boolean = false
    private var fromPo: Boolean = false
    private var cancelLast: Boolean = false
    private var isPhoneVerified: Boolean = false
    private var isOfferV3: Boolean = false
    private lateinit var astrologerListModel: Astrologer
    private var callSource: Int = 0
    private var chatType: String = ""
    /**
     * -1 means no fixed session; any other value, including this default 0, is submitted as a
     * FIXED chat.
     */
    private var fixedSessionId: Long = 0
    private var firebaseActive: Boolean = false
    private var callType: String = ""
    private var isAutoFillEnabled = false
    private val disposables = CompositeDisposable()
    private var consultant: String = ""
    private var isAutoSubmit: Boolean = false
    private var fourthStepDone : Boolean = false
    private var timeZone: String = ""
    private lateinit var apiEndPointInterfaceKundli: ApiEndPointInterface
    private var gender: String = ""
    private var userId: String = ""
    private var emailText: String = ""
    private var phoneNumber2: String = ""
    private var countryCode2: String = ""
    private var appVersionUser: String = ""
    private var source: String = ""
    private var maritalStatus2: String = ""
    private lateinit var ownDatum: Datum
    private var kundliList: java.util.ArrayList<Datum> = ArrayList<Datum>()
    private var birthPlace: String = ""
    private var intakeFormId: String = ""
    private var birthTime2: String = ""
    private var latitude: Double = 0.0
    private var birthPlace2: String = ""
    private var city: String = ""
    /**
     * -1 means no partner details selected; onSubmitValidate blocks submission in that case when
     * hasPartner is set.
     */
    private var detailId: Long = 0
    private var firstDatumId: Long = 0
    private var isFirstLoad = false
    private var isPhoneVerified2 = false
    private var hindiSelected = false
    private var genderSelected = false
    private var isFormSubmitted = false
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var cleverTapAPI: CleverTapAPI
    private lateinit var analyticsTracker: Tracker


    private fun setupClickListeners() {
        intakeBinding.partnerCheckBox.setOnClickListener { view -> onPartnerCheckClick(this, view) }
        intakeBinding.submitButton.setOnClickListener { view -> onSubmitValidate(this, view) }
        intakeBinding.editKundliButton.setOnClickListener { view -> onEditKundliClick(this, view) }
        intakeBinding.skipButton.setOnClickListener { view -> onSkipClick2(this, view) }
        intakeBinding.cancelButton.setOnClickListener { view -> onCancelClick(this, view) }
        intakeBinding.nextButton.setOnClickListener { view -> onNextClick2(this, view) }
        intakeBinding.backButton.setOnClickListener { view -> onBackClick(this, view) }
    }

    /**
     * Toggles Hindi on and off, swapping the background and icon to match, then rebuilds the
     * language list through updateLanguages.
     */
    private fun toggleLanguageSelection(activity: IntakeActivity, view: View) {
        if (hindiSelected) {
            hindiSelected = false
            intakeBinding.hindiLanguageLayout.background =
                ContextCompat.getDrawable(self, R.drawable.button_yellow_white_border)
            intakeBinding.hindiLanguageIcon.setImageResource(R.drawable.language_plus)
        } else {
            hindiSelected = true
            intakeBinding.hindiLanguageLayout.background = ContextCompat.getDrawable(self, R.drawable.button_yellow)
            intakeBinding.hindiLanguageIcon.setImageResource(R.drawable.language_tick)
        }
        updateLanguages()
    }

    private fun onEditKundliClick(activity: IntakeActivity, view: View) {
        val kundliIntent = Intent(activity.self, EditKundliActivity::class.java)
        // ownDatum is lateinit; opening the editor before it is set throws. The result comes back
        // with request code 2.
        kundliIntent.putExtra("kundliData", ownDatum)
        kundliIntent.putExtra("intakeForm", "intakeForm")
        startActivityForResult(kundliIntent, 2)
    }

    /**
     * Skip, cancel, next and back all lead to the same screen.
     */
    private fun onSkipClick2(activity: IntakeActivity, view: View) {
        openEditIntake()
    }

    private fun onCancelClick(activity: IntakeActivity, view: View) {
        openEditIntake()
    }

    private fun onNextClick2(activity: IntakeActivity, view: View) {
        openEditIntake()
    }

    private fun onBackClick(activity: IntakeActivity, view: View) {
        openEditIntake()
    }

    private fun onPartnerCheckClick(activity: IntakeActivity, view: View) {
        if (intakeBinding.partnerCheckBox.isChecked) {
            // With exactly two saved kundlis, ticking the box resets the form and sets
            // hasTwoPartners. The flag is never cleared in this method, so the second partner
            // layout stays visible on later ticks.
            if (kundliList.size == 2) {
                isDateSelected = true
                hasTwoPartners = true
                resetForm()
            }
            hasPartner = true
            intakeBinding.partnerDetailsLayout.visibility = View.VISIBLE
            if (hasTwoPartners) {
                intakeBinding.secondPartnerLayout.visibility = View.VISIBLE
            } else {
                intakeBinding.secondPartnerLayout.visibility = View.GONE
            }
        } else {
            // Unticking hides the details but keeps hasTwoPartners and detailId as they were.
            intakeBinding.partnerDetailsLayout.visibility = View.GONE
            hasPartner = false
        }
    }

    private fun checkFirebaseActive() {
        val string: String = AppConstants.firebaseStatusUrl!!.trim()
        val stringRequest: Request<String> =
            StringRequest(0, string, Response.Listener<String> { response: String? ->
                try {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getString("status")
                    if (status.equals("success", ignoreCase = true)) {
                        // A missing or null isFirebaseActive, or a non-success status, reads as
                        // inactive; a JSON error leaves the previous value.
                        if (!jsonObject.has("isFirebaseActive") || jsonObject.isNull("isFirebaseActive")) {
                            firebaseActive = false
                        } else {
                            firebaseActive = jsonObject.getBoolean("isFirebaseActive")
                        }
                    } else {
                        firebaseActive = false
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                val error_ = "" + error.message
                Log.e("Exception", error_)
            })
        stringRequest.setRetryPolicy(
            DefaultRetryPolicy(6000,
                1, 1f))
        AppController.getInstance().addToRequestQueue(stringRequest)
    }

    private fun onSubmitValidate(activity: IntakeActivity, view: View) {

        // Checks run in order and stop at the first failure: marital status, then phone number,
        // then partner selection.
        if (maritalStatus.equals("", ignoreCase = true)) {
            AppUtils.showToast(self,
                resources.getString(R.string.select_martial_status_drop_down))
        } else if (phoneNumber.equals("", ignoreCase = true)) {
             AppUtils.showToast(self, resources.getString(R.string.please_enter_phone_number))
        } else if (hasPartner && detailId == -1L) {
            AppUtils.showToast(self,
                resources.getString(R.string.please_select_partner_s_details))
        } else {
            // With auto-fill on, the loader is shown before fetchIntakeDetails(true); otherwise
            // handleMissingGcmId takes over.
            if (isAutoFillEnabled) {
                LoaderUtil.showLoader(self, resources.getString(R.string.please_wait))
                fetchIntakeDetails(true)
            } else {
                handleMissingGcmId()
            }
        }
    }

    private fun sendVerificationCode() {
        val stringBuilder: StringBuilder =
            StringBuilder().append(AppConstants.verificationUrl).append("?userId=")
                .append(
                    URLEncoder.encode("" + userId, "UTF-8"))
                .append("&mobile=")

        val string = (stringBuilder.append(
            URLEncoder.encode(intakeBinding
                .phoneNumberEditText.getText().toString()
                .trim(),
                "UTF-8")).toString())
        val getIntakeRequest: Request<*> =
            GetIntakeRequest(string, this@IntakeActivity,
                Response.Listener<String> { s2: String? ->
                    try {
                        val jsonObject = JSONObject(s2)
                        val status = jsonObject.getString("status")
                        if (status.equals("success", ignoreCase = true)) {
                            val object_ = JSONObject(jsonObject.getString("data"))
                            // Verification defaults to true: a missing or null isVerified counts
                            // as verified.
                            var verified = true
                            if (!object_.has("isVerified") || object_.isNull("isVerified")) {
                                verified = true
                            } else {
                                verified = object_.getBoolean("isVerified")
                            }
                            if (verified) {
                                // Only a verified number is stored, as the trimmed text of the
                                // field at response time, which may differ from the number that
                                // was sent.
                                sharedPreferences.edit().putString("verified_number",
                                    intakeBinding.phoneNumberEditText.getText().toString()
                                        .trim()).apply()
                                isPhoneVerified2 = true
                                intakeBinding.verifyNumberButton.visibility = View.GONE
                            } else {
                                intakeBinding.verifyNumberButton.visibility = View.VISIBLE
                                isPhoneVerified2 = false
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error -> ignoreVolleyError(error) })
        // No retries here, unlike the other requests, so a timeout after 60 s simply drops the
        // check.
        getIntakeRequest.setRetryPolicy(DefaultRetryPolicy(60000, 0, 1f))
        AppController.getInstance().addToRequestQueue(getIntakeRequest)
    }

    private fun submitIntakeForm() {
        // Stays empty-valued unless a fixed session is booked
        var fixedSessionParam = "&fixedSessionId="
        // -1 means no fixed session: chatType is normalised to EMERGENCY for any case of
        // "Emergency" and to NORMAL for everything else, overwriting the earlier value.
        if (fixedSessionId == -1L) {
            if (chatType.equals("Emergency", ignoreCase = true)) {
                chatType = "EMERGENCY"
            } else {
                chatType = "NORMAL"
            }
        } else {
            // Any other id, including the default 0, is sent as a FIXED chat with that id.
            chatType = "FIXED"
            fixedSessionParam = "&fixedSessionId=" + fixedSessionId
        }
        var string = ""
        LoaderUtil.showLoader(self, resources.getString(R.string.please_wait))
        // If encoding throws, string stays empty and the request below is still queued with an
        // empty URL.
        try {
            // The two branches send different id keys: chatIntakeFormId with languageIds and
            // isSuggested=true here, intakeFormNewId with consultantId below. Both always send
            // isPo=false.
            if (fromPo) {
                 string =
                    AppConstants.intakeUrl + "?chatIntakeFormId=" + URLEncoder.encode(
                        intakeFormId,
                        "UTF-8") + "&userId=" + URLEncoder.encode(userId,
                        "UTF-8") + "&languageIds=" + URLEncoder.encode(languageIds,
                        "UTF-8") + "&tokenType=" + URLEncoder.encode("CHAT",
                        "UTF-8") + "&cancelLast=" + cancelLast + "&isSuggested=" + true + "&appVersionUser=" + appVersionUser + "&isOfferV3=" + isOfferV3 + "&isPo=" + false + "&appId=" + URLEncoder.encode(
                        "" + AppConstants.appId,
                        "UTF-8") + "&businessId=" + URLEncoder.encode("" + AppConstants.businessId,
                        "UTF-8") + "&timezone=" + URLEncoder.encode(timeZone,
                        "UTF-8") + "&chatType=" + URLEncoder.encode(chatType,
                        "UTF-8") + fixedSessionParam
            } else {
                // Builds the same query as the branch above, minus languageIds and isSuggested,
                // plus consultantId; astrologerListModel must be initialised before this runs or
                // the lateinit access throws.
                val sb2 = StringBuilder()
                sb2.append(AppConstants.intakeUrl)
                sb2.append("?intakeFormNewId=")
                sb2.append(URLEncoder.encode(intakeFormId + "", "UTF-8"))
                sb2.append("&userId=")
                sb2.append(URLEncoder.encode(userId, "UTF-8"))
                sb2.append("&consultantId=")
                sb2.append(URLEncoder.encode("" + astrologerListModel.id, "UTF-8"))
                sb2.append("&tokenType=")
                sb2.append(URLEncoder.encode("CHAT", "UTF-8"))
                sb2.append("&cancelLast=")
                sb2.append(cancelLast)
                sb2.append("&appVersionUser=")
                sb2.append(appVersionUser)
                sb2.append("&isOfferV3=")
                sb2.append(isOfferV3)
                sb2.append("&isPo=")
                sb2.append(false)
                sb2.append("&appId=")
                sb2.append(URLEncoder.encode("" + AppConstants.appId, "UTF-8"))
                sb2.append("&businessId=")
                sb2.append(URLEncoder.encode("" + AppConstants.businessId, "UTF-8"))
                sb2.append("&timezone=")
                sb2.append(URLEncoder.encode(timeZone, "UTF-8"))
                sb2.append("&chatType=")
                sb2.append(URLEncoder.encode(chatType, "UTF-8"))
                sb2.append(fixedSessionParam)
                string = sb2.toString()
            }
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
        val postIntakeUrlRequest: Request<*> = PostIntakeUrlRequest(string, this@IntakeActivity,
            Response.Listener<String> { s: String? ->
                LoaderUtil.hideLoader()
                try {
                    val jsonObject = JSONObject(s)
                    val status = jsonObject.getString("status")
                    if (status.equals("success", ignoreCase = true)) {
                        val data = JSONObject(jsonObject.getString("data"))
                        AppUtils.logAnalyticsEvent(mFirebaseAnalytics, "chat", "chat_start", consultant)
                        AppUtils.logCleverTapEvent(cleverTapAPI, "chat_start", consultant)

                        // Each successful chat start clears the five_min_tips preference.
                        sharedPreferences.edit().putBoolean("five_min_tips", false).apply()

                        // Only callSource 2 keeps its own source and passes true; every other
                        // source is forwarded as 2 with false and also logs Chat_start_list.
                        if (callSource == 2) {
                            openChatAstrologerList(data.getLong("id"), callSource, true)
                        } else {
                            cleverTapAPI.pushEvent("Chat_start_list")
                            AppUtils.logFirebaseEvent(mFirebaseAnalytics, self, "Chat",
                                "Chat_start_list")
                            openChatAstrologerList(data.getLong("id"), 2, false)
                        }

                        val map: MutableMap<String, Any> = HashMap()
                        map.put("Type", "Chat")

                        if (callSource == 2) {
                            map.put("Source", "Astrologer_Profile_chat")
                        } else {
                            map.put("Source", "Chat_list")
                        }
                        cleverTapAPI.pushEvent("intake_form_submit", map)
                    } else {
                        AppUtils.showToast(self, jsonObject.getString("reason"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LoaderUtil.hideLoader()
                }
            }, Response.ErrorListener { error -> hideLoaderOnError(error) })
        // 60 s timeout with one retry, so a slow server can receive this submission twice.
        postIntakeUrlRequest.setRetryPolicy(DefaultRetryPolicy(60000, 1, 1f))
        AppController.getInstance().addToRequestQueue(postIntakeUrlRequest)
    }

    private fun checkGcmRegistration() {
        val string: String = (AppConstants.gcmStatusUrl + "?userId=" + userId).trim()
        val stringRequest: Request<String> =
            object : StringRequest(0, string, Response.Listener<String> { response: String? ->
                try {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getString("status")
                    // Treated as registered unless the server says otherwise
                    var hasGcmId = true
                    if (status.equals("success", ignoreCase = true)) {
                        val data = JSONObject(jsonObject.getString("data"))
                        if (data.has("hasGcmId") && !data.isNull("hasGcmId")) {
                            hasGcmId = data.getBoolean("hasGcmId")
                        }
                    }
                    isAutoFillEnabled = hasGcmId
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                val error_ = "" + error.message
                Log.e("Exception", error_)
            }) {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    // Sends getDisplayName as the Authorization value and the user id as id;
                    // version falls back to an empty string when app_version is not stored.
                    headers.put("Authorization", getDisplayName(this@IntakeActivity))
                    headers.put("id", getUserId2(this@IntakeActivity))
                    headers.put("app_id", "" + AppConstants.appId)
                    headers.put("business_id", "" + AppConstants.businessId)
                    headers.put("version", sharedPreferences.getString("app_version", "") + "")
                    return headers
                }
            }
        // 6 s timeout with one retry and backoff multiplier 1, so the second try also waits 6 s.
        stringRequest.setRetryPolicy(
            DefaultRetryPolicy(6000,
                1, 1f))
        AppController.getInstance().addToRequestQueue(stringRequest)
    }

    companion object {

        /**
         * These static accessors expose private state to callers outside the activity. Several
         * return a field other than the one their name suggests: city, isBusy, isChatIntake,
         * isPhoneVerified.
         */
        @JvmStatic
        fun getUserId2(activity: IntakeActivity): String {
            return activity.userId
        }


        @JvmStatic
        fun getPartnerName(activity: IntakeActivity): String {
            return activity.city
        }


        @JvmStatic
        fun getBirthPlace(activity: IntakeActivity): String {
            return activity.birthPlace
        }


        @JvmStatic
        fun getKundliId(activity: IntakeActivity): Long {
            return activity.firstDatumId
        }

        @JvmStatic
        fun getFirebaseActive(activity: IntakeActivity): Boolean {
            return activity.firebaseActive
        }

        @JvmStatic
        fun getPoFlag(activity: IntakeActivity): Boolean {
            return activity.isBusy
        }

        @JvmStatic
        fun isChatStarted(activity: IntakeActivity): Boolean {
            return activity.isChatIntake
        }

        @JvmStatic
        fun getOfferAccepted(activity: IntakeActivity): Boolean {
            return activity.isPhoneVerified
        }

        @JvmStatic
        fun getTimezone2(activity: IntakeActivity): String {
            return activity.timeZone
        }
    }



}
