/*
 * Runs a ten-step intake wizard for birth details, phone number and consultation preferences, then
 * starts a call, emergency call or chat with the astrologer from the launch intent. onCreate calls
 * initialize first, as it sets the preferences, analytics and API handles used everywhere, then
 * opens either the blank form or the details screen that loadUserDetails and fetchKundliSortedList
 * fill. validateAndSubmit, fetchTimeZone and saveKundli save birth details over RxJava; phone
 * checks and the final start use Volley and open the astrologer list. State lives in activity
 * fields that the companion helpers read and write on the instance passed in.
 */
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.core.content.ContextCompat
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.raldevo.R
import com.raldevo.chatModule.FreeChatAstrologerlistActivity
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
import com.android.volley.AuthFailureError
import com.raldevo.home.kundli.activity.EditKundliActivity
import org.json.JSONException
import android.annotation.SuppressLint
import android.view.WindowManager
import android.widget.Toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import com.raldevo.models.kundli.KundliSortedList.KundliSortedListResponse
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.view.Gravity
import android.view.Window
import android.view.inputmethod.InputMethodManager
import com.raldevo.mvvm.model.response.time_zone.TimeZoneRequest
import java.util.ArrayList
import com.raldevo.mvvm.model.response.time_zone.TimeZoneResponse
import android.text.Editable
import android.text.TextWatcher
import java.util.Date
import com.google.android.gms.analytics.HitBuilders.EventBuilder
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.TimePicker
import com.raldevo.models.kundli.SaveKundli.Response.SaveKundliListResponse
import com.raldevo.models.kundli.SaveKundli.SaveKundliRequest
import java.text.SimpleDateFormat
import java.util.Locale
import android.widget.ImageView
import android.widget.LinearLayout
import com.raldevo.activities.NewRaldevoSearchActvity
import com.raldevo.activities.VerifyPhoneNumberEnterOTPActivity
import com.firebase.ui.auth.AuthUI
import com.raldevo.models.RecentlySearchedPlacesResponse
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import android.os.Bundle
import com.raldevo.models.UniversalAstrologerListModel
import com.squareup.picasso.Picasso
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder
import com.raldevo.adapters.IntakeFieldAdapter

// Part of the IntakeActivity class: intake form validation, submitting the call request and
// loading the kundli lists. The remaining members are declared in the other parts of the class.
/**
 * Intake form that collects the user's name, birth date and time, place and phone number.
 */
class IntakeActivity : AppCompatActivity() {
    private var isDataLoaded = false
    /**
     * When true, tapping the step-7 layout jumps to step 10 instead of submitting. resetForm sets
     * it for single-person suggested-offer forms, and getOfferAccepted exposes it.
     */
    private var isPhoneVerified = false
    private var calendar: Calendar? = null
    private var dialogHelper: DialogHelper? = null
    private var mr_dialog: DialogHelper? = null
    private var selectedAstrologerId: BlockAdapter? = null
    /**
     * Sent as the page argument of the sorted kundli list request in fetchKundliSortedList.
     */
    private var pageNumber = 0
    private var selectedTopic: BlockAdapter? = null
    private var selectedBlock: BlockAdapter? = null
    private var isPartner = false
    /**
     * Set only by checkFirebaseActive from the server's isFirebaseActive value. While it is false,
     * typing a phone number never starts sendVerificationCode. It is also handed to the edit
     * screen as isFirebaseOn.
     */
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
  /*
   * Highlights the chosen intake step: sets its drawable, shows only its layout
   * and resets the backgrounds of the other step indicators.
   */
    // ── Views ────────────────────────────────────────────────────────────────
    /**
     * These flags start false on every new instance, so each step gate starts closed.
     */
    // highlightStep takes the step number, then the dot and image of that step,
    // then the dots and images of all other steps in order.
    private lateinit var intakeBinding: IntakeBinding
    private var nameEntered = false
    // ── State flags ──────────────────────────────────────────────────────────
    private var genderSelected = false
    private var dobSelected = false
    private var tobSelected = false
    /**
     * Like the other step flags here, it starts false on each new screen, so the matching dot
     * stays locked until its step is reached.
     */
    private var firstStepDone = false
    private var secondStepDone = false
    private var thirdStepDone = false
    /**
     * Set when the step-8 layout is tapped (the companion onSubmitClick). It unlocks dots 3 and 9
     * and the eighth-step outline, and resetForm clears it.
     */
    private var fourthStepDone = false
    /**
     * Set by onNextClick when the phone already counts as verified. It unlocks dot 10 and the
     * ninth-step outline.
     */
    private var fifthStepDone = false
    /**
     * Set by the ninth-step skip. It only drives the tenth-step outline in highlightSteps.
     */
    private var isKundliListLoaded = false
    private var topicSelected = false
    private var client: ApiEndPointInterface? = null
    private var listenerFirst: ApiEndPointInterface? = null
    private var listenerSecond: ApiEndPointInterface? = null
    private var listenerThird: ApiEndPointInterface? = null
    //Analytics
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
    /**
     * Rows of the partner list: a New placeholder at index 0, then the saved kundlis. A size of 2
     * therefore means exactly one saved kundli, which onPartnerCheckClick and onBackPressed test.
     */
    private var kundliList = ArrayList<Datum>()
    private var partnerKundliList = ArrayList<Datum>()
    private val pageSize = 500
    private var currentPage = 1
    private var hasMorePages = true
    /**
     * Comes from the from extra. The value 2 selects the profile analytics labels and a
     * task-clearing launch of the astrologer list; any other value is reported as a list source.
     */
    private var callSource = 1
    private var astrologerId = -1L
    private var consultationMode = "ask"
    /**
     * Text from the consultant extra, attached to the chat start and emergency call start
     * analytics events.
     */
    private var consultant = ""
    /**
     * Starts as the callType extra. collectNetworkInfoAndSubmit branches on it, and submitIntake
     * then rewrites it to FIXED, VIDEO_CALL or NORMAL before sending it, so a later read sees the
     * rewritten value.
     */
    private var callType2 = "NORMAL"
    /**
     * Read from the user_recent_activity preference in initialize; loadUserDetails compares it,
     * but sends AppConstants.SERVICE_ID whichever way the comparison goes.
     */
    private var callType = "NORMAL"
    // ── Form field values ────────────────────────────────────────────────────
    private var userName = ""
    private var birthDate = ""
    /**
     * The first person's birth date formatted as dd MMMM yyyy by fillFirstPerson and shown in the
     * first date summary.
     */
    private var birthTime = ""
    private var placeOfBirth = ""
    /**
     * Required by onSubmitValidate. It is filled from the intake details reply or from the edit
     * screen's result and sent with getIntakeDetails.
     */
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
    /**
     * fetchKundliSortedList checks and fills the partner row whose id equals this value; when no
     * row matches, no partner is filled in.
     */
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
    /**
     * Starting place of the form, with the coordinates below. resetForm restores the same values,
     * and the place search result or a recent place replaces them.
     */
    private var placeName = "New Delhi, Delhi, India"
    private var latitude = 28.63576
    private var longitude = 77.22445
    private var timezone = "Asia/Kolkata"
    private var partnerGender = ""
    private var callerNumber = ""
    private var partnerTimezone = ""
    private var requestToken = ""
    private var partnerPlaceId = ""
    /**
     * validateAndSubmit requires it to be non-empty for suggested-offer submissions, and
     * highlightSteps uses it to pick the tenth-step outline colour.
     */
    private var consultationDuration = "1"
    /**
     * English starts chosen, but languageIds stays empty until updateLanguages runs after a toggle
     * or the edit screen returns its ids.
     */
    private var englishSelected = true
    private var languageBlocks = ArrayList<Block>()
    private var topicBlocks = ArrayList<Block>()
    private var problemBlocks = ArrayList<Block>()
    private var searchQuery = ""
    private val placeRequestCode = 9002
    private val partnerPlaceRequestCode = 9003
    private var isNumberVerified = true
    /**
     * Replaced by loadRecentlySearchedPlaces. selectRecentPlace indexes it with the adapter's
     * click position, so the adapter must always be given this same list.
     */
    private var recentPlaces = ArrayList<RecentlySearchPlacesModel>()

