package com.raldevo.activities.intake

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.analytics.Tracker
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.raldevo.R
import com.raldevo.chatModule.ChatAstrologerlistActivity
import com.raldevo.controller.AppController
import com.raldevo.controller.ApiEndPointInterface
import com.raldevo.models.recently_searched_places.RecentlySearchPlacesModel
import com.raldevo.mvvm.model.response.time_zone.TimeZoneRequest
import com.clevertap.android.sdk.CleverTapAPI

import com.raldevo.databinding.IntakeBinding

import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import com.raldevo.mvvm.model.response.time_zone.TimeZoneResponse
import com.raldevo.utils.LoaderUtil
import com.raldevo.utils.AppConstants

class IntakeActivity : AppCompatActivity() {

    private var isFirstLoad = false
    private var fromPo = false
    private var self: IntakeActivity = this
    private var timeZone = ""
    private var isBusy: Boolean = false
    private var firstDatumId: Long = 0
    private var dataLayout = false
    private lateinit var apiEndPointInterface2: ApiEndPointInterface
    private lateinit var apiEndPointInterfaceKundli: ApiEndPointInterface
    private var continueClicked: Boolean = false
    private var fourthStepDone: Boolean = false
    private lateinit var intakeBinding: IntakeBinding
    private lateinit var cleverTapAPI: CleverTapAPI
    private lateinit var analyticsTracker: Tracker
    private lateinit var sharedPreferences: SharedPreferences
    private val disposables = CompositeDisposable()
    private var isChatIntake = false
    private lateinit var birthDate: String
    private lateinit var birthTime: String
    private lateinit var birthPlace: String
    private lateinit var dateText: String
    private lateinit var birthTimeText: String
    private var countryName = ""
    private lateinit var placeName: String
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var userId: String = ""
    private var callType = ""
    private lateinit var countryCode: String
    private lateinit var phoneNumber: String
    private lateinit var maritalStatus: String
    private lateinit var astrologerName: String
    private lateinit var timeZone2: String
    private var firebaseActive = false
    private lateinit var labelText: String
    private lateinit var recentPlaces: ArrayList<RecentlySearchPlacesModel>

