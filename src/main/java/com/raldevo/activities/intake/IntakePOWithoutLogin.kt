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

/**
 * Collects intake details before the user has logged in, keeps them in shared preferences and then
 * hands off to a login screen with "withoutLogin" set.
 */
class IntakePOWithoutLogin : AppCompatActivity() {

    private val consultants: ArrayList<ConsultantModel> = ArrayList()
    private var apiEndPointInterfaceSupport: ApiEndPointInterface? = null
    private var authToken: String = ""
    private var consultantId: String = ""
    private var isDataLoaded = false
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others started in this
     * scope.
     */
    private val activityScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var addressChanged = false
    private var hasSelectedQuestion = false
    private var appVersion = ""
    /**
     * Stays -1 until a question is tapped in the questions list.
     */
    private var profileId: Long = -1
    private var profileName: String = ""
    private var dobInput = ""
    private var isBottomSheetAddQuestionDisplayed = false
    private var astrologerListModel: Astrologer? = null
    private var fromPo: Boolean = false
    private var isPrivateMode = false
    private var consultantListData = ""
    private var genderSaved = false
    private var dobSaved = false
    private var isDateVisible = false
    private var recentPlaces: ArrayList<RecentlySearchPlacesModel> = ArrayList()
    private var languageId: Long = 1
    private var isFirstLaunch: Boolean = true

    private var name: String = ""
    private var lastName: String = ""
    private var gender: String = ""

    private var dateOfBirth2: String = ""
    private var maritalStatus: String = ""
    private var dateOfBirth: String = ""
    private var timeOfBirth: String = ""
    private var birthHour = "1"
    private var birthMinute = "1"
    /**
     * Default birth place, used until another place is chosen; the coordinates and time zone below
     * belong to it and must be changed together with it.
     */
    private var birthPlace: String = "New Delhi, Delhi, India"
    private var latitude: Double = 28.63576
    private var longitude: Double = 77.22445
    private var countryCode: String = "+91"
    private var phoneNumber: String = ""
    private var timeZone: String = "Asia/Kolkata"
    private var timeZoneOffset: String = ""
    private var isNameValid = false
    private var isDobValid = false
    private var isLocationValid = false
    private var calendar: Calendar? = null
    private var newCategory: String = ""
    private var isNameFieldActive = false
    private var isLoadingPlaces = false
    private var backgroundImages: List<Drawable> = ArrayList()
    private var backPressCount = 0
    private val permissionRequestCode = 112  // Custom permission request code for notifications
    private var currentStep = 0
    private var lastMessageIndex = -1