    /**
     * Greys the button out and blocks taps. enableButton reverses both, and the text watchers in
     * initialize switch between the two as the field empties or fills.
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
        // Both legacy network lookups are made first so the branch below can tell Wi-Fi from
        // mobile data.
        val connectivityManager = this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        val net = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)

        val s = "wifi"
        if (wifi!!.isConnectedOrConnecting) {
            val wifiManager = this.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            // calculateSignalLevel with 5 levels gives 0 to 4, so speed becomes a single digit
            // such as "3" on Wi-Fi.
            val level = WifiManager.calculateSignalLevel(wifiInfo.rssi, 5)
            Log.e("wifiLevel", level.toString())
            strength = s
            speed = level.toString()
        } else if (net != null && net.isConnectedOrConnecting) {
            var mobiledown = 0
            var mobileup = 0
            val connManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connManager.activeNetwork
            val capabilities = connManager.getNetworkCapabilities(network)
            try {
                // Bandwidth in kbps divided by 1000 gives whole Mbps: 12500 down and 3000 up
                // become speed "3|12", upstream first. A failure here leaves both at 0, giving
                // "0|0".
                mobiledown = capabilities!!.linkDownstreamBandwidthKbps / 1000
                mobileup = capabilities.linkUpstreamBandwidthKbps / 1000
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
            Log.e("mobiledownspeed", mobiledown.toString())
            val s2 = "mobileData"
            val s3 = "$mobileup|$mobiledown"
            strength = s2
            speed = s3
        }
        // Emergency calls use their own endpoint and return here; otherwise only VIDEO_CALL is
        // passed through, and any other type goes as an empty request type that submitIntake turns
        // into NORMAL or FIXED.
        if (callType2.equals("Emergency", ignoreCase = true)) {
            requestEmergencyCall()
            return
        }
        if (callType2.equals("VIDEO_CALL", ignoreCase = true)) {
            submitIntake("VIDEO_CALL")
        } else {
            submitIntake("")
        }
    }

    /**
     * Records the number with the verification endpoint for this user; onOtpVerified then stores
     * it locally and hides the verify prompt. The retry count is 0, so each call sends the request
     * once, with a 60-second timeout.
     */
    private fun requestOtp(phone: String, countryCode: String) {
        LoaderUtil.show(self, "Please wait...")
        var urlTemp = ""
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
        sr.setRetryPolicy(
            DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        AppController.getInstance().addToRequestQueue(sr)
    }

    /**
     * Entry to the chat start; the companion clearSecondPerson calls it.
     */
    private fun startPrimaryFlow() {
        submitIntakeForm()
    }

    /**
     * Posts to the logout check endpoint for this user, only from onCreate for chat intakes. A
     * success reply logs the user out in onLogoutResponse; network errors are ignored through
     * onEmptyError.
     */
    private fun requestLogout() {
        val urlTemp = AppConstants.CHECK_LOGOUT_URL + "?userId=" + userId
        val activity = this
        val sr = object : StringRequest(
            Request.Method.POST,
            urlTemp,
            Response.Listener { response -> onLogoutResponse(activity, response) },
            Response.ErrorListener { error -> onEmptyError(error) }
        ) {}
        sr.setRetryPolicy(
            DefaultRetryPolicy(
                6000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        AppController.getInstance().addToRequestQueue(sr)
    }

    private var languageIds: String = ""
    private var phoneNumber: String = ""
    private var hasPartner: Boolean = false
    private var hasTwoPartners: Boolean = false
    private var isDateSelected: Boolean = false
    private var isBusy: Boolean = false
    private var isChatIntake: Boolean = false
    private var fromPo: Boolean = false
    private var cancelLast: Boolean = false
    private var isOfferV3: Boolean = false
    private lateinit var astrologerListModel: Astrologer
    private var chatType: String = ""
    private var fixedSessionId: Long = 0
    private var isAutoFillEnabled = false
    private var isAutoSubmit: Boolean = false
    private var timeZone: String = ""
    private lateinit var apiEndPointInterfaceKundli: ApiEndPointInterface
    private var emailText: String = ""
    private var phoneNumber2: String = ""
    private var countryCode2: String = ""
    private var appVersionUser: String = ""
    private var source: String = ""
    private var maritalStatus2: String = ""
    private lateinit var ownDatum: Datum
    private var birthPlace: String = ""
    private var intakeFormId: String = ""
    private var birthTime2: String = ""
    private var birthPlace2: String = ""
    private var city: String = ""
    private var detailId: Long = -1L
    private var firstDatumId: Long = 0
    private var isPhoneVerified2 = false
    private var hindiSelected = false
    private var isFormSubmitted = false
    private var kundliId: Long = 0
    /**
     * Binds the details screen's buttons. Skip, cancel, next and back all open the edit screen
     * through openEditIntake, so they behave the same.
     */
    private fun setupClickListeners() {
        intakeBinding.partnerCheckBox.setOnClickListener { view -> onPartnerCheckClick(this, view) }
        intakeBinding.submitButton.setOnClickListener { view -> onSubmitValidate(this, view) }
        intakeBinding.editKundliButton.setOnClickListener { view -> onEditKundliClick(this, view) }
        intakeBinding.skipButton.setOnClickListener { view -> onSkipClick2(this, view) }
        intakeBinding.cancelButton.setOnClickListener { view -> onCancelClick(this, view) }
        intakeBinding.nextButton.setOnClickListener { view -> onNextClick2(this, view) }
        intakeBinding.backButton.setOnClickListener { view -> onBackClick(this, view) }
    }

    // The wizard's remaining handlers: the step buttons, the gender and language choices, the
    // place and phone checks, and the step dots (which reopen a step once its gate allows).
    private fun bindClickListeners() = with(intakeBinding) {
        btnSubmit1.setOnClickListener {
            // The name is captured before any validation; validateAndSubmit checks it and
            // saveKundli reads the input again.
            fullName = etName.text.toString().trim()
            showStep2()
        }
        maleCircle.setOnClickListener { v -> onMaleSelected(self, v) }
        femaleCircle.setOnClickListener { v -> onGenderFemaleClick(self, v) }
        otherCircle.setOnClickListener { v -> onGenderOtherClick(self, v) }
        // Tapping the third step's layout marks it done and moves to step 4; the fourth step and
        // the place layout follow the same pattern for steps 5 and 6.
        thirdStepLayout.setOnClickListener(::onShowStep4Click)
        fourthStepLayout.setOnClickListener(::onShowStep5Click)
        placeText.setOnClickListener(::onPlaceClick)
        placeLayout.setOnClickListener(::onShowStep6Click)
        btnSubmit6.setOnClickListener(::onPhoneNextClick)
        verifyNumberLayout.setOnClickListener { v -> onRefreshClick(self, v) }
        seventhStepLayout.setOnClickListener { v -> onNextClick(self, v) }
        // The lambda form resolves to the companion onSubmitClick(activity, view), which marks
        // step 8 done and opens step 9. The reference on tenthStepLayout resolves to the
        // one-argument member, which submits.
        eighthStepLayout.setOnClickListener { v -> onSubmitClick(self, v) }
        ninthStepLayout.setOnClickListener { v -> onSkipClick(self, v) }
        tenthStepLayout.setOnClickListener(::onSubmitClick)
        englishLanguageLayout.setOnClickListener { v -> onLanguageToggleClick(self, v) }
        hindiLanguageLayout.setOnClickListener { v -> toggleLanguageSelection(self, v) }
        dot1.setOnClickListener(::onStepDotsClick)
        dot2.setOnClickListener(::onStep2Click)
        dot3.setOnClickListener(::onStep3Click)
        dot4.setOnClickListener(::onPendingStepClick)
        dot5.setOnClickListener { v -> onStep5Click(self, v) }
        dot6.setOnClickListener { v -> onStep6Click(self, v) }
        dot7.setOnClickListener { v -> onStep7Click(self, v) }
        dot8.setOnClickListener(::onStep8Clicked)
        dot9.setOnClickListener(::onStep9Clicked)
        // dot10 is wired to onStep7Clicked, which opens step 10 once fifthStepDone is set.
        dot10.setOnClickListener(::onStep7Clicked)
    }

    // Language ids of the chosen languages: 1 English, 2 Hindi.
    private fun updateLanguages() {
        // listOfNotNull drops the languages not chosen, so English alone gives "1", both give
        // "1,2" and neither gives an empty string.
        languageIds = listOfNotNull("1".takeIf { englishSelected }, "2".takeIf { hindiSelected }).joinToString(",")
    }

    /**
     * All three lists scroll vertically. onCreate and resetForm both call this, so each call
     * replaces the existing layout managers.
     */
    private fun setupSelectionLists() = with(intakeBinding) {
        for (list in listOf(kundliRecyclerView, partnerKundliRecyclerView, recentPlacesRecyclerView))
            list.layoutManager = LinearLayoutManager(self)
    }

    // Shows the loaded or edited intake number.
    private fun populateFields() {
        intakeBinding.phoneNumberText.text = phoneNumber
    }

    /**
     * Used by the first list's click handler so that a kundli already chosen as the partner cannot
     * also become the first person.
     */
    private fun getPartnerKundliId(): Long = detailId

    /**
     * Flips Hindi on or off, swaps its background and icon to match, then rebuilds languageIds.
     * onLanguageToggleClick does the same for English.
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

    /**
     * Sends firstDatum to EditKundliActivity under request code 2. A RESULT_OK return makes
     * onActivityResult reload both kundli lists.
     */
    private fun onEditKundliClick(activity: IntakeActivity, view: View) {
        val kundliIntent = Intent(activity.self, EditKundliActivity::class.java)
        kundliIntent.putExtra("kundliData", firstDatum)
        kundliIntent.putExtra("intakeForm", "intakeForm")
        startActivityForResult(kundliIntent, 2)
    }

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

    /**
     * Ticking shows the partner block and sets hasPartner; unticking hides it and clears
     * hasPartner but leaves detailId as it was.
     */
    private fun onPartnerCheckClick(activity: IntakeActivity, view: View) {
        if (intakeBinding.partnerCheckBox.isChecked) {
            // kundliList holds the New row plus the saved kundlis, so size 2 means only one saved
            // kundli exists. The form is then reset so a second person can be entered, and the
            // second partner layout is shown.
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
            intakeBinding.partnerDetailsLayout.visibility = View.GONE
            hasPartner = false
        }
    }

    /**
     * Asks the server whether Firebase-based number checks are active. Network errors are only
     * logged, leaving firebaseActive unchanged, which is false until a reply arrives.
     */
    private fun checkFirebaseActive() {
        val url: String = AppConstants.firebaseStatusUrl!!.trim()
        val stringRequest: Request<String> =
            StringRequest(Request.Method.GET, url, Response.Listener<String> { response: String? ->
                try {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getString("status")
                    if (status.equals("success", ignoreCase = true)) {
                        // A missing or null flag counts as false, so only an explicit true from a
                        // success reply enables the number check.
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

    /**
     * Checks marital status, phone and, with the partner box ticked, a chosen partner, showing the
     * first failing message. When all pass, it submits directly if isAutoFillEnabled, otherwise it
     * asks through the clear-data dialog first.
     */
    private fun onSubmitValidate(activity: IntakeActivity, view: View) {

        if (maritalStatus.equals("", ignoreCase = true)) {
            AppUtils.showToast(self,
                resources.getString(R.string.select_martial_status_drop_down))
        } else if (phoneNumber.equals("", ignoreCase = true)) {
             AppUtils.showToast(self, resources.getString(R.string.please_enter_phone_number))
        } else if (hasPartner && detailId == -1L) {
            AppUtils.showToast(self,
                resources.getString(R.string.please_select_partner_s_details))
        } else {
            if (isAutoFillEnabled) {
                LoaderUtil.showLoader(self, resources.getString(R.string.please_wait))
                fetchIntakeDetails(true)
            } else {
                showClearDataDialog()
            }
        }
    }

    /**
     * Asks the server whether the typed number is already verified for this user. A verified
     * answer stores it as verified_number and hides the verify prompt; an unverified one shows it.
     * A non-success status or a network error changes nothing.
     */
    private fun sendVerificationCode() {
        val stringBuilder: StringBuilder =
            StringBuilder().append(AppConstants.verificationUrl).append("?userId=")
                .append(
                    URLEncoder.encode("" + userId, "UTF-8"))
                .append("&mobile=")

        val url = (stringBuilder.append(
            URLEncoder.encode(intakeBinding.etPhone.getText().toString()
                .trim(),
                "UTF-8")).toString())
        val getIntakeRequest: Request<*> =
            GetIntakeRequest(url, this@IntakeActivity,
                Response.Listener<String?> { s2: String? ->
                    try {
                        val jsonObject = JSONObject(s2)
                        val status = jsonObject.getString("status")
                        if (status.equals("success", ignoreCase = true)) {
                            val object_ = JSONObject(jsonObject.getString("data"))
                            var verified = true
                            // A missing or null isVerified counts as verified, so the verify
                            // prompt stays hidden in that case.
                            if (!object_.has("isVerified") || object_.isNull("isVerified")) {
                                verified = true
                            } else {
                                verified = object_.getBoolean("isVerified")
                            }
                            if (verified) {
                                sharedPreferences.edit().putString("verified_number",
                                    intakeBinding.etPhone.getText().toString()
                                        .trim()).apply()
                                isPhoneVerified2 = true
                                intakeBinding.verifyNumberLayout.visibility = View.GONE
                            } else {
                                intakeBinding.verifyNumberLayout.visibility = View.VISIBLE
                                isPhoneVerified2 = false
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error -> onEmptyError(error) })
        getIntakeRequest.setRetryPolicy(DefaultRetryPolicy(60000, 0, 1f))
        AppController.getInstance().addToRequestQueue(getIntakeRequest)
    }

    /**
     * Starts a chat. chatType is derived first: with fixedSessionId -1, an incoming "emergency" in
     * any case becomes EMERGENCY and anything else NORMAL; any other session id gives FIXED and
     * sends that id. The reply's data id opens the astrologer list.
     */
    private fun submitIntakeForm() {
        // Stays empty-valued unless a fixed session is booked
        var fixedSessionParam = "&fixedSessionId="
        if (fixedSessionId == -1L) {
            if (chatType.equals("Emergency", ignoreCase = true)) {
                chatType = "EMERGENCY"
            } else {
                chatType = "NORMAL"
            }
        } else {
            chatType = "FIXED"
            fixedSessionParam = "&fixedSessionId=" + fixedSessionId
        }
        var url = ""
        LoaderUtil.showLoader(self, resources.getString(R.string.please_wait))
        // If encoding throws, url stays empty and the request below is still queued with an
        // empty URL.
        try {
            // The suggested form sends chatIntakeFormId and isSuggested without a consultant; the
            // normal form sends intakeFormNewId and the astrologer's id. Both carry intakeFormId.
            if (fromPo) {
                 url =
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
                val urlBuilder = StringBuilder()
                urlBuilder.append(AppConstants.intakeUrl)
                urlBuilder.append("?intakeFormNewId=")
                urlBuilder.append(URLEncoder.encode(intakeFormId + "", "UTF-8"))
                urlBuilder.append("&userId=")
                urlBuilder.append(URLEncoder.encode(userId, "UTF-8"))
                urlBuilder.append("&consultantId=")
                urlBuilder.append(URLEncoder.encode("" + astrologerListModel.id, "UTF-8"))
                urlBuilder.append("&tokenType=")
                urlBuilder.append(URLEncoder.encode("CHAT", "UTF-8"))
                urlBuilder.append("&cancelLast=")
                urlBuilder.append(cancelLast)
                urlBuilder.append("&appVersionUser=")
                urlBuilder.append(appVersionUser)
                urlBuilder.append("&isOfferV3=")
                urlBuilder.append(isOfferV3)
                urlBuilder.append("&isPo=")
                urlBuilder.append(false)
                urlBuilder.append("&appId=")
                urlBuilder.append(URLEncoder.encode("" + AppConstants.appId, "UTF-8"))
                urlBuilder.append("&businessId=")
                urlBuilder.append(URLEncoder.encode("" + AppConstants.businessId, "UTF-8"))
                urlBuilder.append("&timezone=")
                urlBuilder.append(URLEncoder.encode(timeZone, "UTF-8"))
                urlBuilder.append("&chatType=")
                urlBuilder.append(URLEncoder.encode(chatType, "UTF-8"))
                urlBuilder.append(fixedSessionParam)
                url = urlBuilder.toString()
            }
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
        val postIntakeUrlRequest: Request<*> = PostIntakeUrlRequest(url, this@IntakeActivity,
            Response.Listener<String?> { s: String? ->
                LoaderUtil.hideLoader()
                try {
                    val jsonObject = JSONObject(s)
                    val status = jsonObject.getString("status")
                    if (status.equals("success", ignoreCase = true)) {
                        val data = JSONObject(jsonObject.getString("data"))
                        AppUtils.logAnalyticsEvent(mFirebaseAnalytics, "chat", "chat_start", consultant)
                        AppUtils.logCleverTapEvent(cleverTapAPI, "chat_start", consultant)

                        sharedPreferences.edit().putBoolean("five_min_tips", false).apply()

                        // Both branches put from=2 on the astrologer list screen, because this
                        // branch only runs when callSource is 2; the profile path alone also
                        // clears the task.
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
            }, Response.ErrorListener { error -> showRequestError(this, error) })
        postIntakeUrlRequest.setRetryPolicy(DefaultRetryPolicy(60000, 1, 1f))
        AppController.getInstance().addToRequestQueue(postIntakeUrlRequest)
    }

    /**
     * Asks whether this user has a GCM id and stores the answer in isAutoFillEnabled, which
     * decides whether onSubmitValidate submits directly. onCreate calls it only for chat intakes.
     */
    private fun checkGcmRegistration() {
        val url: String = (AppConstants.gcmStatusUrl + "?userId=" + userId).trim()
        val stringRequest: Request<String> =
            object : StringRequest(Request.Method.GET, url, Response.Listener<String> { response: String? ->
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
                    // A non-success status leaves hasGcmId true, so only an explicit false from a
                    // success reply routes submission through the clear-data dialog. A parse error
                    // leaves the flag as it was.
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
                    headers.put("Authorization", getDisplayName(this@IntakeActivity))
                    headers.put("id", getUserId2(this@IntakeActivity))
                    headers.put("app_id", "" + AppConstants.appId)
                    headers.put("business_id", "" + AppConstants.businessId)
                    headers.put("version", sharedPreferences.getString("app_version", "") + "")
                    return headers
                }
            }
        stringRequest.setRetryPolicy(
            DefaultRetryPolicy(6000,
                1, 1f))
        AppController.getInstance().addToRequestQueue(stringRequest)
    }

    /**
     * Language id read from the language_id preference (default 1) and sent as the last argument
     * of the kundli list and save requests.
     */
    private var currentId: Long = 1
    /**
     * Passed to get_kundli_sorted_list right after pageNumber.
     */
    val maxNameLength = 15

    // ── Services ─────────────────────────────────────────────────────────────
    //API interfaces
    private lateinit var apiEndPointInterface: ApiEndPointInterface
    /**
     * Read from the USER_COUNTRY preference; the first argument of the kundli list and save
     * requests.
     */
    private var countryName: String = ""
    private var intakeCallType: String = ""
    /**
     * The second person's gender label, set by fillSecondPerson.
     */
    private var kundliListTitle: String = ""
    /**
     * The second person's birth date formatted dd MMMM yyyy by fillSecondPerson.
     */
    private var deviceId: String = ""
    private var networkType: String = ""
    /**
     * The name from the step-1 input; initialize prefills it from user_name for signed-in users.
     */
    private var fullName: String = ""

    /**
     * Holds the birth hour as text, set by setCurrentTime or the time picker, and sent in the
     * kundli save request.
     */
    private var birthDate2: String = ""
    /**
     * The picker's code with its plus sign, such as +91. validateAndSubmit requires it, and
     * onActivityResult compares the FirebaseUI number against it plus the typed digits.
     */
    private var countryCodeWithPlus: String = ""
    /**
     * resetForm clears it; highlightSteps uses it to choose the seventh-step outline colour.
     */
    private var astrologerName: String = ""
    /* ==========================================================================================
     * ===================================== Kundli save ========================================
     * ========================================================================================== */
    private var labelText: String = ""


    /**
     * Validates the form for its mode, then saves the birth details. A second-person form needs
     * only name, gender and place. A single-person form also needs country code, phone, a verified
     * number and, for suggested offers, a duration. Trace: with labelText empty, fetchTimeZone
     * looks up the zone, stores it and calls back here, and this second pass reaches saveKundli.
     */
    private fun validateAndSubmit() {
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
                // A known zone saves directly; otherwise fetchTimeZone fetches it and re-enters
                // this method.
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
            } else if (phoneNumber.equals("", ignoreCase = true)) {
                AppUtils.showToast(self, resources.getString(R.string.please_enter_phone_number))
            } else if (!((phoneNumber.length) == 10) && (timeZone.equals("Asia/Calcutta", ignoreCase = true) || timeZone.equals(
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
     * Starts a normal, video or fixed-session call. The type is derived from fixedSessionId and
     * requestedType, the URL carries the intake id, phone, time zone and network details, and a
     * success reply's data id opens the astrologer list.
     */
    private fun submitIntake(requestedType: String) {
        var url = ""
        // the parameter is always sent, with an empty value unless a fixed session is set
        var fixedSessionParam = "&" + "fixedSessionId" + "="
        // Example: fixedSessionId 42 sends &fixedSessionId=42 and callType FIXED even when a video
        // call was asked for; with -1 the parameter is sent with an empty value.
        if (fixedSessionId != -1L) {
            fixedSessionParam = "&" + "fixedSessionId" + "=" + fixedSessionId
            callType2 = "FIXED"
        } else if (!requestedType.equals("VIDEO_CALL", ignoreCase = true)) {
            callType2 = "NORMAL"
        } else {
            callType2 = "VIDEO_CALL"
        }
        try {
            // Both URLs carry the network type and strength from collectNetworkInfoAndSubmit. The
            // suggested form adds languageIds and isSuggested and has no consultantId.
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
                ) + "&" + "cancelLast" + "=" + cancelLast + "&" + "isSuggested" + "=" + true + "&" + "appVersionUser" + "=" + appVersionUser + "&" + "isOfferV3" + "=" + isOfferV3 + "&" + "isAgoraVoip" + "=" + true + "&" + "isPo" + "=" + false + "&" + "networkType" + "=" + URLEncoder.encode(strength, "UTF-8") + "&" + "networkStrength" + "=" + URLEncoder.encode(speed, "UTF-8") + "&" + "appId" + "=" + URLEncoder.encode(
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
                ) + "&" + "cancelLast" + "=" + (cancelLast) + "&" + "appVersionUser" + "=" + (appVersionUser) + "&" + "isOfferV3" + "=" + isOfferV3 + "&" + "isAgoraVoip" + "=" + (true) + "&" + "isPo" + "=" + (false) + "&" + "networkType" + "=" + URLEncoder.encode(strength, "UTF-8") + "&" + "networkStrength" + "=" + URLEncoder.encode(speed, "UTF-8") + "&" + "appId" + "=" + URLEncoder.encode(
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
        val stringRequest: StringRequest = PostIntakeRequest(
            finalURL, this@IntakeActivity,
            { response ->
                Log.e("Response", response.toString())
                LoaderUtil.hide()
                try {
                    val jsonObject = JSONObject(response)
                    // On success it logs the start, turns off the five_min_tips preference and
                    // opens the astrologer list; the from extra is 2 either way, and only the
                    // profile path clears the task.
                    if (jsonObject.getString("status").equals("success", ignoreCase = true)) {
                        AppUtils.logEvent(mFirebaseAnalytics, self, "Call", "Call_Start")
                        cleverTapAPI.pushEvent("Call_Start")
                        if (fromPo) {
                            cleverTapAPI.pushEvent("Suggested_PO_intake_submit")
                        }
                        sharedPreferences.edit().putBoolean("five_min_tips", false).apply()
                        val jsonObject1 = JSONObject(jsonObject.getString("data"))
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
                        // A failure reply shows the server's reason text.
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
        )
        // 60-second timeout with one retry.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(1000 * 60, 1, 1.0f))
        AppController.getInstance().addToRequestQueue(stringRequest)
    }

    /**
     * Loads the user's saved kundlis once and rebuilds whichever lists are asked for. Each list
     * gets a New placeholder at index 0, then the server rows, with one row checked by id. The
     * first list always ends with a person filled in; the partner list only when its id matches.
     */
    private fun fetchKundliSortedList(fetchForFirstPartner: Boolean, fetchForSecondPartner: Boolean) {
        LoaderUtil.show(self, resources.getString(R.string.please_wait))
        Log.d("getKundliSortedList", "getKundliSortedList")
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
                            // The server's selectedIndex replaces kundliId, and the first list
                            // checks the row whose id equals it.
                            kundliId = kundliSortedList.selectedIndex
                            if (kundliSortedList.data.isNotEmpty()) {
                                if (fetchForFirstPartner) {
                                    var selectedPosition = -1
                                    datumList.clear()
                                    // Index 0 is the New placeholder, so server row i sits at
                                    // position i + 1.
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
                                    if (selectedPosition == -1 ) { // the stored kundli is not present in the list
                                        datumList[1].checked =
                                            true // select the first kundli in the list
                                        selectedPosition = 1

                                    }
                                    // Example: ids [7, 9, 12] with selectedIndex 9 give rows New,
                                    // 7, 9, 12, selectedPosition 2, first person 9 and a scroll to
                                    // 1; with selectedIndex 5 no row matches, so row 1 (id 7) is
                                    // checked instead.
                                    fillFirstPerson(
                                        datumList[selectedPosition]
                                    )
                                    kundliListAdapter.notifyDataSetChanged()
                                    intakeBinding.kundliRecyclerView.scrollToPosition(selectedPosition - 1)
                                }
                                // second partner
                                if (fetchForSecondPartner) {
                                    var selectedPosition = -1
                                    kundliList.clear()
                                    kundliList.add(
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

                                        // Partner rows are matched against endTimeMillis, not
                                        // kundliId.
                                        if (endTimeMillis == kundliSortedList.data[index].id) {
                                            selectedPosition = index + 1
                                            isChecked = true
                                        }
                                        kundliList.add(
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
                                    // Without a match nothing is checked or filled, so the partner
                                    // summary keeps its previous values.
                                    if (selectedPosition > 0) {
                                        fillSecondPerson(
                                            kundliList[selectedPosition]
                                        )
                                    }
                                    kundliListAdapterPartner.notifyDataSetChanged()
                                    intakeBinding.partnerKundliRecyclerView.scrollToPosition(selectedPosition - 1)
                                }
                            }
                        } else {
                            // A non-success reply only shows its message; both lists keep their
                            // previous rows.
                            kundliSortedList.message?.let {
                                Toast.makeText(self, it, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        LoaderUtil.hide()
                        Log.e("Exception", e.message.toString())
                    }

                    override fun onComplete() {
                    }
                })
        )
    }

    private lateinit var apiEndPointInterface2: ApiEndPointInterface
    private var continueClicked: Boolean = false
    private var dateText: String = ""
    private lateinit var birthTimeText: String
    private var timeZone2: String = ""
    /**
     * Fetches the saved intake details and fills country code, phone, marital status, occupation
     * and topic, then shows them. When called with false, it also loads both kundli lists
     * afterwards.
     */
    private fun loadUserDetails(withBirthDetail: Boolean) {
        var type = 0
        type = if (callType.equals("Call", true)) {
            AppConstants.SERVICE_ID
        } else {
            AppConstants.SERVICE_ID
        }
        // With withBirthDetail the request is tied to the chosen first person (firstDatumId);
        // without it the server returns its stored choice, whose id replaces firstDatumId.
        val url: String = if (withBirthDetail)
            AppConstants.INTAKE_DETAILS_URL + "?userId=" + userId + "&userBirthDetailId=" + firstDatumId + "&serviceId=" + type
        else
            AppConstants.INTAKE_DETAILS_URL + "?userId=" + userId + "&serviceId=" + type

        val r = object : StringRequest(Request.Method.GET, url.trim(), Response.Listener<String> { response ->
            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.getString("status").equals("success", ignoreCase = true)) {
                    val obj = JSONObject(jsonObject.getString("data"))

                    if (obj.has("userBirthDetailId") && !obj.isNull("userBirthDetailId")) {
                        firstDatumId = obj.getLong("userBirthDetailId")
                    }

                    // Country code order: a non-empty server value; else +91 under an Indian zone;
                    // else, if the field is missing, the verified_ncounty_code preference
                    // defaulting to +91. An empty value outside India keeps the current code.
                    if (obj.has("countrycode") && !obj.isNull("countrycode")) {
                        if (!obj.getString("countrycode").equals("", ignoreCase = true)) {
                            countryCode = obj.getString("countrycode")
                        } else if (timeZone.equals("Asia/Calcutta", ignoreCase = true) || timeZone.equals("Asia/Kolkata", ignoreCase = true)) {
                            countryCode = "+91"
                        }
                    } else {
                        countryCode = sharedPreferences.getString("verified_ncounty_code", "+91").toString()
                    }

                    // An empty or missing server number falls back to the last verified number
                    // stored on the device.
                    if (obj.has("mobile") && !obj.isNull("mobile")) {
                        if (obj.getString("mobile").equals("", ignoreCase = true)) {
                            phoneNumber = sharedPreferences.getString("verified_number", "").toString()
                        } else {
                            phoneNumber = obj.getString("mobile")
                        }
                    } else {
                        phoneNumber = sharedPreferences.getString("verified_number", "").toString()
                    }

                    if (obj.has("maritialStatus") && !obj.isNull("maritialStatus")) {
                        maritalStatus = obj.getString("maritialStatus")
                    }
                    if (obj.has("occupation") && !obj.isNull("occupation")) {
                        // occupation is kept in dateText and problemarea in birthPlace;
                        // openEditIntake passes them on under the occupation and topicOfConcern
                        // keys.
                        dateText = obj.getString("occupation")
                    }
                    if (obj.has("problemarea") && !obj.isNull("problemarea")) {
                        birthPlace = obj.getString("problemarea")
                    }

                    populateFields()

                    if (!withBirthDetail) {
                        fetchKundliSortedList(true, true)
                    }
                } else {
                    // A non-success reply still fills code and number from the stored verified
                    // values and, without a birth detail, still loads the lists.
                    countryCode = sharedPreferences.getString("verified_ncounty_code", "+91").toString()
                    phoneNumber = sharedPreferences.getString("verified_number", "").toString()
                    populateFields()
                    if (!withBirthDetail) {
                        fetchKundliSortedList(true, true)
                    }
                }
            } catch (e: Exception) {
                Log.e("Exception", e.message!!)
                e.printStackTrace()
            }
        }, Response.ErrorListener { error -> LoaderUtil.hideLoader() }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headerParams = HashMap<String, String>()
                headerParams["Authorization"] = getDisplayName(this@IntakeActivity)
                headerParams["id"] = getUserId2(this@IntakeActivity)
                headerParams["app_id"] = "" + AppConstants.APP_ID
                headerParams["business_id"] = "" + AppConstants.BUSINESS_ID
                headerParams["version"] = getPrefsStore(this@IntakeActivity).getString("app_version", "") + ""
                return headerParams
            }
        }
        r.setRetryPolicy(DefaultRetryPolicy(6000, 1, 1.0f))
        AppController.getInstance().addToRequestQueue(r)
    }

    /**
     * finishAffinity closes this screen and those below it in its task; with clearTask the list
     * screen also starts in a fresh task.
     */
    private fun openChatAstrologerList(astrologerId: Long, fromValue: Int, clearTask: Boolean) {
        val intent = Intent(self, FreeChatAstrologerlistActivity::class.java)
        if (clearTask) {
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        intent.putExtra("id", astrologerId)
        intent.putExtra("from", fromValue)
        startActivity(intent)
        finishAffinity()
    }

    /**
     * Sends the current details to EditIntakeActivity under request code 200; onActivityResult
     * reads the same keys back, plus preferredLanguageIds.
     */
    private fun openEditIntake() {
        val intent = Intent(self, EditIntakeActivity::class.java)
        intent.putExtra("fromPO", fromPo)
        intent.putExtra("maritalStatus", maritalStatus)
        intent.putExtra("occupation", dateText)
        intent.putExtra("topicOfConcern", birthPlace)
        intent.putExtra("countryCode", countryCode)
        intent.putExtra("phoneNumber", phoneNumber)
        intent.putExtra("isChatIntake", isChatIntake)
        intent.putExtra("isFirebaseOn", firebaseActive)
        startActivityForResult(intent, 200)
    }

    // Shows the chosen recent place and keeps its coordinates and time zone.
    private fun selectRecentPlace(position: Int) {
        val model = recentPlaces[position]
        // Joins city, state and country with commas, skipping null parts: no city, state S and
        // country C give "S, C".
        var city: String
        if (model.city != null) {
            city = model.city
        } else {
            city = ""
        }
        if (model.state != null) {
            if (city.equals("", ignoreCase = true)) {
                city = model.state!!
            } else {
                city = city + ", " + model.state
            }
        }
        if (model.country != null) {
            if (city.equals("", ignoreCase = true)) {
                city = model.country!!
            } else {
                city = city + ", " + model.country
            }
        }
        placeName = city
        latitude = model.lat.toDouble()
        longitude = model.lon.toDouble()
        // Taking the stored zone lets the next validateAndSubmit skip the timezone lookup.
        labelText = model.tzone.toString()
        intakeBinding.placeText.text = placeName
    }

    /**
     * Shown by onSubmitValidate whenever isAutoFillEnabled is false. Clear data calls
     * clearApplicationUserData, which wipes this app's data; Proceed Anyway submits the details
     * just as the direct path would.
     */
    private fun showClearDataDialog() {
        cleverTapAPI.pushEvent("Clear_data_permission_popup")
        val dialog = Dialog(self)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_popop_gcm)
        val window = dialog.window
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val wlp = window!!.attributes
        wlp.gravity = Gravity.CENTER
        // Removes only the blur flag from the window attributes.
        wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()
        window.attributes = wlp
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        val title = dialog.findViewById<TextView>(R.id.text)!!
        title.text = resources.getString(R.string.not_received_chat_permission2)
        title.setTextColor(resources.getColor(R.color.black))

        val clearBtn = dialog.findViewById<TextView>(R.id.submit_btn)!!
        clearBtn.text = resources.getString(R.string.clear_data)
        clearBtn.setOnClickListener {
            dialog.dismiss()
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.clearApplicationUserData()
        }

        val proceedBtn = dialog.findViewById<TextView>(R.id.cancel_btn)!!
        proceedBtn.text = "Proceed Anyway"
        proceedBtn.setOnClickListener {
            dialog.dismiss()
            fetchIntakeDetails(true)
        }

        // The dialog is not shown while the screen is finishing, and a failed show is swallowed,
        // so no submission follows in either case.
        if (!isFinishing) {
            try {
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Hides the place search panels, then asks for the zone of timeZone2, the zone returned by the
     * place search. On success the zone is stored and validateAndSubmit runs again; on failure the
     * loader is hidden and a message shown.
     */
    private fun fetchTimeZone() {
        intakeBinding.placeResultsLayout.visibility = View.GONE
        intakeBinding.recentPlacesLayout.visibility = View.GONE
        intakeBinding.placeHintLayout.visibility = View.GONE
        LoaderUtil.showLoader(self, resources.getString(R.string.please_wait))
        val timeZoneCall = apiEndPointInterfaceKundli.getTimeZone(TimeZoneRequest(timeZone2))
        disposables.add(timeZoneCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : DisposableObserver<TimeZoneResponse>() {
            override fun onError(e: Throwable) {
                LoaderUtil.hideLoader()
                Toast.makeText(getContext(this@IntakeActivity), resources.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
            }

            override fun onComplete() {}

            override fun onNext(timeZoneResponse: TimeZoneResponse) {
                // Storing the zone first makes the re-entered validateAndSubmit take the
                // saveKundli branch.
                setLabelText(this@IntakeActivity, timeZoneResponse.timezone)
                refreshSecondPerson(this@IntakeActivity)
            }
        }))
    }

    private fun hideKeyboard(mActivity: Activity, mRootView: View) {
        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mRootView.applicationWindowToken, 0)
    }
    private lateinit var mTracker: Tracker
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private var birthDateText: String = ""
    private lateinit var cal:Calendar
    private var networkStrength: String = ""
    /**
     * Sets up everything the rest of the screen reads: version, trackers, API clients, preferences
     * and user values, then the name, date, time, country and phone inputs with their watchers.
     * onCreate calls it before reading any extra.
     */
    private fun initialize() {
        /*** packageManager to get the version name */
        try {
            // versionName may be null; adding "" turns that into the text null instead of failing.
            appVersionUser =
                this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + ""
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        mTracker =
            AppController.getDefaultTracker()
        mTracker.enableAdvertisingIdCollection(true)
        mTracker.send(
            EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build()
        )

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        cleverTapAPI = CleverTapAPI.getDefaultInstance(this)!!
        // Three Retrofit clients: the main one for kundli lists, saves and intake details, the
        // kundli one for time zones, the secondary one for recent places.
        apiEndPointInterface = ApiEndPointInterface.retrofit
            .create<ApiEndPointInterface>(ApiEndPointInterface::class.java)
        apiEndPointInterfaceKundli = ApiEndPointInterface.retrofitKundli
            .create<ApiEndPointInterface>(ApiEndPointInterface::class.java)
        apiEndPointInterface2 = ApiEndPointInterface.retrofitSecondary
            .create<ApiEndPointInterface>(ApiEndPointInterface::class.java)

        sharedPreferences = getSharedPreferences("userdetail", Context.MODE_PRIVATE)

        currentId = sharedPreferences.getLong("language_id", 1)
        countryName = sharedPreferences.getString(AppConstants.USER_COUNTRY, "") + ""
        // A missing id yields "-1", which the guest checks here and in onCreate catch with
        // toLong() <= 0.
        userId = sharedPreferences.getLong("id", -1).toString()
        callType = sharedPreferences.getString("user_recent_activity", "") + ""
        timeZone = sharedPreferences.getString("user_time_zone", "") + ""

        if (userId.toLong() <= 0) {
            Log.e("Response", "Guest User")
        } else {
            fullName = sharedPreferences.getString("user_name", "") + ""

            intakeBinding.etName.setText(fullName)

        }

        // updateFirstPersonHint disables the step-1 button and updateSecondPersonHint enables it,
        // so it is active only while the name has non-blank text.
        if (intakeBinding.etName.text.toString().trim().length == 0) {
            updateFirstPersonHint(this, intakeBinding.btnSubmit1, intakeBinding.submitTxt1)
        } else {
            updateSecondPersonHint(this, intakeBinding.btnSubmit1, intakeBinding.submitTxt1)
        }

        intakeBinding.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (intakeBinding.etName.text.toString().trim().length == 0) {
                    updateFirstPersonHint(this@IntakeActivity, intakeBinding.btnSubmit1, intakeBinding.submitTxt1)
                } else {
                    updateSecondPersonHint(this@IntakeActivity, intakeBinding.btnSubmit1, intakeBinding.submitTxt1)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }

        })
        cal = Calendar.getInstance()

        // The picker opens on today, its listener feeds onBirthDateSet, and setMaxDate below
        // blocks future dates.
        intakeBinding.datePicker.init(
            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH), { v, y, m, d -> onBirthDateSet(this, v, y, m, d) }
        )

        val date = Date()
        intakeBinding.datePicker.setMaxDate(date.time)

        intakeBinding.noonCheckBox.setOnCheckedChangeListener { b, c -> onNoonCheckedChanged(this, b, c) }

        intakeBinding.timePicker.setOnTimeChangedListener { v, h, m -> onBirthTimeSet(this, v, h, m) }

        intakeBinding.placeText.setText(placeName)

        // Both code fields start from the picker's current selection; onCountryCodeSelected keeps
        // them in step afterwards.
        countryCode = intakeBinding.countryCodePicker.selectedCountryCodeWithPlus
        countryCodeWithPlus = intakeBinding.countryCodePicker.selectedCountryCodeWithPlus

        // The country code picker is locked for Indian time zones
        if (timeZone.
            equals("Asia/Calcutta", ignoreCase = true) ||
            timeZone.equals("Asia/Kolkata", ignoreCase = true))
        {
            intakeBinding.countryCodePicker.showArrow(false)
            intakeBinding.countryCodePicker.setCcpClickable(false)
        } else {
            intakeBinding.countryCodePicker.setCcpClickable(true)
            intakeBinding.countryCodePicker.showArrow(true)
        }

        intakeBinding.countryCodePicker.setOnCountryChangeListener { onCountryCodeSelected(this) }



        // Same enable and disable rule for the step-6 button, driven by the phone input.
        if(intakeBinding.etPhone.text.toString().trim().length ==0){
            updateFirstPersonHint(this, intakeBinding.btnSubmit6,intakeBinding.submitTxt6)
        }else{
            updateSecondPersonHint(this, intakeBinding.btnSubmit6,intakeBinding.submitTxt6)
        }


        intakeBinding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(intakeBinding.etPhone.text.toString().trim().length ==0){
                    updateFirstPersonHint(this@IntakeActivity, intakeBinding.btnSubmit6,intakeBinding.submitTxt6)
                }else{
                    updateSecondPersonHint(this@IntakeActivity, intakeBinding.btnSubmit6,intakeBinding.submitTxt6)
                }

                // Indian numbers need 10 digits, others 6
                if (timeZone.
                    equals("Asia/Calcutta", ignoreCase = true) ||
                    timeZone.equals("Asia/Kolkata", ignoreCase = true))
                {

                    if (s.length >= 10) {
                        // Past the length threshold, the kundli lists are refreshed only when
                        // getFirebaseActive(this@IntakeActivity) returns true. Otherwise the phone-check layout is
                        // left as it was. It is hidden only while the input is shorter than the
                        // threshold.
                        if (getFirebaseActive(this@IntakeActivity)) {
                            // Asks the server whether this number is already verified, which shows
                            // or hides the verify prompt.
                            sendVerificationCode()
                        }
                    }else{
                        intakeBinding.phoneCheckLayout.visibility = View.GONE
                    }

                }else{
                    if (s.length >= 6) {
                        if (getFirebaseActive(this@IntakeActivity)) {
                            sendVerificationCode()
                        }
                    }else{
                        intakeBinding.phoneCheckLayout.visibility = View.GONE
                    }
                }
                // Example: with +91 selected, text starting with +91, or any text containing a
                // plus, shows the code warning; text starting with 0 shows the leading-zero
                // warning; otherwise the warning is hidden.
                if (s.toString().startsWith(intakeBinding.countryCodePicker.selectedCountryCodeWithPlus) || s.toString().contains("+")) {
                    intakeBinding.tvCodeWarning.visibility = View.VISIBLE
                    intakeBinding.tvCodeWarning.text = resources.getString(R.string.login_screen_code)
                } else if (s.toString().startsWith("0")) {
                    intakeBinding.tvCodeWarning.visibility = View.VISIBLE
                    intakeBinding.tvCodeWarning.text = resources.getString(R.string.login_screen_code_1)
                } else {
                    intakeBinding.tvCodeWarning.visibility = View.INVISIBLE
                }

            }

            override fun afterTextChanged(s: Editable) {

            }

        })

    }



    /**
     * Set by setEditMode: true when the partner list's New row was tapped, false for the first
     * list's. saveKundli reads it through isExistingUser.
     */
    private var edit = false
    private var isLocationSet = false
    /**
     * The first person's row, sent to EditKundliActivity by onEditKundliClick.
     */
    private var firstDatum: Datum? = null
    private var secondDatum: Datum? = null
    /**
     * True while the noon box has set the time picker; onBirthTimeSet uses it to tell its own
     * changes from the user's.
     */
    private var isFormValid2: Boolean = false
    private lateinit var requestTag: String

    /**
     * The first person's gender label, set by fillFirstPerson.
     */
    private lateinit var birthDate3: String
    /**
     * The first person's birth time formatted hh:mm a by fillFirstPerson.
     */
    private lateinit var birthState: String
    /**
     * The first person's place; getSelectedLabel returns it.
     */
    private lateinit var birthCountry: String

    /**
     * The second person's name, set by fillSecondPerson.
     */
    private lateinit var language: String

    /**
     * The second person's place, set by fillSecondPerson.
     */
    private lateinit var couponCode: String
    private var selectedText: String = ""

    /**
     * Day of month as text; setCurrentDate sets it in onCreate, before saveKundli can read this
     * lateinit field.
     */
    private lateinit var day: String
    /**
     * Birth minute as text; setCurrentTime sets it in onCreate, before saveKundli can read this
     * lateinit field.
     */
    private lateinit var birthTime3: String
    /**
     * Saves the entered person as a kundli, then reloads the lists and shows the details screen.
     * An empty name only shows a message.
     */
    private fun saveKundli() {
        fullName = intakeBinding.etName.text.toString().trim()
        phoneNumber2 = intakeBinding.etPhone.text.toString().trim()
        if (fullName.length > 0) {
            // Date and time go in through the fields that hold them: day, countryCode2 (month),
            // emailText (year), birthDate2 (hour) and birthTime3 (minute); labelText carries the
            // time zone.
            val saveKundliRequest = SaveKundliRequest(
                birthTime3, fullName, day, longitude.toString(), labelText,
                birthDate2, latitude.toString(), gender, countryCode2, userId,
                emailText, placeName, ""
            )
            disposables.add(
                apiEndPointInterface.saveKundli(
                    countryName,
                    userId,
                    userId,
                    saveKundliRequest,
                    currentId
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<SaveKundliListResponse>() {
                        override fun onNext(saveKundliListResponse: SaveKundliListResponse) {
                            LoaderUtil.dismiss()
                            if (saveKundliListResponse.status.equals(
                                    "success",
                                    ignoreCase = true
                                )
                            ) {
                                setSaveSuccessful(this@IntakeActivity, true)
                                val bootstrap = getPrefsStore(this@IntakeActivity)
                                // kundli_list set to 1 makes the next launch and onBackPressed
                                // treat the user as having saved details.
                                bootstrap.edit().putInt("kundli_list", 1).apply()
                                // When the partner's New row started the form, the new id becomes
                                // the partner (detailId) and only the partner list is reloaded.
                                // Otherwise it becomes kundliId and the first list is reloaded,
                                // with the partner list too while isBusy is set.
                                if (isExistingUser(this@IntakeActivity)) {
                                    setDetailId(this@IntakeActivity, saveKundliListResponse.id.toLong())
                                    applyStep5State(this@IntakeActivity, false, true)
                                } else {
                                    setTimestamp(this@IntakeActivity, saveKundliListResponse.id.toLong())
                                    if (getPoFlag(this@IntakeActivity)) {
                                        applyStep5State(this@IntakeActivity, true, true)
                                    } else {
                                        applyStep5State(this@IntakeActivity, true, false)
                                    }
                                    setBusy(this@IntakeActivity, false)
                                    // These setters copy values between fields: maritalStatus onto
                                    // itself, requestToken into dateText, city into gender,
                                    // countryCodeWithPlus into countryCode, callerNumber into
                                    // familyName and consultationDuration into selectedText.
                                    setSavedKundliName(this@IntakeActivity, getResultMessage(this@IntakeActivity))
                                    setSavedKundliKey(this@IntakeActivity, getRequestToken(this@IntakeActivity))
                                    setGender(this@IntakeActivity, getPartnerName(this@IntakeActivity))
                                    setCountryCode(this@IntakeActivity, getCountryPrefix(this@IntakeActivity))
                                    setLastName(this@IntakeActivity, getCallerNumber(this@IntakeActivity))
                                    setSelectedName(this@IntakeActivity, getConsultationDuration(this@IntakeActivity))
                                    populateFields()
                                }
                                // The details screen replaces the form on any success, whichever
                                // branch ran.
                                refreshStep7(this@IntakeActivity)
                            } else if (saveKundliListResponse.reason != null) {
                                Toast.makeText(
                                    getContext(this@IntakeActivity),
                                    saveKundliListResponse.reason,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                        override fun onError(e: Throwable) {
                            val sharedPref = getPrefsStore(this@IntakeActivity)
                            // A guest with no stored id leaves the screen when the save fails; a
                            // signed-in user stays on the form.
                            if (sharedPref.getLong("id", -1) == -1L) {
                                finish()
                            }
                            LoaderUtil.dismiss()
                        }

                        override fun onComplete() {
                        }
                    }))
        } else {
            AppUtils.showMessage(
                self,
                resources.getString(R.string.name_cannot_be_empty)
            )
        }
    }

    /**
     * Defaults from today for the save request. The d and M patterns add no leading zero, so these
     * fields hold the same shape the date pickers store.
     */
    private fun setCurrentDate() {
        val date = Calendar.getInstance().time
        day = SimpleDateFormat("d", Locale.getDefault()).format(date.time)
        countryCode2 = SimpleDateFormat("M", Locale.getDefault()).format(date.time)
        emailText = SimpleDateFormat("yyyy", Locale.getDefault()).format(date.time)
    }

    /**
     * Example: at 14:07 birthDate2 becomes "14" and birthTime3 "07", whereas the time picker would
     * store "7" for that minute.
     */
    private fun setCurrentTime() {
        birthDate2 = SimpleDateFormat("HH", Locale.getDefault()).format(Date())
        birthTime3 = SimpleDateFormat("mm", Locale.getDefault()).format(Date())
    }

    /* ==========================================================================================
     * ================================= Data preselect =========================================
     * ========================================================================================== */

    @SuppressLint("SetTextI18n")
    private fun fillFirstPerson(datum: Datum) {
        // Makes the row the first person: stores its id and fills the name, gender, date, time and
        // place summaries.
        firstDatum = datum
        firstDatumId = datum.id
        birthPlace2 = datum.name
        // Only the first letter counts, in any case: "female" gives Female, and anything other
        // than M, F or O falls back to Male.
        if (datum.gender.substring(0, 1).equals("M", ignoreCase = true)) {
            birthDate3 = "Male"
        } else if (datum.gender.substring(0, 1).equals("F", ignoreCase = true)) {
            birthDate3 = "Female"
        } else if (datum.gender.substring(0, 1).equals("O", ignoreCase = true)) {
            birthDate3 = "Other"
        } else {
            birthDate3 = "Male"
        }
        intakeBinding.firstPersonSummary.text = birthPlace2 + ", " + birthDate3
        val stringDate =
            datum.year.toString() + "-" + datum.month.toString() + "-" + datum.day.toString()
        val stringTime = datum.hour.toString() + ":" + datum.min.toString()
        var spf = SimpleDateFormat("yyyy-M-d", Locale.getDefault())
        // The date is rebuilt from numbers, and the yyyy-M-d pattern accepts months and days with
        // one or two digits.
        val newDate = spf.parse(stringDate)!!
        spf = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
        birthTime = spf.format(newDate)
        try {
            val sdf1 = SimpleDateFormat("HH:mm", Locale.getDefault())
            // Example: hour 14 and minute 5 build "14:5", which parses and formats as 02:05 PM in
            // an English locale.
            val date1 = sdf1.parse(stringTime)!!
            val sdf2 = SimpleDateFormat("hh:mm a", Locale.getDefault())
            birthState = sdf2.format(date1)
        } catch (e: Exception) {
            Log.e("Exception", e.message!!)
        }

        intakeBinding.firstDateSummary.text = "$birthTime | $birthState"
        birthCountry = datum.place
        intakeBinding.firstPlaceSummary.text = birthCountry
    }

    @SuppressLint("SetTextI18n")
    private fun fillSecondPerson(datum: Datum) {
        // Mirrors fillFirstPerson for the partner, storing the id in detailId and writing the
        // second summary fields.
        secondDatum = datum
        detailId = datum.id

        language = datum.name
        if (datum.gender.substring(0, 1).equals("M", ignoreCase = true)) {
            kundliListTitle = "Male"
        } else if (datum.gender.substring(0, 1).equals("F", ignoreCase = true)) {
            kundliListTitle = "Female"
        } else if (datum.gender.substring(0, 1).equals("O", ignoreCase = true)) {
            kundliListTitle = "Other"
        } else {
            kundliListTitle = "Male"
        }
        intakeBinding.secondPersonSummary.text = language + ", " + kundliListTitle

        val stringDate =
            datum.year.toString() + "-" + datum.month.toString() + "-" + datum.day.toString()
        val stringTime = datum.hour.toString() + ":" + datum.min.toString()
        var spf = SimpleDateFormat("yyyy-M-d", Locale.getDefault())
        val newDate = spf.parse(stringDate)!!
        spf = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
        deviceId = spf.format(newDate)
        try {
            val sdf1 = SimpleDateFormat("HH:mm", Locale.getDefault())
            val date1 = sdf1.parse(stringTime)!!
            val sdf2 = SimpleDateFormat("hh:mm a", Locale.getDefault())
            maritalStatus2 = sdf2.format(date1)
        } catch (e: Exception) {
            Log.e("Exception", e.message!!)
        }

        intakeBinding.secondDateSummary.text = "$deviceId | $maritalStatus2"
        couponCode = datum.place
        intakeBinding.secondPlaceSummary.text = couponCode
    }

    /**
     * Set through setPlaceSuggestion; decides the eighth-step outline colour.
     */
    private var otherField2: String = ""

  /**
   * True while the form is showing (resetForm) and false on the details screen (hideDetailViews);
   * onBackPressed branches on it.
   */
  private var isFormValid: Boolean = true
  /**
   * Shows one step: the active dot gets a filled circle and imageView that step's icon, only that
   * step's panel stays visible, and steps 8 to 10 also reveal their option group. The other nine
   * dot and image pairs are reset afterwards, so every other step must be passed exactly once. A
   * step outside 1 to 10 skips the icon and panel changes but still resets the others.
   */
  private fun highlightStep(
    step: Int,
    showLayout: RelativeLayout,
    imageView: ImageView,
    intakeStepOne: RelativeLayout,
    viewStepOne: ImageView,
    intakeStepTwo: RelativeLayout,
    viewStepTwo: ImageView,
    intakeStepThree: RelativeLayout,
    viewStepThree: ImageView,
    intakeStepFour: RelativeLayout,
    viewStepFour: ImageView,
    intakeStepFive: RelativeLayout,
    viewStepFive: ImageView,
    intakeStepSix: RelativeLayout,
    viewStepSix: ImageView,
    intakeStepSeven: RelativeLayout,
    viewStepSeven: ImageView,
    intakeStepEight: RelativeLayout,
    viewStepEight: ImageView,
    intakeStepNine: RelativeLayout,
    viewStepNine: ImageView
  ) {
    val backgroundStep =
      ContextCompat.getDrawable(self, R.drawable.circle)
    showLayout.background = backgroundStep
    when (step) {
      1 -> {
        // Update the ImageView in Step 1
        val back2 =
          ContextCompat.getDrawable(
            self,
            R.drawable.kundli_user
          )
        imageView.background = back2
        // showOnlyLayout shows its first argument and hides the rest, so each branch lists its own
        // panel first.
        showOnlyLayout(
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view9,
          intakeBinding.view10
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      2 -> {
        // Update the ImageView in Step 2
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.kundli_gender
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view2,
          intakeBinding.view1,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view9,
          intakeBinding.view10
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      3 -> {
        // Update the ImageView in Step 3
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.kundli_date
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view3,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view9,
          intakeBinding.view10
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      4 -> {
        // Update the ImageView in Step 4
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.kundli_time
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view4,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view9,
          intakeBinding.view10
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      5 -> {
        // Update the ImageView in Step 5
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.kundli_location
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view5,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view9,
          intakeBinding.view10
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      6 -> {
        // Update the ImageView in Step 6
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.intake_mobile
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view6,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view9,
          intakeBinding.view10
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      7 -> {
        // Update the ImageView in Step 7
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.intake_marital
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view7,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view8,
          intakeBinding.view9,
          intakeBinding.view10
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      8 -> {
        // Update the ImageView in Step 8
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.intake_occupation
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view8,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view9,
          intakeBinding.view10
        )

        // Steps 8, 9 and 10 each reveal their own group (occupation, topic, language) and hide the
        // other two; steps 1 to 7 hide all three.
        intakeBinding.occupationGroup.visibility = View.VISIBLE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      9 -> {
        // Update the ImageView in Step 9
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.intake_topic
          )
        imageView.background = back3

        showOnlyLayout(
          intakeBinding.view9,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view10
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.VISIBLE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      10 -> {
        // Update the ImageView in Step 10
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.intake_language
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view10,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view9
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.VISIBLE
      }
    }

    // The nine other dots and images go back to neutral after the branch, which leaves the active
    // one highlighted.
    intakeStepThree.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    intakeStepFour.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    intakeStepFive.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    intakeStepSix.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    intakeStepSeven.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    intakeStepEight.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    intakeStepNine.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    intakeStepOne.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    intakeStepTwo.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    viewStepFive.setBackground(
        ContextCompat.getDrawable(self, R.drawable.round_grey_transparent)
    )
    viewStepThree.setBackground(
        ContextCompat.getDrawable(self, R.drawable.round_grey_transparent)
    )
    viewStepFour.setBackground(
        ContextCompat.getDrawable(self, R.drawable.round_grey_transparent)
    )
    viewStepSix.setBackground(
        ContextCompat.getDrawable(self, R.drawable.round_grey_transparent)
    )
    viewStepSeven.setBackground(
        ContextCompat.getDrawable(self, R.drawable.round_grey_transparent)
    )
    viewStepEight.setBackground(
        ContextCompat.getDrawable(self, R.drawable.round_grey_transparent)
    )
    viewStepNine.setBackground(
        ContextCompat.getDrawable(self, R.drawable.round_grey_transparent)
    )
    viewStepOne.setBackground(ContextCompat.getDrawable(self, R.drawable.round_grey_transparent))
    viewStepTwo.setBackground(ContextCompat.getDrawable(self, R.drawable.round_grey_transparent))
    // Then outlines the earlier steps whose flags are set.
    highlightSteps(step)
  }
    /**
     * Set when the third step's layout is tapped; unlocks dot 4 and the third-step outline.
     */
    private var firstStepClicked = false
    private var userEmail = ""
    private var pageIndex: Int = 0
    private var concernTopic: String = ""
    private var selectedTimeMillis: Long = 0
    private var selectedLanguages: String = ""
    private var month: String = ""
    private var year: String = ""
    private var familyName: String = ""
    private var additionalInfo: String = ""
    private var selectedTopics: String = ""
    // ── Activity result request codes ────────────────────────────────────────
    private val locationRequestCode: Int = 9004
    /**
     * Request code for the in-app OTP screen, handled in onActivityResult.
     */
    private val contactRequestCode: Int = 9005

    // ─────────────────────────────────────────────────────────────────────────
    // resetForm
    // ─────────────────────────────────────────────────────────────────────────
    private fun resetForm() {
        // Puts the form back at step 1 with today's date and time, the default place and an empty
        // phone, and shows the form instead of the details. isFormValid true marks that the form
        // is showing.
        isFormValid = true

        // Step dots 6-10 depend on hasTwoPartners
        if (hasTwoPartners) {
            intakeBinding.dot6.visibility = View.GONE
            intakeBinding.dot7.visibility = View.GONE
            intakeBinding.dot8.visibility = View.GONE
            intakeBinding.dot9.visibility = View.GONE
            intakeBinding.dot10.visibility = View.GONE
        } else {
            // Dot 10 is not shown here; only the suggested-offer block below makes it visible.
            intakeBinding.dot6.visibility = View.VISIBLE
            intakeBinding.dot7.visibility = View.VISIBLE
            intakeBinding.dot8.visibility = View.VISIBLE
            intakeBinding.dot9.visibility = View.VISIBLE
        }

        // The step flags are cleared before updateStepDots runs, so highlightSteps adds no
        // outlines for later steps.
        isAutoSubmit = false
        genderSelected = false
        firstStepClicked = false
        dataLayout = false
        continueClicked = false
        isFirstLoad = false
        isDateSelected = false
        fourthStepDone = false
        fifthStepDone = false
        isKundliListLoaded = false

        // Reset step dots
        updateStepDots()
        gender = ""

        // Reset gender backgrounds to neutral
        intakeBinding.maleCircle.background =
            ContextCompat.getDrawable(self, com.raldevo.R.drawable.circle_white_yellow_outline)
        intakeBinding.femaleCircle.background =
            ContextCompat.getDrawable(self, com.raldevo.R.drawable.circle_white_yellow_outline)
        intakeBinding.otherCircle.background =
            ContextCompat.getDrawable(self, com.raldevo.R.drawable.circle_white_yellow_outline)

        // Date picker defaults
        cal = Calendar.getInstance()
        setCurrentDate()
        // This listener writes the same fields as onBirthDateSet.
        intakeBinding.datePicker.init(
            cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH]
        ) { _, selectedYear, monthOfYear, dayOfMonth ->
            day = dayOfMonth.toString()
            // DatePicker months are zero-based, so picking March gives monthOfYear 2 and stores
            // month "3" (in countryCode2, the name saveKundli reads, as onBirthDateSet does).
            countryCode2 = (monthOfYear + 1).toString()
            emailText = selectedYear.toString()
        }

        // Time defaults
        setCurrentTime()

        // Defaults for other data
        placeName = "New Delhi, Delhi, India"
        latitude = 28.63576
        longitude = 77.22445
        intakeBinding.placeText.text = placeName
        // Clearing the phone here means a new person must enter a number again before a
        // single-person save.
        phoneNumber = ""

        setupSelectionLists()

        astrologerName = ""
        familyName = ""
        city = ""
        additionalInfo = ""

        // For a single-person suggested-offer form the phone counts as verified, so tapping step 7
        // moves to step 10 rather than submitting.
        if (fromPo && !hasTwoPartners) {
            intakeBinding.dot10.visibility = View.VISIBLE
            isPhoneVerified = true
        }
        intakeBinding.detailsLayout.visibility = View.GONE
        intakeBinding.formLayout.visibility = View.VISIBLE
    }

    // ── Helper: show/hide detail views ───────────────────────────────────────
    private fun hideDetailViews() {
        // isFormValid false marks the details screen as showing, so onBackPressed then closes the
        // intake instead of stepping back.
        isFormValid = false
        intakeBinding.detailsLayout.visibility = View.VISIBLE
        intakeBinding.formLayout.visibility = View.GONE
        intakeBinding.formHeaderView.visibility = View.GONE
        intakeBinding.formFooterView.visibility = View.GONE
        intakeBinding.formActionView.visibility = View.GONE
    }

    // ── Helper: phone verification, FirebaseUI outside +91, OTP screen otherwise ──
    private fun launchPhoneVerification() {
        // A code other than +91 goes through FirebaseUI phone sign-in prefilled with code and
        // number; +91 goes to the in-app OTP screen, which gets the code without its plus. Both
        // results return to onActivityResult, which then calls requestOtp.
        if (!countryCode.trim().equals("+91", true)) {

            val phoneConfigIdp = AuthUI.IdpConfig.PhoneBuilder().setDefaultNumber(countryCode + intakeBinding.etPhone.text.toString().trim()
            ).build()
            startActivityForResult(
                AuthUI.getInstance().createSignInIntentBuilder().setIsSmartLockEnabled(false)
                .setLogo(com.raldevo.R.drawable.new_logo)
                .setAvailableProviders(listOf(phoneConfigIdp)).build(), locationRequestCode)
        } else {

            val intent = Intent(self, VerifyPhoneNumberEnterOTPActivity::class.java)
            intent.putExtra("mobile", intakeBinding.etPhone.text.toString().trim())
            intent.putExtra("countryCode", intakeBinding.countryCodePicker.selectedCountryCode)
            intent.putExtra("userId", userId.toLong())
            intent.putExtra("from", 1)
            startActivityForResult(intent, contactRequestCode)
        }
    }

    // ── updateStepDots ────────────────────────────────────────────────────────
    private fun updateStepDots() {
        // Step 1 active, then steps 2 to 10 in order.
        highlightStep(1,
            intakeBinding.dot1, intakeBinding.imageView1,   // step1
            intakeBinding.dot2, intakeBinding.imageView2,   // step2
            intakeBinding.dot3, intakeBinding.imageView3,   // step3
            intakeBinding.dot4, intakeBinding.imageView4,   // step4
            intakeBinding.dot5, intakeBinding.imageView5,   // step5
            intakeBinding.dot6, intakeBinding.imageView6,   // step6
            intakeBinding.dot7, intakeBinding.imageView7,   // step7
            intakeBinding.dot8, intakeBinding.imageView8,   // step8
            intakeBinding.dot9, intakeBinding.imageView9,   // step9
            intakeBinding.dot10, intakeBinding.imageView10  // step10
        )
    }


    // ── showOnlyLayout ───────────────────────────────────────────────────────
    private fun showOnlyLayout(
        l1: LinearLayout, l2: LinearLayout, l3: LinearLayout, l4: LinearLayout,
        l5: LinearLayout, l6: LinearLayout, l7: LinearLayout, l8: LinearLayout,
        l9: LinearLayout, l10: LinearLayout
    ) {
        l1.visibility = View.VISIBLE
        l2.visibility = View.GONE
        l3.visibility = View.GONE
        l4.visibility = View.GONE
        l5.visibility = View.GONE
        l6.visibility = View.GONE
        l7.visibility = View.GONE
        l8.visibility = View.GONE
        l9.visibility = View.GONE
        l10.visibility = View.GONE
    }

    // ── Click handlers ───────────────────────────────────────────────────────
    private fun onShowStep4Click(view: View) {
        // Marks the third step done before opening step 4, so dot 4 unlocks.
        firstStepClicked = true
        showStep4()
    }

    /**
     * Marks the fourth step done before opening step 5, so dot 5 unlocks.
     */
    private fun onShowStep5Click(view: View) {
        dataLayout = true
        showStep5()
    }

    /**
     * For a second person the place is the last field, so this submits; otherwise it unlocks dot 6
     * and opens the phone step.
     */
    private fun onShowStep6Click(view: View) {
        if (hasTwoPartners) {
            validateAndSubmit()
        } else {
            continueClicked = true
            showStep6()
        }
    }

    private fun onPhoneNextClick(view: View) {
        // Example: under Asia/Kolkata a 9-digit entry shows the 10-digit message and stays on step
        // 6; under any other zone any length moves on to step 7.
        phoneNumber = intakeBinding.etPhone.text.toString().trim()
        // Indian numbers must have 10 digits
        if (phoneNumber.length != 10 && (timeZone.equals("Asia/Calcutta", true) || timeZone.equals("Asia/Kolkata", true))) {
            AppUtils.showMessage(self, resources.getString(com.raldevo.R.string.please_enter_10_digits_phone_number))
        } else {
            // isFirstLoad unlocks dot 7 and the phone step outline.
            isFirstLoad = true
            showStep7()
        }
    }

    private fun onSubmitClick(view: View) {
        validateAndSubmit()
    }

    /**
     * The chosen place returns to onActivityResult under request code 100.
     */
    private fun onPlaceClick(view: View) {
        startActivityForResult(Intent(self, NewRaldevoSearchActvity::class.java), 100)
    }

    /**
     * Dot 1 has no gate.
     */
    private fun onStepDotsClick(view: View) {
        updateStepDots()
    }

    /**
     * Dot 2 opens only after a gender has been chosen.
     */
    private fun onStep2Click(view: View) {
        if (genderSelected) {
            showStep2()
        }
    }

    /**
     * Dot 3 waits on fourthStepDone, which the step-8 layout sets, not on the date step itself.
     */
    private fun onStep3Click(view: View) {
        if (fourthStepDone) {
            showStep3()
        }
    }

    /**
     * Dot 4 opens once the third step's layout has been tapped.
     */
    private fun onPendingStepClick(view: View) {
        if (firstStepClicked) {
            showStep4()
        }
    }

    // The active step's dot and image come first, then the remaining steps in order.
    private fun showStep10() {
        highlightStep(
            10,
            intakeBinding.dot10, intakeBinding.imageView10,
            intakeBinding.dot1, intakeBinding.imageView1,
            intakeBinding.dot2, intakeBinding.imageView2,
            intakeBinding.dot3, intakeBinding.imageView3,
            intakeBinding.dot4, intakeBinding.imageView4,
            intakeBinding.dot5, intakeBinding.imageView5,
            intakeBinding.dot6, intakeBinding.imageView6,
            intakeBinding.dot7, intakeBinding.imageView7,
            intakeBinding.dot8, intakeBinding.imageView8,
            intakeBinding.dot9, intakeBinding.imageView9
        )
    }

    private fun showStep2() {
        highlightStep(
            2,
            intakeBinding.dot2, intakeBinding.imageView2,
            intakeBinding.dot1, intakeBinding.imageView1,
            intakeBinding.dot3, intakeBinding.imageView3,
            intakeBinding.dot4, intakeBinding.imageView4,
            intakeBinding.dot5, intakeBinding.imageView5,
            intakeBinding.dot6, intakeBinding.imageView6,
            intakeBinding.dot7, intakeBinding.imageView7,
            intakeBinding.dot8, intakeBinding.imageView8,
            intakeBinding.dot9, intakeBinding.imageView9,
            intakeBinding.dot10, intakeBinding.imageView10
        )
    }

    private fun showStep3() {
        highlightStep(
            3,
            intakeBinding.dot3, intakeBinding.imageView3,
            intakeBinding.dot1, intakeBinding.imageView1,
            intakeBinding.dot2, intakeBinding.imageView2,
            intakeBinding.dot4, intakeBinding.imageView4,
            intakeBinding.dot5, intakeBinding.imageView5,
            intakeBinding.dot6, intakeBinding.imageView6,
            intakeBinding.dot7, intakeBinding.imageView7,
            intakeBinding.dot8, intakeBinding.imageView8,
            intakeBinding.dot9, intakeBinding.imageView9,
            intakeBinding.dot10, intakeBinding.imageView10
        )
    }

    private var dataLayout: Boolean = false
    private var isFirstLoad: Boolean = false

    // ===== STEP 4 =====
    private fun showStep4() = with(intakeBinding) {
        highlightStep(4, dot4, imageView4, dot1, imageView1,
            dot2, imageView2, dot3, imageView3,
            dot5, imageView5, dot6, imageView6, dot7, imageView7, dot8, imageView8,
            dot9, imageView9, dot10, imageView10)
    }

    // ===== STEP 5 =====
    private fun showStep5() = with(intakeBinding) {
        highlightStep(5, dot5, imageView5, dot1, imageView1,
            dot2, imageView2, dot3, imageView3,
            dot4, imageView4, dot6, imageView6, dot7, imageView7, dot8, imageView8,
            dot9, imageView9, dot10, imageView10)
    }

    // ===== STEP 6 =====
    private fun showStep6() = with(intakeBinding) {
        highlightStep(6, dot6, imageView6, dot1, imageView1,
            dot2, imageView2, dot3, imageView3,
            dot4, imageView4, dot5, imageView5, dot7, imageView7, dot8, imageView8,
            dot9, imageView9, dot10, imageView10)
    }


    private fun showStep7() {
        highlightStep(7, intakeBinding.dot7, intakeBinding.imageView7, intakeBinding.dot1, intakeBinding.imageView1,
            intakeBinding.dot2, intakeBinding.imageView2, intakeBinding.dot3, intakeBinding.imageView3,
            intakeBinding.dot4, intakeBinding.imageView4, intakeBinding.dot5, intakeBinding.imageView5,
            intakeBinding.dot6, intakeBinding.imageView6, intakeBinding.dot8, intakeBinding.imageView8,
            intakeBinding.dot9, intakeBinding.imageView9, intakeBinding.dot10, intakeBinding.imageView10)
    }

    /**
     * Wired to dot 10; opens step 10 once fifthStepDone is set.
     */
    private fun onStep7Clicked(view: View?) {
        if (fifthStepDone) showStep10()
    }

    private fun showStep8() {
        highlightStep(8, intakeBinding.dot8, intakeBinding.imageView8, intakeBinding.dot1, intakeBinding.imageView1,
            intakeBinding.dot2, intakeBinding.imageView2, intakeBinding.dot3, intakeBinding.imageView3,
            intakeBinding.dot4, intakeBinding.imageView4, intakeBinding.dot5, intakeBinding.imageView5,
            intakeBinding.dot6, intakeBinding.imageView6, intakeBinding.dot7, intakeBinding.imageView7,
            intakeBinding.dot9, intakeBinding.imageView9, intakeBinding.dot10, intakeBinding.imageView10)
    }

    private fun onStep8Clicked(view: View?) {
        // Dot 8 opens only for a second-person form, where isDateSelected is set.
        if (isDateSelected) showStep8()
    }

    private fun showStep9() {
        highlightStep(9, intakeBinding.dot9, intakeBinding.imageView9, intakeBinding.dot1, intakeBinding.imageView1,
            intakeBinding.dot2, intakeBinding.imageView2, intakeBinding.dot3, intakeBinding.imageView3,
            intakeBinding.dot4, intakeBinding.imageView4, intakeBinding.dot5, intakeBinding.imageView5,
            intakeBinding.dot6, intakeBinding.imageView6, intakeBinding.dot7, intakeBinding.imageView7,
            intakeBinding.dot8, intakeBinding.imageView8, intakeBinding.dot10, intakeBinding.imageView10)
    }

    private fun onStep9Clicked(view: View?) {
        // Dot 9 shares fourthStepDone with dot 3.
        if (fourthStepDone) showStep9()
    }

    //Fetch Intake Details
    private fun fetchIntakeDetails(isFinal: Boolean) {
        // Without a partner the detail id is sent as -1
        if (!hasPartner) {
            detailId = -0x1
        }

        // Sends the intake fields in one request: the status extra, ids, country code, partner
        // flag and id, marital status, occupation (dateText), topic (birthPlace), first kundli id,
        // phone and category. IntakeSubmitCallback receives the reply together with isFinal.
        val getIntakeDetails = apiEndPointInterface.getIntakeDetails(
            status, userId, AppConstants.APP_ID, AppConstants.APP_VERSION, countryCode,
            hasPartner, maritalStatus, dateText,
            detailId, birthPlace, firstDatumId, userId, phoneNumber, birthTime2
        )
        val disposable = getIntakeDetails.subscribeOn(Schedulers.io()) // Run API call on background thread
            .observeOn(AndroidSchedulers.mainThread()) // Handle result on main thread
            .subscribeWith(IntakeSubmitCallback(isFinal, this))

        // Kept in disposables so onDestroy disposes it.
        disposables.add(disposable)
    }

    private lateinit var apiEndPointInterface_suport: ApiEndPointInterface
    /**
     * Logs the close with its type and source, sends the current details with isFinal false, then
     * finishes the screen.
     */
    private fun closeIntakeForm() {
        if (isChatIntake) {
            val clevertapData: MutableMap<String, Any> = HashMap()
            clevertapData["Type"] = "Chat"
            if (callSource == 2) {
                clevertapData["Source"] = "Astrologer_Profile_chat"
            } else {
                clevertapData["Source"] = "Chat_list"
            }
            cleverTapAPI.pushEvent("intake_form_closed", clevertapData)
        } else {
            val clevertapData: MutableMap<String, Any> = HashMap()
            clevertapData["Type"] = "Call"
            if (callSource == 2) {
                clevertapData["Source"] = "Astrologer_Profile_chat"
            } else {
                clevertapData["Source"] = "Call_list"
            }
            cleverTapAPI.pushEvent("intake_form_closed", clevertapData)
        }
        fetchIntakeDetails(false)
        finish()
    }

    /**
     * Outlines each completed step other than the current one: yellow when its value is filled,
     * grey when empty. A step whose flag is false keeps whatever background it had. Example: on
     * step 6 with genderSelected set, the gender layout turns yellow.
     */
    private fun highlightSteps(currentStep: Int) {
        if (isAutoSubmit && currentStep != 1) {
            if (intakeBinding.etName.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                intakeBinding.firstStepLayout.background = ContextCompat.getDrawable(self,
                    R.drawable.round_yellow_outline
                )
            } else {
                intakeBinding.firstStepLayout.background = ContextCompat.getDrawable(self,
                    R.drawable.round_grey_transparent
                )
            }
        }
        if (genderSelected && currentStep != 2) {
            intakeBinding.genderLayout.background = ContextCompat.getDrawable(self,
                R.drawable.round_yellow_outline
            )
        }

        if (firstStepClicked && currentStep != 3) {
            intakeBinding.thirdStepLayout.background = ContextCompat.getDrawable(self,
                R.drawable.round_yellow_outline
            )
        }

        if (dataLayout && currentStep != 4) {
            intakeBinding.fourthStepLayout.background = ContextCompat.getDrawable(self,
                R.drawable.round_yellow_outline
            )
        }

        if (continueClicked && currentStep != 5) {
            intakeBinding.placeLayout.background = ContextCompat.getDrawable(self,
                R.drawable.round_yellow_outline
            )
        }

        if (isFirstLoad && currentStep != 6) {
            if (intakeBinding.etPhone.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                intakeBinding.phoneNumberLayout.background = ContextCompat.getDrawable(self,
                    R.drawable.round_yellow_outline
                )
            } else {
                intakeBinding.phoneNumberLayout.background = ContextCompat.getDrawable(self,
                    R.drawable.round_grey_transparent
                )
            }
        }

        if (isDateSelected && currentStep != 7) {
            if (astrologerName.isNotEmpty()) {
                intakeBinding.seventhStepLayout.background = ContextCompat.getDrawable(self,
                    R.drawable.round_yellow_outline
                )
            } else {
                intakeBinding.seventhStepLayout.background = ContextCompat.getDrawable(self,
                    R.drawable.round_grey_transparent
                )
            }
        }

        if (fourthStepDone && currentStep != 8) {
            if (otherField2.isNotEmpty()) {
                intakeBinding.eighthStepLayout.background = ContextCompat.getDrawable(self,
                    R.drawable.round_yellow_outline
                )
            } else {
                intakeBinding.eighthStepLayout.background = ContextCompat.getDrawable(self,
                    R.drawable.round_grey_transparent
                )
            }
        }

        if (fifthStepDone && currentStep != 9) {
            if (city.isNotEmpty()) {
                intakeBinding.ninthStepLayout.background = ContextCompat.getDrawable(self,
                    R.drawable.round_yellow_outline
                )
            } else {
                intakeBinding.ninthStepLayout.background = ContextCompat.getDrawable(self,
                    R.drawable.round_grey_transparent
                )
            }
        }

        if (isKundliListLoaded && currentStep != 10) {
            if (consultationDuration.isNotEmpty()) {
                intakeBinding.tenthStepLayout.background = ContextCompat.getDrawable(self,
                    R.drawable.round_yellow_outline
                )
            } else {
                intakeBinding.tenthStepLayout.background = ContextCompat.getDrawable(self,
                    R.drawable.round_grey_transparent
                )
            }
        }
    }

    /**
     * Same fields as submitIntake, sent to the emergency endpoint with callType EMERGENCY and
     * without network details; handleEmergencyResponse handles the reply. 60-second timeout with
     * one retry.
     */
    private fun requestEmergencyCall() {
        var JSONURL = ""
        var secondParam = "&fixedSessionId="
        if (fixedSessionId != -1L) {
            secondParam = "&fixedSessionId=$fixedSessionId"
        }
        try {
            JSONURL = AppConstants.EMERGENCY_CALL_URL + "?" +
                    "consultantId" + "=" + URLEncoder.encode(astrologerListModel.id.toString() + "", "UTF-8") + "&" +
                    "userId" + "=" + URLEncoder.encode(userId + "", "UTF-8") + "&" +
                    "intakeFormNewId" + "=" + URLEncoder.encode(birthDate + "", "UTF-8") + "&" +
                    "appType" + "=" + URLEncoder.encode("RALDEVO", "UTF-8") + "&" +
                    "userType" + "=" + URLEncoder.encode("ANDROID", "UTF-8") + "&" +
                    "countryCode" + "=" + URLEncoder.encode(countryCode, "UTF-8") + "&" +
                    "callTo" + "=" + URLEncoder.encode(phoneNumber, "UTF-8") + "&" +
                    "timezone" + "=" + URLEncoder.encode(timeZone, "UTF-8") + "&" +
                    "tokenType" + "=" + URLEncoder.encode("CALL", "UTF-8") + "&" +
                    "cancelLast" + "=" + cancelLast + "&" +
                    "appVersionUser" + "=" + appVersionUser + "&" +
                    "isOfferV3" + "=" + isOfferV3 + "&" +
                    "isAgoraVoip" + "=" + true + "&" +
                    "isPo" + "=" + false + "&" +
                    "appId" + "=" + URLEncoder.encode("" + AppConstants.APP_ID, "UTF-8") + "&" +
                    "businessId" + "=" + URLEncoder.encode("" + AppConstants.BUSINESS_ID, "UTF-8") + "&" +
                    "isVOIP" + "=" + false + "&" +
                    "callType" + "=" + "EMERGENCY" + secondParam
        } catch (e: java.lang.Exception) {
            Log.e("Response", e.message.toString())
        }

        val stringRequest: Request<String> =
            PostIntakeRetryRequest(
                JSONURL.trim { it <= ' ' }, this@IntakeActivity,
                Response.Listener<String?> { response ->
                    LoaderUtil.dismiss()
                    handleEmergencyResponse(this@IntakeActivity, response)
                },
                Response.ErrorListener { error -> onEmergencyCallError(this@IntakeActivity, error) })

        stringRequest.setRetryPolicy(DefaultRetryPolicy(
            10000 * 6,
            1, 1f
        ))
        AppController.getInstance().addToRequestQueue(stringRequest)
    }

    /**
     * Loads this user's recent places into the list under the place field. Success with rows shows
     * the list; no rows, a failure or an error hides it.
     */
    fun loadRecentlySearchedPlaces() {
        val observable =
            apiEndPointInterface2.getRecentlySearchedPlaces(sharedPreferences.getLong("id", -1).toString())
        disposables.add(observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<RecentlySearchedPlacesResponse>() {
                override fun onNext(response: RecentlySearchedPlacesResponse) {
                    LoaderUtil.dismiss()
                    try {
                        if (response.status
                                .equals("success", ignoreCase = true)
                        ) {
                            if (response.data.size > 0) {
                                intakeBinding.recentPlacesTitle.visibility = View.VISIBLE
                                // The new list replaces recentPlaces and goes to the adapter,
                                // keeping selectRecentPlace's indexes in line with what is shown.
                                recentPlaces = response.data
                                intakeBinding.recentPlacesLayout.visibility = View.VISIBLE
                                astroPricing?.updateList(recentPlaces)
                            } else {
                                intakeBinding.recentPlacesLayout.visibility = View.GONE
                            }
                        } else {
                            if(response.message != null)
                                Toast.makeText(this@IntakeActivity, response.message, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        AppUtils.showToast(
                            this@IntakeActivity,
                            resources.getString(R.string.something_went_wrong)
                        )
                        e.printStackTrace()
                        intakeBinding.recentPlacesLayout.visibility = View.GONE
                    }
                }

                override fun onError(e: Throwable) {
                    intakeBinding.recentPlacesLayout.visibility = View.GONE
                    AppUtils.showToast(
                        this@IntakeActivity,
                        resources.getString(R.string.something_went_wrong)
                    )
                }

                override fun onComplete() {}
            }))
    }

    /**
     * Routes each returning screen: 100 place search, locationRequestCode FirebaseUI,
     * contactRequestCode OTP screen, 200 edit screen, 2 kundli editor.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (data != null) {
                val v: View? = currentFocus
                if (v != null) {
                    val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
                // A missing text extra reads as "null" because of toString(); a missing coordinate
                // reads as 0.0.
                placeName = data.getStringExtra("address").toString()
                latitude = data.getDoubleExtra("latitude", 0.0)
                longitude = data.getDoubleExtra("longitude", 0.0)
                timeZone2 = data.getStringExtra("timezone").toString()
                // Clearing labelText makes the next submit look up the zone for timeZone2.
                labelText = ""
                intakeBinding.placeText.text = placeName
                // The place counts as chosen, which unlocks dot 6.
                continueClicked = true
            }
        } else if (requestCode == locationRequestCode) {
            val response: IdpResponse? = IdpResponse.fromResultIntent(data)
            if (response != null) {
                if (resultCode == RESULT_OK) {
                    val user: FirebaseUser? = FirebaseAuth.getInstance().currentUser
                    AppUtils.logMessage("" + user)
                    // For phone
                    if (user!!.phoneNumber!!.trim { it <= ' ' }.equals(("" + countryCodeWithPlus + intakeBinding.etPhone.text).trim { it <= ' ' },
                            ignoreCase = true)) {
                        requestOtp(intakeBinding.etPhone.text.toString().trim { it <= ' ' }, countryCodeWithPlus)
                    } else {
                        AppUtils.showToast(self, resources.getString(R.string.phone_number_mismatch))
                    }
                } else {
                    AppUtils.logMessage("" + response.error)
                }
            }
        } else if (requestCode == contactRequestCode) {
            if (resultCode == RESULT_OK) {
                requestOtp(intakeBinding.etPhone.text.toString().trim { it <= ' ' }, countryCodeWithPlus)
            }
        }

        // This check sits outside the chain above, so code 200 is handled whatever those branches
        // did.
        if (requestCode == 200 && data != null) {
            maritalStatus = data.getStringExtra("maritalStatus").toString()
            dateText = data.getStringExtra("occupation").toString()
            birthPlace = data.getStringExtra("topicOfConcern").toString()
            countryCode = data.getStringExtra("countryCode").toString()
            phoneNumber = data.getStringExtra("phoneNumber").toString()
            languageIds = data.getStringExtra("preferredLanguageIds").toString()
            populateFields()
        }

        // After a saved edit, both lists reload so the summaries show the new values.
        if(requestCode == 2 && resultCode == RESULT_OK) {
            fetchKundliSortedList(true, true)
        }
    }
    /**
     * Set when a partner row is tapped; together with a partner id it keeps the partner block
     * visible on back.
     */
    private var cityPicked: Boolean = false
    /**
     * Rows of the first person's list, rebuilt by fetchKundliSortedList.
     */
    private var datumList = ArrayList<Datum>()
    private lateinit var kundliListAdapter: DialogHelper;
    private lateinit var kundliListAdapterPartner: DialogHelper;
    /**
     * Adapter of the recent places list; selectRecentPlace handles its clicks.
     */
    private var astroPricing: IntakeFieldAdapter? = null;
    /**
     * From the status extra; the first argument of getIntakeDetails.
     */
    private var status: String = ""
    /**
     * With no saved kundli (kundli_list at most 0), back closes the intake. From the form
     * (isFormValid) it returns to the details screen; from the details screen it closes.
     */
    override fun onBackPressed() {
        val kundliSize = sharedPreferences.getInt("kundli_list", -1)
        if (kundliSize <= 0) {
            closeIntakeForm()
        } else if (isFormValid) {
            hideDetailViews()

            // With exactly one saved kundli, onPartnerCheckClick opened the form for a second
            // person, so the partner choice is undone; detailId -1 then keeps the partner block
            // hidden below.
            val isTwoItems = kundliList.size == 2
            if (isTwoItems) {
                intakeBinding.partnerCheckBox.isChecked = false
                intakeBinding.partnerSection.visibility = View.GONE
                hasPartner = false
                detailId = -1L
            }

            if (cityPicked && detailId != -1L) {
                intakeBinding.partnerDetailsLayout.visibility = View.VISIBLE
            } else {
                intakeBinding.partnerDetailsLayout.visibility = View.GONE
            }
        } else {
            closeIntakeForm()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        intakeBinding = IntakeBinding.inflate(getLayoutInflater());
        setContentView(intakeBinding.root)
        // initialize must come first: the extra handling below already uses cleverTapAPI, and
        // later steps read sharedPreferences.
        initialize()
        if (intent.hasExtra("isChatIntake")) {
            isChatIntake = intent.getBooleanExtra("isChatIntake", true)
        }
        if (intent.hasExtra("from")) {
            callSource = intent.getIntExtra("from", 1)
        }
        if (intent.hasExtra("fixedSessionId")) {
            fixedSessionId = intent.getLongExtra("fixedSessionId", -1L)
        }
        if (intent.hasExtra("newCategory")) {
            birthTime2 =  intent.getStringExtra("newCategory").toString()
        }
        Log.e("newCategory",birthTime2)
        if (intent.hasExtra("callType")) {
            callType2 =  intent.getStringExtra("callType").toString()
        }
        Log.e("callType",callType2)
        if (intent.hasExtra("astrologer_details")) {
            // astrologerListModel is only set here, and the non-suggested call and chat URLs read
            // its id, so those launches need astrologer_details.
            astrologerListModel = intent.getSerializableExtra("astrologer_details") as Astrologer
            if (isChatIntake) {
                intakeBinding.startWithTitle.text =
                    getString(R.string.start_chat_with) + astrologerListModel.name
            } else if (callType2 == "VIDEO_CALL") {
                intakeBinding.startWithTitle.text =
                    getString(R.string.start_call_vide_with) + astrologerListModel.name
            } else {
                intakeBinding.startWithTitle.text =
                    getString(R.string.start_call_with) + astrologerListModel.name
            }
            if (astrologerListModel.profilePic != null) {
                if (astrologerListModel.profilePic.trim().length > 0) {
                    intakeBinding.astrologerImage.visibility = View.VISIBLE;
                    Picasso.get().load(AppConstants.IMAGE_BASE_URL + astrologerListModel.profilePic.trim())
                        .placeholder(R.drawable.astrologer_bg_new).error(R.drawable.astrologer_bg_new)
                        .into(
                            intakeBinding.astrologerImage
                        )
                }
            }
        }
        if (intent.hasExtra("isWaitListJoined")) {
            cancelLast = intent.extras!!.getBoolean("isWaitListJoined")
        }

        if (intent.hasExtra("status")) {
            status = intent.getStringExtra("status").toString()
        }
        if (intent.hasExtra("isOfferV3")) {
            isOfferV3 = intent.getBooleanExtra("isOfferV3", false)
        }
        if (intent.hasExtra("consultant")) {
            consultant = intent.getStringExtra("consultant").toString()
        }

        // A suggested-offer launch also forces isOfferV3.
        if(intent.hasExtra("fromPo")) {
            cleverTapAPI.pushEvent("Suggested_PO_intake_open")
            fromPo=intent.getBooleanExtra("fromPo",false)
            isOfferV3=true
        }

        if (intent.hasExtra("chatType")) {
            chatType = intent.getStringExtra("chatType").toString()
        }
        // The analytics type is the chat or call type only for offer-v3 launches; the others
        // report Offer.
        if (isChatIntake) {
            val param = HashMap<String, Any>()
            if(isOfferV3) {
                param["type"] = chatType
            }else{
                param["type"] = "Offer"
            }
            if(callSource == 2){
                param["Source"] = "ChatList"
            }else{
                param["Source"] = "profile"
            }
            param["version"] = "old"
            cleverTapAPI.pushEvent("Intake_form_open", param)
        } else {
            val param = HashMap<String, Any>()
            if(isOfferV3) {
                param["type"] = callType2
            }else{
                param["type"] = "Offer"
            }
            if(callSource == 2){
                param["Source"] = "CallList"
            }else{
                param["Source"] = "profile"
            }
            param["version"] = "old"
            cleverTapAPI.pushEvent("Intake_form_open", param)
        }

        if (fromPo) {
            intakeBinding.offerLayout.visibility = View.GONE
            intakeBinding.suggestedPoLayout.visibility = View.VISIBLE
        }

        if (isOfferV3) {
            intakeBinding.offerLayout.visibility = View.GONE
        }
        if (isChatIntake) {
            intakeBinding.formHeading.text = getString(R.string.chat_intake_form_heading)
        } else {
            intakeBinding.formHeading.text = getString(R.string.call_intake_form_heading)
        }

        checkFirebaseActive()
        setupClickListeners()
        bindClickListeners();
        updateStepDots()
        setCurrentDate();
        setCurrentTime()
        setupSelectionLists()

        // No saved kundli opens the blank form with the verified number prefilled; otherwise the
        // details screen loads the server's details, and loadUserDetails then loads both lists.
        if (sharedPreferences.getInt("kundli_list", -1) <= 0) {
            isBusy = true;
            resetForm()
            countryCode = sharedPreferences.getString(
                "verified_ncounty_code",
                "+91"
            ).toString()
            phoneNumber = sharedPreferences.getString("verified_number", "").toString()
            intakeBinding.etPhone.setText(phoneNumber);
        } else {
            hideDetailViews()
            loadUserDetails(false)
        }
        if (isChatIntake) {
            requestLogout()
            checkGcmRegistration()
        }

        // The adapters are made after the requests above are queued; replies are posted to the
        // main thread, so they arrive after onCreate has set these lateinit fields.
        kundliListAdapter = DialogHelper(self, datumList);
        intakeBinding.kundliRecyclerView.adapter = kundliListAdapter;

        astroPricing = IntakeFieldAdapter(self, recentPlaces)
        intakeBinding.recentPlacesRecyclerView.adapter = astroPricing;
        astroPricing!!.setOnItemClickListener { position ->
            selectRecentPlace(position)
        }

        if (this.userId.toLong() <= 0L) {
            Log.e("Response", "Guest User")
        } else {
            loadRecentlySearchedPlaces()
        }

        // Row 0 is the New placeholder and only switches edit mode off and resets the time. Other
        // rows become the first person unless they are the chosen partner, and the details are
        // then fetched again for that person.
        kundliListAdapter.setOnItemClickListener { item: Datum, position: Int ->
            if (position == 0) {
                setEditMode(this, false);
                setCurrentTime()
            } else {
                if (getPartnerKundliId() != (item.id)) {
                    for (i in 0 until datumList.size) {
                        val model = datumList[i]
                        model.setChecked(i == position)
                    }
                    kundliListAdapter.notifyDataSetChanged()
                    setSaveSuccessful(this, false)
                    fillFirstPerson(item)
                    applyStep6State(this, true)
                } else {
                    Toast.makeText(
                        self,
                        getString(R.string.you_cannot_select_same_details),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        kundliListAdapterPartner = DialogHelper(self, kundliList);
        intakeBinding.partnerKundliRecyclerView.adapter = kundliListAdapterPartner;
        kundliListAdapterPartner.setOnItemClickListener { item: Datum, position: Int ->
            if (position == 0) {
                cityPicked = true;
                setEditMode(this, true);
                setCurrentTime()
                intakeBinding.partnerDetailsLayout.visibility = View.VISIBLE;
            } else {

                if (getKundliId(this) == item.id) {
                    Toast.makeText(
                        self,
                        getString(R.string.you_cannot_select_same_details),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    intakeBinding.partnerDetailsLayout.visibility = View.VISIBLE;
                    cityPicked = true;
                    for (i in 0 until kundliList.size) {
                        val model = kundliList[i]
                        model.setChecked(i == position)
                    }
                    kundliListAdapterPartner.notifyDataSetChanged()
                    setSaveSuccessful(this, false)
                    fillSecondPerson(item)

                }
            }
        }
        // The partner section starts hidden on every launch.
        intakeBinding.partnerSection.visibility = View.GONE
    }


    /**
     * Reports a screen view named for the chat or call intake.
     */
    override fun onResume() {
        if (isChatIntake) {
            mTracker.setScreenName(
                getString(R.string.ga_iden) + "_chat Intake Form Screen"
            );
        } else {
            mTracker.setScreenName(
                getString(R.string.ga_iden) + "_appointment IntakeForm Screen"
            );
        }
        mTracker.send(ScreenViewBuilder().build());
        super.onResume()
    }

    override fun onDestroy() {
        // Disposes the RxJava requests so their callbacks no longer run; queued Volley requests
        // are not cancelled here.
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Helpers that take the activity explicitly and read or write its private fields. Go by each
     * body: getPoFlag returns isBusy, getKundliId returns firstDatumId, getPartnerName returns
     * city.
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

        // The session token, sent as the Authorization header.
        fun getDisplayName(activity: IntakeActivity): String =
            activity.sharedPreferences.getString(AppConstants.AUTH_TOKEN, "") + ""

        fun getContext(activity: IntakeActivity): Context = activity.self
        fun getCleverTap(activity: IntakeActivity): CleverTapAPI = activity.cleverTapAPI
        fun getFirebaseAnalytics(activity: IntakeActivity): FirebaseAnalytics = activity.mFirebaseAnalytics
        fun getUserName(activity: IntakeActivity): String = activity.fullName
        fun getLanguage(activity: IntakeActivity): String = activity.languageIds
        // The first person's birth date as its summary shows it (birthDate holds the saved intake's id).
        fun getBirthDate(activity: IntakeActivity): String = activity.birthTime
        /**
         * Returns the first person's formatted date, the same field getBirthDate returns.
         */
        fun getBirthTime(activity: IntakeActivity): String = activity.birthTime
        fun getSessionId(activity: IntakeActivity): Long = activity.fixedSessionId
        fun isNewUserFlag(activity: IntakeActivity): Boolean = activity.fromPo
        /**
         * Returns maritalStatus.
         */
        fun getResultMessage(activity: IntakeActivity): String = activity.maritalStatus
        fun getCountryPrefix(activity: IntakeActivity): String = activity.countryCodeWithPlus
        /**
         * Returns edit, set by setEditMode.
         */
        fun isExistingUser(activity: IntakeActivity): Boolean = activity.edit

        // The saved intake's id: the call (intakeFormNewId) and chat (intakeFormId) starts send it.
        fun setBirthDate(activity: IntakeActivity, id: String) {
            activity.birthDate = id
            activity.intakeFormId = id
        }

        /**
         * Storing a zone here lets validateAndSubmit go on to saveKundli.
         */
        fun setLabelText(activity: IntakeActivity, timezone: String) {
            activity.labelText = timezone
        }

        fun setDetailId(activity: IntakeActivity, id: Long) {
            activity.detailId = id
        }

        /**
         * Sets kundliId; the next kundli list reply replaces it with the server's selectedIndex.
         */
        fun setTimestamp(activity: IntakeActivity, id: Long) {
            activity.kundliId = id
        }

        fun setBusy(activity: IntakeActivity, busy: Boolean) {
            activity.isBusy = busy
        }

        fun setGender(activity: IntakeActivity, gender: String) {
            activity.gender = gender
        }

        fun setCountryCode(activity: IntakeActivity, code: String) {
            activity.countryCode = code
        }

        fun setLastName(activity: IntakeActivity, name: String) {
            activity.familyName = name
        }

        fun setSelectedName(activity: IntakeActivity, name: String) {
            activity.selectedText = name
        }

        /**
         * Picking a gender fills its circle, outlines the other two, unlocks dot 2 and moves to
         * step 3; onGenderOtherClick and onMaleSelected do the same for their choice.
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
         * On success it logs the start and leaves: the profile path opens the astrologer list in a
         * fresh task with from set to callSource, while the list path only finishes. The submit
         * event is still pushed afterwards, as finish does not stop this method.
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
                    activity.sharedPreferences.edit().putBoolean("five_min_tips", false).apply()
                    if (activity.callSource == 2) {
                        val callintent = Intent(activity.self, FreeChatAstrologerlistActivity::class.java)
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

        /**
         * Shows the support message and hides the loader; no field changes.
         */
        private fun onEmergencyCallError(activity: IntakeActivity, error: VolleyError) {
            AppUtils.showToast(
                activity.self,
                activity.resources.getString(R.string.call_failed_contact_customer_support)
            )
            error.printStackTrace()
            LoaderUtil.dismiss()
        }

        /**
         * Marks step 8 done and opens step 9.
         */
        private fun onSubmitClick(activity: IntakeActivity, view: View) {
            activity.fourthStepDone = true
            activity.showStep9()
        }

        /**
         * On success it stores the number as verified_number, shows it, hides the verify prompt
         * and sets isPhoneVerified2; otherwise it shows a generic error.
         */
        private fun onOtpVerified(
            self: IntakeActivity,
            phone: String,
            response: String
        ) {
            LoaderUtil.dismiss()
            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.getString("status").equals("success", ignoreCase = true)) {
                    val store = self.sharedPreferences
                    store.edit().putString("verified_number", phone).apply()
                    self.intakeBinding.phoneNumberText.setText(phone)
                    self.intakeBinding.verifyNumberLayout.setVisibility(View.GONE)
                    self.isPhoneVerified2 = true
                } else {
                    AppUtils.showToast(self.self, self.resources.getString(R.string.something_went_wrong))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LoaderUtil.dismiss()
            }
        }

        /**
         * A verified phone moves on to step 10; otherwise the form is submitted as it stands.
         */
        private fun onNextClick(activity: IntakeActivity, view: View) {
            if (activity.isPhoneVerified) {
                activity.fifthStepDone = true
                activity.showStep10()
            } else {
                activity.validateAndSubmit()
            }
        }

        /**
         * Marks the ninth step as passed for the outline, then submits.
         */
        private fun onSkipClick(activity: IntakeActivity, view: View) {
            activity.isKundliListLoaded = true
            activity.validateAndSubmit()
        }

        private fun showRequestError(activity: IntakeActivity, error: VolleyError) {
            AppUtils.handleVolleyError(activity.applicationContext, error)
            LoaderUtil.dismiss()
        }

        /**
         * Errors from the logout and verification checks are ignored.
         */
        private fun onEmptyError(error: VolleyError?) {}

        /**
         * On a success status it shows the logout message and calls AppUtils.logoutUser; any other
         * status or a parse error changes nothing.
         */
        private fun onLogoutResponse(self: IntakeActivity, response: String) {
            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.getString("status").equals("success", ignoreCase = true)) {
                    AppUtils.showToast(self.self, self.getString(R.string.logout_message))
                    AppUtils.logoutUser(self.sharedPreferences, self.self)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The verify prompt's tap starts phone verification.
         */
        private fun onRefreshClick(activity: IntakeActivity, view: View) {
            activity.launchPhoneVerification()
        }

        /**
         * Same as toggleLanguageSelection, for English.
         */
        private fun onLanguageToggleClick(activity: IntakeActivity, view: View) {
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

        @JvmStatic
        fun getUserId2(activity: IntakeActivity): String {
            return activity.userId
        }


        @JvmStatic
        fun getPartnerName(activity: IntakeActivity): String {
            // Returns city.
            return activity.city
        }


        @JvmStatic
        fun getBirthPlace(activity: IntakeActivity): String {
            return activity.birthPlace
        }


        @JvmStatic
        fun getKundliId(activity: IntakeActivity): Long {
            // The first person's kundli id; the partner list rejects a row with this id.
            return activity.firstDatumId
        }

        @JvmStatic
        fun getFirebaseActive(activity: IntakeActivity): Boolean {
            return activity.firebaseActive
        }

        @JvmStatic
        fun getPoFlag(activity: IntakeActivity): Boolean {
            // Returns isBusy.
            return activity.isBusy
        }

        @JvmStatic
        fun isChatStarted(activity: IntakeActivity): Boolean {
            return activity.isChatIntake
        }

        @JvmStatic
        fun getOfferAccepted(activity: IntakeActivity): Boolean {
            // Returns isPhoneVerified.
            return activity.isPhoneVerified
        }

        @JvmStatic
        fun getTimezone2(activity: IntakeActivity): String {
            return activity.timeZone
        }
        private fun onBirthDateSet(
            activity: IntakeActivity,
            view: DatePicker?,
            year: Int,
            month: Int,
            dayOfMonth: Int
        ) {
            // Stores day, month and year as text in day, countryCode2 and emailText, the fields
            // saveKundli reads.
            activity.day = dayOfMonth.toString()
            activity.countryCode2 = (month + 1).toString()
            activity.emailText = year.toString()
        }

        // Checking the noon box moves the time picker to 12:00
        private fun onNoonCheckedChanged(
            activity: IntakeActivity,
            buttonView: CompoundButton?,
            isChecked: Boolean
        ) {
            if (isChecked) {
                // isFormValid2 marks the time as set by the box, so the picker callbacks caused by
                // the two calls below keep the box ticked.
                activity.isFormValid2 = true
                activity.intakeBinding.timePicker.setCurrentHour(12)
                activity.intakeBinding.timePicker.setCurrentMinute(0)
            }
        }

        private fun onBirthTimeSet(
            activity: IntakeActivity,
            view: TimePicker?,
            hour: Int,
            minute: Int
        ) {
            // Example: when the picker was not already at 12:00, ticking the box calls back here
            // first with hour 12 and stores it, then with 12:00, which clears isFormValid2. Any
            // later change takes the else branch, storing the time and unticking the box.
            if (activity.isFormValid2) {
                activity.birthDate2 = hour.toString()
                activity.birthTime3 = minute.toString()

                if (activity.birthDate2.equals("12", ignoreCase = true) && activity.birthTime3.equals(
                        "0",
                        ignoreCase = true
                    )
                ) {
                    activity.isFormValid2 = false
                }
            } else {
                activity.birthDate2 = hour.toString()
                activity.birthTime3 = minute.toString()
                activity.intakeBinding.noonCheckBox.isChecked = false
            }
        }

        private fun onCountryCodeSelected(activity: IntakeActivity) {
            // Keeps both code fields equal to the picker's new selection.
            activity.countryCodeWithPlus =
                activity.intakeBinding.countryCodePicker.selectedCountryCodeWithPlus
            activity.countryCode =
                activity.intakeBinding.countryCodePicker.selectedCountryCodeWithPlus
        }

        fun setEditMode(activity: IntakeActivity, value: Boolean) {
            activity.edit = value
        }

        fun clearFirstPerson(activity: IntakeActivity) {
            // Starts the call path: network details first, then the emergency or normal call
            // request.
            activity.collectNetworkInfoAndSubmit()
        }

        fun updateFirstPersonHint(
            activity: IntakeActivity,
            relativeLayout: RelativeLayout,
            view3: TextView
        ) {
            // Greys out and disables the given button.
            activity.disableButton(relativeLayout, view3)
        }

        fun setSavedKundliName(activity: IntakeActivity, maritalStatus: String) {
            activity.maritalStatus = maritalStatus
        }

        fun clearSecondPerson(activity: IntakeActivity) {
            // Starts the chat path through startPrimaryFlow.
            activity.startPrimaryFlow()
        }

        fun setSaveSuccessful(activity: IntakeActivity, value: Boolean) {
            activity.isLocationSet = value
        }

        fun setSavedKundliKey(activity: IntakeActivity, s: String) {
            activity.dateText = s
        }

        fun refreshSecondPerson(activity: IntakeActivity) {
            // Runs validateAndSubmit again; fetchTimeZone calls it after storing the zone.
            activity.validateAndSubmit()
        }

        fun updateSecondPersonHint(activity: IntakeActivity, relativeLayout: RelativeLayout, view4: TextView) {
            // Restores and enables the given button.
            activity.enableButton(relativeLayout, view4)
        }

        fun setPlaceSuggestion(activity: IntakeActivity, otherField: String) {
            activity.otherField2 = otherField
        }
        @JvmStatic
        private fun onStep5Click(IntakeActivity: IntakeActivity, it: View?) {
            if (IntakeActivity.dataLayout) IntakeActivity.showStep5()
        }

        @JvmStatic
        private fun onStep6Click(IntakeActivity: IntakeActivity, it: View?) {
            if (IntakeActivity.continueClicked) IntakeActivity.showStep6()
        }

        @JvmStatic
        private fun onStep7Click(IntakeActivity: IntakeActivity, it: View?) {
            if (IntakeActivity.isFirstLoad) IntakeActivity.showStep7()
        }

        @JvmStatic
        fun applyStep5State(IntakeActivity: IntakeActivity, isFromSavedBirthDetails: Boolean, isKundliAlreadyGenerated: Boolean) {
            // Reloads the first list, the partner list or both, as the two flags say.
            IntakeActivity.fetchKundliSortedList(isFromSavedBirthDetails, isKundliAlreadyGenerated)
        }

        @JvmStatic
        fun refreshStep6(IntakeActivity: IntakeActivity) {
            // Resets the form to step 1.
            IntakeActivity.resetForm()
        }

        @JvmStatic
        fun applyStep6State(IntakeActivity: IntakeActivity, resetForm: Boolean) {
            // Fetches intake details; true ties them to the first person and skips the list
            // reload.
            IntakeActivity.loadUserDetails(resetForm)
        }

        @JvmStatic
        fun refreshStep7(IntakeActivity: IntakeActivity) {
            // Shows the details screen instead of the form.
            IntakeActivity.hideDetailViews()
        }

        @JvmStatic
        fun refreshStep8(IntakeActivity: IntakeActivity) {
            // Opens step 10.
            IntakeActivity.showStep10()
        }

        @JvmStatic
        fun getSelectedLabel(intakeActivity: IntakeActivity): String {
            // Returns the first person's place.
            return intakeActivity.birthCountry
        }
        fun getBirthPlace2(activity: IntakeActivity): String{
            // Returns the first person's name.
            return activity.birthPlace2
        }
        /**
         * Same as onGenderFemaleClick, for Male.
         */
        private fun onMaleSelected(activity: IntakeActivity, v: View) {
            //Male
            activity.gender = "Male"
            activity.intakeBinding.maleCircle.background = ContextCompat.getDrawable(activity.self, R.drawable.circle)
            activity.intakeBinding.femaleCircle.background = ContextCompat.getDrawable(activity.self, R.drawable.circle_white_yellow_outline)
            activity.intakeBinding.otherCircle.background = ContextCompat.getDrawable(activity.self, R.drawable.circle_white_yellow_outline)
            activity.genderSelected = true
            activity.showStep3()
        }
    }
}
