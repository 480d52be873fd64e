package com.raldevo.activities.intake

import android.annotation.SuppressLint
import android.app.Activity
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.raldevo.R
import com.raldevo.controller.ApiEndPointInterface
import com.raldevo.models.RecentlySearchedPlacesResponse
import com.raldevo.databinding.IntakePoBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import com.raldevo.utils.LoaderUtil

class IntakePOWithoutLogin : AppCompatActivity() {
    private var activity = this@IntakePOWithoutLogin

    private var currentStep = 0
    private lateinit var intakePoBinding: IntakePoBinding
    private var isDataLoaded = false


    private var isFirstLaunch = true

    private var searchQuery = ""

    private lateinit var sharedPreferences: SharedPreferences


    private var name = ""
    private var lastName = ""
    private var gender = ""
    private var maritalStatus = ""
    private var dateOfBirth = ""
    private var dateOfBirth2 = ""
    private var selectedOption = ""
    private var timeOfBirth = ""
    private var birthHour = "1"
    private var birthMinute = "1"
    private var birthPlace = "New Delhi, Delhi, India"
    private var latitude = 28.63576
    private var longitude = 77.22445
    private var isDateVisible = false
    private var isChatIntake = true
    private var isChatIntake2 = false
    private var intakeKey = ""
    private var fromPo = false
    private var dobStepActive = false
    private var isActionPending = false

    private val dialogHelper = CompositeDisposable()

    private lateinit var apiEndPointInterfaceSupport: ApiEndPointInterface

    private lateinit var cal: Calendar

    private var errorText = ""


