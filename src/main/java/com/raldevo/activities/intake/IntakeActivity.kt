package com.raldevo.activities.intake

import com.raldevo.adapters.BlockAdapter
import com.raldevo.adapters.DialogHelper
import com.google.android.gms.analytics.Tracker
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.raldevo.R
import com.raldevo.chatModule.ChatAstrologerlistActivity
import com.raldevo.controller.ApiEndPointInterface
import com.raldevo.controller.AppController
import com.raldevo.models.Astrologer
import com.raldevo.models.intake.Block
import com.raldevo.models.kundli.KundliSortedList.Datum
import com.raldevo.models.recently_searched_places.RecentlySearchPlacesModel
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.analytics.FirebaseAnalytics
import com.raldevo.databinding.IntakeBinding
import java.net.URLEncoder
import java.util.Calendar
import org.json.JSONObject
import com.raldevo.models.AstroPricing
import io.reactivex.disposables.CompositeDisposable
import com.raldevo.utils.AppConstants
import com.raldevo.utils.AppUtils
import com.raldevo.utils.LoaderUtil

class IntakeActivity : AppCompatActivity() {
    private var isDataLoaded = false
    private var isPhoneVerified = false
    private var calendar: Calendar? = null
    private var dialogHelper: DialogHelper? = null
    private var mr_dialog: DialogHelper? = null
    private var selectedAstrologerId: BlockAdapter? = null
    private var pageNumber = 0
    private var selectedTopic: BlockAdapter? = null
    private var selectedBlock: BlockAdapter? = null
    private var isPartner = false
    private var firebaseActive = false
    private var astroListItem: Astrologer? = null
    private var callSourceRefresh: Boolean = false
    private var successfulPageChange: Boolean = false
    private var isUnreadMsgDialogShown: Boolean = false
    private var redTickVisible: Boolean = false
    private var partnerSelected: Boolean = false
    private var datumPartner: Datum? = null
    private var datumForm: Datum? = null
    private var doublePartner: Boolean = false
    private var verifyPriced: Boolean = false
    private var priceData: AstroPricing? = null
    private var small: Boolean = false
    private lateinit var intakeBinding: IntakeBinding
    private var nameEntered = false
    private var genderSelected = false
    private var dobSelected = false
    private var tobSelected = false
    private var firstStepDone = false
    private var secondStepDone = false
    private var thirdStepDone = false
    private var fourthStepDone = false
    private var fifthStepDone = false
    private var isKundliListLoaded = false
    private var topicSelected = false
    private var client: ApiEndPointInterface? = null
    private var listenerFirst: ApiEndPointInterface? = null
    private var listenerSecond: ApiEndPointInterface? = null
    private var listenerThird: ApiEndPointInterface? = null
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var cleverTapAPI: CleverTapAPI
    private var analyticsTracker: Tracker? = null
    private lateinit var sharedPreferences: SharedPreferences
    private var self: IntakeActivity = this
    private val disposables = CompositeDisposable()
    private var requestId = 1L
    private var authToken = ""
    private var userId = ""
    private var countryCode = ""
    private var mobileNumber = ""
    private var kundliList = ArrayList<Datum>()
    private var partnerKundliList = ArrayList<Datum>()
    private val pageSize = 500
    private var currentPage = 1
    private var hasMorePages = true
    private var callSource = 1
    private var astrologerId = -1L
    private var consultationMode = "ask"
    private var consultant = ""
    private var callType2 = "NORMAL"
    private var callType = "NORMAL"
    private var userName = ""
    private var birthDate = ""
    private var birthTime = ""
    private var placeOfBirth = ""
    private var maritalStatus = ""
    private var occupation = ""
    private var topicOfConcern = ""
    private var partnerName = ""
    private var partnerBirthDate = ""
    private var cityName = ""
    private var partnerBirthTime = ""
    private var partnerBirthPlace = ""
    private var languages = ""
    private var problemArea = ""
    private var comments = ""
    private var deviceDetails = ""
    private var appVersion = ""
    private var strength = ""
    private var speed = ""
    private var networkLevel = ""
    private var formDetailId = -1L
    private var endTimeMillis = -1L
    private var autoFilledOnce: Boolean = true
    private var countryFlag = "1"
    private var kundliName = ""
    private var gender = ""
    private var birthDay = "1"
    private var birthMonth = "1"
    private var birthYear = "2022"
    private var birthHour = "1"
    private var birthMinute = "1"
    private var placeName = "New Delhi, Delhi, India"
    private var latitude = 28.63576
    private var longitude = 77.22445
    private var timezone = "Asia/Kolkata"
    private var partnerGender = ""
    private var callerNumber = ""
    private var partnerTimezone = ""
    private var requestToken = ""
    private var partnerPlaceId = ""
    private var consultationDuration = "1"
    private var englishSelected = true
    private var languageBlocks = ArrayList<Block>()
    private var topicBlocks = ArrayList<Block>()
    private var problemBlocks = ArrayList<Block>()
    private var searchQuery = ""
    private val placeRequestCode = 9002
    private val partnerPlaceRequestCode = 9003
    private var isNumberVerified = true
    private var recentPlaces = ArrayList<RecentlySearchPlacesModel>()

