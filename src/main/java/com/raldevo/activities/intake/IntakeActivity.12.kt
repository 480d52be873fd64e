package com.raldevo.activities.intake

import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.analytics.Tracker
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.raldevo.R
import com.raldevo.controller.ApiEndPointInterface
import com.raldevo.controller.AppController
import com.raldevo.models.Astrologer
import com.raldevo.models.RecentlySearchedPlacesResponse
import com.clevertap.android.sdk.CleverTapAPI
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.raldevo.databinding.IntakeBinding
import io.reactivex.disposables.CompositeDisposable
import java.net.URLEncoder
import java.util.HashMap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import schedulers.WorkerSchedulers
import com.raldevo.utils.AppConstants
import com.raldevo.utils.AppUtils
import com.raldevo.utils.LoaderUtil

class IntakeActivity : AppCompatActivity() {
    private lateinit var intakeBinding: IntakeBinding
    private lateinit var apiEndPointInterface2: ApiEndPointInterface
    private lateinit var apiEndPointInterfaceKundli: ApiEndPointInterface
    private lateinit var apiEndPointInterface_suport: ApiEndPointInterface
    private lateinit var cleverTapAPI: CleverTapAPI
    private lateinit var analyticsTracker: Tracker
    private lateinit var sharedPreferences: SharedPreferences

    private var isChatIntake = false
    private var firstStepClicked = false
    private var fromPo = false
    private var hasTwoPartners = false
    private var genderSelected = false
    private var dataLayout = false
    private var continueClicked = false
    private var isFirstLoad = false
    private var isDateSelected = false
    private var fourthStepDone = false
    private var fifthStepDone = false
    private var isKundliListLoaded = false
    private var isAutoSubmit = false
    private var isOfferV3 = false
    private var cancelLast = false

    private lateinit var astrologerListModel: Astrologer
    private var self: IntakeActivity = this@IntakeActivity

    private val disposables = CompositeDisposable()

    private var userId: String = ""
    private var timeZone: String = ""

