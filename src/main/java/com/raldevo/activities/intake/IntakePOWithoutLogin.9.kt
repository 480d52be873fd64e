package com.raldevo.activities.intake

import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.raldevo.R
import com.raldevo.chatModule.ChatAstrologerlistActivity
import com.raldevo.controller.AppController
import com.raldevo.models.IntakePlaceOption
import com.raldevo.models.recently_searched_places.RecentlySearchPlacesModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.android.gms.analytics.Tracker
import com.raldevo.databinding.IntakePoBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.disposables.CompositeDisposable
import androidx.core.content.ContextCompat
import com.raldevo.utils.AppConstants
import com.raldevo.utils.AppUtils

class IntakePOWithoutLogin : AppCompatActivity() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var mTracker: Tracker

   

    private var isChatIntake2 = false

    private lateinit var sharedPreferences: SharedPreferences

    private var activity: IntakePOWithoutLogin = this

    private var dobInput = ""

    private var isChatIntake = true
    private val languageList = ArrayList<IntakePlaceOption>()
    private var name = ""
    private var lastName = ""
    private var gender = ""
    private var maritalStatus = ""

    private var recentPlaces = ArrayList<RecentlySearchPlacesModel>()
    private var isFirstLaunch = true
    private var isOnline = false

    /** Fetches the language list for the place of birth from the server */
    private fun fetchPlaces() {
        // selectedLanguages is shared static state that is refilled on every fetch, so it must be
        // cleared first or repeated calls would add duplicates.
        ChatAstrologerlistActivity.selectedLanguages.clear()
        languageList.clear()
        val url = AppConstants.LANGUAGE_LIST_URL + "?placeOfBirth=$birthPlace"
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
                            // A non-empty stored "language_selected_ides" takes precedence over
                            // the server's isSelected flag. Only ids found in that stored string
                            // are added to selectedLanguages, and server-selected ids that are not
                            // found are left out.
                            if (!sharedPreferences.getString("language_selected_ides", "")
                                    .equals("")
                            ) {
                                val selectedLangIds = sharedPreferences.getString(
                                    "language_selected_ides",
                                    ""
                                ) ?: ""
                                if (selectedLangIds.contains(languageObj.getId().toString())) {
                                    languageObj.setSelected(true)
                                    ChatAstrologerlistActivity.selectedLanguages.add(languageObj)
                                }
                            } else {
                                if (languageObj.isSelected()) {
                                    ChatAstrologerlistActivity.selectedLanguages.add(languageObj)
                                }
                            }
                        }
                        // The list is built in tempList and published only after the loop. A
                        // JSONException partway through leaves languageList empty and skips
                        // setupLanguageList, but selectedLanguages keeps the entries added before
                        // the failure.
                        languageList.addAll(tempList)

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
                        // isDataLoaded is set only for a non-success status or a network error.
                        // The success path leaves it unchanged.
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
                // An empty version header is sent when no "app_version" has been stored.
                val appVersion = sharedPreferences.getString("app_version", "")!!
                headers["version"] = appVersion
                return headers
            }
        }
        // This uses a 60 second timeout with zero retries, so the GET is sent only once.
        stringRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        AppController.getInstance().addToRequestQueue(stringRequest)
    }


    /** Adds the zodiac sign images to the background image list */
    private fun loadZodiacImages() {
        // The signs are added in zodiac order. A drawable that fails to resolve is skipped, which
        // shifts every later index, so index i matches sign i only when all twelve load.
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
    
    private var isSpecialLocale: Boolean = false
    private fun checkSpecialLocale(): Boolean = isSpecialLocale

    private fun checkTokenExpire() {

        val response: Response.Listener<String> =
            Response.Listener<String> { response: String? ->
                Log.e("checkTokenExpire", response)
                try {
                    val jsonObject = JSONObject(response)
                    // A success status from the token-expire endpoint is what triggers the logout
                    // message and logs the user out.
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

        // Errors are ignored, so a failed check leaves the session as it is.
        val errorListener = Response.ErrorListener { error: VolleyError? ->
        }

        val request = LoginlessHeadersRequest(
            AppConstants.TOKEN_EXPIRE_URL + "?userId=" + firstName, this, response, errorListener
        )



        // This allows one retry, and the 1.0 backoff multiplier keeps the retry timeout at 60
        // seconds.
        request.setRetryPolicy(DefaultRetryPolicy(60000, 1, 1.0f))
        AppController.getInstance()
            .addToRequestQueue(request)
    }

    private fun checkGcmAvailable() {
        val request: StringRequest = object : StringRequest(
            Method.GET,
            (AppConstants.GCM_STATUS_URL + "?userId=" + firstName).trim(),
            Response.Listener<String> { response: String? ->
                Log.e("isGcmAvailable", response)
                try {
                    val jsonObject = JSONObject(response)
                    // This defaults to true, so isFirstLaunch becomes false only when the server
                    // explicitly returns hasGcmId false. A parse error throws before the
                    // assignment below and leaves isFirstLaunch as it was.
                    var hasGcmId = true
                    if (jsonObject.getString("status").equals("success", ignoreCase = true)) {
                        // getString returns "data" as text whether it arrives as a nested object
                        // or an embedded JSON string, and it is re-parsed here.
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
                headers["id"] = languageName
                return headers
            }
        }

        request.setRetryPolicy(DefaultRetryPolicy(60000, 1, 1.0f))
        AppController.getInstance()
            .addToRequestQueue(request)
    }

    private var firstName: String = ""

    private val dialogHelper = CompositeDisposable()

    private var dateOfBirth2: String = ""

    /**
     * These New Delhi defaults are what fetchPlaces sends until applyRecentPlace replaces them.
     */
    private var birthPlace: String = "New Delhi, Delhi, India"

    private var latitude: Double = 28.63576

    private var longitude: Double = 77.22445
   
    private var timeZone: String = "Asia/Kolkata"

    /**
     * The event category comes from isChatIntake, and the value is always "1".
     */
    private fun logAnalytics(action: String, item: String) {
        if (isChatIntake) {
            AppUtils.logFirebaseEvent(firebaseAnalytics, "Chat", action, "1")
        } else {
            AppUtils.logFirebaseEvent(firebaseAnalytics, "Call", action, "1")
        }
    }

    /**
     * The chosen option gets the filled circle and the other gets the outline. The next button is
     * revealed only once a status is picked.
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
     * Locale.ENGLISH keeps month names and digits independent of the device locale. For example,
     * "15/08/1990" read with "dd/MM/yyyy" and written with "yyyy-MM-dd" gives "1990-08-15". Any
     * parse failure returns "".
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
        // position must be a valid index into recentPlaces, or this throws.
        val model = recentPlaces[position]
        // Non-null parts are joined with ", ", and an empty city is treated as absent. For
        // example, city null, state "Delhi" and country "India" give "Delhi, India".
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
        // Coordinates and time zone are replaced together, so they always describe the same place.
        latitude = model.lat
        longitude = model.lon
        timeZone = model.tzone.toString()
        intakePoBinding.placeOfBirthText.text = birthPlace
    }

    /**
     * Male and other are reset to outlines so that only one gender circle is shown as filled.
     */
    private fun setFemale() {
        gender = "female"
        intakePoBinding.maleCircle.background =
            ContextCompat.getDrawable(
                activity,
                R.drawable.circle_white_yellow_outline
            )

        intakePoBinding.femaleCircle.background =
            ContextCompat.getDrawable(activity, R.drawable.circle)

        intakePoBinding.otherGenderCircle.background = ContextCompat.getDrawable(
            activity,
            R.drawable.circle_white_yellow_outline
        )
        intakePoBinding.genderNextLayout.visibility = View.VISIBLE
    }

    private var mode: String = ""
    private var varient: String = ""
    private var fromPo: Boolean = false
    private lateinit var intakePoBinding: IntakePoBinding

    private var backgroundImages: MutableList<Drawable> = ArrayList<Drawable>()

    private var currentStep = 0

    private var isDataLoaded: Boolean = false

    private var dobStepActive = false

    private var intakeKey = ""
    private var selectedIndex = -1
}
