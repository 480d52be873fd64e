package com.raldevo.activities.intake

import com.raldevo.adapters.IntakeFieldAdapter
import com.raldevo.adapters.IntakeTagAdapter
import com.raldevo.adapters.QuestionAdapter
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.raldevo.databinding.IntakePoBinding
import com.raldevo.R
import com.raldevo.controller.ApiEndPointInterface
import com.raldevo.models.AppPreferencesHolder
import com.raldevo.models.ConsultantModel
import com.raldevo.models.UniversalAstrologerListModel
import com.raldevo.models.recently_searched_places.RecentlySearchPlacesModel
import com.clevertap.android.sdk.CleverTapAPI
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import com.raldevo.utils.AppConstants
import com.raldevo.utils.LocaleCodes

/**
 * Multi-step intake form. By the back-event labels, step 1 is name, 2 gender, 3 dob, 4 tob, 5
 * place and 6 language, with steps 7 and 8 after those. Back presses walk the steps in reverse,
 * and step 1 closes the screen.
 */
class IntakePOWithoutLogin : AppCompatActivity() {
    private val activity = this

    private lateinit var mTracker: Tracker
    private lateinit var cleverTapAPI: CleverTapAPI

    private lateinit var intakePoBinding: IntakePoBinding
    private lateinit var apiEndPointInterfaceSupport: ApiEndPointInterface
    private lateinit var orderHelper: QuestionAdapter
    private lateinit var languageChangeAdapter: IntakeTagAdapter
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var astrologerListModel: UniversalAstrologerListModel
    private lateinit var fieldAdapter: IntakeFieldAdapter
    private lateinit var activityScope : CoroutineScope

    private var backPressCount = 0
    private var isSpecialLocale = false
    private var currentStep = 0

    private var isDobValid = false
    private var fromPo = false
    private var isChatIntake = true
    private var isChatIntake2 = false
    private var isLoadingPlaces = false
    private var dobStepActive = false
    private var addressChanged = false
    private var isNameValid = false
    private var isLocationValid = false
    private var isOnline = false

    private var fromSource = 1
    private var selectedIndex = -1
    /**
     * Matched against requestCode in onRequestPermissionsResult, so any permission request from
     * this screen must use 0.
     */
    private val permissionRequestCode = 0

    private var firstName = ""
    private var dobInput = ""
    private var dateOfBirth2 = ""

    private val consultants = ArrayList<ConsultantModel>()
    private var loginMode = ASK
    private var consultant = ""
    private var chatType = NORMAL
    private var inputText = ""
    private var searchQuery = ""
    private var newCategory = ""

    /**
     * These default to New Delhi until the place picker returns a result, and they also serve as
     * the fallbacks for missing coordinate extras.
     */
    private var birthPlace = DEFAULT_BIRTH_PLACE
    private var latitude = DEFAULT_LATITUDE
    private var longitude = DEFAULT_LONGITUDE
    private var timeZone = DEFAULT_TIME_ZONE
    private var recentPlaces = ArrayList<RecentlySearchPlacesModel>()
    private var backgroundImages: MutableList<Drawable> = ArrayList()

    private var getListParams = ""
    private var errorText = ""
    private var consultantListData = ""

