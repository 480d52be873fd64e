package com.raldevo.activities.intake

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import com.raldevo.R
import com.raldevo.models.kundli.KundliSortedList.Datum
import com.raldevo.models.recently_searched_places.RecentlySearchPlacesModel
import com.raldevo.models.UniversalAstrologerListModel
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder
import com.google.android.gms.analytics.Tracker

import com.raldevo.databinding.IntakeBinding

import com.raldevo.adapters.DialogHelper

import com.raldevo.adapters.IntakeFieldAdapter
import com.raldevo.utils.AppConstants

class IntakeActivity : AppCompatActivity() {
    private var isOfferV3 = false
    private var isBusy = false
    private var fromPo: Boolean = false
    private var cityPicked: Boolean = false
    private var self: IntakeActivity = this

    private var isChatIntake: Boolean = false
    private var callSource: Int = 0
    private var kundliListTitle: String = ""
    private var kundliList = ArrayList<Datum>()
    private var datumList = ArrayList<Datum>()
    private var recentPlaces = ArrayList<RecentlySearchPlacesModel>()
    private var hasPartner: Boolean = false
    private var hasTwoPartners: Boolean = false
    private var isFormValid: Boolean = false
    private var detailId: Long = 0L
    private lateinit var intakeBinding: IntakeBinding;
    private lateinit var sharedPreferences: SharedPreferences
    private var userId: String = ""
    private var isKundliListLoaded: Boolean = false
    private lateinit var kundliListAdapter: DialogHelper;
    private lateinit var kundliListAdapterPartner: DialogHelper;
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var cleverTapAPI: CleverTapAPI
    private var astroPricing: IntakeFieldAdapter? = null;
    private lateinit var mTracker: Tracker;
    private lateinit var status: String
    private lateinit var consultant: String;
    private var callType2: String = "";
    private var chatType: String = "";
    private var cancelLast: Boolean = false;
    private var fourthStepDone: Boolean = false;

    private lateinit var astrologerListModel: UniversalAstrologerListModel;
    private var fixedSessionId:Long=-1L

    private var phoneNumber: String = ""
    private lateinit var city: String
    private var latitude: Double = 0.0
    private lateinit var language: String
    private lateinit var countryCode: String
    private lateinit var callType: String
    private var birthTime2: String = ""
    private lateinit var birthDate2: String
    private lateinit var birthPlace2: String
    private var countryName: String = ""
    private lateinit var deviceId: String
    private lateinit var appVersionUser: String
    private lateinit var birthDate3: String