    /**
     * Splits the full name on its last word, e.g. "first middle last" becomes name "first middle"
     * and lastName "last". This overwrites name, so a second call splits the shortened name again.
     */
    private fun openLoginScreen() {
        if (name.contains(" ")) {
            lastName = AppUtils.getLastWord(name)
            name = AppUtils.getSubstringBeforeLastWord(name)
        }

        Log.e("Intake name", name)
        Log.e("Intake gender", gender)
        Log.e("Intake dob", dateOfBirth + "," + timeOfBirth)
        Log.e("Intake location", latitude.toString() + ", " + longitude + ", " + birthPlace)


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

        // With this false, tapping a question advances the flow by itself (see parseQuestions).
        isDataLoaded = false

        // apply() updates the in-memory preferences at once, so the login screen started below can
        // already read this JSON.
        sharedPreferences.edit().putString("user_intake_po_details", intakeDataObject.toString())
            .apply()

        // A missing login_type counts as "MOBILE". Only a stored non-mobile value reaches the
        // email screen, which receives it as "Loginmode".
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

    private val dialogHelper = CompositeDisposable()

    private var isChatIntake: Boolean = true

    private var fromSource = 1

    private val languageList: ArrayList<IntakePlaceOption> = ArrayList()

    private var intakeKey = ""
    private lateinit var intakePoBinding: IntakePoBinding
    private var categoryText = ""
    private lateinit var cleverTapAPI: CleverTapAPI
    private var isDatePicked: Boolean = false

    private var lastPosition = -1
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var activity: IntakePOWithoutLogin = this

    private var loginMode = "ask"
    private var isOnline: Boolean = false
    private var isSpecialLocale: Boolean = false
    private var consultant: String = ""
    private var chatType: String = "NORMAL"

    private var isLoadingQuestions: Boolean = false
    private var lastUpdated: Long = -1

    private var mTracker: Tracker? = null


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
    private lateinit var categoryChangeAdapter: QuestionAdapter
    private var fieldAdapter: IntakeFieldAdapter? = null
    private var tagAdapter: IntakeTagAdapter? = null
    /**
     * Always enabled, so every back press goes through onBackPressed().
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }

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
     * The dialog is dismissed first, because clearApplicationUserData() wipes all app data and
     * ends the process.
     */
    private fun clearAppDataOnConfirm(dialog: Dialog, view: View) {
        dialog.dismiss()
        (getSystemService("activity") as ActivityManager).clearApplicationUserData()
    }

    private fun selectOtherGender() {
        gender = "Other"
        intakePoBinding.maleGenderView.background =
            ContextCompat.getDrawable(activity, R.drawable.circle_white_yellow_outline)
        intakePoBinding.femaleGenderView.background =
            ContextCompat.getDrawable(activity, R.drawable.circle_white_yellow_outline)
        intakePoBinding.otherGenderView.background =
            ContextCompat.getDrawable(activity, R.drawable.circle)

    }

    private fun dismissAndOpenLogin(dialog: Dialog, view: View) {
        dialog.dismiss()
        openLoginScreen()
    }

    private fun fetchQuestions() {

        // Fetches the questions for the selected marital status and gender
        // and populates them in the RecyclerView
        var url: String? = null
        try {
            url =
                AppConstants.INTAKE_QUESTIONS_URL + "?maritialStatus=" + maritalStatus.toUpperCase() + "&gender=" + gender.toUpperCase() + "&questionDisplayType=" + AppPreferencesHolder.questionDisplayType()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Throws if the URL could not be built above.
        Log.e("url", url!!)
        consultants.clear()

        // Strips leading and trailing spaces and control characters, anything up to ' '.
        val requestUrl = url.trim { it <= ' ' }
        val string1 = object : StringRequest(Request.Method.GET, requestUrl,
            { response -> parseQuestions(response) },
            { error -> onFetchQuestionsError(error) }) {
            // Headers are read from preferences each time the request is sent. Before login they
            // fall back to an empty Authorization and id -1.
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


        // A single attempt with a 60 s timeout and no retries.
        string1.retryPolicy = DefaultRetryPolicy(
            60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )

        AppController.getInstance().addToRequestQueue(string1)


    }

    private fun parseQuestions(response: String) {
        try {
            Log.e("Response", response)
            // Re-decode the response bytes as UTF-8
            val str =
                String(response.toByteArray(charset("ISO-8859-1")), Charsets.UTF_8)
            val jsonObj = JSONObject(str)
            // A missing "success" throws and is only logged. When it is false, nothing is shown to
            // the user.
            val status = jsonObj.getBoolean("success")
            if (status) {

                if (jsonObj.has("data") && !jsonObj.isNull("data")) {
                    val jsonArray: JSONArray = jsonObj.getJSONArray("data")
                    consultants.clear() // Clear existing data
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val consultant = ConsultantModel()

                        // Absent or null fields leave the model's default values in place.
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

                    // Skips view updates when the response arrives after the screen is no longer
                    // active.
                    if (isScreenActive()) {
                        val gridLayoutManager = GridLayoutManager(this@IntakePOWithoutLogin.activity, 1)
                        intakePoBinding.questionsRecyclerView.setLayoutManager(
                            gridLayoutManager
                        )
                        // A new adapter is built on every response, so the list always reflects
                        // the latest consultants.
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
                                // Before data is loaded, a tap moves straight to the next step,
                                // which is why the next button stays hidden in that state.
                                if (!this@IntakePOWithoutLogin.isDataLoaded) {
                                    intakePoBinding.questionNextButton.callOnClick()
                                }
                            })
                        intakePoBinding.questionsRecyclerView.setAdapter(categoryChangeAdapter)
                        if (this@IntakePOWithoutLogin.isDataLoaded) intakePoBinding.questionNextButton.visibility = View.VISIBLE
                        else intakePoBinding.questionNextButton.visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onFetchQuestionsError(error: VolleyError) {
        AppUtils.showToast(
            this@IntakePOWithoutLogin,
            resources.getString(R.string.something_went_wrong)
        )
    }

    private fun submitIntakeForm() {

        if (name.contains(" ")) {

            lastName = AppUtils.getLastWord(name)

            name = AppUtils.getSubstringBeforeLastWord(name)
        }

        Log.e("Intake name", name)
        Log.e("Intake gender", gender)
        Log.e("Intake dob", dateOfBirth + "," + timeOfBirth)
        Log.e("Intake location", latitude.toString() + ", " + longitude + ", " + birthPlace)


        logIntakeEvents()

        // isChatIntake picks the endpoint; it defaults to the chat intake URL.
        val url = if (isChatIntake) {
            AppConstants.CHAT_INTAKE_URL
        } else {
            AppConstants.DEFAULT_INTAKE_URL
        }

        val stringRequest = object : StringRequest(Request.Method.POST, url,
            { response ->
                handleSubmitResponse(response)
            }, { error -> onSubmitError(error) }) {

        }


        // DEFAULT_MAX_RETRIES allows one retry. The timeout grows by the multiplier on each retry,
        // so 60 s becomes 120 s for the second attempt.
        stringRequest.retryPolicy =
            DefaultRetryPolicy(
                60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f
            )

        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(stringRequest)

    }

    private fun handleSubmitResponse(response: String) {
        try {
            AppUtils.logResponse("response", response)
            Log.e("dsd", response)
            val jsonObject = JSONObject(response)
            // Any status other than "success" (case-insensitive) shows the server's "reason" as a
            // toast.
            if (jsonObject.getString("status")
                    .equals("success", ignoreCase = true)
            ) {
                // getString returns the JSON text of "data", so this parses whether "data" arrives
                // as an object or as a JSON-encoded string.
                val data = JSONObject(jsonObject.getString("data"))
                // The long id is kept as a string.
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
     * Only hides the loader; no message is shown for a failed submit.
     */
    private fun onSubmitError(error: VolleyError) {
        LoaderUtil.hide()
    }


    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). On older versions
     * nothing is requested. The result comes back with permissionRequestCode.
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

}