    private fun initLanguageAndPermissions() {
        isDataLoaded = true
        // The key is written and immediately read back, so the logged value is the one just
        // stored.
        sharedPreferences.edit().putString("language_selected_ides", intakeKey).apply()
        val languageSelected = sharedPreferences.getString("language_selected_ides", "")
        if (languageSelected != null)
            Log.e("djksjjd", languageSelected)
        // The notification permission is requested only on API 33 and above. Older versions go
        // straight to the dialog or the login screen, depending on isFirstLaunch.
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

    private fun fetchRecentlySearchedPlaces() {
        // If no "id" is stored, the request is sent with "-1".
        val senderIdOTP =
            sharedPreferences.getLong("id", -1).toString()

        // Adding the subscription to dialogHelper lets clearing it cancel the request. The network
        // call runs on io, and callbacks run on the main thread because they touch views.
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
                                if (recentPlacesResponse.data.size > 0) {
                                    intakePoBinding.recentPlacesTitle.visibility = View.VISIBLE
                                    recentPlaces =
                                        recentPlacesResponse.data
                                    intakePoBinding.recentPlacesLayout.visibility = View.VISIBLE
                                    locationHelper?.setItems(recentPlaces)

                                } else {
                                    intakePoBinding.recentPlacesLayout.visibility = View.GONE
                                }

                            } else if (recentPlacesResponse.message() != null) {
                                Toast.makeText(activity, recentPlacesResponse.message(), Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            intakePoBinding.recentPlacesLayout.visibility = View.GONE
                        }
                    }

                    // Network errors hide the section silently, with no toast.
                    override fun onError(e: Throwable) {
                        intakePoBinding.recentPlacesLayout.visibility = View.GONE
                    }

                    override fun onComplete() {

                    }
                })
        )
    }

    private fun setCurrentTimeParts() {
        // "HH" gives a zero-padded 24-hour hour, e.g. "09", and "mm" gives minutes such as "05".
        // Both are stored as strings.
        val sdf = SimpleDateFormat("HH", Locale.getDefault())
        birthHour = sdf.format(Date())

        val sdf1 = SimpleDateFormat("mm", Locale.getDefault())
        birthMinute = sdf1.format(Date())
    }
    
    private fun hideKeyboard(activity: Activity, view: View) {
        val inputMethodManager =
            activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 requests no special hide behaviour, and the token comes from the given view's
        // window.
        inputMethodManager.hideSoftInputFromWindow(view.applicationWindowToken, 0)
    }


    @SuppressLint("SetTextI18n")
    private fun populateSavedDetails() {

        // Only a non-empty saved JSON overrides the fields. Malformed JSON is rethrown as
        // RuntimeException, and a missing key makes getString or getDouble throw, so neither case
        // is handled here.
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
            latitude = jsonObject.getDouble("locationLon")
            longitude = jsonObject.getDouble("locationLat")
        }

        // "User" counts as no name, so the field is left blank.
        if (name == "" || name == "User") {
            intakePoBinding.nameInput.setText("")
        } else {
            if (lastName == "") {
                intakePoBinding.nameInput.setText(name)
            } else {
                intakePoBinding.nameInput.setText("$name $lastName")
            }
        }

        if (gender.isNotEmpty()) {
            // Only the first letter is checked, ignoring case. M and F are normalised to "Male"
            // and "Female". O selects the other option but stores "". Any other letter leaves
            // gender and the selection as they were.
            if (gender.substring(0, 1).equals("M", ignoreCase = true)) {
                gender = "Male"
                selectMaleGender()
            } else if (gender.substring(0, 1).equals("F", ignoreCase = true)) {
                gender = "Female"
                selectFemaleGender()
            } else if (gender.substring(0, 1).equals("O", ignoreCase = true)) {
                gender = ""
                selectOtherGender()
            }
        } else {
            intakePoBinding.genderLayout.visibility = View.GONE
        }

        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, and getDimension
        // already yields pixels.
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX, activity.resources.getDimension(R.dimen.intake_height),
            activity.resources.getDisplayMetrics()
        );

        // One LayoutParams instance is shared by both images, making them square at that size.
        val layoutParams = LinearLayout.LayoutParams(px.toInt(), px.toInt())
        intakePoBinding.leftImage.setLayoutParams(layoutParams)
        intakePoBinding.rightImage.setLayoutParams(layoutParams)

        // Only the first letter decides, normalised to "MARRIED" or "SINGLE". Other letters select
        // nothing.
        if (maritalStatus.isNotEmpty()) {
            if (maritalStatus.substring(0, 1).equals("M", ignoreCase = true)) {
                maritalStatus = "MARRIED"
                selectMarried()
            } else if (maritalStatus.substring(0, 1).equals("S", ignoreCase = true)) {
                maritalStatus = "SINGLE"
                selectSingle()
            }

        } else {
            if (!isCallMode()) {
                // isDataLoaded becomes true only in initLanguageAndPermissions, so the
                // marital-status row stays hidden until that has run, and always in call mode.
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
            if (dateOfBirth.isEmpty()) {
                // An empty date defaults to cal in the same English pattern, so the parse below
                // always succeeds for it.
                val dateFormatter = SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH)
                dateOfBirth = dateFormatter.format(cal.getTime())
            }

            Log.e("Intake_dob", dateOfBirth)

            // dateOfBirth must match "dd-MMMM-yyyy" with English month names, e.g.
            // "05-March-1990". Any other form throws ParseException, which the catch below
            // swallows, leaving the picker unchanged.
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

            // DatePicker months are zero-based, so "05-March-1990" becomes updateDate(1990, 2, 5).
            // Any part that failed to parse falls back to 2023, 1 or 1.
            intakePoBinding.datePicker.updateDate(yyyy?.toInt() ?: 2023, MM?.let { it.toInt() - 1 } ?: 1, dd?.toInt() ?: 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (timeOfBirth.isEmpty()) {
                // An empty time defaults to now in 12-hour "hh:mm a" with English AM/PM. Only this
                // default path sets isDateVisible and isChatIntake2.
                val sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                val currentDate = sdf.format(Date());
                timeOfBirth = currentDate
                isDateVisible = true
                isChatIntake2 = true
            }

            val inputFormat4: SimpleDateFormat = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
            val date4: Date? = inputFormat4.parse(timeOfBirth)

            var hh: String? = null
            var mm: String? = null


            if (date4 != null) {
                // "HH" turns the 12-hour input into 24-hour, e.g. "07:30 PM" gives 19, the range
                // setCurrentHour expects.
                var sdf: SimpleDateFormat = SimpleDateFormat("HH", Locale.ENGLISH)
                hh = sdf.format(date4)
            }

            val inputFormat5: SimpleDateFormat = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
            val date5: Date? = inputFormat5.parse(timeOfBirth)

            if (date5 != null) {
                val sdf: SimpleDateFormat = SimpleDateFormat("mm", Locale.ENGLISH)
                mm = sdf.format(date5)
            }

            // If parsing yields nothing, the picker shows 12:00.
            intakePoBinding.timePicker.setCurrentHour(hh?.toInt() ?: 12)
            intakePoBinding.timePicker.setCurrentMinute(mm?.toInt() ?: 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        intakePoBinding.placeText.text = birthPlace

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

}
