package com.raldevo.activities.intake

import com.raldevo.adapters.IntakeFieldAdapter
import com.google.android.gms.analytics.Tracker
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.raldevo.databinding.IntakePoBinding
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.raldevo.R
import com.raldevo.activities.NewRaldevoSearchActvity
import com.raldevo.controller.AppController
import com.raldevo.models.recently_searched_places.RecentlySearchPlacesModel
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject
import com.raldevo.utils.AppConstants
import com.raldevo.utils.AppUtils

class IntakePOWithoutLogin : AppCompatActivity() {

    private var activity: IntakePOWithoutLogin = this

    private lateinit var cleverTapAPI: CleverTapAPI
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var mTracker: Tracker
    private lateinit var intakeFieldAdapter: IntakeFieldAdapter
    private lateinit var sharedPreferences: SharedPreferences

    private lateinit var intakePoBinding: IntakePoBinding

    private var firstName = ""
    private var dob = ""
    private var dobPrev = ""
    private var isIntakeVersion2 = true
    private var category = ""
    private var preferenceName = ""
    private var appVersionCode = ""
    private var category2 = ""
    private var isNewUser = true

    private var userName = ""
    private var profileId = ""
    private var gender = ""
    private var maritalStatus = ""
    private var dateOfBirth = ""
    private var timeOfBirth = ""
    private var languageId = "1"
    /**
     * The place defaults belong together. Name, latitude, longitude and timezone all describe the
     * same city and must change as a set.
     */
    private var placeName = "New Delhi, Delhi, India"
    private var latitude = 28.63576
    private var longitude = 77.22445
    private var placeId = ""
    private var timezone = "Asia/Kolkata"
    private var placeAddress = ""
    private var recentLocationsList = ArrayList<RecentlySearchPlacesModel>()
    private var selectedPosition = -1

    private var isNameFieldActive = false
    private var genderSaved = false
    private var dobSaved = false
    private var isPrivateMode = false
    private var isLoadingQuestions = false
    private var addressChanged = false
    private var hasSelectedQuestion = false

    private var isLocationValid = false
    private var dobVisibilityFlag = false
    private var isFirebaseActive = false
    private var dataFetched = false
    private var isFormSubmitted = false


    private fun maritalClicked(v: View) {
        if (maritalStatus.isEmpty()) {
            AppUtils.showToast(activity, resources.getString(R.string.please_select_marital))
        } else {
            logIntakeAnswer("Marital_status", maritalStatus)
            when {
                // The order of the checks matters. The marital step wins over everything else. The
                // name check runs only once dataFetched is set. Otherwise the flow moves on to the
                // place step.
                shouldAskMaritalStatus() -> {
                    addressChanged = true
                    showMaritalStatusStep()
                    setupMaritalStatusOptions()
                }
                dataFetched -> {
                    userName =
                        intakePoBinding!!.nameEditText.text.toString().trim()
                    if (userName.isEmpty()) {
                        AppUtils.showToast(
                            activity,
                            resources.getString(R.string.name_cannot_be_empty)
                        )
                    } else {
                        // On API 33 and above neither continue call is made here. The flow goes
                        // through requestNotificationPermission, and only when no rationale is to
                        // be shown.
                        if (Build.VERSION.SDK_INT >= 33) {// Check API level 33 (Android 13)
                            if (!shouldShowRequestPermissionRationale("112")) {
                                requestNotificationPermission()
                            }
                        } else {
                            if (!isNewUser) {
                                continueAsExistingUser()
                            } else {
                                continueAsNewUser()
                            }
                        }

                    }
                }
                else -> {
                    logIntakeAnswer("Place", placeName)
                    addressChanged = true
                    hasSelectedQuestion = true
                    showPlaceStep()
                }
            }
        }
    }


