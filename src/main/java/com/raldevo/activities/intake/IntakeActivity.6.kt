package com.raldevo.activities.intake

import android.annotation.SuppressLint
import android.util.Log
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.analytics.Tracker
import com.raldevo.R
import com.raldevo.controller.ApiEndPointInterface
import com.raldevo.models.kundli.KundliSortedList.Datum
import com.raldevo.models.kundli.SaveKundli.Response.SaveKundliListResponse
import com.raldevo.models.kundli.SaveKundli.SaveKundliRequest
import com.clevertap.android.sdk.i_2
import com.raldevo.databinding.IntakeBinding
import io.reactivex.observers.DisposableObserver
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.raldevo.utils.AppUtils
import com.raldevo.utils.LoaderUtil

class IntakeActivity : AppCompatActivity() {

    private var edit = false
    private var isLocationSet = false
    private var firstDatum: Datum? = null
    private var secondDatum: Datum? = null
    private lateinit var intakeBinding: IntakeBinding
    private var hasTwoPartners: Boolean = false
    private var fourthStepDone: Boolean = false
    private var isFormValid2: Boolean = false
    private lateinit var apiEndPointInterface: ApiEndPointInterface
    private var cleverTapAPI: i_2? = null
    private var analyticsTracker: Tracker? = null

    private var self: IntakeActivity = this

    private val disposables: p50.a_2 = p50.a_2()

    private var currentId: Long = 1

    private var countryName: String = ""

    private var userId: String = ""

    private var callType: String = ""

    private var timeZone: String = ""

    private lateinit var requestTag: String

    private lateinit var birthPlace2: String
    private lateinit var birthDate3: String
    private lateinit var birthTime: String
    private lateinit var birthState: String
    private lateinit var birthCountry: String

    private lateinit var dateText: String

    private lateinit var maritalStatus: String

    private lateinit var language: String

    private lateinit var kundliListTitle: String

    private lateinit var deviceId: String
    private lateinit var maritalStatus2: String
    private lateinit var couponCode: String
    private lateinit var selectedText: String

    private var firstDatumId: Long = 0

    private var detailId: Long = 0

    private lateinit var fullName: String
    private lateinit var gender: String
    private lateinit var day: String
    private lateinit var countryCode2: String
    private lateinit var emailText: String
    private lateinit var birthDate2: String
    private lateinit var birthTime3: String
    private lateinit var placeName: String

    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()

    private lateinit var countryCodeWithPlus: String
    private lateinit var phoneNumber2: String

    private lateinit var labelText: String

    /* ==========================================================================================
     * ===================================== Kundli save ========================================
     * ========================================================================================== */

