package com.raldevo.activities.intake

import com.google.android.gms.analytics.Tracker
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.raldevo.activities.NewRaldevoSearchActvity
import com.raldevo.activities.VerifyPhoneNumberEnterOTPActivity
import com.raldevo.controller.ApiEndPointInterface
import com.raldevo.models.recently_searched_places.RecentlySearchPlacesModel
import com.clevertap.android.sdk.i_2
import com.firebase.ui.auth.AuthUI
import com.raldevo.databinding.IntakeBinding
import java.util.ArrayList
import java.util.Calendar
import com.raldevo.utils.AppUtils

class IntakeActivity : AppCompatActivity() {

    // ── Views ────────────────────────────────────────────────────────────────
    private lateinit var intakeBinding: IntakeBinding

    private lateinit var cal: Calendar

    // ── State flags ──────────────────────────────────────────────────────────
    private var genderSelected = false
    private var fromPo = false
    private var hasTwoPartners = false
    private var firstStepClicked = false
    private var dataLayout = false
    private var isAutoSubmit = false
    private var continueClicked = false
    private var isFormValid = false
    private var isFirstLoad = false
    private var isDateSelected = false
    private var fourthStepDone = false
    private var fifthStepDone = false
    private var isKundliListLoaded = false
    private var isPhoneVerified = false

    // ── Services ─────────────────────────────────────────────────────────────
    private lateinit var apiEndPointInterface: ApiEndPointInterface
    private lateinit var cleverTapAPI: i_2
    private lateinit var analyticsTracker: Tracker
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Holds the activity as a Context for drawables, intents and messages inside lambdas.
     */
    private var self: IntakeActivity = this

    /**
     * Starts at 1 for the first entry.
     */
    private var currentId = 1L

    // ── Form field values ────────────────────────────────────────────────────
    private var userName = ""
    private var userId = ""
    private var userEmail = ""
    private var timeZone = ""
    private var pageIndex: Int
    private var maritalStatus: String
    private var occupation: String
    private var concernTopic: String
    private var partnerName: String
    private var partnerGender: String
    private var partnerBirthDate: String
    private var partnerBirthTime: String
    private var partnerBirthPlace: String
    private var selectedTimeMillis: Long
    private var selectedLanguages: String
    private var gender: String
    private var day: String
    private var month: String
    private var year: String
    private var placeName: String
    private var latitude: Double
    private var longitude: Double
    private var countryCode: String
    private var phoneNumber: String
    private var astrologerName: String
    private var familyName: String
    private var city: String
    private var additionalInfo: String
    private var selectedTopics: String
    private lateinit var recentPlaces: ArrayList<RecentlySearchPlacesModel>

    // ── Activity result request codes ────────────────────────────────────────
    private val locationRequestCode: Int
    private val contactRequestCode: Int

    // ─────────────────────────────────────────────────────────────────────────
    // resetForm
    // ─────────────────────────────────────────────────────────────────────────
    private fun resetForm() {
        // After a reset the form counts as valid; hideDetailViews sets this back to false when it
        // switches to the details layout.
        isFormValid = true

        // Step dots 6-10 depend on hasTwoPartners
        if (hasTwoPartners) {
            intakeBinding.dot6.visibility = View.GONE
            intakeBinding.dot7.visibility = View.GONE
            intakeBinding.dot8.visibility = View.GONE
            intakeBinding.dot9.visibility = View.GONE
            intakeBinding.dot10.visibility = View.GONE
        } else {
            intakeBinding.dot6.visibility = View.VISIBLE
            intakeBinding.dot7.visibility = View.VISIBLE
            intakeBinding.dot8.visibility = View.VISIBLE
            intakeBinding.dot9.visibility = View.VISIBLE
        }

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
        intakeBinding.genderCircle1.background =
            ContextCompat.getDrawable(self, com.raldevo.R.drawable.circle_white_yellow_outline)
        intakeBinding.genderCircle2.background =
            ContextCompat.getDrawable(self, com.raldevo.R.drawable.circle_white_yellow_outline)
        intakeBinding.genderCircle3.background =
            ContextCompat.getDrawable(self, com.raldevo.R.drawable.circle_white_yellow_outline)

        // Date picker defaults
        cal = Calendar.getInstance()
        setCurrentDate()
        // The change listener fires only on user edits, so day, month and year stay as
        // setCurrentDate left them until the picker is touched.
        intakeBinding.datePicker.init(
            cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH]
        ) { _, selectedYear, monthOfYear, dayOfMonth ->
            day = dayOfMonth.toString()
            // DatePicker months are zero-based, so picking March gives monthOfYear 2 and stores
            // month "3".
            month = (monthOfYear + 1).toString()
            year = selectedYear.toString()
        }