    /**
     * Turns the button grey and makes it non-clickable. enableButton reverses every change made
     * here.
     */
    private fun disableButton(parentLayout: RelativeLayout, textViewAdd: TextView) {
        parentLayout.background = ContextCompat.getDrawable(self, R.drawable.rounded_button_grey)
        textViewAdd.setTextColor(ContextCompat.getColor(self, R.color.new_gray))
        parentLayout.isEnabled = false
        parentLayout.isClickable = false
    }

    private fun enableButton(parentLayout: RelativeLayout, textViewAdd: TextView) {
        parentLayout.background = ContextCompat.getDrawable(self, R.drawable.button_background_border)
        textViewAdd.setTextColor(ContextCompat.getColor(self, R.color.textColorBlackNew))
        parentLayout.isEnabled = true
        parentLayout.isClickable = true
    }

    // Records the connection type and its speed, then places the call.
    private fun collectNetworkInfoAndSubmit() {
        val connectivityManager = this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        val net = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)

        val s = "wifi"
        // Wifi is checked before mobile data, so a device with both connected always reports wifi.
        // If neither is connected, strength and speed keep their earlier values.
        if (wifi!!.isConnectedOrConnecting) {
            val wifiManager = this.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            // The RSSI is bucketed into 5 levels, so speed holds "0" to "4" on wifi rather than a
            // throughput figure.
            val level = WifiManager.calculateSignalLevel(wifiInfo.rssi, 5)
            Log.e("wifiLevel", level.toString())
            strength = s
            speed = level.toString()
        } else if (net!!.isConnectedOrConnecting) {
            var mobiledown = 0
            var mobileup = 0
            val connManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connManager.activeNetwork
            val capabilities = connManager.getNetworkCapabilities(network)
            try {
                // Bandwidth is reported in kbps and divided by 1000, so values are whole Mbps and
                // anything under 1000 kbps becomes 0. For example, 2500 kbps down gives 2. If
                // capabilities is null the catch leaves both values at 0.
                mobiledown = capabilities!!.linkDownstreamBandwidthKbps / 1000
                mobileup = capabilities.linkUpstreamBandwidthKbps / 1000
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
            Log.e("mobiledownspeed", mobiledown.toString())
            val s2 = "mobileData"
            // Stored as "up|down" in Mbps, upload first. For example, 1 Mbps up and 12 Mbps down
            // gives "1|12".
            val s3 = "$mobileup|$mobiledown"
            strength = s2
            speed = s3
        }
        // The emergency check runs only after the network fields are set, so the emergency path
        // returns before any intake submission and never reaches submitIntake.
        if (callType2.equals("Emergency", ignoreCase = true)) {
            startEmergencyCall()
            return
        }
        // Any callType2 other than emergency or video call submits with an empty type.
        if (callType2.equals("VIDEO_CALL", ignoreCase = true)) {
            submitIntake("VIDEO_CALL")
        } else {
            submitIntake("")
        }
    }