    // Outlines every completed step except the one currently being edited
    private fun highlightEmptyFields(field: Int) {
        if (isNameFieldActive && field != 1) {
            if (intakePoBinding!!.nameEditText.text.toString().trim().isNotEmpty()) {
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
        if (isLoadingQuestions && field != 5) {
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
     * Uses the same logic as the dataFetched branch of maritalClicked. Before the data is fetched,
     * it goes straight to the place step.
     */
    private fun nameClicked(v: View) {
        if (dataFetched) {
            userName = intakePoBinding!!.nameEditText.text.toString().trim()
            if (userName.isEmpty()) {
                AppUtils.showToast(activity, resources.getString(R.string.name_cannot_be_empty))
            } else {
                if (Build.VERSION.SDK_INT >= 33) {// Check API level 33 (Android 13)
                    if (!shouldShowRequestPermissionRationale("112")) {
                        requestNotificationPermission()
                    }
                } else {
                    if (!isNewUser) {
                        continueAsExistingUser()
                    } else {
                        continueAsNewUser()
                    }
                }
            }
        } else {
            logIntakeAnswer("Place", placeName)
            hasSelectedQuestion = true
            showPlaceStep()
        }
    }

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
        // The Firebase bundle and the CleverTap map carry the same keys, except "language", which
        // only CleverTap gets. Source is "chat" when isIntakeVersion2 is set and "call" otherwise.
        if (isIntakeVersion2) {
            hashMap["Source"] = "chat"
            bundle.putString("Source", "chat")
            AppUtils.logFirebaseIntakeEvent(
                mFirebaseAnalytics,
                bundle
            )
            AppUtils.logCleverTapIntakeEvent(cleverTapAPI, hashMap)
        } else {
            hashMap["Source"] = "call"
            bundle.putString("Source", "call")
            AppUtils.logFirebaseIntakeEvent(
                mFirebaseAnalytics,
                bundle
            )
            AppUtils.logCleverTapIntakeEvent(cleverTapAPI, hashMap)
        }
    }

    /**
     * The chosen place comes back through onActivityResult, told apart by request code 100.
     */
    private fun searchClicked(v: View) {
        startActivityForResult(
            Intent(activity, NewRaldevoSearchActvity::class.java),
            100
        )
    }

    private fun nextClicked(v: View) {
        proceedToNextStep()
    }

    /**
     * Each edit handler reopens its step only when that step's flag is set. These are the same
     * flags highlightEmptyFields uses, so a step that was never completed cannot be reopened.
     */
    private fun editNameClicked(v: View) {
        if (isNameFieldActive) showNameStep()
    }

    private fun editGenderClicked(v: View) {
        if (genderSaved) showGenderStep()
    }

    private fun editDOBClicked(v: View) {
        if (dobSaved) showDobStep()
    }

    private fun editTimeOfBirthClicked(v: View) {
        if (isPrivateMode) showTimeOfBirthStep()
    }

    private fun editLocationClicked(v: View) {
        if (isLoadingQuestions) showLocationStep()
    }

    private fun editMaritalStatusClicked(v:View){
        if(addressChanged)showMaritalStatusStep()
    }

    private fun editPlaceClicked(v:View){
        if(hasSelectedQuestion)showPlaceStep()
    }

    /**
     * When marital status need not be asked and dataFetched is already set, this handler only
     * saves the date and stays on the current step. Setting addressChanged marks the marital step
     * as done for editing and outlining.
     */
    private fun dobNextClicked(v: View) {
        saveDateOfBirth()
        if (shouldAskMaritalStatus()) {
            addressChanged = true
            showMaritalStatusStep()
            setupMaritalStatusOptions()
            logIntakeAnswer("Marital_status", maritalStatus)
        } else if (!this.dataFetched) {
            addressChanged = true
            hasSelectedQuestion = true
            showPlaceStep()
            logIntakeAnswer("Marital_status", maritalStatus)
        }
    }

    /**
     * Follows the same branching as dobNextClicked, after saving the time instead of the date.
     */
    private fun timeOfBirthNextClicked(v: View) {
        saveTimeOfBirth()

        if (shouldAskMaritalStatus()) {
            addressChanged = true
            showMaritalStatusStep()
            setupMaritalStatusOptions()
            logIntakeAnswer("Marital_status", maritalStatus)
        } else if (!this.dataFetched) {
            addressChanged = true
            hasSelectedQuestion = true
            showPlaceStep()
            logIntakeAnswer("Marital_status", maritalStatus)
        }
    }

    private fun malrkedClicked(v: View) {
        selectMale()
        logIntakeAnswer("Gender", gender)
        genderSaved = true
        showGenderStep()
    }

    private fun femaleClicked(v: View) {
        selectFemale()
        logIntakeAnswer("Gender", gender)
        genderSaved = true
        showGenderStep()
    }

    private fun otherClicked(v: View) {
        selectOther()
        logIntakeAnswer("Gender", gender)
        genderSaved = true
        showGenderStep()
    }

    private fun timeOfBirthKnownClicked(v: View) {
        val hashMap = HashMap<String, Any>()
        hashMap["Intake_type"] = "Stepwise"
        hashMap["Version"] = "2"
        hashMap["type"] = "experiment"
        cleverTapAPI.pushEvent("Time_of_birth_yes", hashMap)
        isLocationValid = false
        dobVisibilityFlag = false
        // 0 and 8 are View.VISIBLE and View.GONE. The picker is shown and the yes/no options are
        // hidden.
        intakePoBinding!!.timeOfBirthPickerLayout.setVisibility(0)
        intakePoBinding!!.timeOfBirthOptionsLayout.setVisibility(8)
    }

    /**
     * An unknown time is stored as 12:00. Setting isPrivateMode marks the time-of-birth step as
     * done, which enables its edit handler and outline.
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
        showTimeOfBirthStep()
    }

    private fun backClicked() {
        finish()
    }

    // Loads the Firebase status flag from the server
    private fun fetchFirebaseStatus() {
        val str = AppConstants.FIREBASE_STATUS_URL
        // This throws if the constant is null.
        val str2 = str!!.trim()
        val stringRequest3 = StringRequest(0, str2, Response.Listener<String> {
                s -> onFirebaseStatusResponse(s)
        }, Response.ErrorListener {
                volleyError -> onFirebaseStatusError(volleyError)
        })
        // Method 0 is a GET. The first attempt waits 60000 ms. There is one retry, and with a
        // multiplier of 1.0 Volley grows its timeout to 120000 ms, so the worst case is about
        // three minutes.
        stringRequest3.setRetryPolicy(DefaultRetryPolicy(
            60000,
            1,
            1.0f
        ))
        AppController.getInstance().addToRequestQueue(stringRequest3)
    }

    /**
     * Both isEnabled and isClickable are cleared, so the layout ignores taps as well as looking
     * inactive. enableLayout restores both.
     */
    private fun disableLayout(layout: RelativeLayout, textView: TextView) {
        layout.background = ContextCompat.getDrawable(activity, R.drawable.rounded_button_grey)
        textView.setTextColor(ContextCompat.getColor(activity, R.color.new_gray))
        layout.isEnabled = false
        layout.isClickable = false
    }

    /**
     * isFirebaseActive becomes true only when status equals "success" (any case) and
     * isFirebaseActive is present, non-null and true. Any other well-formed reply sets it to
     * false. A missing "status" key, a non-boolean flag or bad JSON throws, and the flag keeps its
     * earlier value.
     */
    private fun onFirebaseStatusResponse(str: String) {
        Log.e("isFirebaseOn", str)
        try {
            val jSONObject = JSONObject(str)
            isFirebaseActive =
                if (jSONObject.getString("status").equals("success", true) && jSONObject.has("isFirebaseActive") && !jSONObject.isNull(
                        "isFirebaseActive"
                    ) && jSONObject.getBoolean("isFirebaseActive")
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

    /**
     * On a network failure isFirebaseActive is left untouched, which is false unless an earlier
     * reply set it.
     */
    private fun onFirebaseStatusError(volleyError: VolleyError) {
        volleyError.printStackTrace()
    }
}
