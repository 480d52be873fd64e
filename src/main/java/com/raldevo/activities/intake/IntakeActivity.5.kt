package com.raldevo.activities.intake

import android.content.Context
import android.content.SharedPreferences
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.raldevo.databinding.IntakeBinding
import com.raldevo.R
import com.raldevo.controller.ApiEndPointInterface
import com.raldevo.controller.AppController
import com.raldevo.models.Astrologer
import com.raldevo.models.kundli.KundliSortedList.Datum
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.analytics.FirebaseAnalytics
import com.raldevo.utils.AppConstants
import com.raldevo.adapters.DialogHelper
import java.util.Calendar
import java.util.Date
import tracking.AnalyticsTracker
import com.google.android.gms.analytics.HitBuilders.EventBuilder

/**
 * Intake form that collects the user's name, birth date and time, place and phone number.
 */
class IntakeActivity : AppCompatActivity() {
    val maxNameLength = 15
    private lateinit var intakeBinding: IntakeBinding
    private lateinit var dialogHelper: DialogHelper
    private lateinit var mTracker: AnalyticsTracker
    private lateinit var cleverTapAPI: CleverTapAPI
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var astrologerListModel: Astrologer
    private var birthDateText: String = ""
    private var callType2: String = ""
    private var fullName: String = ""
    private var gender: String = ""
    private var birthTime2: String = ""
    private var countryCode: String = ""
    private var emailText: String = ""
    private var placeName: String = ""
    private var countryCodeWithPlus: String = ""
    private var currentId: Long = 1
    private var countryName: String = ""
    private lateinit var apiEndPointInterface: ApiEndPointInterface
    private lateinit var apiEndPointInterface2: ApiEndPointInterface
    private lateinit var apiEndPointInterfaceKundli: ApiEndPointInterface
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var cal:Calendar
    var userId: String = ""
    var callType: String = ""
    private var appVersionUser: String = ""
    private var isFirstLoad = false
    private var networkType: String = ""
    private var networkStrength: String = ""
    private var kundliList = ArrayList<Datum>()
    private var self:IntakeActivity = this
    private var timeZone:String = ""
    private var latitude = 0.0
    private var fourthStepDone: Boolean = false
    private var fifthStepDone: Boolean = false


    private fun initialize() {
        /*** packageManager to get the version name */
        try {
            // If the package lookup fails, appVersionUser stays empty. Initialization continues
            // either way.
            appVersionUser =
                this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        mTracker =
            (application as AppController).getDefaultTracker()
        mTracker.setEnabled(true)
        mTracker.send(
            EventBuilder()
                .setCategory("Action")
                .setAction("Share")
                .build()
        )

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The !! throws if CleverTapAPI.G returns null, which stops initialization before any
        // views are wired.
        cleverTapAPI = CleverTapAPI.G(this)!!
        apiEndPointInterface = ApiEndPointInterface.retrofit
            .create<ApiEndPointInterface>(ApiEndPointInterface::class.java)
        apiEndPointInterfaceKundli = ApiEndPointInterface.retrofitKundli
            .create<ApiEndPointInterface>(ApiEndPointInterface::class.java)
        apiEndPointInterface2 = ApiEndPointInterface.retrofitSecondary
            .create<ApiEndPointInterface>(ApiEndPointInterface::class.java)

        sharedPreferences = getSharedPreferences("userdetail", Context.MODE_PRIVATE)

        // Falls back to 1 when no "language_id" is stored.
        currentId = sharedPreferences.getLong("language_id", 1)
        // Appending "" turns a null from getString into the string "null" rather than an empty
        // string. The same pattern applies to callType and timeZone.
        countryName = sharedPreferences.getString(AppConstants.USER_COUNTRY, "") + ""
        userId = sharedPreferences.getLong("id", -1).toString()
        callType = sharedPreferences.getString("user_recent_activity", "") + ""
        timeZone = sharedPreferences.getString("user_time_zone", "") + ""

        // userId is "-1" when no "id" is stored. That value and 0 both count as a guest, and then
        // the name field is not prefilled.
        if (userId.toLong() <= 0) {
            Log.e("Response", "Guest User")
        } else {
            fullName = sharedPreferences.getString("user_name", "") + ""

            // This setText runs before the TextWatcher is attached, so it does not trigger the
            // listener. The explicit hint check that follows covers the prefilled state instead.
            intakeBinding.etName.setText(fullName)

        }

        // Both the initial check and the listener treat a whitespace-only name as empty and show
        // the first-person hint.
        if (intakeBinding.etName.text.toString().trim().length == 0) {
            updateFirstPersonHint(intakeBinding.btnSubmit1, intakeBinding.submitTxt1)
        } else {
            updateSecondPersonHint(intakeBinding.btnSubmit1, intakeBinding.submitTxt1)
        }

        intakeBinding.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (intakeBinding.etName.text.toString().trim().length == 0) {
                    updateFirstPersonHint(intakeBinding.btnSubmit1, intakeBinding.submitTxt1)
                } else {
                    updateSecondPersonHint(intakeBinding.btnSubmit1, intakeBinding.submitTxt1)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }

        })
        cal = Calendar.getInstance()