    private fun loadUserDetails(withBirthDetail: Boolean) {
        var type = 0
        // Both branches pick AppConstants.SERVICE_ID, so serviceId in the query is the same for
        // "Call" and any other callType.
        type = if (callType.equals("Call", true)) {
            AppConstants.SERVICE_ID
        } else {
            AppConstants.SERVICE_ID
        }
        // With withBirthDetail the request also sends firstDatumId as userBirthDetailId; without
        // it only userId and serviceId are sent.
        val url: String = if (withBirthDetail)
            AppConstants.INTAKE_DETAILS_URL + "?userId=" + userId + "&userBirthDetailId=" + firstDatumId + "&serviceId=" + type
        else
            AppConstants.INTAKE_DETAILS_URL + "?userId=" + userId + "&serviceId=" + type

        val r = object : StringRequest(Request.Method.GET, url.trim(), Response.Listener<String> { response ->
            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.getString("status").equals("success", ignoreCase = true)) {
                    val obj = JSONObject(jsonObject.getString("data"))

                    if (obj.has("userBirthDetailId") && !obj.isNull("userBirthDetailId")) {
                        firstDatumId = obj.getLong("userBirthDetailId")
                    }

                    // A present but empty "countrycode" sets "+91" only when timeZone is
                    // "Asia/Calcutta" or "Asia/Kolkata"; otherwise countryCode keeps its earlier
                    // value.
                    if (obj.has("countrycode") && !obj.isNull("countrycode")) {
                        if (!obj.getString("countrycode").equals("", ignoreCase = true)) {
                            countryCode = obj.getString("countrycode")
                        } else if (timeZone.equals("Asia/Calcutta", ignoreCase = true) || timeZone.equals("Asia/Kolkata", ignoreCase = true)) {
                            countryCode = "+91"
                        }
                    } else {
                        // A missing or null "countrycode" falls back to the stored verified code,
                        // defaulting to "+91".
                        countryCode = sharedPreferences.getString("verified_ncounty_code", "+91").toString()
                    }

                    // An empty or absent "mobile" falls back to the stored verified number, which
                    // may itself be empty.
                    if (obj.has("mobile") && !obj.isNull("mobile")) {
                        if (obj.getString("mobile").equals("", ignoreCase = true)) {
                            phoneNumber = sharedPreferences.getString("verified_number", "").toString()
                        } else {
                            phoneNumber = obj.getString("mobile")
                        }
                    } else {
                        phoneNumber = sharedPreferences.getString("verified_number", "").toString()
                    }

                    if (obj.has("maritialStatus") && !obj.isNull("maritialStatus")) {
                        maritalStatus = obj.getString("maritialStatus")
                    }
                    // The "occupation" field is kept in dateText and "problemarea" in birthPlace;
                    // openEditIntake sends them on under the keys "occupation" and
                    // "topicOfConcern".
                    if (obj.has("occupation") && !obj.isNull("occupation")) {
                        dateText = obj.getString("occupation")
                    }
                    if (obj.has("problemarea") && !obj.isNull("problemarea")) {
                        birthPlace = obj.getString("problemarea")
                    }

                    populateFields()

                    // The sorted kundli list is fetched only after the lighter request without a
                    // birth detail id, on both the success and non-success paths.
                    if (!withBirthDetail) {
                        fetchKundliSortedList(true, true)
                    }
                } else {
                    countryCode = sharedPreferences.getString("verified_ncounty_code", "+91").toString()
                    phoneNumber = sharedPreferences.getString("verified_number", "").toString()
                    populateFields()
                    if (!withBirthDetail) {
                        fetchKundliSortedList(true, true)
                    }
                }
            } catch (e: Exception) {
                Log.e("Exception", e.message!!)
                e.printStackTrace()
            }
        }, Response.ErrorListener { error -> LoaderUtil.hideLoader() }) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headerParams = HashMap<String, String>()
                headerParams["Authorization"] = getDisplayName(this@IntakeActivity)
                headerParams["id"] = getUserId2(this@IntakeActivity)
                headerParams["app_id"] = "" + AppConstants.APP_ID
                headerParams["business_id"] = "" + AppConstants.BUSINESS_ID
                headerParams["version"] = getPrefsStore(this@IntakeActivity).getString("app_version", "") + ""
                return headerParams
            }
        }
        // 6000 ms timeout with one retry and a backoff multiplier of 1.0, so the timeout stays
        // 6000 ms on the retry.
        r.setRetryPolicy(DefaultRetryPolicy(6000, 1, 1.0f))
        AppController.getInstance().addToRequestQueue(r)
    }

    private fun openChatAstrologerList(astrologerId: Long, fromValue: Int, clearTask: Boolean) {
        val intent = Intent(self, ChatAstrologerlistActivity::class.java)
        if (clearTask) {
            // CLEAR_TASK has effect only together with NEW_TASK, so the list becomes the root of a
            // fresh task.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        intent.putExtra("id", astrologerId)
        intent.putExtra("from", fromValue)
        startActivity(intent)
        // finishAffinity closes this activity and the ones below it in the task, even when
        // clearTask is false.
        finishAffinity()
    }

    private fun openEditIntake() {
        val intent = Intent(self, EditIntakeActivity::class.java)
        intent.putExtra("fromPO", fromPo)
        intent.putExtra("maritalStatus", maritalStatus)
        intent.putExtra("occupation", dateText)
        intent.putExtra("topicOfConcern", birthPlace)
        intent.putExtra("countryCode", countryCode)
        intent.putExtra("phoneNumber", phoneNumber)
        intent.putExtra("isChatIntake", isChatIntake)
        intent.putExtra("isFirebaseOn", firebaseActive)
        // Request code 200 identifies the result returned from EditIntakeActivity.
        startActivityForResult(intent, 200)
    }

    // Shows the chosen recent place and keeps its coordinates and time zone.
    private fun selectRecentPlace(position: Int) {
        // position must be a valid index into recentPlaces, or this throws.
        val model = recentPlaces[position]
        // Joins city, state and country with ", ", skipping nulls; for example city "Pune", null
        // state and country "India" give "Pune, India".
        var city: String
        if (model.city != null) {
            city = model.city
        } else {
            city = ""
        }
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
        placeName = city
        latitude = model.lat.toDouble()
        longitude = model.lon.toDouble()
        labelText = model.tzone.toString()
        intakeBinding.placeText.text = placeName
    }

    private fun showClearDataDialog() {
        cleverTapAPI.pushEvent("Clear_data_permission_popup")
        val dialog = Dialog(self)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_popop_gcm)
        val window = dialog.window
        // The dialog cannot be dismissed by back or by touching outside; the user must choose one
        // of the two buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val wlp = window!!.attributes
        wlp.gravity = Gravity.CENTER
        // Clears FLAG_BLUR_BEHIND so the content behind the dialog is not blurred.
        wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()
        window.attributes = wlp
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        val title = dialog.findViewById<TextView>(R.id.text)
        title.text = resources.getString(R.string.not_received_chat_permission2)
        title.setTextColor(resources.getColor(R.color.black))

        val clearBtn = dialog.findViewById<TextView>(R.id.submit_btn)
        clearBtn.text = resources.getString(R.string.clear_data)
        clearBtn.setOnClickListener {
            dialog.dismiss()
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // clearApplicationUserData wipes all of this app's data and ends the process, so
            // nothing after it in this flow runs.
            am.clearApplicationUserData()
        }

        val proceedBtn = dialog.findViewById<TextView>(R.id.cancel_btn)
        proceedBtn.text = "Proceed Anyway"
        proceedBtn.setOnClickListener {
            dialog.dismiss()
            // Proceeding loads intake details with the birth detail id included.
            fetchIntakeDetails(true)
        }

        // Showing a dialog on a finishing activity can throw a window leak error; the check plus
        // try guard against it.
        if (!isFinishing) {
            try {
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun fetchTimeZone() {
        // Hides every place suggestion panel before the blocking loader is shown.
        intakeBinding.placeResultsLayout.visibility = View.GONE
        intakeBinding.recentPlacesLayout.visibility = View.GONE
        intakeBinding.placeHintLayout.visibility = View.GONE
        LoaderUtil.showLoader(self, resources.getString(R.string.please_wait))
        // The lookup request is built from timeZone2, which must be set before this call.
        val timeZoneCall = apiEndPointInterfaceKundli.getTimeZone(TimeZoneRequest(timeZone2))
        // Added to disposables so the subscription can be disposed together with the others; the
        // network call runs on io and results are handled on the main thread.
        disposables.add(timeZoneCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : DisposableObserver<TimeZoneResponse>() {
            // On error the loader is hidden here; on success it stays visible, and
            // startIntakeSubmit takes over from that point.
            override fun onError(e: Throwable) {
                LoaderUtil.hideLoader()
                Toast.makeText(getContext(this@IntakeActivity), resources.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
            }

            override fun onComplete() {}

            override fun onNext(timeZoneResponse: TimeZoneResponse) {
                // The label must be set before submitting so the submit uses the resolved time
                // zone.
                setLabelText(this@IntakeActivity, timeZoneResponse.timezone)
                startIntakeSubmit(this@IntakeActivity)
            }
        }))
    }

    private fun hideKeyboard(mActivity: Activity, mRootView: View) {
        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the root view's window token; a flags value of 0 hides the keyboard
        // unconditionally.
        imm.hideSoftInputFromWindow(mRootView.applicationWindowToken, 0)
    }
}