    private fun saveKundli() {
        // The name is trimmed first, so a name of only spaces counts as empty and shows the error
        // instead of sending the request.
        fullName = intakeBinding.fullNameInput.text.toString().trim()
        phoneNumber2 = intakeBinding.phoneInput.text.toString().trim()
        if (fullName.length > 0) {
            // The date and time fields must already be set by setCurrentDate/setCurrentTime or the
            // pickers; they are lateinit, and reading one that is unset throws before any request
            // goes out.
            val saveKundliRequest = SaveKundliRequest(
                birthTime3, fullName, day, longitude.toString(), labelText,
                birthDate2, latitude.toString(), gender, countryCode2, userId,
                emailText, placeName, ""
            )
            // The subscription is added to disposables so it can be cleared together with the
            // others held by this activity.
            disposables.c(
                apiEndPointInterface.saveKundli(
                    countryName,
                    userId,
                    userId,
                    saveKundliRequest,
                    currentId
                )
                    .subscribeOn(j60.a_2.b())
                    .observeOn(o50.a_2.a())
                    .subscribeWith(object : DisposableObserver<SaveKundliListResponse>() {
                        override fun onNext(saveKundliListResponse: SaveKundliListResponse) {
                            // The loader is dismissed on every response, success or not, so a
                            // failed status never leaves it spinning.
                            LoaderUtil.dismiss()
                            if (saveKundliListResponse.status.equals(
                                    "success",
                                    ignoreCase = true
                                )
                            ) {
                                setSaveSuccessful(this@IntakeActivity, true)
                                val bootstrap = getPrefsStore(this@IntakeActivity)
                                bootstrap.edit().putInt("kundli_list", 1).apply()
                                // Existing users get the new id stored as the detail id; new users
                                // get it as the timestamp and also have their saved fields copied
                                // across before the form is refreshed.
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
                                    setSavedKundliName(this@IntakeActivity, getResultMessage(this@IntakeActivity))
                                    setSavedKundliKey(this@IntakeActivity, getRequestToken(this@IntakeActivity))
                                    setGender(this@IntakeActivity, getPartnerName(this@IntakeActivity))
                                    setCountryCode(this@IntakeActivity, getCountryPrefix(this@IntakeActivity))
                                    setLastName(this@IntakeActivity, getCallerNumber(this@IntakeActivity))
                                    setSelectedName(this@IntakeActivity, getConsultationDuration(this@IntakeActivity))
                                    refreshIntakeForm(this@IntakeActivity)
                                }
                                // Runs after either branch, so step 7 is refreshed for existing
                                // and new users alike.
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
                            // A stored id of -1, the default when none is saved, means there is
                            // nothing to fall back to, so the screen closes; with an id present
                            // the user stays on the form.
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

    private fun setCurrentDate() {
        val date = Calendar.getInstance().time
        // Date fields are stored as unpadded text ("5", "3", "2024") in the same shape
        // onBirthDateSet writes, so either source fills the request alike.
        day = SimpleDateFormat("d", Locale.getDefault()).format(date.time)
        countryCode2 = SimpleDateFormat("M", Locale.getDefault()).format(date.time)
        emailText = SimpleDateFormat("yyyy", Locale.getDefault()).format(date.time)
    }

    private fun setCurrentTime() {
        // Hour uses 24-hour "HH", so 3 PM becomes "15"; the picker callback stores
        // hour.toString(), which drops the leading zero, so 09 here but 9 from the picker.
        birthDate2 = SimpleDateFormat("HH", Locale.getDefault()).format(Date())
        birthTime3 = SimpleDateFormat("mm", Locale.getDefault()).format(Date())
    }

    /* ==========================================================================================
     * ================================= Data preselect =========================================
     * ========================================================================================== */

    @SuppressLint("SetTextI18n")
    private fun fillFirstPerson(datum: Datum) {
        firstDatum = datum
        firstDatumId = datum.id
        birthPlace2 = datum.name
        // Only the first letter of gender decides the label, case-insensitively; anything other
        // than M, F or O becomes "Male". An empty gender string throws on substring.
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
        // Built as "yyyy-M-d" without padding, so year 1990, month 3, day 7 gives "1990-3-7" and
        // formats as "07 March 1990".
        val stringDate =
            datum.year.toString() + "-" + datum.month.toString() + "-" + datum.day.toString()
        val stringTime = datum.hour.toString() + ":" + datum.min.toString()
        var spf = SimpleDateFormat("yyyy-M-d", Locale.getDefault())
        // A date string that fails to parse throws here; unlike the time below, it is not caught.
        val newDate = spf.parse(stringDate)!!
        spf = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
        birthTime = spf.format(newDate)
        // A bad time is only logged, leaving the time text unchanged, so the summary can show an
        // earlier or unset value.
        try {
            val sdf1 = SimpleDateFormat("HH:mm", Locale.getDefault())
            // "HH:mm" accepts unpadded input, so hour 14 and minute 5 give "14:5" and format as
            // "02:05 PM".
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
        secondDatum = datum
        detailId = datum.id

        language = datum.name
        // Same first-letter gender rule as the first person, with "Male" as the fallback.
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

        // Same unpadded date build and formatting as the first person, written to the
        // second-person fields.
        val stringDate =
            datum.year.toString() + "-" + datum.month.toString() + "-" + datum.day.toString()
        val stringTime = datum.hour.toString() + ":" + datum.min.toString()
        var spf = SimpleDateFormat("yyyy-M-d", Locale.getDefault())
        val newDate = spf.parse(stringDate)!!
        spf = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
        deviceId = spf.format(newDate)
        // As for the first person, only the time parse failure is caught and logged.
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

    companion object {
        private fun onBirthDateSet(
            activity: IntakeActivity,
            view: DatePicker?,
            year: Int,
            month: Int,
            dayOfMonth: Int
        ) {
            activity.day = dayOfMonth.toString()
            // DatePicker months are zero-based, so March arrives as 2 and is stored as "3",
            // matching the "M" pattern used by setCurrentDate.
            activity.countryCode2 = (month + 1).toString()
            activity.emailText = year.toString()
        }

        // Checking the noon box moves the time picker to 12:00
        private fun onNoonCheckedChanged(
            activity: IntakeActivity,
            buttonView: CompoundButton?,
            isChecked: Boolean
        ) {
            // Only the checked case acts; unchecking leaves the picked time and the flag as they
            // are.
            if (isChecked) {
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
            // While the noon box drove the picker, the 12:00 callback it triggers must not untick
            // the box; that flag is cleared once 12:00 arrives so a later manual change unticks
            // it.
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
                // Any time set by hand outside the noon flow unticks the noon box, so the box only
                // stays checked for 12:00 chosen through it.
                activity.birthDate2 = hour.toString()
                activity.birthTime3 = minute.toString()
                activity.intakeBinding.noonCheckBox.isChecked = false
            }
        }

        private fun onCountryCodeSelected(activity: IntakeActivity) {
            activity.countryCodeWithPlus =
                activity.intakeBinding.countryCodePicker.selectedCountryCodeWithPlus
        }

        /**
         * These companion helpers take the activity explicitly and write its private fields,
         * letting code outside the class reach them.
         */
        fun setEditMode(activity: IntakeActivity, value: Boolean) {
            activity.edit = value
        }

        fun clearFirstPerson(activity: IntakeActivity) {
            activity.collectNetworkInfoAndSubmit()
        }

        fun updateFirstPersonHint(
            activity: IntakeActivity,
            relativeLayout: RelativeLayout,
            view3: TextView
        ) {
            activity.disableButton(relativeLayout, view3)
        }

        fun setSavedKundliName(activity: IntakeActivity, maritalStatus: String) {
            activity.maritalStatus = maritalStatus
        }

        fun clearSecondPerson(activity: IntakeActivity) {
            activity.startPrimaryFlow()
        }

        fun setSaveSuccessful(activity: IntakeActivity, value: Boolean) {
            activity.isLocationSet = value
        }

        fun setSavedKundliKey(activity: IntakeActivity, s: String) {
            activity.dateText = s
        }

        fun refreshSecondPerson(activity: IntakeActivity) {
            activity.validateAndSubmit()
        }

        fun updateSecondPersonHint(activity: IntakeActivity, relativeLayout: RelativeLayout, view4: TextView) {
            activity.enableButton(relativeLayout, view4)
        }

        fun setPlaceSuggestion(activity: IntakeActivity, otherField: String) {
            activity.otherField2 = otherField
        }
    }

    private lateinit var otherField2: String

}