    private fun requestOtp(phone: String, countryCode: String) {
        LoaderUtil.show(self, "Please wait...")
        var urlTemp = ""
        // If encoding throws, the URL becomes empty and the request still gets queued, so the
        // failure then shows up through the error listener.
        urlTemp = try {
            (AppConstants.VERIFY_MOBILE_URL
                    + "?countryCode=" + URLEncoder.encode(countryCode, "UTF-8")
                    + "&userId=" + URLEncoder.encode("" + userId, "UTF-8")
                    + "&mobile=" + URLEncoder.encode(phone, "UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        val activity = this
        val sr = object : StringRequest(
            Request.Method.POST, urlTemp,
            Response.Listener { response -> onOtpVerified(activity, phone, response) },
            Response.ErrorListener { error -> showRequestError(activity, error) }
        ) {}
        // Timeout is 60 seconds with zero retries, so an OTP request is sent once and is never
        // repeated by Volley.
        sr.setRetryPolicy(
            DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        AppController.getInstance().addToRequestQueue(sr)
    }

    private fun startPrimaryFlow() {
        submitIntakeForm()
    }

    private fun requestLogout() {
        // userId is appended without URL encoding, unlike the OTP request.
        val urlTemp = AppConstants.CHECK_LOGOUT_URL + "?userId=" + userId
        val activity = this
        val sr = object : StringRequest(
            Request.Method.POST,
            urlTemp,
            Response.Listener { response -> onLogoutResponse(activity, response) },
            Response.ErrorListener { error -> onEmptyError(error) }
        ) {}
        // Uses a 6 second timeout with Volley's default retry count, so this request may be sent
        // more than once.
        sr.setRetryPolicy(
            DefaultRetryPolicy(
                6000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        AppController.getInstance().addToRequestQueue(sr)
    }

    /**
     * These accessors hand out the activity's live fields. The recentPlaces list and the
     * preferences object are returned by reference, not as copies.
     */
    companion object {
        fun getRequestToken(activity: IntakeActivity): String {
            return activity.requestToken
        }

        fun getEndTimeMillis(activity: IntakeActivity): Long {
            return activity.endTimeMillis
        }

        fun getCallerNumber(activity: IntakeActivity): String {
            return activity.callerNumber
        }

        fun getCityName(activity: IntakeActivity): String {
            return activity.cityName
        }

        fun getConsultationDuration(activity: IntakeActivity): String {
            return activity.consultationDuration
        }

        fun getRecentPlaces(activity: IntakeActivity): ArrayList<RecentlySearchPlacesModel> {
            return activity.recentPlaces
        }

        fun getAstroPricing(activity: IntakeActivity): AstroPricing? {
            return activity.priceData
        }

        fun getPrefsStore(activity: IntakeActivity): SharedPreferences {
            return activity.sharedPreferences
        }

        /**
         * Exactly one gender circle gets the filled drawable and the other two get the outline, so
         * this handler and the Other handler each reset all three circles.
         */
        private fun onGenderFemaleClick(activity: IntakeActivity, view: View) {
            activity.gender = "Female"
            activity.intakeBinding.maleCircle.background = ContextCompat.getDrawable(
                activity.self,
                R.drawable.circle_white_yellow_outline
            )
            activity.intakeBinding.femaleCircle.background = ContextCompat.getDrawable(
                activity.self,
                R.drawable.circle
            )
            activity.intakeBinding.otherCircle.background = ContextCompat.getDrawable(
                activity.self,
                R.drawable.circle_white_yellow_outline
            )
            activity.genderSelected = true
            activity.showStep3()
        }

        private fun onGenderOtherClick(activity: IntakeActivity, view: View) {
            activity.gender = "Other"
            activity.intakeBinding.maleCircle.background = ContextCompat.getDrawable(
                activity.self,
                R.drawable.circle_white_yellow_outline
            )
            activity.intakeBinding.femaleCircle.background = ContextCompat.getDrawable(
                activity.self,
                R.drawable.circle_white_yellow_outline
            )
            activity.intakeBinding.otherCircle.background = ContextCompat.getDrawable(
                activity.self,
                R.drawable.circle
            )
            activity.genderSelected = true
            activity.showStep3()
        }

        /**
         * On success, both branches finish the activity before the intake_form_submit event is
         * pushed. The push still runs because finish() does not end this method.
         */
        private fun handleEmergencyResponse(activity: IntakeActivity, response: String) {
            try {
                val jsonObject = JSONObject(response)
                Log.d("Emergency", jsonObject.toString())
                if (jsonObject.getString("status").equals("success", ignoreCase = true)) {
                    AppUtils.logFirebaseEvent(
                        activity.mFirebaseAnalytics,
                        "Call",
                        "Call_start",
                        activity.consultant
                    )
                    AppUtils.logCleverTapEvent(activity.cleverTapAPI, "Call_start", activity.consultant)
                    // Resets the five_min_tips flag whenever an emergency call starts
                    // successfully.
                    activity.sharedPreferences.edit().putBoolean("five_min_tips", false).apply()
                    // callSource 2 opens the astrologer chat list with NEW_TASK and CLEAR_TASK,
                    // which clears the back stack. Every other source just closes this screen.
                    if (activity.callSource == 2) {
                        val callintent = Intent(activity.self, ChatAstrologerlistActivity::class.java)
                        callintent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        callintent.putExtra("from", activity.callSource)
                        activity.startActivity(callintent)
                        activity.finish()
                    } else {
                        activity.cleverTapAPI.pushEvent("Call_start_list")
                        AppUtils.logFirebaseScreenEvent(
                            activity.mFirebaseAnalytics,
                            activity.self,
                            "Call",
                            "Call_start_list"
                        )
                        activity.finish()
                    }
                    val CleverTap = HashMap<String, Any>()
                    CleverTap["Type"] = "Call"
                    if (activity.callSource == 2) {
                        CleverTap["Source"] = "Astrologer_Profile_call"
                    } else {
                        CleverTap["Source"] = "Call_list"
                    }
                    activity.cleverTapAPI.pushEvent("intake_form_submit", CleverTap)
                } else {
                    AppUtils.showToast(activity.self, jsonObject.getString("reason"))
                    LoaderUtil.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LoaderUtil.dismiss()
            }
        }

        private fun onEmergencyCallError(activity: IntakeActivity, error: VolleyError) {
            AppUtils.showToast(
                activity.self,
                activity.resources.getString(R.string.call_failed_contact_customer_support)
            )
            error.printStackTrace()
            LoaderUtil.dismiss()
        }

        private fun onSubmitClick(activity: IntakeActivity, view: View) {
            activity.fourthStepDone = true
            activity.showStep9()
        }

        /**
         * The self parameter shadows the activity field. self.self is the activity's context
         * reference.
         */
        private fun onOtpVerified(
            self: IntakeActivity,
            phone: String,
            response: String
        ) {
            LoaderUtil.dismiss()
            try {
                val jsonObject = JSONObject(response)
                // On success the verified number is saved under verified_number and the verify
                // layout is hidden. On any other status, isNumberVerified is left unchanged.
                if (jsonObject.getString("status").equals("success", ignoreCase = true)) {
                    val store = self.sharedPreferences
                    store.edit().putString("verified_number", phone).apply()
                    self.intakeBinding.phoneNumberText.setText(phone)
                    self.intakeBinding.verifyNumberLayout.setVisibility(View.GONE)
                    self.isNumberVerified = true
                } else {
                    AppUtils.showToast(self.self, self.resources.getString(R.string.something_went_wrong))
                }
            } catch (e: Exception) {
                // The loader was already dismissed above, so a parse failure dismisses it a second
                // time.
                e.printStackTrace()
                LoaderUtil.dismiss()
            }
        }

        /**
         * When isPhoneVerified is true the form moves forward to step 10. Otherwise it goes
         * through validation and submission.
         */
        private fun onNextClick(activity: IntakeActivity, view: View) {
            if (activity.isPhoneVerified) {
                activity.fifthStepDone = true
                activity.showStep10()
            } else {
                activity.validateAndSubmit()
            }
        }

        private fun onSkipClick(activity: IntakeActivity, view: View) {
            // Skipping marks the kundli list as loaded so that validation does not wait for it.
            activity.isKundliListLoaded = true
            activity.validateAndSubmit()
        }

        private fun showRequestError(activity: IntakeActivity, error: VolleyError) {
            AppUtils.handleVolleyError(activity.applicationContext, error)
            LoaderUtil.dismiss()
        }

        private fun onEmptyError(error: VolleyError?) {}

        private fun onLogoutResponse(self: IntakeActivity, response: String) {
            try {
                val jsonObject = JSONObject(response)
                // Only a "success" status logs the user out. Any other response or a parse failure
                // leaves the session as it is.
                if (jsonObject.getString("status").equals("success", ignoreCase = true)) {
                    AppUtils.showToast(self.self, self.getString(R.string.logout_message))
                    AppUtils.logoutUser(self.sharedPreferences, self.self)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun onRefreshClick(activity: IntakeActivity, view: View) {
            activity.launchPhoneVerification()
        }

        private fun onLanguageToggleClick(activity: IntakeActivity, view: View) {
            // Toggles English selection. The filled yellow background and tick icon mean selected,
            // and the bordered background and plus icon mean not selected. updateLanguages is then
            // called to rebuild the language choice.
            if (activity.englishSelected) {
                activity.englishSelected = false
                activity.intakeBinding.englishLanguageLayout.background = ContextCompat.getDrawable(
                    activity.self,
                    R.drawable.button_yellow_white_border
                )
                activity.intakeBinding.englishLanguageIcon.setImageResource(R.drawable.language_plus)
            } else {
                activity.englishSelected = true
                activity.intakeBinding.englishLanguageLayout.background = ContextCompat.getDrawable(
                    activity.self,
                    R.drawable.button_yellow
                )
                activity.intakeBinding.englishLanguageIcon.setImageResource(R.drawable.language_tick)
            }
            activity.updateLanguages()
        }
    }

}