    /**
     * Both branches push the same "intake_form_closed" event. Only Type and the list Source
     * differ, and callSource 2 gives the profile source in both branches.
     * fetchIntakeDetails(false) runs before finish(), so it is called while the activity is still
     * live.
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

    private fun highlightSteps(currentStep: Int) {
        // A step's outline is only repainted when that step is not the current one, so the step
        // being edited keeps whatever highlight the caller set. Yellow marks a filled step and
        // grey marks an empty one.
        if (isAutoSubmit && currentStep != 1) {
            if (intakeBinding.firstStepInput.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                intakeBinding.firstStepLayout.background = ContextCompat.getDrawable(self,
                    R.drawable.round_yellow_outline
                )
            } else {
                intakeBinding.firstStepLayout.background = ContextCompat.getDrawable(self,
                    R.drawable.round_grey_transparent
                )
            }
        }
        // Steps 2 to 5 only check their flag and always turn yellow; they never fall back to grey.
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
            if (intakeBinding.phoneNumberInput.text.toString().trim { it <= ' ' }.isNotEmpty()) {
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
            // Step 7 checks astrologerName rather than a field of its own step, and steps 8 to 10
            // likewise check otherField2, city and consultationDuration.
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

    private fun requestEmergencyCall() {
        var JSONURL = ""
        var secondParam = "&fixedSessionId="
        // -1 means no fixed session. The parameter is then still sent with an empty value, so the
        // query string always ends with a fixedSessionId key.
        if (fixedSessionId != -1L) {
            secondParam = "&fixedSessionId=$fixedSessionId"
        }
        // Each value from outside is URL-encoded as UTF-8, so spaces and '&' in a phone number or
        // timezone cannot break the query. If encoding throws, JSONURL stays empty and the request
        // below is still queued with an empty URL.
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

        // The URL is trimmed before the request because the pieces are joined by plain string
        // concatenation.
        val stringRequest: Request<String> =
            object : StringRequest(
                Request.Method.POST,
                JSONURL.trim { it <= ' ' },
                Response.Listener<String> { response ->
                    LoaderUtil.dismiss()
                    handleEmergencyResponse(response)
                },
                Response.ErrorListener { error -> onEmergencyCallError(error) }) {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val headers: MutableMap<String, String> =
                        HashMap()
                    // The Authorization header comes from getDisplayName, and the id header from
                    // getUserId2; both are read again each time Volley builds the headers,
                    // including on a retry.
                    headers["Authorization"] = getDisplayName(this@IntakeActivity)
                    headers["id"] = getUserId2(this@IntakeActivity)
                    headers["app_id"] = "" + AppConstants.APP_ID
                    headers["business_id"] = "" + AppConstants.BUSINESS_ID
                    // When "app_version" is not stored, the header is sent as an empty string
                    // rather than left out.
                    headers["version"] = "" + sharedPreferences.getString(
                        "app_version", ""
                    )

                    return headers
                }
            }

        // Volley's DefaultRetryPolicy takes (initial timeout in ms, max retries, backoff
        // multiplier): 10000 * 6 gives a 60000 ms timeout, with one retry and a backoff of 1, so
        // the retry also waits 60000 ms.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(
            10000 * 6,
            1, 1f
        ))
        AppController.getInstance().addToRequestQueue(stringRequest)
    }

    /**
     * The user id comes from preferences and is -1 when none is stored; it is still sent as "-1".
     * The subscription is added to disposables so it can be cleared together with the others.
     */
    fun loadRecentlySearchedPlaces() {
        val observable =
            apiEndPointInterface_suport.getRecentlySearchedPlaces(sharedPreferences.getLong("id", -1).toString())
        disposables.add(observable.subscribeOn(WorkerSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<RecentlySearchedPlacesResponse>() {
                override fun onNext(response: RecentlySearchedPlacesResponse) {
                    // The loader is dismissed before the status is checked, so it closes on both
                    // success and failure responses.
                    LoaderUtil.dismiss()
                    try {
                        if (response.status
                                .equals("success", ignoreCase = true)
                        ) {
                            // An empty list hides only the layout, and the title keeps its last
                            // visibility. A non-empty list shows both and passes the same list to
                            // astroPricing, if there is one.
                            if (response.data.size > 0) {
                                intakeBinding.recentPlacesTitle.visibility = View.VISIBLE
                                recentPlaces = response.data
                                intakeBinding.recentPlacesLayout.visibility = View.VISIBLE
                                astroPricing?.updateList(recentPlaces)
                            } else {
                                intakeBinding.recentPlacesLayout.visibility = View.GONE
                            }
                        } else {
                            // On a non-success status with no message, nothing is shown and the
                            // recent-places layout keeps its last visibility.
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

                // A network or parse error also hides the list and shows the generic toast; it
                // does not dismiss the loader.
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

    companion object {
        /**
         * This gives companion code access to the private birthPlace2.
         */
        fun getBirthPlace2(activity: IntakeActivity): String{
            return activity.birthPlace2
        }
        /**
         * The male circle is filled and the other two are outlined. genderSelected is set before
         * showStep3() so that the gender step is highlighted as done from then on.
         */
        private fun onMaleSelected(activity: IntakeActivity, v: View) {
            //Male
            activity.gender = "Male"
            activity.intakeBinding.maleCircle.background = ContextCompat.getDrawable(activity.self, R.drawable.circle)
            activity.intakeBinding.femaleCircle.background = ContextCompat.getDrawable(activity.self, R.drawable.circle_white_yellow_outline)
            activity.intakeBinding.otherGenderCircle.background = ContextCompat.getDrawable(activity.self, R.drawable.circle_white_yellow_outline)
            activity.genderSelected = true
            activity.showStep3()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 100 returns the picked place. If there is no data, the place is left unchanged.
        // If an extra is missing, the strings become "null" and the coordinates default to 0.0.
        if (requestCode == 100) {
            if (data != null) {
                val v: View? = currentFocus
                if (v != null) {
                    // The keyboard is hidden before the place text is updated.
                    val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
                placeName = data.getStringExtra("address").toString()
                latitude = data.getDoubleExtra("latitude", 0.0)
                longitude = data.getDoubleExtra("longitude", 0.0)
                timeZone2 = data.getStringExtra("timezone").toString()
                intakeBinding.placeText.text = placeName
                continueClicked = true
            }
        } else if (requestCode == locationRequestCode) {
            val response: IdpResponse? = IdpResponse.fromResultIntent(data)
            if (response != null) {
                if (resultCode == RESULT_OK) {
                    val user: FirebaseUser? = FirebaseAuth.getInstance().currentUser
                    AppUtils.logMessage("" + user)
                    // For phone
                    if (user!!.phoneNumber!!.trim { it <= ' ' }.equals(("" + countryCodeWithPlus + intakeBinding.phoneNumberInput.text).trim { it <= ' ' },
                            ignoreCase = true)) {
                        requestOtp(intakeBinding.phoneNumberInput.text.toString().trim { it <= ' ' }, countryCodeWithPlus)
                    } else {
                        AppUtils.showToast(self, resources.getString(R.string.phone_number_mismatch))
                    }
                } else {
                    AppUtils.logMessage("" + response.error)
                }
            }
        } else if (requestCode == contactRequestCode) {
            if (resultCode == RESULT_OK) {
                requestOtp(intakeBinding.phoneNumberInput.text.toString().trim { it <= ' ' }, countryCodeWithPlus)
            }
        }

        // This is a separate if rather than an else-if, so request 200 is checked after the
        // branches above. Each missing extra becomes the string "null" before populateFields()
        // runs.
        if (requestCode == 200 && data != null) {
            maritalStatus = data.getStringExtra("maritalStatus").toString()
            occupation = data.getStringExtra("occupation").toString()
            topicOfConcern = data.getStringExtra("topicOfConcern").toString()
            countryCode = data.getStringExtra("countryCode").toString()
            phoneNumber = data.getStringExtra("phoneNumber").toString()
            preferredLanguageIds = data.getStringExtra("preferredLanguageIds").toString()
            populateFields()
        }

        // Request 2 reloads the kundli list only when the result is RESULT_OK.
        if(requestCode == 2 && resultCode == RESULT_OK) {
            fetchKundliSortedList(true, true)
        }
    }
}
