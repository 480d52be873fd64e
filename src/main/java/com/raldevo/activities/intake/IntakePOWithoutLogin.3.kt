package com.raldevo.activities.intake

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.raldevo.databinding.IntakePoBinding
import com.raldevo.controller.AppController
import com.raldevo.models.AppPreferencesHolder
import com.google.firebase.analytics.FirebaseAnalytics
import com.raldevo.utils.AppConstants
import java.util.Calendar
import java.util.Date
import io.reactivex.disposables.CompositeDisposable
import tracking.AnalyticsTracker
import com.google.android.gms.analytics.HitBuilders.EventBuilder

/**
 * Activity used for collecting birth details
 */
class IntakePOWithoutLogin : AppCompatActivity() {

    private lateinit var mTracker: AnalyticsTracker

    // UI
    private lateinit var intakePoBinding: IntakePoBinding

    // Date and time
    private lateinit var cal: Calendar

    private var activity: IntakePOWithoutLogin = this

    // Firebase analytics
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private var languageId: Long = 1L

    private var authToken: String = ""
    private var userId: String = ""
    private var userRecentActivity: String = ""
    private var userTimeZone: String = ""

    private val simpleStore = CompositeDisposable()

    private var name = ""

    private var intakeKey = ""
    private var categoryText = ""
    private var appVersion = ""

    private var currentStep = 0
    private var selectedPosition = -1
    private var errorText = ""
    private var actionId: String = "1"
    private var birthPlace: String = "New Delhi, Delhi, India"
    private var isChatIntake: Boolean = false
    private var isChatIntake2: Boolean = false

    // Preferences
    private lateinit var sharedPreferences: SharedPreferences

    @SuppressLint("VisibleForTests")
    private fun initializeScreen() {

        // Getting package version
        try {
            // If this lookup fails, appVersion stays an empty string.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            appVersion = pInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Analytics tracker
        mTracker = (application as AppController).getDefaultTracker()
        mTracker.setTrackingEnabled(true)
        mTracker.send(EventBuilder().setCategory("Action").setAction("Share").build())
        // Firebase analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity)

        // Shared preferences
        sharedPreferences = getSharedPreferences("userdetail", 0)
        languageId = sharedPreferences.getLong("language_id", 1L)
        authToken = sharedPreferences.getString(AppConstants.AUTH_TOKEN, "").toString()
        userId = sharedPreferences.getLong("id", -1L).toString()
        userRecentActivity = sharedPreferences.getString("user_recent_activity", "").toString()

        userTimeZone = sharedPreferences.getString("user_time_zone", "").toString()

        // The default of -1 is read back as a number, so toLong cannot fail here; any id of zero
        // or below is treated as a guest.
        if (userId.toLong() <= 0L) {
            Log.e("Response", "Guest User")
        } else {

            // Only a logged-in user gets a saved name filled in; guests start with an empty field.
            name = sharedPreferences.getString("user_name", "").toString()
            intakePoBinding.nameInput.setText(name)
        }

        // The text watcher only reacts to later edits, so the submit button's first state must be
        // set here from the filled-in name.
        if (intakePoBinding.nameInput.text.toString().trim().length == 0) {
            disableLayout(intakePoBinding.btnSubmit1, intakePoBinding.submitTxt1)
        } else {
            enableLayout(intakePoBinding.btnSubmit1, intakePoBinding.submitTxt1)
        }
        // The keyboard is not scheduled once the activity is finishing.
        if (!isFinishing) {
            Handler().postDelayed(Runnable { showKeyboardOnName(this) }, 200L)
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
                // The text is trimmed, so a name of only spaces keeps submit disabled.
                if (intakePoBinding.nameInput.text.toString().trim().length == 0) {
                    disableLayout(intakePoBinding.btnSubmit1, intakePoBinding.submitTxt1)
                } else {
                    enableLayout(intakePoBinding.btnSubmit1, intakePoBinding.submitTxt1)

                }
            }
        })

        // Default date of birth: 15 July 2000
        cal = Calendar.getInstance()
        // Calendar months count from zero, so 6 is July.
        cal.set(2000, 6, 15)

        // Date picker starts at the default date; changes are handled by onDateSet
        intakePoBinding.datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)) { picker, year, monthOfYear, dayOfMonth ->
            onDateSet(this, picker, year, monthOfYear, dayOfMonth)
        }
        // The newest date that can be picked is the current moment, so a future birth date cannot
        // be chosen.
        intakePoBinding.datePicker.maxDate = Date().time


        // The "don't know birth" option appears only when the app preferences enable it.
        if (AppPreferencesHolder.instance.isDontKnowBirthEnabled()) {
            intakePoBinding.dontKnowBirthLayout.visibility = View.VISIBLE
        } else {
            intakePoBinding.dontKnowBirthLayout.visibility = View.GONE
        }
        intakePoBinding.dontKnowBirthCheckBox.setOnCheckedChangeListener { buttonView, isChecked -> onDontKnowBirthChanged(this, buttonView, isChecked) }


        intakePoBinding.unknownTimeButton.setOnClickListener { v -> toggleUnknownTime(this, v) }
        intakePoBinding.timePicker.setOnTimeChangedListener { view, hourOfDay, minute ->
            onTimeChanged(this, view, hourOfDay, minute)
        }

        // The default birthPlace is shown until another place is chosen.
        intakePoBinding.placeOfBirthText.text = birthPlace

    }

}