        // The picker starts on today's date, and onBirthDateSet receives every change.
        intakeBinding.datePicker.init(
            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH), this::onBirthDateSet
        )

        val date = Date()
        // Birth dates after the current moment cannot be picked.
        intakeBinding.datePicker.setMaxDate(date.time)

        intakeBinding.checkBox.setOnCheckedChangeListener(this::onNoonCheckedChanged)

        intakeBinding.timePicker.setOnTimeChangedListener(this::onBirthTimeSet)

        // placeName is still empty at this point, so the place field starts blank.
        intakeBinding.tvPlace.setText(placeName)

        // Both fields hold the same picker value at startup. After that, onCountryCodeSelected is
        // the only path that can change them.
        countryCode = intakeBinding.countryCodePicker.selectedCountryCodeWithPlus
        countryCodeWithPlus = intakeBinding.countryCodePicker.selectedCountryCodeWithPlus

        // The country code picker is locked for Indian time zones
        if (timeZone.
            equals("Asia/Calcutta", ignoreCase = true) ||
            timeZone.equals("Asia/Kolkata", ignoreCase = true))
        {
            // H is called with the same flag as setCcpClickable, in both branches.
            intakeBinding.countryCodePicker.H(false)
            intakeBinding.countryCodePicker.setCcpClickable(false)
        } else {
            intakeBinding.countryCodePicker.setCcpClickable(true)
            intakeBinding.countryCodePicker.H(true)
        }

        intakeBinding.countryCodePicker.setOnCountryChangeListener(this::onCountryCodeSelected)



        if(intakeBinding.etPhone.text.toString().trim().length ==0){
            updateFirstPersonHint(intakeBinding.btnSubmit6,intakeBinding.submitTxt6)
        }else{
            updateSecondPersonHint(intakeBinding.btnSubmit6,intakeBinding.submitTxt6)
        }


        intakeBinding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(intakeBinding.etPhone.text.toString().trim().length ==0){
                    updateFirstPersonHint(intakeBinding.btnSubmit6,intakeBinding.submitTxt6)
                }else{
                    updateSecondPersonHint(intakeBinding.btnSubmit6,intakeBinding.submitTxt6)
                }

                // Indian numbers need 10 digits, others 6
                if (timeZone.
                    equals("Asia/Calcutta", ignoreCase = true) ||
                    timeZone.equals("Asia/Kolkata", ignoreCase = true))
                {

                    // The threshold uses the raw length of the input, so spaces or a typed "+"
                    // count toward the 10 characters.
                    if (s.length >= 10) {
                        // Past the length threshold, the kundli lists are refreshed only when
                        // getFirebaseActive() returns true. Otherwise the phone-check layout is
                        // left as it was. It is hidden only while the input is shorter than the
                        // threshold.
                        if (getFirebaseActive()) {
                            refreshKundliLists()
                        }
                    }else{
                        intakeBinding.phoneCheckLayout.visibility = View.GONE
                    }

                }else{
                    if (s.length >= 6) {
                        if (getFirebaseActive()) {
                            refreshKundliLists()
                        }
                    }else{
                        intakeBinding.phoneCheckLayout.visibility = View.GONE
                    }
                }
                // The code warning takes priority over the leading-zero warning. Any "+" anywhere
                // in the input, or an input that starts with the selected dialing code such as
                // "+91", shows login_screen_code, even if the input also starts with "0".
                if (s.toString().startsWith(intakeBinding.countryCodePicker.selectedCountryCodeWithPlus) || s.toString().contains("+")) {
                    intakeBinding.tvCodeWarning.visibility = View.VISIBLE
                    intakeBinding.tvCodeWarning.text = resources.getString(R.string.login_screen_code)
                } else if (s.toString().startsWith("0")) {
                    intakeBinding.tvCodeWarning.visibility = View.VISIBLE
                    intakeBinding.tvCodeWarning.text = resources.getString(R.string.login_screen_code_1)
                } else {
                    // INVISIBLE rather than GONE keeps the warning's space reserved, so the layout
                    // does not shift as the warning toggles.
                    intakeBinding.tvCodeWarning.visibility = View.INVISIBLE
                }

            }

            override fun afterTextChanged(s: Editable) {

            }

        })

    }


}
