/*
 * Collects a user's birth details step by step before login (name, gender, date and time of birth,
 * birth place, marital status, a consultation question and chat languages). It saves them as JSON
 * in shared preferences and then opens the phone or email login screen. Each step is one of view1
 * to view8, and selectStep shows one of them. It also keeps a row of eight dots in sync and
 * outlines the steps already done. Per-step flags record what was completed, and they gate which
 * dots can be tapped and which containers are outlined. Questions, the language list, recently
 * searched places and token or notification-id status are loaded in the background and written
 * back into fields and views on the main thread. The companion's getters expose the collected
 * fields to the request classes that build the submit call.
 */
package com.raldevo.activities.intake

import com.raldevo.adapters.IntakeFieldAdapter
import com.raldevo.adapters.IntakeTagAdapter
import com.raldevo.adapters.QuestionAdapter
import com.google.android.gms.analytics.Tracker
import android.Manifest
import android.app.ActivityManager
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.raldevo.R
import com.raldevo.activities.LoginEmailScreenActvity
import com.raldevo.activities.NewPhoneNumberLogin
import com.raldevo.controller.ApiEndPointInterface
import com.raldevo.controller.AppController
import com.raldevo.models.AppPreferencesHolder
import com.raldevo.models.Astrologer
import com.raldevo.models.ConsultantModel
import com.raldevo.models.IntakePlaceOption
import com.raldevo.models.recently_searched_places.RecentlySearchPlacesModel
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.analytics.FirebaseAnalytics
import com.raldevo.databinding.IntakePoBinding
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.json.JSONArray
import org.json.JSONObject
import io.reactivex.disposables.CompositeDisposable
import com.raldevo.utils.AppConstants
import com.raldevo.utils.AppUtils
import com.raldevo.utils.LoaderUtil
import android.annotation.SuppressLint
import android.app.Activity
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast
import com.raldevo.models.RecentlySearchedPlacesResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.net.URLEncoder
import org.json.JSONException
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import com.google.android.gms.analytics.HitBuilders.EventBuilder
import android.widget.ImageView
import android.widget.RelativeLayout
import android.content.Context
import android.text.TextUtils
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.TimePicker
import com.raldevo.chatModule.ChatAstrologerlistActivity
import java.util.ArrayList
import java.util.HashMap
import android.os.Bundle
import android.widget.TextView
import com.android.volley.Response
import com.raldevo.activities.NewRaldevoSearchActvity
import com.android.volley.AuthFailureError
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder
import android.content.pm.PackageManager
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.raldevo.models.UniversalAstrologerListModel
import com.squareup.picasso.Picasso
import kotlinx.coroutines.cancel
import com.raldevo.utils.LocaleCodes

/**
 * Activity used for collecting birth details
 */
// Intake screen shown before login: toggles the unknown-birth-time state, handles time,
// date and language picks, shows the first step and keeps the step dots in sync.
// Members used here but defined further on:
//   fun initLanguageAndPermissions()
//   fun disableLayout(layout: RelativeLayout, view: TextView)
//   fun enableLayout(layout: RelativeLayout, view: TextView)
//   fun logAnalytics(s: String, s1: String)
//   fun formatDate(s: String, s1: String, s2: String): String
//   fun selectStep(step: Int, dot1: RelativeLayout, imageView1: ImageView, dot2: RelativeLayout, imageView2: ImageView, dot3: RelativeLayout, imageView3: ImageView, dot4: RelativeLayout, imageView4: ImageView, dot5: RelativeLayout, imageView5: ImageView, dot6: RelativeLayout, imageView6: ImageView, dot7: RelativeLayout, imageView7: ImageView, dot8: RelativeLayout, imageView8: ImageView)
class IntakePOWithoutLogin : AppCompatActivity() {

    /**
     * Holds the consultation questions for step 7, with ConsultantModel reused as a question: id
     * becomes the id, question becomes the name, and icon becomes the icon. fetchQuestions and
     * parseQuestions both clear it, and shouldShowStepSeven only checks whether it is empty.
     */
    private val consultants: ArrayList<ConsultantModel> = ArrayList()
    /**
     * Read from preferences under AppConstants.AUTH_TOKEN in initializeScreen. It is sent as the
     * Authorization header of checkGcmAvailable and returned by getAuthToken.
     */
    private var authToken: String = ""
    /**
     * Empty until a successful submit response supplies data.id, and it is read through
     * getIntakeId.
     */
    private var consultantId: String = ""
    // When set, the next button asks for the user's name and leaves the intake flow
    private var isDataLoaded = false
    // Preferences
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Uses the main dispatcher, and the SupervisorJob keeps one failing child from cancelling the
     * others. onDestroy cancels the whole scope.
     */
    private val activityScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Marks the marital-status step as done. Moving on to step 6 or 7, or returning from the place
     * search, sets it. When set, highlightEmptyFields outlines maritalStatusContainer, and dot7
     * can reopen step 6.
     */
    private var addressChanged = false
    /**
     * Set when a question is tapped or when the flow moves to step 7 or 8. It outlines
     * placeContainer, lets dot8 reopen step 7, and is reported by isQuestionSelected.
     */
    private var hasSelectedQuestion = false
    private var appVersion = ""
    /**
     * Stays -1 until a question is tapped, then holds that question's id.
     * getConsultationQuestionId returns it.
     */
    private var profileId: Long = -1
    private var profileName: String = ""
    private var dobInput = ""
    private var isBottomSheetAddQuestionDisplayed = false
    /**
     * Taken from the "fromPo" extra only when the intent carries that key. Otherwise it keeps
     * false.
     */
    private var fromPo: Boolean = false
    /**
     * Marks the time-of-birth step as done. saveTimeOfBirth and the "unknown time" option set it,
     * and it gates dot5 and the timeOfBirthContainer outline.
     */
    private var isPrivateMode = false
    private var consultantListData = ""
    private var genderSaved = false
    // Track if DOB was already saved
    private var dobSaved = false
    /**
     * Set when populateSavedDetails has to fill an empty time of birth with the current time.
     */
    private var isDateVisible = false
    /**
     * Backs fieldAdapter. It starts as the empty list given to the adapter, and a successful
     * recent-places response replaces it. applyRecentPlace indexes into this field, so adapter
     * positions refer to whatever list it holds at that moment.
     */
    private var recentPlaces: ArrayList<RecentlySearchPlacesModel> = ArrayList()
    /**
     * Read from the "language_id" preference, defaulting to 1 when missing.
     */
    private var languageId: Long = 1
    /**
     * checkGcmAvailable overwrites it with the server's hasGcmId, and it defaults to true. Below
     * API 33, false makes the final step show the clear-data dialog instead of opening login
     * directly.
     */
    private var isFirstLaunch: Boolean = true

    /**
     * Holds the full entered name until openLoginScreen or submitIntakeForm moves its last word
     * into lastName. A single word stays whole, and lastName then keeps whatever it held before.
     */
    private var name: String = ""
    private var lastName: String = ""
    private var gender: String = ""

    private var dateOfBirth2: String = ""
    /**
     * Empty until picked, then "MARRIED" or "SINGLE". shouldAskMaritalStatus treats empty as not
     * yet chosen, and fetchQuestions upper-cases it into the query.
     */
    private var maritalStatus: String = ""
    /**
     * Kept in English "dd-MMMM-yyyy" form, for example "15-July-2000". onDateSet writes it, and
     * populateSavedDetails fills it from cal when empty.
     */
    private var dateOfBirth: String = ""
    /**
     * Kept in English "hh:mm a" form, for example "09:05 PM". onTimeChanged writes it, and
     * populateSavedDetails defaults it to the current time.
     */
    private var timeOfBirth: String = ""
    /**
     * Both start as "1". setCurrentTimeParts in onCreate replaces them with the current
     * zero-padded hour and minute, and picker changes then store them unpadded.
     */
    private var birthHour = "1"
    private var birthMinute = "1"
    /**
     * Birth place and coordinates start with the same values as the companion's DEFAULT_
     * constants. The place search result, a tapped recent place or restored intake JSON replaces
     * them.
     */
    private var birthPlace: String = "New Delhi, Delhi, India"
    private var latitude: Double = 28.63576
    private var longitude: Double = 77.22445
    private var countryCode: String = "+91"
    private var phoneNumber: String = ""
    /**
     * An IANA zone id. The search result or a recent place's tzone replaces it, and getTimezoneId
     * exposes it.
     */
    private var timeZone: String = "Asia/Kolkata"
    private var timeZoneOffset: String = ""
    private var isNameValid = false
    /**
     * Set from the "isOfferV3" extra, and forced to true whenever the "fromPo" extra is present.
     */
    private var isDobValid = false
    /**
     * Set true by the "unknown time" option and false by the "known time" option.
     */
    private var isLocationValid = false
    private var calendar: Calendar? = null
    private var newCategory: String = ""
    /**
     * Set once a non-empty name is submitted. It lets dot2 reopen step 1 and turns on the
     * nameContainer outline.
     */
    private var isNameFieldActive = false
    /**
     * Read from the "po_direct_chat-window" preference only when the "fromPo" extra is present,
     * and false otherwise.
     */
    private var isLoadingPlaces = false
    /**
     * Zodiac drawables from loadZodiacImages. onCreate shuffles them and uses the first one when
     * no astrologer is passed in.
     */
    private var backgroundImages: ArrayList<Drawable> = ArrayList()
    /**
     * onBackPressed returns at once while this is above zero.
     */
    private var backPressCount = 0
    /**
     * onRequestPermissionsResult compares against this code to recognise the notification
     * permission reply.
     */
    private val permissionRequestCode = 112  // Custom permission request code for notifications
    // Current step
    private var currentStep = 0
    private var lastMessageIndex = -1


    /**
     * Saves the collected details and hands off to login. It splits the name, writes the JSON that
     * populateSavedDetails reads back, pushes the submit event, and then opens the phone login or
     * the email login according to the "login_type" preference.
     */
    private fun openLoginScreen() {
        // Runs on every call, so each exit splits name again. A name without spaces is left whole.
        if (name.contains(" ")) {
            lastName = AppUtils.getLastWord(name)
            name = AppUtils.getSubstringBeforeLastWord(name)
        }

        Log.e("Intake name", name)
        Log.e("Intake gender", gender)
        Log.e("Intake dob", dateOfBirth + "," + timeOfBirth)
        Log.e("Intake location", latitude.toString() + ", " + longitude + ", " + birthPlace)


        // These keys are the ones populateSavedDetails reads back. lastName is not stored, so a
        // restored name lacks the split-off last word.
        val intakeDataObject = JSONObject()
        intakeDataObject.put("name", name)
        intakeDataObject.put("gender", gender)
        intakeDataObject.put("locationLat", latitude)
        intakeDataObject.put("locationLon", longitude)
        intakeDataObject.put("locationName", birthPlace)
        intakeDataObject.put("dob", dateOfBirth)
        intakeDataObject.put("timeOfBirth", timeOfBirth)

        val intakeCleverTapPayload: MutableMap<String, Any> = HashMap()
        intakeCleverTapPayload["name"] = name
        intakeCleverTapPayload["gender"] = gender
        intakeCleverTapPayload["locationName"] = birthPlace
        intakeCleverTapPayload["dob"] = dateOfBirth
        intakeCleverTapPayload["timeOfBirth"] = timeOfBirth
        cleverTapAPI.pushEvent("intake_before_login_submit", intakeCleverTapPayload)

        // Cleared before leaving, so that after returning a question tap advances on its own again
        // and the next buttons take the step-8 path instead of the login path.
        isDataLoaded = false

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        sharedPreferences.edit().putString("user_intake_po_details", intakeDataObject.toString())
            .apply()

        // A missing "login_type" falls back to "MOBILE" and opens the phone screen. Any other
        // stored value opens the email screen and passes that value as "Loginmode".
        if (sharedPreferences.getString("login_type", "MOBILE").equals("MOBILE")) {
            val intent = Intent(this, NewPhoneNumberLogin::class.java)
            intent.putExtra("withoutLogin", true)
            startActivity(intent)
        } else {
            val intent = Intent(this, LoginEmailScreenActvity::class.java)
            intent.putExtra("withoutLogin", true)
            intent.putExtra(
                "Loginmode",
                sharedPreferences.getString(
                    "login_type",
                    "MOBILE"
                )
            )
            startActivity(intent)
        }
    }

    /**
     * Holds the recent-places subscription. onDestroy clears it, which disposes the observer so a
     * late response cannot touch the views.
     */
    private val dialogHelper = CompositeDisposable()

    /**
     * Defaults to true and can be overridden by the "isChatIntake" extra. It picks the submit URL,
     * the Chat or Call analytics category, the button labels and the tracker screen name.
     */
    private var isChatIntake: Boolean = true

    /**
     * Set from the "from" extra. The value 2 reports the astrologer-profile source when the form
     * is closed, and anything else reports the chat or call list.
     */
    private var fromSource = 1

    /**
     * Filled by fetchPlaces with the languages offered for the birth place, and shown by
     * setupLanguageList as a three-column grid.
     */
    private val languageList: ArrayList<IntakePlaceOption> = ArrayList()

    /**
     * Comma-joined ids of the chosen languages, built when the language next button is tapped. For
     * ids 2 and 5 it is "2,5". It is saved as "language_selected_ides", which fetchPlaces uses to
     * preselect languages.
     */
    private var intakeKey = ""
    // UI
    private lateinit var intakePoBinding: IntakePoBinding
    /**
     * Comma-joined names of the chosen languages, built alongside intakeKey and sent with the
     * Language analytics call.
     */
    private var categoryText = ""
    private lateinit var cleverTapAPI: CleverTapAPI
    private var isDatePicked: Boolean = false