        // Time defaults
        setCurrentTime()

        // Defaults for other data
        placeName = "New Delhi, Delhi, India"
        latitude = 28.63576
        longitude = 77.22445
        intakeBinding.birthPlaceText.text = placeName
        phoneNumber = ""

        setupSelectionLists()

        astrologerName = ""
        familyName = ""
        city = ""
        additionalInfo = ""

        // When fromPo is set for a single partner, the phone step counts as verified without any
        // OTP, and dot 10 is shown.
        if (fromPo && !hasTwoPartners) {
            intakeBinding.dot10.visibility = View.VISIBLE
            isPhoneVerified = true
        }
        intakeBinding.detailsLayout.visibility = View.GONE
        intakeBinding.formLayout.visibility = View.VISIBLE
    }

    // ── Helper: show/hide detail views ───────────────────────────────────────
    private fun hideDetailViews() {
        // Marks the form invalid while the details view is shown. It also hides the form header,
        // footer and action views, which resetForm does not show again.
        isFormValid = false
        intakeBinding.detailsLayout.visibility = View.VISIBLE
        intakeBinding.formLayout.visibility = View.GONE
        intakeBinding.formHeaderView.visibility = View.GONE
        intakeBinding.formFooterView.visibility = View.GONE
        intakeBinding.formActionView.visibility = View.GONE
    }

    // ── Helper: phone verification, FirebaseUI outside +91, OTP screen otherwise ──
    private fun launchPhoneVerification() {
        // Numbers with a +91 code go to the in-app OTP screen; any other code goes to the
        // FirebaseUI phone sign-in, with the number prefilled as code plus trimmed input.
        if (!countryCode.trim().equals("+91", true)) {

            val phoneConfigIdp = AuthUI.IdpConfig.PhoneBuilder().h(countryCode + intakeBinding.phoneEditText.text.toString().trim()
            ).build()
            // The FirebaseUI result comes back under locationRequestCode, not contactRequestCode,
            // so the result handler must treat that code as phone verification as well as place
            // lookup.
            startActivityForResult(
                AuthUI.getInstance().createSignInIntentBuilder().d(false)
                .f(com.raldevo.R.drawable.new_logo)
                .setAvailableProviders(listOf(phoneConfigIdp)).build(), locationRequestCode)
        } else {

            val intent = Intent(self, VerifyPhoneNumberEnterOTPActivity::class.java)
            intent.putExtra("mobile", intakeBinding.phoneEditText.text.toString().trim())
            // The OTP screen gets the picker's selected country code, while the FirebaseUI branch
            // uses the countryCode field; the two can differ if the field is not kept in sync with
            // the picker.
            intent.putExtra("countryCode", intakeBinding.countryCodePicker.selectedCountryCode)
            intent.putExtra("userId", userId)
            intent.putExtra("from", 1)
            startActivityForResult(intent, contactRequestCode)
        }
    }

    // ── updateStepDots ────────────────────────────────────────────────────────
    private fun updateStepDots() {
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
        // l1 is the only layout shown, so callers pass the target step's layout first and the
        // other nine after it in any order.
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
        firstStepClicked = true
        showStep4()
    }

    private fun onShowStep5Click(view: View) {
        dataLayout = true
        showStep5()
    }

    private fun onShowStep6Click(view: View) {
        // With two partners this step is the last one, so it submits at once instead of going on
        // to step 6 and the phone steps.
        if (hasTwoPartners) {
            validateAndSubmit()
        } else {
            continueClicked = true
            showStep6()
        }
    }

    private fun onPhoneNextClick(view: View) {
        phoneNumber = intakeBinding.phoneEditText.text.toString().trim()
        // Indian numbers must have 10 digits
        if (phoneNumber.length != 10 && timeZone.equals("Asia/Calcutta", true)) {
            AppUtils.showMessage(self, resources.getString(com.raldevo.R.string.please_enter_10_digits_phone_number))
        } else {
            isFirstLoad = true
            showStep7()
        }
    }

    private fun onSubmitClick(view: View) {
        validateAndSubmit()
    }

    private fun onPlaceClick(view: View) {
        // Place search uses the literal request code 100, so that value must not clash with
        // locationRequestCode or contactRequestCode.
        startActivityForResult(Intent(self, NewRaldevoSearchActvity::class.java), 100)
    }

    private fun onStepDotsClick(view: View) {
        updateStepDots()
    }

}