    // Routes dispatcher back events to onBackPressed()
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }

    companion object {
        private const val ASK = "ask"
        private const val NORMAL = "NORMAL"
        private const val CHAT = "Chat"
        private const val CALL = "Call"
        private const val TYPE_EXPERIMENT = "experiment"
        private const val SOURCE_ASTROLOGER_PROFILE_CHAT = "Astrologer_Profile_chat"
        private const val SOURCE_CHAT_LIST = "Chat_list"
        private const val SOURCE_CALL_LIST = "Call_list"

        private const val DEFAULT_BIRTH_PLACE = "New Delhi, Delhi, India"
        private const val DEFAULT_LATITUDE = 28.63576
        private const val DEFAULT_LONGITUDE = 77.22445
        private const val DEFAULT_TIME_ZONE = "Asia/Kolkata"
    }

    // Clear data dialog
    private fun showClearDataDialog() {
        cleverTapAPI.pushEvent("Clear_data_permission_popup")
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_popop_gcm)
        val window = dialog.window!!
        // Neither back nor an outside tap dismisses the dialog, so the user must pick clear-data
        // or proceed.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val lp = window.attributes
        lp.gravity = Gravity.CENTER
        // Clears only the blur-behind bit and keeps every other window flag as it was.
        lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()
        window.attributes = lp
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val headingText = dialog.findViewById<TextView>(R.id.text)
        headingText.text = resources.getString(R.string.not_received_chat_permission2)
        headingText.setTextColor(ContextCompat.getColor(activity, R.color.black))

        val okButton = dialog.findViewById<TextView>(R.id.submit_btn)
        okButton.text = resources.getString(R.string.clear_data)
        okButton.setOnClickListener { clearAppDataOnConfirm(dialog, this, it) }

        val cancelButton = dialog.findViewById<TextView>(R.id.cancel_btn)
        cancelButton.text = getString(R.string.proceed_anyway)
        cancelButton.setOnClickListener { dismissAndOpenLogin(dialog, this, it) }

        // Showing a dialog on a finishing activity can throw a window-token exception, so it is
        // skipped, and any remaining failure is logged.
        if (!isFinishing) {
            try {
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only place-picker results carrying data are handled. Other request codes and cancelled
        // picks leave the current place unchanged.
        if (requestCode == 100 && data != null) {
            val view = this.currentFocus
            if (view != null) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
            birthPlace = data.getStringExtra("address").toString()
            // A missing coordinate falls back to the New Delhi default rather than to 0.0.
            latitude = data.getDoubleExtra("latitude", DEFAULT_LATITUDE)
            longitude = data.getDoubleExtra("longitude", DEFAULT_LONGITUDE)
            timeZone = data.getStringExtra("timezone").toString()
            intakePoBinding.birthPlaceInput.setText(birthPlace)
            // Set before updateFormState so the recomputed form state sees the new place.
            addressChanged = true
            updateFormState()
        }
    }

    override fun onBackPressed() {
        // While backPressCount is above zero, every back press is ignored, including the
        // intake-close events.
        if (backPressCount > 0) return
        // Runs on every back press before the step routing, so even the close from step 1 submits
        // first.
        submitIntakeForm()
        when (currentStep) {
            1 -> {
                val eventParams = HashMap<String, Any>()
                eventParams["Back_button_page"] = "name"
                cleverTapAPI.pushEvent("Chat_intake_back", eventParams)
                if (isChatIntake) {
                    val eventParams = HashMap<String, Any>()
                    eventParams["Type"] = CHAT
                    // Source 2 reports the profile-chat label for both chat and call intakes.
                    if (fromSource == 2) {
                        eventParams["Source"] = SOURCE_ASTROLOGER_PROFILE_CHAT
                    } else {
                        eventParams["Source"] = SOURCE_CHAT_LIST
                    }
                    cleverTapAPI.pushEvent("intake_form_closed", eventParams)
                } else {
                    val eventParams = HashMap<String, Any>()
                    eventParams["Type"] = CALL
                    if (fromSource == 2) {
                        eventParams["Source"] = SOURCE_ASTROLOGER_PROFILE_CHAT
                    } else {
                        eventParams["Source"] = SOURCE_CALL_LIST
                    }
                    cleverTapAPI.pushEvent("intake_form_closed", eventParams)
                }
                if (sharedPreferences.getInt("kundli_list", -1) > 0) {
                    closeScreen()
                } else {
                    closeScreen()
                }
            }

            2 -> {
                val eventParams = HashMap<String, Any>()
                eventParams["Back_button_page"] = "gender"
                cleverTapAPI.pushEvent("Chat_intake_back", eventParams)
                showStepOne()
            }

            3 -> {
                val eventMap = HashMap<String, Any>()
                eventMap["Back_button_page"] = "dob"
                cleverTapAPI.pushEvent("Chat_intake_back", eventMap)
                showStep2()
            }

            4 -> {
                showStep3()
                val eventMap = HashMap<String, Any>()
                eventMap["Back_button_page"] = "tob"
                cleverTapAPI.pushEvent("Chat_intake_back", eventMap)
            }

            5 -> {
                val eventMap = HashMap<String, Any>()
                eventMap["Back_button_page"] = "place"
                cleverTapAPI.pushEvent("Chat_intake_back", eventMap)
                showStep4()
            }

            6 -> {
                showProgressStep5()
                val eventMap = HashMap<String, Any>()
                eventMap["Back_button_page"] = "language"
                cleverTapAPI.pushEvent("Chat_intake_back", eventMap)
            }

            7 -> {
                // Step 7 returns to step 6 only when the dob step layout is shown for this locale.
                // Otherwise it skips back to step 5.
                if (dobStepActive) {
                    showProgressStep6()
                } else {
                    showProgressStep5()
                }
            }

            8 -> {
                // Step 8 falls back to the latest earlier step that applies: 7 if
                // shouldShowStepSeven, else 6 when dobStepActive, else 5.
                when {
                    shouldShowStepSeven() -> showProgressStep7()
                    dobStepActive -> showProgressStep6()
                    else -> showProgressStep5()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intakePoBinding = IntakePoBinding.inflate(layoutInflater)
        setContentView(intakePoBinding.root)
        // Tied to this activity's lifecycle, so the callback is removed automatically on destroy.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        // Must run before the code below, which reads the lateinit sharedPreferences. An
        // unassigned lateinit throws on access.
        initializeScreen()

        if (intent.hasExtra("isChatIntake")) isChatIntake = intent.getBooleanExtra("isChatIntake", true)
        if (intent.hasExtra("from")) fromSource = intent.getIntExtra("from", 1)
        if (intent.hasExtra("newCategory")) {
            newCategory = intent.getStringExtra("newCategory").toString()
        }
        // hasExtra only proves that the key exists. A null string stored under it makes !! throw,
        // so callers must put non-null values.
        if (intent.hasExtra("getListParams")) getListParams = intent.getStringExtra("getListParams")!!
        if (intent.hasExtra("consultantListData")) consultantListData = intent.getStringExtra("consultantListData")!!
        if (intent.hasExtra("source")) errorText = intent.getStringExtra("source")!!

        if (intent.hasExtra("pos")) {
            val selectedPosition = intent.getIntExtra("pos", -1)
            // Shifts the caller's position up by one and keeps -1 as "none", so pos 0 becomes 1
            // and pos 4 becomes 5.
            selectedIndex = if (selectedPosition != -1) selectedPosition + 1 else selectedPosition
        }

        val loginSession = AppPreferencesHolder
        // The dob step shows for every locale except the default one. The special-locale section
        // is toggled independently.
        dobStepActive = !loginSession.getLocaleCode().equals(LocaleCodes.DEFAULT_LOCALE, ignoreCase = true)
        isSpecialLocale = loginSession.getLocaleCode().equals(LocaleCodes.SPECIAL_LOCALE, ignoreCase = true)
        if (dobStepActive) intakePoBinding.dobStepLayout.visibility = View.VISIBLE else intakePoBinding.dobStepLayout.visibility = View.GONE
        if (isSpecialLocale) intakePoBinding.specialLocaleLayout.visibility = View.VISIBLE else intakePoBinding.specialLocaleLayout.visibility = View.GONE
        Log.d("QuestionDisplay", "${loginSession.getLocaleCode()} $dobStepActive")

        intakePoBinding.astrologerImage.visibility = View.GONE

        if (intent.hasExtra("astrologer_details")) {
            // The caller must put a UniversalAstrologerListModel here, or the cast throws.
            astrologerListModel = intent.getSerializableExtra("astrologer_details") as UniversalAstrologerListModel
            val imageUrl = astrologerListModel.profilePic
            // A blank or null picture path skips the Picasso load. Loading failures show
            // astrologer_bg_new.
            if (imageUrl != null && imageUrl.trim().isNotEmpty()) {
                Picasso.get().load(AppConstants.IMAGE_BASE_URL + imageUrl.trim()).placeholder(R.drawable.astrologer_bg_new).error(R.drawable.astrologer_bg_new).into(intakePoBinding.astrologerImage)
            }
            isOnline = astrologerListModel.isOnline
        } else {
            loadBackgroundImages()
            backgroundImages.shuffle()
            // Shuffling first makes this a random background. loadBackgroundImages must add at
            // least one drawable, or indexing 0 throws.
            val holder = backgroundImages[0]
            intakePoBinding.astrologerImage.setImageDrawable(holder)
        }

        if (intent.hasExtra("isWaitListJoined")) isNameValid = intent.extras!!.getBoolean("isWaitListJoined")
        if (intent.hasExtra("status")) loginMode = intent.getStringExtra("status").toString()
        if (intent.hasExtra("isOfferV3")) isDobValid = intent.getBooleanExtra("isOfferV3", false)
        if (intent.hasExtra("consultant")) consultant = intent.getStringExtra("consultant").toString()

        // Must be assigned before any pushEvent call below. The !! throws if no default CleverTap
        // instance is available.
        cleverTapAPI = CleverTapAPI.getDefaultInstance(activity)!!

        if (intent.hasExtra("fromPo")) {
            val eventParams = HashMap<String, Any>()
            eventParams["type"] = TYPE_EXPERIMENT
            cleverTapAPI.pushEvent("Intake_form_open", eventParams)

            fromPo = intent.getBooleanExtra("fromPo", false)
            isLoadingPlaces = sharedPreferences.getBoolean("po_direct_chat-window", false)
            // Coming from the PO flow forces isDobValid true, overriding the isOfferV3 extra read
            // earlier.
            isDobValid = true
        } else {
            isLoadingPlaces = false
        }

        Log.e("poDirectChatWindow", "$isLoadingPlaces")

        if (intent.hasExtra("chatType")) {
            chatType = intent.getStringExtra("chatType").toString()
        }

        if (isChatIntake) {
            intakePoBinding.titleText.setText(getString(R.string.enter_your_detail_intake))
        } else {
            intakePoBinding.titleText.setText(getString(R.string.enter_your_detail_intake))
        }

        apiEndPointInterfaceSupport = ApiEndPointInterface.retrofit.create(ApiEndPointInterface::class.java)

        setupClickListeners()
        showStepOne()
        setCurrentTimeParts()

        val userId = sharedPreferences.getLong("id", -1)
        // An id of -1 marks a guest. Recent places and chat-intake details are fetched only for
        // signed-in users.
        if (userId == -1L) {
            Log.e("Response", "Guest User")
        } else {
            fetchRecentlySearchedPlaces()

            if (isChatIntake) {
                fetchChatIntakeDetails()
                fetchChatIntakeSettings()
            }
        }

        fetchFirebaseStatus()
        populateSavedDetails()
        updateFormState()
        fieldAdapter = IntakeFieldAdapter(activity, recentPlaces)
        intakePoBinding.recentPlacesList.adapter = fieldAdapter
        fieldAdapter.setOnItemClickListener { position -> onRecentPlaceClicked(this, position) }
    }

    override fun onDestroy() {
        try {
            // Wrapped because activityScope is lateinit. If onCreate failed before assigning it,
            // access throws, and that exception is caught here.
            activityScope.cancel()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            if (requestCode == permissionRequestCode) {
                // grantResults can be empty when the request is interrupted. Either way, the login
                // screen is opened.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLoginScreen()
                } else {
                    openLoginScreen()
                }
            }
        } catch (e: Exception) {
            Log.d("Permission", e.toString())
        }
    }

    @SuppressLint("VisibleForTests")
    override fun onResume() {
        if (isChatIntake) {
            // Chat and appointment intakes are reported under different screen names. The same
            // screen hit is sent for both.
            mTracker.setScreenName(getString(R.string.ga_iden) + "_chat Intake Form Screen")
        } else {
            mTracker.setScreenName(getString(R.string.ga_iden) + "_appointment IntakeForm Screen")
        }
        mTracker.send(ScreenViewBuilder().build())
        super.onResume()
    }

}