    private var lastPosition = -1
    // Firebase analytics
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Kept as a Context for drawables, toasts and dialogs, and as the activity for the permission
     * request.
     */
    private var activity: IntakePOWithoutLogin = this

    /**
     * Defaults to "ask", the same value as the ASK constant, and is replaced by the "status" extra
     * when present.
     */
    private var loginMode = "ask"
    private var isOnline: Boolean = false
    private var isSpecialLocale: Boolean = false
    private var consultant: String = ""
    /**
     * Defaults to "NORMAL". isCallMode is true for any other value from the "chatType" extra.
     */
    private var chatType: String = "NORMAL"

    private var isLoadingQuestions: Boolean = false
    private var lastUpdated: Long = -1

    private var getListParams: String = ""
    private var lastSelectedId: Long = -1
    private val loadingMessages = arrayOf(
        "Details analysed", "Panditjis shortlisted from \n20,000",
        "Pandit ji is available, starting \nyour Chat"
    )

    private val loadingMessagesAlt = arrayOf(
        "Details analysed", "Scanning our network of \n20,000 Pandit ji...",
        "Pandit ji found! Confirming \navailability..."
    )
    private var searchQuery: String = ""
    private var errorText: String = ""
    private var searchText = ""
    private var intakeSource = ""


    private var placeText: String = ""