    override fun onBackPressed() {
        // A missing or zero "kundli_list" count means no saved details exist, so back simply
        // closes the form.
        val kundliSize = sharedPreferences.getInt("kundli_list", -1)
        if (kundliSize <= 0) {
            closeIntakeForm()
        } else if (isFormValid) {
            hideDetailViews()

            // With exactly two saved entries, back also clears the partner choice and sets
            // detailId to -1, which keeps the partner details layout hidden below.
            val isTwoItems = kundliList.size == 2
            if (isTwoItems) {
                intakeBinding.partnerCheckBox.isChecked = false
                intakeBinding.partnerSection.visibility = View.GONE
                hasPartner = false
                detailId = -1L
            }

            // The partner details layout stays visible only while a partner entry is picked and
            // detailId still points at one.
            if (cityPicked && detailId != -1L) {
                intakeBinding.partnerDetailsLayout.visibility = View.VISIBLE
            } else {
                intakeBinding.partnerDetailsLayout.visibility = View.GONE
            }
        } else {
            closeIntakeForm()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // The binding must be inflated and set before initialize() and every later view access, or
        // the lateinit binding would throw on first use.
        intakeBinding = IntakeBinding.inflate(getLayoutInflater());
        setContentView(intakeBinding.root)
        initialize()
        if (intent.hasExtra("isChatIntake")) {
            // The fallback values are never used, because each extra is read only after hasExtra
            // confirms it is present; without the extra the field keeps its initial value.
            isChatIntake = intent.getBooleanExtra("isChatIntake", true)
        }
        if (intent.hasExtra("from")) {
            callSource = intent.getIntExtra("from", 1)
        }
        if (intent.hasExtra("fixedSessionId")) {
            fixedSessionId = intent.getLongExtra("fixedSessionId", -1L)
        }
        if (intent.hasExtra("newCategory")) {
            // toString() turns a null extra into the text "null" rather than leaving the field
            // empty.
            birthTime2 =  intent.getStringExtra("newCategory").toString()
        }
        Log.e("newCategory",birthTime2)
        if (intent.hasExtra("callType")) {
            callType2 =  intent.getStringExtra("callType").toString()
        }
        Log.e("callType",callType2)
        if (intent.hasExtra("astrologer_details")) {
            // Casting assumes the extra is a UniversalAstrologerListModel; any other serializable
            // type throws ClassCastException here.
            astrologerListModel = intent.getSerializableExtra("astrologer_details") as UniversalAstrologerListModel
            if (isChatIntake) {
                intakeBinding.startWithTitle.text =
                    getString(R.string.start_chat_with) + astrologerListModel.name
            } else if (callType2 == "VIDEO_CALL") {
                intakeBinding.startWithTitle.text =
                    getString(R.string.start_call_vide_with) + astrologerListModel.name
            } else {
                intakeBinding.startWithTitle.text =
                    getString(R.string.start_call_with) + astrologerListModel.name
            }
            if (astrologerListModel.profilePic != null) {
                // A blank or whitespace-only picture path leaves the image view in its default
                // visibility and skips the network load.
                if (astrologerListModel.profilePic.trim().length > 0) {
                    intakeBinding.astrologerImage.visibility = View.VISIBLE;
                    Picasso.get().load(AppConstants.IMAGE_BASE_URL + astrologerListModel.profilePic.trim())
                        .j(R.drawable.astrologer_bg_new).d(R.drawable.astrologer_bg_new)
                        .into(
                            intakeBinding.astrologerImage
                        )
                }
            }
        }
        if (intent.hasExtra("isWaitListJoined")) {
            // This uses !!, so it assumes extras are non-null, which holds whenever hasExtra
            // returned true.
            cancelLast = intent.extras!!.getBoolean("isWaitListJoined")
        }

        if (intent.hasExtra("status")) {
            status = intent.getStringExtra("status").toString()
        }
        if (intent.hasExtra("isOfferV3")) {
            isOfferV3 = intent.getBooleanExtra("isOfferV3", false)
        }
        if (intent.hasExtra("consultant")) {
            consultant = intent.getStringExtra("consultant").toString()
        }

        // The event is pushed whenever the extra is present, even if its value is false, and
        // isOfferV3 is forced on in either case.
        if(intent.hasExtra("fromPo")) {
            // cleverTapAPI is lateinit and must already be set by initialize(); otherwise this
            // line throws.
            cleverTapAPI.pushEvent("Suggested_PO_intake_open")
            fromPo=intent.getBooleanExtra("fromPo",false)
            isOfferV3=true
        }

        if (intent.hasExtra("chatType")) {
            chatType = intent.getStringExtra("chatType").toString()
        }
        if (isChatIntake) {
            val param = HashMap<String, Any>()
            // When the offer flag is off, the reported type is the fixed text "Offer", not the
            // chat type from the intent.
            if(isOfferV3) {
                param["type"] = chatType
            }else{
                param["type"] = "Offer"
            }
            // Only a "from" value of 2 counts as opening from the list; any other value, including
            // the default 0, is reported as coming from the profile.
            if(callSource == 2){
                param["Source"] = "ChatList"
            }else{
                param["Source"] = "profile"
            }
            param["version"] = "old"
            cleverTapAPI.pushEvent("Intake_form_open", param)
        } else {
            val param = HashMap<String, Any>()
            if(isOfferV3) {
                param["type"] = callType2
            }else{
                param["type"] = "Offer"
            }
            if(callSource == 2){
                param["Source"] = "CallList"
            }else{
                param["Source"] = "profile"
            }
            param["version"] = "old"
            cleverTapAPI.pushEvent("Intake_form_open", param)
        }

        if (fromPo) {
            intakeBinding.offerLayout.visibility = View.GONE
            intakeBinding.suggestedPoLayout.visibility = View.VISIBLE
        }

        // isOfferV3 hides the offer layout as well, so a "fromPo" launch ends with both this and
        // the suggested layout settings applied.
        if (isOfferV3) {
            intakeBinding.offerLayout.visibility = View.GONE
        }
        if (isChatIntake) {
            intakeBinding.formHeading.text = getString(R.string.chat_intake_form_heading)
        } else {
            intakeBinding.formHeading.text = getString(R.string.call_intake_form_heading)
        }

        checkFirebaseActive()
        setupClickListeners()
        bindClickListeners();
        updateStepDots()
        setCurrentDate();
        setCurrentTime()
        setupSelectionLists()

        // This check uses the same stored count as onBackPressed. No saved details means a blank
        // form pre-filled with the verified phone, and "+91" is the country code used when none is
        // stored.
        if (sharedPreferences.getInt("kundli_list", -1) <= 0) {
            isBusy = true;
            resetForm()
            countryCode = sharedPreferences.getString(
                "verified_ncounty_code",
                "+91"
            ).toString()
            phoneNumber = sharedPreferences.getString("verified_number", "").toString()
            intakeBinding.phoneNumberInput.setText(phoneNumber);
        } else {
            hideDetailViews()
            loadUserDetails(false)
        }
        if (isChatIntake) {
            requestLogout()
            checkGcmRegistration()
        }

        // Both adapters share datumList and kundliList, so changes to those lists show after
        // notifyDataSetChanged.
        kundliListAdapter = DialogHelper(self, datumList);
        intakeBinding.kundliRecyclerView.adapter = kundliListAdapter;

        astroPricing = IntakeFieldAdapter(self, recentPlaces)
        intakeBinding.recentPlacesRecyclerView.adapter = astroPricing;
        astroPricing!!.setOnItemClickListener { position ->
            onRecentPlaceSelected(position)
        }

        // toLong() throws NumberFormatException if userId is empty or not numeric, so initialize()
        // must set it to a number. Zero or less is treated as a guest, and saved details are not
        // fetched.
        if (this.userId.toLong() <= 0L) {
            Log.e("Response", "Guest User")
        } else {
            fetchSavedDetails()
        }

        kundliListAdapter.setOnItemClickListener { item: Datum, position: Int ->
            if (position == 0) {
                setEditMode(false);
                setCurrentTime()
            } else {
                // The same record cannot be both primary and partner; picking the one already used
                // as partner only shows a toast.
                if (getPartnerKundliId() != (item.id)) {
                    for (i in 0 until datumList.size) {
                        val model = datumList[i]
                        // Exactly one row stays checked, the picked position, and all others are
                        // cleared.
                        model.setChecked(i == position)
                    }
                    kundliListAdapter.notifyDataSetChanged()
                    setSaveSuccessful(false)
                    applyPrimaryDatum(item)
                    applyStep6State(true)
                } else {
                    Toast.makeText(
                        self,
                        getString(R.string.you_cannot_select_same_details),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        kundliListAdapterPartner = DialogHelper(self, kundliList);
        intakeBinding.partnerKundliRecyclerView.adapter = kundliListAdapterPartner;
        // The partner list uses the same rules in reverse: row 0 starts a new entry, and the
        // record already chosen as primary is rejected.
        kundliListAdapterPartner.setOnItemClickListener { item: Datum, position: Int ->
            if (position == 0) {
                cityPicked = true;
                setEditMode(true);
                setCurrentTime()
                intakeBinding.partnerDetailsLayout.visibility = View.VISIBLE;
            } else {

                if (getKundliId() == item.id) {
                    Toast.makeText(
                        self,
                        getString(R.string.you_cannot_select_same_details),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    intakeBinding.partnerDetailsLayout.visibility = View.VISIBLE;
                    cityPicked = true;
                    for (i in 0 until kundliList.size) {
                        val model = kundliList[i]
                        model.setChecked(i == position)
                    }
                    kundliListAdapterPartner.notifyDataSetChanged()
                    setSaveSuccessful(false)
                    applySecondaryDatum(item)

                }
            }
        }
        // The partner section starts hidden whichever branch ran above.
        intakeBinding.partnerSection.visibility = View.GONE
    }


    override fun onResume() {
        if (isChatIntake) {
            mTracker.setScreenName(
                getString(R.string.ga_iden) + "_chat Intake Form Screen"
            );
        } else {
            mTracker.setScreenName(
                getString(R.string.ga_iden) + "_appointment IntakeForm Screen"
            );
        }
        // The screen name is set before send, so each resume records the chat or appointment
        // screen view.
        mTracker.send(ScreenViewBuilder().build());
        super.onResume()
    }
}