    private var isDateVisible2: Boolean = false
    /**
     * Assigned in parseQuestions each time a question list arrives, so it exists only after the
     * first successful load.
     */
    private lateinit var categoryChangeAdapter: QuestionAdapter
    private var tagAdapter: IntakeTagAdapter? = null
    /**
     * Always enabled, so every back press goes through onBackPressed().
     */
    // Routes dispatcher back events to onBackPressed()
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }

    /**
     * Marks Male as chosen by filling its circle, outlining the other two and showing
     * genderNextButton. The stored value is capitalised "Male", unlike setFemale's "female".
     */
    private fun selectMaleGender() {
        gender = "Male"
        intakePoBinding.maleGenderView.background =
            ContextCompat.getDrawable(activity, R.drawable.circle)
        intakePoBinding.femaleGenderView.background =
            ContextCompat.getDrawable(activity, R.drawable.circle_white_yellow_outline)
        intakePoBinding.otherGenderView.background =
            ContextCompat.getDrawable(activity, R.drawable.circle_white_yellow_outline)
        intakePoBinding.genderNextButton.visibility = View.VISIBLE
    }

    /**
     * The "activity" service name is the same string as Context.ACTIVITY_SERVICE.
     * clearApplicationUserData wipes this app's data, and the system then stops the app, so
     * nothing after it runs.
     */
    private fun clearAppDataOnConfirm(dialog: Dialog, view: View) {
        dialog.dismiss()
        (getSystemService("activity") as ActivityManager).clearApplicationUserData()
    }

    /**
     * Stores "Other" and fills the third circle. genderNextButton visibility is left unchanged.
     */
    private fun selectOtherGender() {
        gender = "Other"
        intakePoBinding.maleGenderView.background =
            ContextCompat.getDrawable(activity, R.drawable.circle_white_yellow_outline)
        intakePoBinding.femaleGenderView.background =
            ContextCompat.getDrawable(activity, R.drawable.circle_white_yellow_outline)
        intakePoBinding.otherGenderView.background =
            ContextCompat.getDrawable(activity, R.drawable.circle)

    }

    /**
     * The "proceed anyway" button of the clear-data dialog: it closes the dialog and continues to
     * login without clearing anything.
     */
    private fun dismissAndOpenLogin(dialog: Dialog, view: View) {
        dialog.dismiss()
        openLoginScreen()
    }

    /**
     * Loads the questions for step 7 with a single GET request. For maritalStatus "MARRIED" and
     * gender "female", the query holds maritialStatus=MARRIED and gender=FEMALE plus the question
     * display type. Volley delivers the response on the main thread to parseQuestions, and an
     * error goes to onFetchQuestionsError.
     */
    private fun fetchQuestions() {

        // Fetches the questions for the selected marital status and gender
        // and populates them in the RecyclerView
        var url: String? = null
        // toUpperCase uses the default locale. The try only covers building the string.
        try {
            url =
                AppConstants.INTAKE_QUESTIONS_URL + "?maritialStatus=" + maritalStatus.toUpperCase() + "&gender=" + gender.toUpperCase() + "&questionDisplayType=" + AppPreferencesHolder.questionDisplayType()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.e("url", url!!)
        // Emptied before the request, so shouldShowStepSeven is false until new questions arrive.
        consultants.clear()

        // Trims every character at or below a space from both ends, which covers spaces and
        // control characters.
        val requestUrl = url.trim { it <= ' ' }
        val string1 = object : StringRequest(Request.Method.GET, requestUrl,
            { response -> parseQuestions(response) },
            { error -> onFetchQuestionsError(error) }) {
            // The headers come from preferences at send time. A guest has no stored id, so the
            // "id" header becomes "-1", and a missing app version is sent as an empty string.
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Authorization"] = sharedPreferences.getString(
                    AppConstants.AUTHORIZATION_KEY, ""
                ).toString()
                headers["id"] =
                    sharedPreferences.getLong("id", -1).toString() + ""
                headers["app_id"] = "" + AppConstants.APP_ID
                headers["business_id"] = "" + AppConstants.BUSINESS_ID
                headers["version"] = sharedPreferences.getString(
                    "app_version", ""
                ).toString()

                return headers
            }
        }


        // Waits 60 seconds with zero retries, so the request is tried only once.
        string1.retryPolicy = DefaultRetryPolicy(
            60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        AppController.getInstance().addToRequestQueue(string1)


    }

    /**
     * Turns the question response into ConsultantModel rows and installs a fresh QuestionAdapter.
     * Any parse exception is printed and leaves the screen unchanged.
     */
    private fun parseQuestions(response: String) {
        try {
            Log.e("Response", response)
            // Re-decode the response bytes as UTF-8
            val decoded =
                String(response.toByteArray(charset("ISO-8859-1")), Charsets.UTF_8)
            val jsonObj = JSONObject(decoded)
            // This endpoint reports a boolean "success", while the other responses here use a
            // "status" string. A missing key throws into the catch below.
            val status = jsonObj.getBoolean("success")
            if (status) {

                // When data is missing or null, consultants stays cleared and no adapter is set.
                if (jsonObj.has("data") && !jsonObj.isNull("data")) {
                    val jsonArray: JSONArray = jsonObj.getJSONArray("data")
                    consultants.clear() // Clear existing data
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        // Fields that are absent or null keep ConsultantModel's defaults.
                        val consultant = ConsultantModel()

                        if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                            consultant.setId(jsonObject.getLong("id"))
                        }
                        if (jsonObject.has("question") && !jsonObject.isNull("question")) {
                            consultant.setName(jsonObject.getString("question"))
                        }
                        if (jsonObject.has("icon") && !jsonObject.isNull("icon")) {
                            consultant.setIcon(jsonObject.getString("icon"))
                        }
                        this@IntakePOWithoutLogin.consultants.add(consultant)
                    }


                    cleverTapAPI.pushEvent("po_intake_form_questionnaire_view")

                    // The response can arrive after the activity is finishing or destroyed, and
                    // then the views are left alone.
                    if (isScreenActive()) {
                        // A grid with one column, which lays the questions out as a single
                        // vertical list.
                        val gridLayoutManager = GridLayoutManager(this@IntakePOWithoutLogin.activity, 1)
                        intakePoBinding.questionsRecyclerView.setLayoutManager(
                            gridLayoutManager
                        )
                        categoryChangeAdapter = QuestionAdapter(
                            this@IntakePOWithoutLogin.activity,
                            consultants,
                            QuestionAdapter.QuestionClickListener { model: ConsultantModel, position: Int ->
                                this@IntakePOWithoutLogin.profileId = model.getId()
                                this@IntakePOWithoutLogin.profileName = model.getName()
                                this@IntakePOWithoutLogin.hasSelectedQuestion = true
                                val payload: MutableMap<String, Any> = HashMap()
                                payload["Problem"] = this@IntakePOWithoutLogin.profileName
                                payload["Position"] = position
                                cleverTapAPI.pushEvent("po_intake_form_questionnaire", payload)
                                if (!this@IntakePOWithoutLogin.isDataLoaded) {
                                    intakePoBinding.questionNextButton.callOnClick()
                                }
                            })
                        intakePoBinding.questionsRecyclerView.setAdapter(categoryChangeAdapter)
                        // The next button is shown only when isDataLoaded is true, because a tap
                        // moves on by itself otherwise.
                        if (this@IntakePOWithoutLogin.isDataLoaded) intakePoBinding.questionNextButton.visibility = View.VISIBLE
                        else intakePoBinding.questionNextButton.visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a generic toast. The question list stays empty, so step 7 shows no rows.
     */
    private fun onFetchQuestionsError(error: VolleyError) {
        AppUtils.showToast(
            this@IntakePOWithoutLogin,
            resources.getString(R.string.something_went_wrong)
        )
    }

    /**
     * Posts the intake to the chat or default intake URL. It splits the name first and logs the
     * intake analytics through holdData. LoginlessIntakeRequest builds the body from this screen
     * through the companion getters, so the fields must be set before this call. onBackPressed
     * calls it when the form is closed from step 1.
     */
    private fun submitIntakeForm() {

        if (name.contains(" ")) {

            lastName = AppUtils.getLastWord(name)

            name = AppUtils.getSubstringBeforeLastWord(name)
        }

        Log.e("Intake name", name)
        Log.e("Intake gender", gender)
        Log.e("Intake dob", dateOfBirth + "," + timeOfBirth)
        Log.e("Intake location", latitude.toString() + ", " + longitude + ", " + birthPlace)


        holdData()

        val url = if (isChatIntake) {
            AppConstants.CHAT_INTAKE_URL
        } else {
            AppConstants.DEFAULT_INTAKE_URL
        }

        val stringRequest = LoginlessIntakeRequest(url, this,
            { response ->
                handleSubmitResponse(response!!)
            }, { error -> onSubmitError(error) })


        // DEFAULT_MAX_RETRIES in Volley is 1, and a multiplier of 1 doubles the timeout for the
        // retry. The first try waits 60000 ms and the retry 120000 ms.
        stringRequest.retryPolicy =
            DefaultRetryPolicy(
                60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f
            )

        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(stringRequest)

    }

    /**
     * On a "success" status, reads data.id into consultantId. Any other status shows the server's
     * "reason" as a toast. JSONObject(getString("data")) accepts data both as a nested object and
     * as a JSON-encoded string.
     */
    private fun handleSubmitResponse(response: String) {
        try {
            AppUtils.logResponse("response", response)
            Log.e("dsd", response)
            val jsonObject = JSONObject(response)
            if (jsonObject.getString("status")
                    .equals("success", ignoreCase = true)
            ) {
                val data = JSONObject(jsonObject.getString("data"))
                this@IntakePOWithoutLogin.consultantId = data.getLong("id").toString()
            } else AppUtils.showToast(
                this@IntakePOWithoutLogin.activity,
                jsonObject.getString("reason")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only hides the loader. No message is shown and consultantId stays as it was.
     */
    private fun onSubmitError(error: VolleyError) {
        LoaderUtil.hide()
    }


    /**
     * Requests POST_NOTIFICATIONS only on API 33 and above. The reply arrives in
     * onRequestPermissionsResult with permissionRequestCode, and both outcomes open the login
     * screen.
     */
    private fun requestNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    permissionRequestCode
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private var selectedOption = ""
    private var isActionPending = false

    private lateinit var apiEndPointInterfaceSupport: ApiEndPointInterface

    // Date and time
    private lateinit var cal: Calendar

    /**
     * Final action of the language step. It marks the data as loaded and stores the chosen
     * language ids. On API 33 and above it asks for notification permission, and the permission
     * callback then opens login. Below API 33 it shows the clear-data dialog when isFirstLaunch is
     * false, and opens login directly when it is true.
     */
    private fun initLanguageAndPermissions() {
        isDataLoaded = true
        sharedPreferences.edit().putString("language_selected_ides", intakeKey).apply()
        // apply() has already updated the in-memory map, so this read returns the intakeKey just
        // written.
        val languageSelected = sharedPreferences.getString("language_selected_ides", "")
        if (languageSelected != null)
            Log.e("djksjjd", languageSelected)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // TIRAMISU is Android 13
            if (!shouldShowRequestPermissionRationale("112")) {
                requestNotificationPermission()
            }
        }
        else {
            if (!isFirstLaunch)
                showClearDataDialog()
            else
                openLoginScreen()
        }
    }

    /**
     * Loads the user's recently searched places through the Retrofit interface, subscribing on the
     * io scheduler and observing on the main thread. The subscription goes into dialogHelper so
     * that onDestroy can dispose it. The user id from preferences is the only argument.
     */
    private fun fetchRecentlySearchedPlaces() {
        val senderIdOTP =
            sharedPreferences.getLong("id", -1).toString()

        dialogHelper.add(
            apiEndPointInterfaceSupport.getRecentlySearchedPlaces(
                senderIdOTP
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<RecentlySearchedPlacesResponse>() {
                    override fun onNext(recentPlacesResponse: RecentlySearchedPlacesResponse) {
                        LoaderUtil.hide()
                        try {
                            if (recentPlacesResponse.status()
                                    .equals("success", ignoreCase = true)
                            ) {
                                // A non-empty list shows the title and the list and swaps the
                                // adapter's data. An empty list hides only the list and leaves the
                                // title's visibility unchanged.
                                if (recentPlacesResponse.data.size > 0) {
                                    intakePoBinding.recentPlacesTitle.visibility = View.VISIBLE
                                    recentPlaces =
                                        recentPlacesResponse.data
                                    intakePoBinding.recentPlacesList.visibility = View.VISIBLE
                                    fieldAdapter.updateList(recentPlaces)

                                } else {
                                    intakePoBinding.recentPlacesList.visibility = View.GONE
                                }

                            } else if (recentPlacesResponse.message() != null) {
                                Toast.makeText(activity, recentPlacesResponse.message(), Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            intakePoBinding.recentPlacesList.visibility = View.GONE
                        }
                    }

                    // Any network or mapping failure hides the list without a message.
                    override fun onError(e: Throwable) {
                        intakePoBinding.recentPlacesList.visibility = View.GONE
                    }

                    override fun onComplete() {

                    }
                })
        )
    }

    /**
     * Seeds birthHour and birthMinute with the current time in 24-hour, zero-padded form: 2:07 PM
     * gives "14" and "07".
     */
    private fun setCurrentTimeParts() {
        val sdf = SimpleDateFormat("HH", Locale.getDefault())
        birthHour = sdf.format(Date())

        val sdf1 = SimpleDateFormat("mm", Locale.getDefault())
        birthMinute = sdf1.format(Date())
    }
    
    /**
     * Uses the view's application window token, so the keyboard closes even from a child window of
     * the activity.
     */
    private fun hideKeyboard(activity: Activity, view: View) {
        val inputMethodManager =
            activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.applicationWindowToken, 0)
    }


    /**
     * Restores the previous intake from the "user_intake_po_details" JSON and syncs the views with
     * the fields. It normalises gender and marital status, sizes the side images, and sets the
     * date and time pickers from the stored strings or from defaults. It then labels whichever
     * start button is in use. onCreate calls it after initializeScreen, because it needs cal and
     * sharedPreferences.
     */
    @SuppressLint("SetTextI18n")
    private fun populateSavedDetails() {

        // Only a non-empty stored value is parsed. A value that is not JSON is rethrown as a
        // RuntimeException.
        if (sharedPreferences.getString("user_intake_po_details", "") != "") {
            val jsonObject = try {
                JSONObject(sharedPreferences.getString("user_intake_po_details", ""))
            } catch (e: JSONException) {
                throw RuntimeException(e)
            }

            name = jsonObject.getString("name")
            gender = jsonObject.getString("gender")
            dateOfBirth = jsonObject.getString("dob")
            birthPlace = jsonObject.getString("locationName")
            timeOfBirth = jsonObject.getString("timeOfBirth")
            latitude = jsonObject.getDouble("locationLat")
            longitude = jsonObject.getDouble("locationLon")
        }

        // "User" counts as no name, so the field starts empty.
        if (name == "" || name == "User") {
            intakePoBinding.nameInput.setText("")
        } else {
            if (lastName == "") {
                intakePoBinding.nameInput.setText(name)
            } else {
                intakePoBinding.nameInput.setText("$name $lastName")
            }
        }

        // Gender is normalised from its first letter, ignoring case. A stored "female" sets
        // "Female", and then setFemale overwrites it with "female". An "O" value is blanked and
        // then set to "Other" by selectOtherGender. When gender is empty, the gender layout is
        // hidden.
        if (gender.isNotEmpty()) {
            if (gender.substring(0, 1).equals("M", ignoreCase = true)) {
                gender = "Male"
                selectMaleGender()
            } else if (gender.substring(0, 1).equals("F", ignoreCase = true)) {
                gender = "Female"
                setFemale()
            } else if (gender.substring(0, 1).equals("O", ignoreCase = true)) {
                gender = ""
                selectOtherGender()
            }
        } else {
            intakePoBinding.genderLayout.visibility = View.GONE
        }

        // With COMPLEX_UNIT_PX, applyDimension returns its input unchanged, so px is
        // getDimension's pixel value. For example, 48dp on a 3x screen gives 144 px, and both side
        // images become 144 by 144.
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX, activity.resources.getDimension(R.dimen.intake_height),
            activity.resources.getDisplayMetrics()
        );

        val layoutParams = LinearLayout.LayoutParams(px.toInt(), px.toInt())
        intakePoBinding.leftImage.setLayoutParams(layoutParams)
        intakePoBinding.rightImage.setLayoutParams(layoutParams)

        // Marital status is normalised from its first letter to "MARRIED" or "SINGLE". When it is
        // empty, the marital layout shows only outside call mode and only while isDataLoaded is
        // true.
        if (maritalStatus.isNotEmpty()) {
            if (maritalStatus.substring(0, 1).equals("M", ignoreCase = true)) {
                maritalStatus = "MARRIED"
                setMarried()
            } else if (maritalStatus.substring(0, 1).equals("S", ignoreCase = true)) {
                maritalStatus = "SINGLE"
                setSingle()
            }

        } else {
            if (!isCallMode()) {
                if (isDataLoaded) {
                    intakePoBinding.maritalStatusLayout.visibility = View.VISIBLE
                } else {
                    intakePoBinding.maritalStatusLayout.visibility = View.GONE
                }
            } else {
                intakePoBinding.maritalStatusLayout.visibility = View.GONE
            }
        }

        try {
            // With no stored date, cal's 15 July 2000 is formatted as "15-July-2000".
            if (dateOfBirth.isEmpty()) {
                val dateFormatter = SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH)
                dateOfBirth = dateFormatter.format(cal.getTime())
            }

            Log.e("Intake_dob", dateOfBirth)

            // Day, month and year are each taken by parsing the same "dd-MMMM-yyyy" string. A
            // parse failure jumps to the catch, and the picker keeps its current date.
            val inputFormat22: SimpleDateFormat = SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH)
            val date: Date? = inputFormat22.parse(dateOfBirth)

            var dd: String? = null
            var MM: String? = null
            var yyyy: String? = null

            if (date != null) {
                var sdf: SimpleDateFormat = SimpleDateFormat("dd", Locale.ENGLISH)
                dd = sdf.format(date)
            }

            val inputFormat2: SimpleDateFormat = SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH)
            val date2: Date? = inputFormat2.parse(dateOfBirth)

            if (date2 != null) {
                val sdf: SimpleDateFormat = SimpleDateFormat("MM", Locale.ENGLISH)
                MM = sdf.format(date2)
            }

            val inputFormat3: SimpleDateFormat = SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH)
            val date3: Date? = inputFormat3.parse(dateOfBirth)

            if (date3 != null) {
                val sdf: SimpleDateFormat = SimpleDateFormat("yyyy", Locale.ENGLISH)
                yyyy = sdf.format(date3)
            }

            // DatePicker months start at 0, so "15-July-2000" gives day 15, MM "07" and month
            // index 6, for July 15, 2000.
            intakePoBinding.datePicker.updateDate(yyyy?.toInt() ?: 2023, MM?.let { it.toInt() - 1 } ?: 1, dd?.toInt() ?: 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // With no stored time, the current time is used. This also sets isDateVisible and
            // isChatIntake2, and isChatIntake2 makes step 4 show the disabled birth-time layout.
            if (timeOfBirth.isEmpty()) {
                val sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                val currentDate = sdf.format(Date());
                timeOfBirth = currentDate
                isDateVisible = true
                isChatIntake2 = true
            }

            // The 12-hour string is read back and formatted as 24-hour parts, so "09:05 PM" puts
            // the picker at hour 21, minute 5. A parse failure jumps to the catch, and the picker
            // is left as it was.
            val inputFormat4: SimpleDateFormat = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
            val date4: Date? = inputFormat4.parse(timeOfBirth)

            var hh: String? = null
            var mm: String? = null


            if (date4 != null) {
                var sdf: SimpleDateFormat = SimpleDateFormat("HH", Locale.ENGLISH)
                hh = sdf.format(date4)
            }

            val inputFormat5: SimpleDateFormat = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
            val date5: Date? = inputFormat5.parse(timeOfBirth)

            if (date5 != null) {
                val sdf: SimpleDateFormat = SimpleDateFormat("mm", Locale.ENGLISH)
                mm = sdf.format(date5)
            }

            // setCurrentHour expects 0 to 23, which is why "HH" rather than "hh" is used above.
            intakePoBinding.timePicker.setCurrentHour(hh?.toInt() ?: 12)
            intakePoBinding.timePicker.setCurrentMinute(mm?.toInt() ?: 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        intakePoBinding.placeOfBirthText.text = birthPlace

        // The label is the start-chat or start-call string followed by the astrologer string. It
        // goes on callModeButton in call mode, on dobStepButton when dobStepActive is true, and on
        // startButton otherwise.
        if (isChatIntake) {
            if (isCallMode()) {
                if(fromPo)
                    intakePoBinding.callModeButton.text = getString(R.string.start_chat_with)+ getString(R.string.astrologer)
                else
                    intakePoBinding.callModeButton.text = getString(R.string.start_chat_with)+ getString(R.string.astrologer)
            } else {
                if (dobStepActive) {
                    if(fromPo)
                        intakePoBinding.dobStepButton.text = getString(R.string.start_chat_with)+ getString(R.string.astrologer)
                    else
                        intakePoBinding.dobStepButton.text = getString(R.string.start_chat_with)+ getString(R.string.astrologer)
                } else {
                    if(fromPo)
                        intakePoBinding.startButton.text = getString(R.string.start_chat_with)+ getString(R.string.astrologer)
                    else
                        intakePoBinding.startButton.text = getString(R.string.start_chat_with)+ getString(R.string.astrologer)
                }
            }
        } else {
            if (isCallMode()) {
                if(fromPo)
                    intakePoBinding.callModeButton.text = getString(R.string.start_call_with)+ getString(R.string.astrologer)
                else
                    intakePoBinding.callModeButton.text = getString(R.string.start_call_with)+ getString(R.string.astrologer)
            } else {
                if (dobStepActive) {
                    if(fromPo)
                        intakePoBinding.dobStepButton.text = getString(R.string.start_call_with)+ getString(R.string.astrologer)
                    else
                        intakePoBinding.dobStepButton.text = getString(R.string.start_call_with)+ getString(R.string.astrologer)
                } else {
                    if(fromPo)
                        intakePoBinding.startButton.text = getString(R.string.start_call_with)+ getString(R.string.astrologer)
                    else
                        intakePoBinding.startButton.text = getString(R.string.start_call_with)+ getString(R.string.astrologer)
                }
            }
        }
    }

    /**
     * Holds the stored user id as text, "-1" for a guest. checkTokenExpire and checkGcmAvailable
     * put it in their URLs, and getUserId returns it.
     */
    private var userId: String = ""
    private var userRecentActivity: String = ""
    private var userTimeZone: String = ""

    private val simpleStore = CompositeDisposable()

    private var selectedPosition = -1
    private var actionId: String = "1"
    /**
     * Set by populateSavedDetails when it has to invent a time of birth. While true, step 4 skips
     * the birth-time preference and shows the disabled layout.
     */
    private var isChatIntake2: Boolean = false

    /**
     * Runs first in onCreate. It assigns sharedPreferences, mTracker, firebaseAnalytics and cal,
     * which the later setup and populateSavedDetails read. It also wires the name watcher, the
     * date and time pickers and the unknown-time controls.
     */
    @SuppressLint("VisibleForTests")
    private fun initializeScreen() {

        // Getting package version
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            // versionName can be null, so an empty string is stored instead. getAppVersion exposes
            // it.
            appVersion = pInfo.versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Analytics tracker
        mTracker = AppController.getDefaultTracker()
        // Turns on advertising-id collection and sends one Action/Share event each time the screen
        // is created.
        mTracker.enableAdvertisingIdCollection(true)
        mTracker.send(EventBuilder().setCategory("Action").setAction("Share").build())
        // Firebase analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity)

        // Shared preferences
        sharedPreferences = getSharedPreferences("userdetail", MODE_PRIVATE)
        languageId = sharedPreferences.getLong("language_id", 1L)
        authToken = sharedPreferences.getString(AppConstants.AUTH_TOKEN, "").toString()
        userId = sharedPreferences.getLong("id", -1L).toString()
        userRecentActivity = sharedPreferences.getString("user_recent_activity", "").toString()

        userTimeZone = sharedPreferences.getString("user_time_zone", "").toString()

        // The stored id "-1" converts to -1, so guests skip the name prefill. A logged-in user's
        // saved name is placed in the field.
        if (userId.toLong() <= 0L) {
            Log.e("Response", "Guest User")
        } else {

            name = sharedPreferences.getString("user_name", "").toString()
            intakePoBinding.nameInput.setText(name)
        }

        // The submit button's enabled look follows whether the trimmed name is empty. The text
        // watcher repeats this same check on every edit.
        if (intakePoBinding.nameInput.text.toString().trim().length == 0) {
            disableLayout(intakePoBinding.btnSubmit1, intakePoBinding.submitTxt1)
        } else {
            enableLayout(intakePoBinding.btnSubmit1, intakePoBinding.submitTxt1)
        }
        if (!isFinishing) {
            // The 200 ms delay lets the field be attached and focused before the keyboard is
            // requested, and it is skipped when the activity is already finishing.
            Handler().postDelayed(Runnable { showKeyboardOnName() }, 200L)
        }

        intakePoBinding.nameInput.addTextChangedListener(object : TextWatcher {
            override
            fun afterTextChanged(s: Editable) {

            }

            override
            fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override
            fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (intakePoBinding.nameInput.text.toString().trim().length == 0) {
                    disableLayout(intakePoBinding.btnSubmit1, intakePoBinding.submitTxt1)
                } else {
                    enableLayout(intakePoBinding.btnSubmit1, intakePoBinding.submitTxt1)

                }
            }
        })

        // Default date of birth: 15 July 2000
        cal = Calendar.getInstance()
        // Calendar months start at 0, so 6 is July.
        cal.set(2000, 6, 15)

        // Date picker starts at the default date; changes are handled by onDateSet
        intakePoBinding.datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)) { picker, year, monthOfYear, dayOfMonth ->
            onDateSet(picker, year, monthOfYear, dayOfMonth)
        }
        // Dates after the current moment cannot be picked.
        intakePoBinding.datePicker.maxDate = Date().time


        // The "don't know birth time" row is shown or hidden by the stored preference.
        if (AppPreferencesHolder.instance.isDontKnowBirthEnabled()) {
            intakePoBinding.dontKnowBirthLayout.visibility = View.VISIBLE
        } else {
            intakePoBinding.dontKnowBirthLayout.visibility = View.GONE
        }
        intakePoBinding.dontKnowBirthCheckBox.setOnCheckedChangeListener { buttonView, isChecked -> onDontKnowBirthChanged(buttonView, isChecked) }


        intakePoBinding.unknownTimeButton.setOnClickListener { v -> toggleUnknownTime() }
        intakePoBinding.timePicker.setOnTimeChangedListener { view, hourOfDay, minute ->
            onTimeChanged(view, hourOfDay, minute)
        }

        intakePoBinding.placeOfBirthText.text = birthPlace

    }

    /**
     * Shows one step. The first dot and icon passed in are the selected ones: the dot gets the
     * filled circle and the icon gets the step's own drawable. The other seven pairs are reset to
     * the transparent and grey look. index picks which of view1 to view8 stays visible. Callers
     * must pass the chosen step's own dot first. The order of the rest does not matter, since all
     * of them get the same reset.
     */
    private fun selectStep(
        index: Int,
        circle: RelativeLayout,
        imageView: ImageView,
        circle1: RelativeLayout,
        imageView1: ImageView,
        circle2: RelativeLayout,
        imageView2: ImageView,
        circle3: RelativeLayout,
        imageView3: ImageView,
        circle4: RelativeLayout,
        imageView4: ImageView,
        circle5: RelativeLayout,
        imageView5: ImageView,
        circle6: RelativeLayout,
        imageView6: ImageView,
        circle7: RelativeLayout,
        imageView7: ImageView
    ) {
        circle.background = ContextCompat.getDrawable(activity, R.drawable.circle)

        // An index outside 1 to 8 changes no layout, but the dots are still reset and the outlines
        // refreshed.
        when (index) {
            1 -> {

                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.kundli_user)

                showOnlyLayout(
                    intakePoBinding.view1,
                    intakePoBinding.view2,
                    intakePoBinding.view3,
                    intakePoBinding.view4,
                    intakePoBinding.view5,
                    intakePoBinding.view6,
                    intakePoBinding.view7,
                    intakePoBinding.view8
                )

            }

            2 -> {

                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.kundli_gender)

                showOnlyLayout(
                    intakePoBinding.view2,
                    intakePoBinding.view1,
                    intakePoBinding.view3,
                    intakePoBinding.view4,
                    intakePoBinding.view5,
                    intakePoBinding.view6,
                    intakePoBinding.view7,
                    intakePoBinding.view8
                )
            }

            3 -> {

                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.kundli_date)

                showOnlyLayout(
                    intakePoBinding.view3,
                    intakePoBinding.view1,
                    intakePoBinding.view2,
                    intakePoBinding.view4,
                    intakePoBinding.view5,
                    intakePoBinding.view6,
                    intakePoBinding.view7,
                    intakePoBinding.view8
                )
            }

            4 -> {

                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.kundli_time)

                // The preference is only consulted outside the chat intake flow
                val preferences = if (!isChatIntake2) AppPreferencesHolder else null

                // When isChatIntake2 is set, preferences is null and the condition is false, so
                // the disabled birth-time layout shows. It also shows when the preference is off.
                if (preferences?.isBirthTimeOptionEnabled() == true) {

                    if (isDateVisible && preferences.isBirthTimeOptionEnabled().not()) {
                        intakePoBinding.birthTimeEnabledLayout.visibility = View.GONE
                        intakePoBinding.birthTimeDisabledLayout.visibility = View.VISIBLE
                    } else {
                        intakePoBinding.birthTimeEnabledLayout.visibility = View.VISIBLE
                        intakePoBinding.birthTimeDisabledLayout.visibility = View.GONE
                    }

                } else {

                    intakePoBinding.birthTimeEnabledLayout.visibility = View.GONE
                    intakePoBinding.birthTimeDisabledLayout.visibility = View.VISIBLE
                }

                showOnlyLayout(
                    intakePoBinding.view4,
                    intakePoBinding.view1,
                    intakePoBinding.view2,
                    intakePoBinding.view3,
                    intakePoBinding.view5,
                    intakePoBinding.view6,
                    intakePoBinding.view7,
                    intakePoBinding.view8
                )
            }

            5 -> {

                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.kundli_location)

                showOnlyLayout(
                    intakePoBinding.view5,
                    intakePoBinding.view1,
                    intakePoBinding.view2,
                    intakePoBinding.view3,
                    intakePoBinding.view4,
                    intakePoBinding.view6,
                    intakePoBinding.view7,
                    intakePoBinding.view8
                )
            }
            6 -> {

                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.ic_intake_marriage_dot)
                showOnlyLayout(
                    intakePoBinding.view6,
                    intakePoBinding.view7,
                    intakePoBinding.view1,
                    intakePoBinding.view2,
                    intakePoBinding.view3,
                    intakePoBinding.view4,
                    intakePoBinding.view5,
                    intakePoBinding.view8
                )
            }
            7 -> {

                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.ic_intake_pa)
                showOnlyLayout(
                    intakePoBinding.view7,
                    intakePoBinding.view1,
                    intakePoBinding.view2,
                    intakePoBinding.view3,
                    intakePoBinding.view4,
                    intakePoBinding.view5,
                    intakePoBinding.view6,
                    intakePoBinding.view8
                )
            }
            8 -> {
                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.language_icon)
                showOnlyLayout(
                    intakePoBinding.view8,
                    intakePoBinding.view1,
                    intakePoBinding.view2,
                    intakePoBinding.view3,
                    intakePoBinding.view4,
                    intakePoBinding.view5,
                    intakePoBinding.view6,
                    intakePoBinding.view7
                )
            }

        }

        // Every dot except the selected one gets the transparent circle, so exactly one dot looks
        // active.
        circle1.background = ContextCompat.getDrawable(activity, R.drawable.circle_transparent)
        circle2.background = ContextCompat.getDrawable(activity, R.drawable.circle_transparent)
        circle3.background = ContextCompat.getDrawable(activity, R.drawable.circle_transparent)
        circle4.background = ContextCompat.getDrawable(activity, R.drawable.circle_transparent)
        circle5.background = ContextCompat.getDrawable(activity, R.drawable.circle_transparent)
        circle6.background = ContextCompat.getDrawable(activity, R.drawable.circle_transparent)
        circle7.background = ContextCompat.getDrawable(activity, R.drawable.circle_transparent)

        imageView1.background =
            ContextCompat.getDrawable(activity, R.drawable.round_grey_transparent)
        imageView2.background =
            ContextCompat.getDrawable(activity, R.drawable.round_grey_transparent)
        imageView3.background =
            ContextCompat.getDrawable(activity, R.drawable.round_grey_transparent)
        imageView4.background =
            ContextCompat.getDrawable(activity, R.drawable.round_grey_transparent)
        imageView5.background =
            ContextCompat.getDrawable(activity, R.drawable.round_grey_transparent)
        imageView6.background =
            ContextCompat.getDrawable(activity, R.drawable.round_grey_transparent)
        imageView7.background =
            ContextCompat.getDrawable(activity, R.drawable.round_grey_transparent)

        // Outlines run after the dots change, so the step just opened loses its outline while the
        // others keep theirs.
        highlightEmptyFields(index)
    }
    private var extraText: String = ""
    private lateinit var mTracker: Tracker
    private lateinit var languageChangeAdapter: IntakeTagAdapter
    private lateinit var queAdapter: QuestionAdapter

    private var isUnknownTime: Boolean = false
    /**
     * Records a picker change and re-formats timeOfBirth. While the time is marked unknown,
     * reaching exactly 12:00 clears that mark, and any other time is stored without touching the
     * checkbox. Otherwise every change stores the time and unchecks "don't know birth time".
     * Unchecking does nothing in onDontKnowBirthChanged.
     */
    private fun onTimeChanged(view: TimePicker?, hour: Int, minute: Int) {
        if (isUnknownTime) {
            birthHour = hour.toString()
            birthMinute = minute.toString()
            if (birthHour.equals("12", ignoreCase = true) && minute.toString()
                    .equals("0", ignoreCase = true)
            ) {
                isUnknownTime = false
            }
        } else {
            birthHour = hour.toString()
            birthMinute = minute.toString()
            intakePoBinding.dontKnowBirthCheckBox.setChecked(false)
        }
        try {
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            // Hour and minute are not zero-padded, so 9:05 is parsed as "9:5"; the lenient HH:mm
            // parse still reads it as 09:05, and the output is "09:05 AM" with the English AM/PM
            // marker. On a parse failure, timeOfBirth keeps its previous value.
            val date = sdf.parse("$birthHour:$birthMinute")
            val formatter = SimpleDateFormat("hh:mm a", Locale.ENGLISH)

            timeOfBirth  = formatter.format(date)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the language grid from languageList and wires its check callback and the next button.
     * Selections are kept in the shared list ChatAstrologerlistActivity.selectedLanguageList, not
     * in this activity. fetchPlaces calls it after each successful load, so each load installs a
     * new adapter.
     */
    private fun setupLanguageList() {
        intakePoBinding.dot8.visibility = View.VISIBLE
        // The second assignment replaces the first. Both set a three-column grid.
        intakePoBinding.languageRecyclerView.layoutManager = GridLayoutManager(this, 3)
        intakePoBinding.languageRecyclerView.layoutManager = GridLayoutManager(
            activity, 3
        )
        Log.e(
            "languageModelArrayList",
            languageList.size.toString()
        )
        languageChangeAdapter = IntakeTagAdapter(activity, languageList,
            { astrologerLanguage, isChecked ->
                if (isChecked) {
                    // Checking a language adds it unless an entry with the same id is already in
                    // the shared list, in which case an "Already selected" toast is shown.
                    // Unchecking removes the first entry with a matching id.
                    var isLangIsSelected = false
                    for (langPos in ChatAstrologerlistActivity.selectedLanguageList.indices) {
                        if (astrologerLanguage.id==ChatAstrologerlistActivity.selectedLanguageList[langPos].id) {
                            isLangIsSelected = true
                            break
                        }
                    }
                    if (isLangIsSelected) {
                        AppUtils.showToast(
                            activity,
                            "Already selected"
                        )
                    }else{
                        ChatAstrologerlistActivity.selectedLanguageList.add(astrologerLanguage)
                        languageChangeAdapter.notifyDataSetChanged()
                    }
                } else {
                    for (langPos in ChatAstrologerlistActivity.selectedLanguageList.indices) {
                        if (astrologerLanguage.id==ChatAstrologerlistActivity.selectedLanguageList[langPos].id) {
                            ChatAstrologerlistActivity.selectedLanguageList.remove(
                                ChatAstrologerlistActivity.selectedLanguageList[langPos]
                            )
                            break
                        }
                    }
                    languageChangeAdapter.notifyDataSetChanged()
                }
            })
        intakePoBinding.languageRecyclerView.adapter = languageChangeAdapter


        // Joins the selected ids and names. With ids 2 and 5 selected, intakeKey becomes "2,5".
        // The join happens inside the loop, so with nothing selected intakeKey and categoryText
        // keep their previous values. An empty name stops the flow with a toast, and otherwise
        // initLanguageAndPermissions finishes the intake.
        intakePoBinding.languageNextButton.setOnClickListener {
            var languages = ArrayList<String>()
            var  languageTypes= ArrayList<String>()
            for (selectedLangPos in ChatAstrologerlistActivity.selectedLanguageList.indices) {
                languages.add(
                    "" + ChatAstrologerlistActivity.selectedLanguageList[selectedLangPos].id
                )
                languageTypes.add(
                    "" + ChatAstrologerlistActivity.selectedLanguageList[selectedLangPos].name
                )
                intakeKey=TextUtils.join(",", languages)
                categoryText=TextUtils.join(",", languageTypes)
            }
            Log.e("languge", intakeKey)
            Log.e("langugetype", categoryText)
            // The name is read again from the field, since it can be edited after step 1.
            name = intakePoBinding.nameInput.text.toString().trim()
            if (name.isEmpty()) {
                AppUtils.showToast(activity, resources.getString(R.string.name_cannot_be_empty))
            } else {
                logAnalytics("Language", categoryText)
                initLanguageAndPermissions()
            }
        }
    }

    /**
     * Focuses the name field, puts the cursor after any prefilled text and asks for the keyboard
     * with SHOW_IMPLICIT.
     */
    private fun showKeyboardOnName() {
        intakePoBinding.nameInput.requestFocus()
        intakePoBinding.nameInput.setSelection(intakePoBinding.nameInput.length())
        val imm: InputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(intakePoBinding.nameInput, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Flips the unknown-time state and keeps the checkbox in step. Turning it on also resets the
     * picker to 12:00, and that reset runs onTimeChanged.
     */
    private fun toggleUnknownTime() {
        if (isUnknownTime) {
            intakePoBinding.dontKnowBirthCheckBox.isChecked = false
            isUnknownTime = false
        } else {
            intakePoBinding.dontKnowBirthCheckBox.isChecked = true
            isUnknownTime = true
            intakePoBinding.timePicker.currentHour = 12
            intakePoBinding.timePicker.currentMinute = 0
        }
    }

    /**
     * Only the first layout is made visible, and every other one is set to GONE.
     */
    private fun showOnlyLayout( s1: LinearLayout, s2: LinearLayout, s3: LinearLayout, s4: LinearLayout,s5: LinearLayout,s6: LinearLayout,s7: LinearLayout,s8: LinearLayout) {
        s1.visibility = View.VISIBLE
        s2.visibility = View.GONE
        s3.visibility = View.GONE
        s5.visibility = View.GONE
        s4.visibility = View.GONE
        s6.visibility = View.GONE
        s7.visibility = View.GONE
        s8.visibility = View.GONE
    }

    /**
     * Step 1 is the name view. Its own dot and icon come first in the call to selectStep.
     */
    private fun showStepOne() {
        currentStep = 1

           selectStep(1,
               intakePoBinding.dot1,intakePoBinding.imageView1,
               intakePoBinding.dot2, intakePoBinding.imageView2,
               intakePoBinding.dot3,intakePoBinding.imageView3,
               intakePoBinding.dot4,intakePoBinding.imageView4,
               intakePoBinding.dot5,intakePoBinding.imageView5,
               intakePoBinding.dot6,intakePoBinding.imageView6,
               intakePoBinding.dot7,intakePoBinding.imageView7,
               intakePoBinding.dot8,intakePoBinding.imageView8,
           )

}

    /**
     * Only checking is handled: it pushes the click event, marks the time unknown and sets the
     * picker to 12:00. Unchecking changes nothing here.
     */
    private fun onDontKnowBirthChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            val eventProperty: HashMap<String, Any> = HashMap<String, Any>()
            eventProperty["Intake_type"] = "Stepwise"
            eventProperty["Version"] = "1"
            eventProperty["type"] = "experiment"
            cleverTapAPI.pushEvent("Dont_know_birth_click ", eventProperty)
            isUnknownTime = true
            intakePoBinding.timePicker.currentHour = 12
            intakePoBinding.timePicker.currentMinute = 0
        }
    }



    private var selectedIndex = -1

    /**
     * Builds "d-MM-yyyy" from the picker, adding 1 because its months start at 0 and padding only
     * the month. The English formatter then gives the stored form: 5 March 1999 becomes
     * "5-03-1999" and then "05-March-1999". If formatDate fails, dateOfBirth becomes an empty
     * string.
     */
    private fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val month = month + 1
        var date1: String
        date1 = if (month < 10) {
            "$dayOfMonth-0$month-$year"
        } else {
            "$dayOfMonth-$month-$year"
        }
        dateOfBirth = formatDate(date1, "dd-MM-yyyy", "dd-MMMM-yyyy")
        Log.e(
            "Intake_dob",
            dateOfBirth
        )
    }

    private var pendingText: String = ""
    private val store = CompositeDisposable()
    private var enabled: Boolean = true

    private var orderHelper: QuestionAdapter? = null

    private var previousStep = 1

    private var isCompleted: Boolean = false

    /**
     * Wires every button and dot. dot1 runs onNextClick. Each later dot reopens the step before
     * its own number, and only once that step is done: dot2 opens step 1 after a name, dot3 opens
     * step 2 after a gender, and so on up to dot8, which opens step 7 after a question. The
     * marital options are wired here and again on entering step 6, and re-setting the listeners is
     * harmless.
     */
    private fun setupClickListeners() {
        intakePoBinding.btnBack.setOnClickListener { goBack() }
        intakePoBinding.btnSubmit1.setOnClickListener { handleNameSubmit() }
        intakePoBinding.genderButton.setOnClickListener { onGenderClick(this, it) }
        intakePoBinding.dobButton.setOnClickListener { onDobClick(this, it) }
        intakePoBinding.tobButton.setOnClickListener { onTobClick(this, it) }
        intakePoBinding.nextButton.setOnClickListener { onNextClick(this, it) }
        intakePoBinding.maritalNextButton.setOnClickListener { maritalClicked(it) }
        intakePoBinding.nameNextButton.setOnClickListener { nameClicked(it) }
        intakePoBinding.placeSearchButton.setOnClickListener { searchClicked(it) }
        intakePoBinding.dot1.setOnClickListener { nextClicked(it) }
        intakePoBinding.dot2.setOnClickListener { editNameClicked(it) }
        intakePoBinding.dot3.setOnClickListener { editGenderClicked(it) }
        intakePoBinding.dot4.setOnClickListener { editDOBClicked(it) }
        intakePoBinding.dot5.setOnClickListener { editTimeOfBirthClicked(it) }
        intakePoBinding.dot6.setOnClickListener { editLocationClicked(it) }
        intakePoBinding.dot7.setOnClickListener { editMaritalStatusClicked(it) }
        intakePoBinding.dot8.setOnClickListener { editPlaceClicked(it) }
        intakePoBinding.dobNextButton.setOnClickListener { dobNextClicked(it) }
        intakePoBinding.tobNextButton.setOnClickListener { timeOfBirthNextClicked(it) }
        intakePoBinding.maleButton.setOnClickListener { malrkedClicked(it) }
        intakePoBinding.femaleButton.setOnClickListener { femaleClicked(it) }
        intakePoBinding.otherGenderButton.setOnClickListener { otherClicked(it) }
        intakePoBinding.tobKnownButton.setOnClickListener { timeOfBirthKnownClicked(it) }
        intakePoBinding.tobUnknownButton.setOnClickListener { timeOfBirthUnknownClicked(it) }
        intakePoBinding.questionNextButton.setOnClickListener { showProgressStep8() }
        setupMaritalStatusOptions()
    }

    private fun goBack() {
        onBackPressed()
    }

    /**
     * Accepts a non-empty trimmed name, marks the name step done, moves to step 2 and closes the
     * keyboard. An empty name only shows a toast.
     */
    private fun handleNameSubmit() {
        name = intakePoBinding.nameInput.text.toString().trim()
        if (name.isNotEmpty()) {
            logAnalytics("Name", name)
            isNameFieldActive = true
            showStep2()
            hideKeyboard(activity, intakePoBinding.btnSubmit1)
        } else {
            AppUtils.showToast(activity, resources.getString(R.string.name_cannot_be_empty))
        }
    }

    private fun showStep2() {
        currentStep = 2
        // The selected step's dot and icon come first, then the remaining ones in order.
        selectStep(
            2,
            intakePoBinding.dot2, intakePoBinding.imageView2,
            intakePoBinding.dot1, intakePoBinding.imageView1,
            intakePoBinding.dot3, intakePoBinding.imageView3,
            intakePoBinding.dot4, intakePoBinding.imageView4,
            intakePoBinding.dot5, intakePoBinding.imageView5,
            intakePoBinding.dot6, intakePoBinding.imageView6,
            intakePoBinding.dot7, intakePoBinding.imageView7,
            intakePoBinding.dot8, intakePoBinding.imageView8,
        )
    }

    private fun showStep3() {
        currentStep = 3
        selectStep(
            3,
            intakePoBinding.dot3, intakePoBinding.imageView3,
            intakePoBinding.dot1, intakePoBinding.imageView1,
            intakePoBinding.dot2, intakePoBinding.imageView2,
            intakePoBinding.dot4, intakePoBinding.imageView4,
            intakePoBinding.dot5, intakePoBinding.imageView5,
            intakePoBinding.dot6, intakePoBinding.imageView6,
            intakePoBinding.dot7, intakePoBinding.imageView7,
            intakePoBinding.dot8, intakePoBinding.imageView8,
        )
    }

    private fun showStep4() {
        currentStep = 4
        selectStep(
            4,
            intakePoBinding.dot4, intakePoBinding.imageView4,
            intakePoBinding.dot1, intakePoBinding.imageView1,
            intakePoBinding.dot2, intakePoBinding.imageView2,
            intakePoBinding.dot3, intakePoBinding.imageView3,
            intakePoBinding.dot5, intakePoBinding.imageView5,
            intakePoBinding.dot6, intakePoBinding.imageView6,
            intakePoBinding.dot7, intakePoBinding.imageView7,
            intakePoBinding.dot8, intakePoBinding.imageView8,
        )
    }

    // Track if TOB was already saved
    private var tobSaved: Boolean = false

    /**
     * Marks that the place step has been passed. It is set on leaving through the next button and
     * on opening step 8. It outlines locationContainer and lets dot6 reopen step 5.
     */
    private var dob: String = ""
    private var referenceText: String = ""

    // When set, the next button jumps straight to step 6
    private var dobStepActive: Boolean = false

    private var placeSaved = false
    /**
     * Marks the date step done and shows step 4, the time view. The parameters are not read.
     */
    private fun onDobClick(activity: IntakePOWithoutLogin, context: View) {
        logAnalytics("DOB", dateOfBirth)
        dobSaved = true
        showStep4()
    }

    /**
     * Marks the time step done through tobSaved and shows step 5.
     */
    private fun onTobClick(activity: IntakePOWithoutLogin, context: View) {
        logAnalytics("TOB", timeOfBirth)
        tobSaved = true
        showProgressStep5()
    }

    /**
     * Takes one of three paths. When dobStepActive is true, it goes to step 6. When isDataLoaded
     * is true, it checks the name and then finishes as initLanguageAndPermissions does. Otherwise
     * it marks the place and question steps done and opens the language step.
     */
    private fun onNextClick(activity: IntakePOWithoutLogin, context: View) {
        if (dobStepActive) {
            hasSelectedQuestion = true
            showProgressStep6()
        } else {
            if (isDataLoaded) {
                name = intakePoBinding.nameInput.text.toString().trim()
                if (name.isEmpty()) {
                    AppUtils.showMessage(this.activity, resources.getString(R.string.name_cannot_be_empty))
                    return
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!shouldShowRequestPermissionRationale("112")) {
                        requestNotificationPermission()
                    }
                }
                else
                {
                    if (!isFirstLaunch) {
                        // ✅ Not first launch
                        showClearDataDialog()
                    } else {
                        // ✅ First launch
                        openLoginScreen()
                    }
                }

            } else {
                logAnalytics("Place", birthPlace)
                hasSelectedQuestion = true
                addressChanged = true
                placeSaved = true
                showProgressStep8(

                )
            }

        }
    }

    /**
     * Moves from gender to the date step only after a gender has been picked, and shows a message
     * otherwise.
     */
    private fun onGenderClick(activity: IntakePOWithoutLogin, context: View) {
        if (gender.isEmpty()) {
            AppUtils.showMessage(this.activity, resources.getString(R.string.please_select_gender))
        } else {
            logAnalytics("Gender", gender)
            genderSaved = true
            showStep3()
        }
    }

    private fun showProgressStep5() {
        currentStep = 5
        selectStep(
            5,
            intakePoBinding.dot5,
            intakePoBinding.imageView5,
            intakePoBinding.dot1,
            intakePoBinding.imageView1,
            intakePoBinding.dot2,
            intakePoBinding.imageView2,
            intakePoBinding.dot3,
            intakePoBinding.imageView3,
            intakePoBinding.dot4,
            intakePoBinding.imageView4,
            intakePoBinding.dot6,
            intakePoBinding.imageView6,
            intakePoBinding.dot7,
            intakePoBinding.imageView7,
            intakePoBinding.dot8,
            intakePoBinding.imageView8
        )
    }

    /**
     * The order of the dots passed after dot6 does not matter, since all of them are reset.
     */
    private fun showProgressStep6() {
        currentStep = 6
        selectStep(
            6,
            intakePoBinding.dot6,
            intakePoBinding.imageView6,
            intakePoBinding.dot5,
            intakePoBinding.imageView5,
            intakePoBinding.dot1,
            intakePoBinding.imageView1,
            intakePoBinding.dot2,
            intakePoBinding.imageView2,
            intakePoBinding.dot3,
            intakePoBinding.imageView3,
            intakePoBinding.dot4,
            intakePoBinding.imageView4,

            intakePoBinding.dot7,
            intakePoBinding.imageView7,
            intakePoBinding.dot8,
            intakePoBinding.imageView8
        )
    }

    /**
     * Starts the question request before showing view7, so the list fills in while the step is
     * already visible. A return to step 7 starts a new request.
     */
    private fun showProgressStep7() {
        currentStep = 7
        addressChanged = true
        fetchQuestions()
        selectStep(
            7,
            intakePoBinding.dot7,
            intakePoBinding.imageView7,
            intakePoBinding.dot5,
            intakePoBinding.imageView5,
            intakePoBinding.dot1,
            intakePoBinding.imageView1,
            intakePoBinding.dot2,
            intakePoBinding.imageView2,
            intakePoBinding.dot3,
            intakePoBinding.imageView3,
            intakePoBinding.dot4,
            intakePoBinding.imageView4,
            intakePoBinding.dot6,
            intakePoBinding.imageView6,
            intakePoBinding.dot8,
            intakePoBinding.imageView8
        )
    }


    /**
     * Loads the language list for the current birth place each time step 8 opens, and marks the
     * place step done.
     */
    private fun showProgressStep8() {
        placeSaved = true
        currentStep = 8
        fetchPlaces()
        selectStep(
            8,
            intakePoBinding.dot8,
            intakePoBinding.imageView8,
            intakePoBinding.dot1,
            intakePoBinding.imageView1,
            intakePoBinding.dot2,
            intakePoBinding.imageView2,
            intakePoBinding.dot3,
            intakePoBinding.imageView3,
            intakePoBinding.dot4,
            intakePoBinding.imageView4,
            intakePoBinding.dot5,
            intakePoBinding.imageView5,
            intakePoBinding.dot6,
            intakePoBinding.imageView6,
            intakePoBinding.dot7,
            intakePoBinding.imageView7

        )
    }


    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var intakeFieldAdapter: IntakeFieldAdapter
    private var dobPrev = ""
    private var isIntakeVersion2 = true
    private var category = ""
    private var preferenceName = ""
    private var appVersionCode = ""
    private var category2 = ""
    private var isNewUser = true

    private var userName = ""
    /**
     * Read only by holdData and by the Place analytics calls in maritalClicked and nameClicked.
     * The place search updates birthPlace, not this field.
     */
    private var placeName = "New Delhi, Delhi, India"
    private var placeId = ""
    private var timezone = "Asia/Kolkata"
    private var placeAddress = ""
    private var recentLocationsList = ArrayList<RecentlySearchPlacesModel>()
    private var dobVisibilityFlag = false
    private var isFirebaseActive = false
    /**
     * While false, the marital and name next buttons lead to step 7. When true, they check the
     * name and finish the intake.
     */
    private var dataFetched = false
    private var isFormSubmitted = false


    /**
     * Requires a marital status, then takes one of three paths. It opens step 6 and rewires the
     * options while shouldAskMaritalStatus holds. It finishes the intake when dataFetched is true.
     * Otherwise it marks the later steps done and opens step 7.
     */
    private fun maritalClicked(v: View) {
        if (maritalStatus.isEmpty()) {
            AppUtils.showToast(activity, resources.getString(R.string.please_select_marital))
        } else {
            logAnalytics("Marital_status", maritalStatus)
            when {
                shouldAskMaritalStatus() -> {
                    addressChanged = true
                    showProgressStep6()
                    setupMaritalStatusOptions()
                }
                dataFetched -> {
                    userName =
                        intakePoBinding!!.nameInput.text.toString().trim()
                    if (userName.isEmpty()) {
                        AppUtils.showToast(
                            activity,
                            resources.getString(R.string.name_cannot_be_empty)
                        )
                    } else {
                        if (Build.VERSION.SDK_INT >= 33) {// Check API level 33 (Android 13)
                            if (!shouldShowRequestPermissionRationale("112")) {
                                requestNotificationPermission()
                            }
                        } else {
                            if (!isNewUser) {
                                showClearDataDialog()
                            } else {
                                openLoginScreen()
                            }
                        }

                    }
                }
                else -> {
                    logAnalytics("Place", placeName)
                    addressChanged = true
                    hasSelectedQuestion = true
                    showProgressStep7()
                }
            }
        }
    }


    // Outlines every completed step except the one currently being edited
    private fun highlightEmptyFields(field: Int) {
        if (isNameFieldActive && field != 1) {
            if (intakePoBinding!!.nameInput.text.toString().trim().isNotEmpty()) {
                intakePoBinding!!.nameContainer.background =
                    ContextCompat.getDrawable(
                        activity,
                        R.drawable.round_yellow_outline
                    )
            } else {
                intakePoBinding!!.nameContainer.background =
                    ContextCompat.getDrawable(
                        activity,
                        R.drawable.round_grey_transparent
                    )
            }
        }
        if (genderSaved && field != 2) {
            intakePoBinding!!.genderContainer.background = ContextCompat.getDrawable(
                activity,
                R.drawable.round_yellow_outline
            )
        }
        if (dobSaved && field != 3) {
            intakePoBinding!!.dobContainer.background =ContextCompat.getDrawable(
                activity,
                R.drawable.round_yellow_outline
            )
        }
        if (isPrivateMode && field != 4) {
            intakePoBinding!!.timeOfBirthContainer.background =ContextCompat.getDrawable(
                activity,
                R.drawable.round_yellow_outline
            )
        }
        if (placeSaved && field != 5) {
            intakePoBinding!!.locationContainer.background =ContextCompat.getDrawable(
                activity,
                R.drawable.round_yellow_outline
            )
        }
        if (addressChanged && field != 6) {
            intakePoBinding!!.maritalStatusContainer.background =ContextCompat.getDrawable(
                activity,
                R.drawable.round_yellow_outline
            )
        }
        if (hasSelectedQuestion && field != 7) {
            intakePoBinding!!.placeContainer.background =ContextCompat.getDrawable(
                activity,
                R.drawable.round_yellow_outline
            )
        }
    }

    /**
     * Finishes the intake when dataFetched is true, after checking the name as onNextClick does.
     * Otherwise it marks the question step done and opens step 7.
     */
    private fun nameClicked(v: View) {
        if (dataFetched) {
            userName = intakePoBinding!!.nameInput.text.toString().trim()
            if (userName.isEmpty()) {
                AppUtils.showToast(activity, resources.getString(R.string.name_cannot_be_empty))
            } else {
                if (Build.VERSION.SDK_INT >= 33) {// Check API level 33 (Android 13)
                    if (!shouldShowRequestPermissionRationale("112")) {
                        requestNotificationPermission()
                    }
                } else {
                    if (!isNewUser) {
                        showClearDataDialog()
                    } else {
                        openLoginScreen()
                    }
                }
            }
        } else {
            logAnalytics("Place", placeName)
            hasSelectedQuestion = true
            showProgressStep7()
        }
    }

    /**
     * Sends the intake to Firebase as a Bundle and to CleverTap as a map, with the same keys.
     * Source is "chat" while isIntakeVersion2 is true and "call" otherwise. Only the map carries
     * "language". Name comes from userName, which stays empty unless a next button has read it.
     */
    private fun holdData() {
        val hashMap = HashMap<String, Any>()
        hashMap["Name"] = userName
        hashMap["Gender"] = gender
        hashMap["DOB"] = dateOfBirth
        hashMap["TOB"] = timeOfBirth
        hashMap["Location"] = placeName
        hashMap["Version"] = "1"
        hashMap["language"] = "1"
        val bundle = Bundle()
        bundle.putString("Name", userName)
        bundle.putString("Gender", gender)
        bundle.putString("DOB", dateOfBirth)
        bundle.putString("TOB", timeOfBirth)
        bundle.putString("Location", placeName)
        bundle.putString("Version", "1")
        if (isIntakeVersion2) {
            hashMap["Source"] = "chat"
            bundle.putString("Source", "chat")
            AppUtils.logFirebaseIntakeEvent(
                firebaseAnalytics,
                bundle
            )
            AppUtils.logCleverTapIntakeEvent(cleverTapAPI, hashMap)
        } else {
            hashMap["Source"] = "call"
            bundle.putString("Source", "call")
            AppUtils.logFirebaseIntakeEvent(
                firebaseAnalytics,
                bundle
            )
            AppUtils.logCleverTapIntakeEvent(cleverTapAPI, hashMap)
        }
    }

    /**
     * Opens the place search with request code 100, and onActivityResult applies its result.
     */
    private fun searchClicked(v: View) {
        startActivityForResult(
            Intent(activity, NewRaldevoSearchActvity::class.java),
            100
        )
    }

    private fun nextClicked(v: View) {
        onNextClick(this, v)
    }

    private fun editNameClicked(v: View) {
        if (isNameFieldActive) showStepOne()
    }

    private fun editGenderClicked(v: View) {
        if (genderSaved) showStep2()
    }

    private fun editDOBClicked(v: View) {
        if (dobSaved) showStep3()
    }

    private fun editTimeOfBirthClicked(v: View) {
        if (isPrivateMode) showStep4()
    }

    private fun editLocationClicked(v: View) {
        if (placeSaved) showProgressStep5()
    }

    private fun editMaritalStatusClicked(v:View){
        if(addressChanged)showProgressStep6()
    }

    private fun editPlaceClicked(v:View){
        if(hasSelectedQuestion)showProgressStep7()
    }

    /**
     * Saves the date and then routes on. Step 6 opens while shouldAskMaritalStatus holds.
     * Otherwise step 7 opens while dataFetched is false. With neither, the screen stays where it
     * is.
     */
    private fun dobNextClicked(v: View) {
        saveDateOfBirth()
        if (shouldAskMaritalStatus()) {
            addressChanged = true
            showProgressStep6()
            setupMaritalStatusOptions()
            logAnalytics("Marital_status", maritalStatus)
        } else if (!this.dataFetched) {
            addressChanged = true
            hasSelectedQuestion = true
            showProgressStep7()
            logAnalytics("Marital_status", maritalStatus)
        }
    }

    /**
     * Routes exactly like dobNextClicked, but first marks the time step done through
     * saveTimeOfBirth.
     */
    private fun timeOfBirthNextClicked(v: View) {
        saveTimeOfBirth()

        if (shouldAskMaritalStatus()) {
            addressChanged = true
            showProgressStep6()
            setupMaritalStatusOptions()
            logAnalytics("Marital_status", maritalStatus)
        } else if (!this.dataFetched) {
            addressChanged = true
            hasSelectedQuestion = true
            showProgressStep7()
            logAnalytics("Marital_status", maritalStatus)
        }
    }

    // Marital status is asked (step 6) only where the dob step shows, and only until one is picked.
    private fun shouldAskMaritalStatus(): Boolean = dobStepActive && maritalStatus.isEmpty()

    /**
     * Each circle both sets maritalStatus and reveals the marital next layout.
     */
    private fun setupMaritalStatusOptions() {
        intakePoBinding.marriedCircle.setOnClickListener { setMarried() }
        intakePoBinding.singleCircle.setOnClickListener { setSingle() }
    }

    // Step 7 (the questions) is only worth returning to when questions were loaded.
    private fun shouldShowStepSeven(): Boolean = consultants.isNotEmpty()

    /**
     * Unlike onDobClick, this marks the date done without changing the step.
     */
    private fun saveDateOfBirth() {
        logAnalytics("DOB", dateOfBirth)
        dobSaved = true
    }

    /**
     * isPrivateMode is the flag that outlines the time container and lets dot5 reopen step 4.
     */
    private fun saveTimeOfBirth() {
        logAnalytics("TOB", timeOfBirth)
        isPrivateMode = true
    }

    /**
     * Picks the gender and marks it done, but stays on step 2, so dots and outlines are refreshed.
     * Moving to step 3 is left to genderButton.
     */
    private fun malrkedClicked(v: View) {
        selectMaleGender()
        logAnalytics("Gender", gender)
        genderSaved = true
        showStep2()
    }

    private fun femaleClicked(v: View) {
        setFemale()
        logAnalytics("Gender", gender)
        genderSaved = true
        showStep2()
    }

    private fun otherClicked(v: View) {
        selectOtherGender()
        logAnalytics("Gender", gender)
        genderSaved = true
        showStep2()
    }

    /**
     * Shows the picker and hides the yes/no choice, after pushing the "yes" event.
     */
    private fun timeOfBirthKnownClicked(v: View) {
        val hashMap = HashMap<String, Any>()
        hashMap["Intake_type"] = "Stepwise"
        hashMap["Version"] = "2"
        hashMap["type"] = "experiment"
        cleverTapAPI.pushEvent("Time_of_birth_yes", hashMap)
        isLocationValid = false
        dobVisibilityFlag = false
        // The picker is shown and the yes/no options are hidden.
        intakePoBinding!!.timeOfBirthPickerLayout.setVisibility(View.VISIBLE)
        intakePoBinding!!.timeOfBirthOptionsLayout.setVisibility(View.GONE)
    }

    /**
     * Marks the time as unknown by setting the picker to 12:00 and counting the step as done.
     * Setting the picker runs onTimeChanged, so timeOfBirth becomes "12:00 PM" if the picker
     * showed another time. The view stays on step 4.
     */
    private fun timeOfBirthUnknownClicked(v: View) {
        val hashMap = HashMap<String, Any>()
        hashMap["Intake_type"] = "Stepwise"
        hashMap["Version"] = "2"
        hashMap["type"] = "experiment"
        cleverTapAPI.pushEvent("Time_of_birth_no ", hashMap)
        isLocationValid = true
        intakePoBinding!!.timePicker.currentHour = 12
        intakePoBinding!!.timePicker.currentMinute = 0
        isPrivateMode = true
        showStep4()
    }

    private fun backClicked() {
        finish()
    }

    // Loads the Firebase status flag from the server
    private fun fetchFirebaseStatus() {
        val url = AppConstants.FIREBASE_STATUS_URL!!.trim()
        val request = StringRequest(Request.Method.GET, url, Response.Listener<String> {
                s -> onFirebaseStatusResponse(s)
        }, Response.ErrorListener {
                volleyError -> onFirebaseStatusError(volleyError)
        })
        // The first attempt waits 60000 ms. There is one retry, and with a
        // multiplier of 1.0 Volley grows its timeout to 120000 ms, so the worst case is about
        // three minutes.
        request.setRetryPolicy(DefaultRetryPolicy(
            60000,
            1,
            1.0f
        ))
        AppController.getInstance().addToRequestQueue(request)
    }

    /**
     * Greys the button and blocks taps. enableLayout reverses all four changes.
     */
    private fun disableLayout(layout: RelativeLayout, textView: TextView) {
        layout.background = ContextCompat.getDrawable(activity, R.drawable.rounded_button_grey)
        textView.setTextColor(ContextCompat.getColor(activity, R.color.new_gray))
        layout.isEnabled = false
        layout.isClickable = false
    }

    /**
     * isFirebaseActive becomes true only when status is "success" and isFirebaseActive is present,
     * non-null and true. A parse failure leaves the previous value.
     */
    private fun onFirebaseStatusResponse(response: String) {
        Log.e("isFirebaseOn", response)
        try {
            val jsonObject = JSONObject(response)
            isFirebaseActive =
                if (jsonObject.getString("status").equals("success", true) && jsonObject.has("isFirebaseActive") && !jsonObject.isNull(
                        "isFirebaseActive"
                    ) && jsonObject.getBoolean("isFirebaseActive")
                ) {
                    true
                } else {
                    false
                }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun enableLayout(layout: RelativeLayout, textView: TextView) {

        layout.background =
            ContextCompat.getDrawable(
                activity,
                R.drawable.button_background_border
            )
        textView.setTextColor(ContextCompat.getColor(activity, R.color.textColorBlackNew))
        layout.isEnabled = true
        layout.isClickable = true
    }

    private fun onFirebaseStatusError(volleyError: VolleyError) {
        volleyError.printStackTrace()
    }
    /** Fetches the language list for the place of birth from the server */
    private fun fetchPlaces() {
        // Both lists are emptied before the request, so a failed load leaves no languages shown as
        // selected.
        ChatAstrologerlistActivity.selectedLanguages.clear()
        languageList.clear()
        // The place is form-encoded, so "New Delhi, Delhi, India" becomes
        // "New+Delhi%2C+Delhi%2C+India".
        val url = AppConstants.LANGUAGE_LIST_URL + "?placeOfBirth=" + URLEncoder.encode(birthPlace, "UTF-8")
        Log.e("URL", url)
        val stringRequest = object : StringRequest(Method.GET, url.trim { it <= ' ' },
            Response.Listener { response ->
                Log.e("Response", response!!)
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.getString("status")
                            .equals("success", ignoreCase = true)
                    ) {
                        val data = jsonObject.getJSONArray("data")
                        val tempList = ArrayList<IntakePlaceOption>()
                        for (i in 0 until data.length()) {
                            val languageObj = IntakePlaceOption()
                            val json = data.getJSONObject(i)
                            languageObj.setId(json.getLong("id"))
                            languageObj.setName(json.getString("name"))
                            languageObj.setSelected(json.getBoolean("isSelected"))
                            tempList.add(languageObj)
                            // When ids are saved, only listed ids join selectedLanguages, matched
                            // as whole strings after splitting on commas. With "1,4" saved, id 4
                            // is added and marked selected. A server-selected id 2 stays marked
                            // selected but is not added. With nothing saved, the server's
                            // isSelected flags decide.
                            if (!sharedPreferences.getString("language_selected_ides", "")
                                    .equals("")
                            ) {
                                val selectedLangIds = sharedPreferences.getString(
                                    "language_selected_ides",
                                    ""
                                ) ?: ""
                                if (selectedLangIds.split(",").contains(languageObj.getId().toString())) {
                                    languageObj.setSelected(true)
                                    ChatAstrologerlistActivity.selectedLanguages.add(languageObj)
                                }
                            } else {
                                if (languageObj.isSelected()) {
                                    ChatAstrologerlistActivity.selectedLanguages.add(languageObj)
                                }
                            }
                        }
                        languageList.addAll(tempList)

                        // The grid is rebuilt only after languageList holds the full new list.
                        setupLanguageList() 

                        // Set button texts
                        intakePoBinding.firstNextButton.setText(getString(R.string.next))
                        intakePoBinding.secondNextButton.setText(getString(R.string.next))
                        intakePoBinding.thirdNextButton.setText(getString(R.string.next))
                        if (isChatIntake) {
                            if (fromPo) {
                                intakePoBinding.startButton.text = getString(R.string.start_chat_with)+getString(R.string.astrologer)
                            } else {
                                intakePoBinding.startButton.text = getString(R.string.start_chat_with)+getString(R.string.astrologer)
                            }
                        } else {
                            if (fromPo) {
                                intakePoBinding.startButton.text = getString(R.string.start_call_with)+getString(R.string.astrologer)
                            } else {
                                intakePoBinding.startButton.text = getString(R.string.start_call_with)+getString(R.string.astrologer)
                            }
                        }
                    } else {
                        // A non-success reply, like a network error, sets isDataLoaded. The next
                        // buttons then take the finishing path instead of the language step.
                        isDataLoaded = true
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error: VolleyError -> isDataLoaded = true }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["app_id"] = "" + AppConstants.APP_ID
                headers["business_id"] = "" + AppConstants.BUSINESS_ID
                val appVersion = sharedPreferences.getString("app_version", "")!!
                headers["version"] = appVersion
                return headers
            }
        }
        // A single attempt with a 60-second timeout.
        stringRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        AppController.getInstance().addToRequestQueue(stringRequest)
    }


    /** Adds the zodiac sign images to the background image list */
    private fun loadZodiacImages() {
        ContextCompat.getDrawable(activity, R.drawable.zodiac_aries)?.let { backgroundImages.add(it) }
        ContextCompat.getDrawable(activity, R.drawable.zodiac_taurus)?.let { backgroundImages.add(it) }
        ContextCompat.getDrawable(activity, R.drawable.zodiac_gemini)?.let { backgroundImages.add(it) }
        ContextCompat.getDrawable(activity, R.drawable.zodiac_cancer)?.let { backgroundImages.add(it) }
        ContextCompat.getDrawable(activity, R.drawable.zodiac_leo)?.let { backgroundImages.add(it) }
        ContextCompat.getDrawable(activity, R.drawable.zodiac_virgo)?.let { backgroundImages.add(it) }
        ContextCompat.getDrawable(activity, R.drawable.zodiac_libra)?.let { backgroundImages.add(it) }
        ContextCompat.getDrawable(activity, R.drawable.zodiac_scorpio)?.let { backgroundImages.add(it) }
        ContextCompat.getDrawable(activity, R.drawable.zodiac_sagitarious)?.let { backgroundImages.add(it) }
        ContextCompat.getDrawable(activity, R.drawable.zodiac_capricon)?.let { backgroundImages.add(it) }
        ContextCompat.getDrawable(activity, R.drawable.zodiac_aqarious)?.let { backgroundImages.add(it) }
        ContextCompat.getDrawable(activity, R.drawable.zodiac_pices)?.let { backgroundImages.add(it) }
    }
    
    private fun checkSpecialLocale(): Boolean = isSpecialLocale

    /**
     * Any chatType other than "NORMAL" counts as call mode.
     */
    private fun isCallMode(): Boolean = chatType != NORMAL

    /**
     * Used to skip view updates when a response arrives after the activity has started closing.
     */
    private fun isScreenActive(): Boolean = !isFinishing && !isDestroyed

    /**
     * Asks the server about the user's token. A "success" status shows the logout message and logs
     * the user out through AppUtils.logoutUser. Errors and other statuses are ignored. The request
     * is tried twice at most.
     */
    private fun checkTokenExpire() {

        val response: Response.Listener<String?> =
            Response.Listener<String?> { response: String? ->
                Log.e("checkTokenExpire", response.toString())
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.getString("status").equals("success", ignoreCase = true)) {
                        AppUtils.showMessage(
                            activity,
                            getString(R.string.logout_message)
                        )
                        AppUtils.logoutUser(sharedPreferences, activity)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        val errorListener = Response.ErrorListener { error: VolleyError? ->
        }

        val request = LoginlessHeadersRequest(
            AppConstants.TOKEN_EXPIRE_URL + "?userId=" + userId, this, response, errorListener
        )



        request.setRetryPolicy(DefaultRetryPolicy(60000, 1, 1.0f))
        AppController.getInstance()
            .addToRequestQueue(request)
    }

    /**
     * Asks whether the user has a notification id and stores the answer in isFirstLaunch. hasGcmId
     * starts true and is replaced only by a non-null value in a "success" reply. For example, data
     * {"hasGcmId":false} sets isFirstLaunch false, and the final step below API 33 then shows the
     * clear-data dialog. A parse failure leaves isFirstLaunch unchanged.
     */
    private fun checkGcmAvailable() {
        val request: StringRequest = object : StringRequest(
            Method.GET,
            (AppConstants.GCM_STATUS_URL + "?userId=" + userId).trim(),
            Response.Listener<String> { response: String? ->
                Log.e("isGcmAvailable", response.toString())
                try {
                    val jsonObject = JSONObject(response)
                    var hasGcmId = true
                    if (jsonObject.getString("status").equals("success", ignoreCase = true)) {
                        val data = JSONObject(jsonObject.getString("data"))
                        if (data.has("hasGcmId") && !data.isNull("hasGcmId")) {
                            hasGcmId = data.getBoolean("hasGcmId")
                        }
                    }

                    isFirstLaunch = hasGcmId
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error -> error.printStackTrace() }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Authorization"] = authToken
                headers["id"] = userId
                return headers
            }
        }

        request.setRetryPolicy(DefaultRetryPolicy(60000, 1, 1.0f))
        AppController.getInstance()
            .addToRequestQueue(request)
    }

    private var firstName: String = ""

    /**
     * Only action reaches Firebase, with the Chat or Call category and the label "1". The item
     * argument is not passed on.
     */
    private fun logAnalytics(action: String, item: String) {
        if (isChatIntake) {
            AppUtils.logFirebaseEvent(firebaseAnalytics, "Chat", action, "1")
        } else {
            AppUtils.logFirebaseEvent(firebaseAnalytics, "Call", action, "1")
        }
    }

    /**
     * Fills the married circle, outlines the single one and shows the marital next layout.
     * setSingle is its mirror.
     */
    private fun setMarried() {
        maritalStatus = "MARRIED"
        intakePoBinding.marriedCircle.background =
            ContextCompat.getDrawable(activity, R.drawable.circle)
        intakePoBinding.singleCircle.background =
            ContextCompat.getDrawable(
                activity,
                R.drawable.circle_white_yellow_outline
            )
        intakePoBinding.maritalNextLayout.visibility = View.VISIBLE
    }

    private fun setSingle() {
        maritalStatus = "SINGLE"
        intakePoBinding.singleCircle.background =
            ContextCompat.getDrawable(activity, R.drawable.circle)
        intakePoBinding.marriedCircle.background =
            ContextCompat.getDrawable(
                activity,
                R.drawable.circle_white_yellow_outline
            )
        intakePoBinding.maritalNextLayout.visibility = View.VISIBLE
    }

    /**
     * Converts between two patterns with English month names. For example, "5-03-1999" from
     * "dd-MM-yyyy" to "dd-MMMM-yyyy" gives "05-March-1999". Any parse failure returns an empty
     * string.
     */
    private fun formatDate(date: String, fromFormat: String, toFormat: String): String {
        val sdfSource = SimpleDateFormat(fromFormat, Locale.ENGLISH)
        val sdfTarget = SimpleDateFormat(toFormat, Locale.ENGLISH)

        val dob: Date?
        try {
          dob = sdfSource.parse(date)
            val formattedDate = sdfTarget.format(dob)
            return formattedDate

        }catch (e: Exception){
            e.printStackTrace()
        }
        return ""

    }

    /** Applies the recently searched place at the given position as the place of birth */
    private fun applyRecentPlace(position: Int) {
        // Joins city, state and country with ", ", skipping nulls. A city "Pune" with a null state
        // and country "India" gives "Pune, India". Unlike the place search result, it does not
        // mark any step done or refresh the outlines.
        val model = recentPlaces[position]
        var city: String = if (model.city != null) model.city else ""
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
        birthPlace = city
        latitude = model.lat
        longitude = model.lon
        timeZone = model.tzone.toString()
        intakePoBinding.placeOfBirthText.text = birthPlace
    }

    /**
     * Stores lowercase "female" and, like selectMaleGender, shows genderNextButton.
     */
    private fun setFemale() {
        gender = "female"
        intakePoBinding.maleGenderView.background =
            ContextCompat.getDrawable(
                activity,
                R.drawable.circle_white_yellow_outline
            )

        intakePoBinding.femaleGenderView.background =
            ContextCompat.getDrawable(activity, R.drawable.circle)

        intakePoBinding.otherGenderView.background = ContextCompat.getDrawable(
            activity,
            R.drawable.circle_white_yellow_outline
        )
        intakePoBinding.genderNextButton.visibility = View.VISIBLE
    }

    private var mode: String = ""
    private var varient: String = ""
    private lateinit var astrologerListModel: Astrologer
    private lateinit var fieldAdapter: IntakeFieldAdapter
    private var inputText = ""
    // Clear data dialog
    private fun showClearDataDialog() {
        cleverTapAPI.pushEvent("Clear_data_permission_popup")
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_popop_gcm)
        val window = dialog.window!!
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val lp = window.attributes
        lp.gravity = Gravity.CENTER
        // Clears FLAG_BLUR_BEHIND from the window flags and keeps the others.
        lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()
        window.attributes = lp
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val headingText = dialog.findViewById<TextView>(R.id.text)!!
        headingText.text = resources.getString(R.string.not_received_chat_permission2)
        headingText.setTextColor(ContextCompat.getColor(activity, R.color.black))

        val okButton = dialog.findViewById<TextView>(R.id.submit_btn)!!
        okButton.text = resources.getString(R.string.clear_data)
        okButton.setOnClickListener { clearAppDataOnConfirm(dialog, it) }

        val cancelButton = dialog.findViewById<TextView>(R.id.cancel_btn)!!
        cancelButton.text = getString(R.string.proceed_anyway)
        cancelButton.setOnClickListener { dismissAndOpenLogin(dialog, it) }

        if (!isFinishing) {
            try {
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the place search, code 100, is handled, and only when it returns data. The new
        // place replaces birthPlace, the coordinates and the zone, and missing coordinates fall
        // back to the New Delhi defaults. The step's outlines are then refreshed.
        if (requestCode == 100 && data != null) {
            val view = this.currentFocus
            if (view != null) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
            birthPlace = data.getStringExtra("address").toString()
            latitude = data.getDoubleExtra("latitude", DEFAULT_LATITUDE)
            longitude = data.getDoubleExtra("longitude", DEFAULT_LONGITUDE)
            timeZone = data.getStringExtra("timezone").toString()
            intakePoBinding.placeOfBirthText.setText(birthPlace)
            addressChanged = true
            highlightEmptyFields(currentStep)
        }
    }

    /**
     * Moves back one step. Step 2 returns to 1, and so on to step 6, which returns to 5. Step 7
     * returns to 6 when dobStepActive is true and to 5 otherwise. Step 8 returns to 7 when
     * questions are loaded, else follows the same rule as step 7. From step 1 the form is
     * submitted, the close events are pushed and the activity finishes. Step 0 does nothing.
     */
    override fun onBackPressed() {
        if (backPressCount > 0) return
        // Runs before the step routing only when the close from step 1 leaves the screen, so that
        // close submits first.
        if (currentStep == 1) submitIntakeForm()
        when (currentStep) {
            1 -> {
                // The name-page back event is pushed first, then the close event with its Chat or
                // Call type and its source.
                val eventParams = HashMap<String, Any>()
                eventParams["Back_button_page"] = "name"
                cleverTapAPI.pushEvent("Chat_intake_back", eventParams)
                if (isChatIntake) {
                    val eventParams = HashMap<String, Any>()
                    eventParams["Type"] = CHAT
                    if (fromSource == 2) {
                        eventParams["Source"] = SOURCE_ASTROLOGER_PROFILE_CHAT
                    } else {
                        eventParams["Source"] = SOURCE_CHAT_LIST
                    }
                    cleverTapAPI.pushEvent("intake_form_closed", eventParams)
                } else {
                    val eventParams = HashMap<String, Any>()
                    eventParams["Type"] = CALL
                    if (fromSource == 2) {
                        eventParams["Source"] = SOURCE_ASTROLOGER_PROFILE_CHAT
                    } else {
                        eventParams["Source"] = SOURCE_CALL_LIST
                    }
                    cleverTapAPI.pushEvent("intake_form_closed", eventParams)
                }
                if (sharedPreferences.getInt("kundli_list", -1) > 0) {
                    backClicked()
                } else {
                    backClicked()
                }
            }

            2 -> {
                val eventParams = HashMap<String, Any>()
                eventParams["Back_button_page"] = "gender"
                cleverTapAPI.pushEvent("Chat_intake_back", eventParams)
                showStepOne()
            }

            3 -> {
                val eventMap = HashMap<String, Any>()
                eventMap["Back_button_page"] = "dob"
                cleverTapAPI.pushEvent("Chat_intake_back", eventMap)
                showStep2()
            }

            4 -> {
                showStep3()
                val eventMap = HashMap<String, Any>()
                eventMap["Back_button_page"] = "tob"
                cleverTapAPI.pushEvent("Chat_intake_back", eventMap)
            }

            5 -> {
                val eventMap = HashMap<String, Any>()
                eventMap["Back_button_page"] = "place"
                cleverTapAPI.pushEvent("Chat_intake_back", eventMap)
                showStep4()
            }

            6 -> {
                showProgressStep5()
                val eventMap = HashMap<String, Any>()
                eventMap["Back_button_page"] = "language"
                cleverTapAPI.pushEvent("Chat_intake_back", eventMap)
            }

            7 -> {
                if (dobStepActive) {
                    showProgressStep6()
                } else {
                    showProgressStep5()
                }
            }

            8 -> {
                when {
                    shouldShowStepSeven() -> showProgressStep7()
                    dobStepActive -> showProgressStep6()
                    else -> showProgressStep5()
                }
            }
        }
    }

    /**
     * Setup order matters. initializeScreen must run before any preference or calendar access. The
     * locale flags must be set before populateSavedDetails labels the buttons. cleverTapAPI must
     * exist before any click can push events. fieldAdapter is created last, but the recent-places
     * response is posted to the main thread after onCreate returns, so it finds the adapter in
     * place.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intakePoBinding = IntakePoBinding.inflate(layoutInflater)
        setContentView(intakePoBinding.root)
        // Registers the always-enabled callback, so back presses from the dispatcher go to
        // onBackPressed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        initializeScreen()

        if (intent.hasExtra("isChatIntake")) isChatIntake = intent.getBooleanExtra("isChatIntake", true)
        if (intent.hasExtra("from")) fromSource = intent.getIntExtra("from", 1)
        if (intent.hasExtra("newCategory")) {
            newCategory = intent.getStringExtra("newCategory").toString()
        }
        if (intent.hasExtra("getListParams")) getListParams = intent.getStringExtra("getListParams")!!
        if (intent.hasExtra("consultantListData")) consultantListData = intent.getStringExtra("consultantListData")!!
        if (intent.hasExtra("source")) errorText = intent.getStringExtra("source")!!

        if (intent.hasExtra("pos")) {
            val selectedPosition = intent.getIntExtra("pos", -1)
            // A 0-based "pos" is stored as 1-based, so pos 0 gives 1, and -1 stays -1.
            selectedIndex = if (selectedPosition != -1) selectedPosition + 1 else selectedPosition
        }

        val loginSession = AppPreferencesHolder
        // The date-of-birth step layout is shown for every locale except the default one.
        dobStepActive = !loginSession.getLocaleCode().equals(LocaleCodes.DEFAULT_LOCALE, ignoreCase = true)
        isSpecialLocale = loginSession.getLocaleCode().equals(LocaleCodes.SPECIAL_LOCALE, ignoreCase = true)
        if (dobStepActive) intakePoBinding.dobStepLayout.visibility = View.VISIBLE else intakePoBinding.dobStepLayout.visibility = View.GONE
        if (isSpecialLocale) intakePoBinding.specialLocaleLayout.visibility = View.VISIBLE else intakePoBinding.specialLocaleLayout.visibility = View.GONE
        Log.d("QuestionDisplay", "${loginSession.getLocaleCode()} $dobStepActive")

        intakePoBinding.astrologerImage.visibility = View.GONE

        if (intent.hasExtra("astrologer_details")) {
            // The caller must put an Astrologer here, or the cast throws.
            astrologerListModel = intent.getSerializableExtra("astrologer_details") as Astrologer
            val imageUrl = astrologerListModel.profilePic
            if (imageUrl != null && imageUrl.trim().isNotEmpty()) {
                Picasso.get().load(AppConstants.IMAGE_BASE_URL + imageUrl.trim()).placeholder(R.drawable.astrologer_bg_new).error(R.drawable.astrologer_bg_new).into(intakePoBinding.astrologerImage)
            }
            // The online flag comes from the passed astrologer. Without one, a random zodiac
            // drawable is placed in the image instead.
            isOnline = astrologerListModel.isOnline
        } else {
            loadZodiacImages()
            backgroundImages.shuffle()
            val holder = backgroundImages[0]
            intakePoBinding.astrologerImage.setImageDrawable(holder)
        }

        if (intent.hasExtra("isWaitListJoined")) isNameValid = intent.extras!!.getBoolean("isWaitListJoined")
        if (intent.hasExtra("status")) loginMode = intent.getStringExtra("status").toString()
        if (intent.hasExtra("isOfferV3")) isDobValid = intent.getBooleanExtra("isOfferV3", false)
        if (intent.hasExtra("consultant")) consultant = intent.getStringExtra("consultant").toString()

        // Must be set before setupClickListeners, whose handlers push events through it.
        cleverTapAPI = CleverTapAPI.getDefaultInstance(activity)!!

        if (intent.hasExtra("fromPo")) {
            val eventParams = HashMap<String, Any>()
            eventParams["type"] = TYPE_EXPERIMENT
            cleverTapAPI.pushEvent("Intake_form_open", eventParams)

            fromPo = intent.getBooleanExtra("fromPo", false)
            // When the screen is opened with "fromPo", the open event is pushed, the date check is
            // marked valid and the direct-chat preference is read.
            isLoadingPlaces = sharedPreferences.getBoolean("po_direct_chat-window", false)
            isDobValid = true
        } else {
            isLoadingPlaces = false
        }

        Log.e("poDirectChatWindow", "$isLoadingPlaces")

        if (intent.hasExtra("chatType")) {
            chatType = intent.getStringExtra("chatType").toString()
        }

        if (isChatIntake) {
            intakePoBinding.titleText.setText(getString(R.string.enter_your_detail_intake))
        } else {
            intakePoBinding.titleText.setText(getString(R.string.enter_your_detail_intake))
        }

        apiEndPointInterfaceSupport = ApiEndPointInterface.retrofit.create(ApiEndPointInterface::class.java)

        setupClickListeners()
        showStepOne()
        setCurrentTimeParts()

        // The local id shadows the field. A guest, with id -1, skips recent places and both status
        // checks.
        val userId = sharedPreferences.getLong("id", -1)
        if (userId == -1L) {
            Log.e("Response", "Guest User")
        } else {
            fetchRecentlySearchedPlaces()

            if (isChatIntake) {
                checkGcmAvailable()
                checkTokenExpire()
            }
        }

        // Runs for guests too. After it, saved details fill the form and the step-1 outlines are
        // drawn.
        fetchFirebaseStatus()
        populateSavedDetails()
        highlightEmptyFields(currentStep)
        fieldAdapter = IntakeFieldAdapter(activity, recentPlaces)
        intakePoBinding.recentPlacesList.adapter = fieldAdapter
        fieldAdapter.setOnItemClickListener { position -> applyRecentPlace(position) }
    }

    /**
     * Cancelling the scope and disposing the Rx subscriptions stops late callbacks from touching
     * destroyed views. Failures are only printed so that super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            activityScope.cancel()
            dialogHelper.clear()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Both a grant and a denial of the notification request continue to the login screen. Other
     * request codes are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            if (requestCode == permissionRequestCode) {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLoginScreen()
                } else {
                    openLoginScreen()
                }
            }
        } catch (e: Exception) {
            Log.d("Permission", e.toString())
        }
    }

    /**
     * Sets the tracker's screen name by chat or call mode before sending the screen view, so the
     * hit carries the right name.
     */
    @SuppressLint("VisibleForTests")
    override fun onResume() {
        if (isChatIntake) {
            mTracker.setScreenName(getString(R.string.ga_iden) + "_chat Intake Form Screen")
        } else {
            mTracker.setScreenName(getString(R.string.ga_iden) + "_appointment IntakeForm Screen")
        }
        mTracker.send(ScreenViewBuilder().build())
        super.onResume()
    }

    companion object {
        /**
         * ASK matches loginMode's default. The Type and Source values of the form-closed event
         * come from these constants.
         */
        private const val ASK = "ask"
        private const val NORMAL = "NORMAL"
        private const val CHAT = "Chat"
        private const val CALL = "Call"
        private const val TYPE_EXPERIMENT = "experiment"
        private const val SOURCE_ASTROLOGER_PROFILE_CHAT = "Astrologer_Profile_chat"
        private const val SOURCE_CHAT_LIST = "Chat_list"
        private const val SOURCE_CALL_LIST = "Call_list"

        /**
         * These match the initial place fields. onActivityResult uses the coordinates as fallbacks
         * when the search result lacks them.
         */
        private const val DEFAULT_BIRTH_PLACE = "New Delhi, Delhi, India"
        private const val DEFAULT_LATITUDE = 28.63576
        private const val DEFAULT_LONGITUDE = 77.22445
        private const val DEFAULT_TIME_ZONE = "Asia/Kolkata"

        // What LoginlessHeadersRequest and LoginlessIntakeRequest read from the screen.
        fun getAuthToken(login: IntakePOWithoutLogin): String = login.authToken
        fun getUserId(login: IntakePOWithoutLogin): String = login.userId
        /**
         * Returns name as it stands. After submitIntakeForm splits it, that is the name without
         * its last word.
         */
        fun getFirstName(login: IntakePOWithoutLogin): String = login.name
        fun getLastName(login: IntakePOWithoutLogin): String = login.lastName
        fun getTimezoneOffset(login: IntakePOWithoutLogin): String = login.timeZoneOffset
        /**
         * Empty until handleSubmitResponse stores the server's id.
         */
        fun getIntakeId(login: IntakePOWithoutLogin): String = login.consultantId
        fun getPrefs(login: IntakePOWithoutLogin): SharedPreferences = login.sharedPreferences
        fun getBirthDate(login: IntakePOWithoutLogin): String = login.dateOfBirth
        fun getBirthTime(login: IntakePOWithoutLogin): String = login.timeOfBirth
        fun getGender(login: IntakePOWithoutLogin): String = login.gender
        fun getPlaceOfBirth(login: IntakePOWithoutLogin): String = login.birthPlace
        fun getLongitude(login: IntakePOWithoutLogin): Double = login.longitude
        fun getLatitude(login: IntakePOWithoutLogin): Double = login.latitude
        fun getTimezoneId(login: IntakePOWithoutLogin): String = login.timeZone
        fun getNewCategory(login: IntakePOWithoutLogin): String = login.newCategory
        fun getAppVersion(login: IntakePOWithoutLogin): String = login.appVersion
        fun getConsultationQuestionId(login: IntakePOWithoutLogin): Long = login.profileId
        fun isQuestionSelected(login: IntakePOWithoutLogin): Boolean = login.hasSelectedQuestion
        fun getProblemArea(login: IntakePOWithoutLogin): String = login.profileName
        fun getMaritalStatus(login: IntakePOWithoutLogin): String = login.maritalStatus
    }
}
