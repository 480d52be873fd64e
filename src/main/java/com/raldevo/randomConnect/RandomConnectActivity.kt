/*
 * Runs a step-by-step matching screen: the user picks a mood, a topic, an astrology style and a
 * price, and the screen then requests a filtered astrologer list and can hand its first entry to
 * handleAstrologerAction. onCreate reads user settings from shared preferences, starts a
 * five-second searching animation, fires the headings and astrologer requests, and fills the fixed
 * mood, category and style lists. The headings response supplies texts and price options and then
 * builds every adapter. A price click stores the chosen range and requests astrologers again,
 * using that range and the chosen style. currentPage is the shared step counter: each pick raises
 * it, handleBack lowers it, and the countdown's last tick reads it. onDestroy drops pending
 * requests, delayed posts and the timer.
 */
package com.raldevo.randomConnect

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.transition.Fade
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import com.raldevo.adapters.AstrologerAdapter
import com.raldevo.adapters.CategoryAdapter
import com.raldevo.adapters.MoodAdapter
import com.raldevo.adapters.PriceAdapter
import com.raldevo.adapters.StyleAdapter
import com.raldevo.R
import com.raldevo.chatModule.ChatAstrologerlistActivity
import com.raldevo.controller.ApiEndPointInterface
import com.raldevo.models.Astrologer
import com.raldevo.presentation.base.BaseActivity
import com.raldevo.randomConnect.model.RandomConnectCategoryModel
import com.raldevo.randomConnect.model.RandomConnectStyleModel
import com.clevertap.android.sdk.CleverTapAPI
import com.raldevo.databinding.RandomConnectBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.raldevo.utils.AppLogger
import com.raldevo.models.MoodModel
import com.raldevo.models.PriceModel
import com.raldevo.network.ApiCallback
import com.raldevo.network.ApiRequestHelper
import okhttp3.ResponseBody
import org.json.JSONObject
import io.reactivex.disposables.CompositeDisposable
import com.raldevo.utils.AppConstants
import com.raldevo.utils.AppUtils
import com.raldevo.utils.LoaderUtil
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet

/**
 * Extends ChatAstrologerlistActivity, so it uses that class's static consultationMode and its
 * handleAstrologerAction. It also takes its close and back requests through the NavigationListener
 * overrides below.
 */
class RandomConnectActivity : ChatAstrologerlistActivity(), ChatAstrologerlistActivity.NavigationListener {

    private lateinit var binding: RandomConnectBinding
    /**
     * Assigned in onCreate with a non-null assertion. Every pick, the back steps and the list
     * buttons push events through it.
     */
    private lateinit var cleverTapAPI: CleverTapAPI
    /**
     * Retrofit service that both requests, loadHeadings and loadAstrologers, are built from.
     */
    private lateinit var apiEndPointInterfaceList: ApiEndPointInterface
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Set by startCountdown and cancelled in onDestroy so that no tick or finish touches the views
     * after the screen is gone.
     */
    private var countDownTimer: CountDownTimer?=null

    // Adapters
    private lateinit var randomConnectMoodAdapter: MoodAdapter
    /**
     * Like the other adapters, assigned only inside setupAdapters. Its click listener can reach it
     * only after that assignment has run.
     */
    private lateinit var randomConnectCategoryAdapter: CategoryAdapter
    private lateinit var randomConnectStyleAdapter: StyleAdapter
    private lateinit var randomConnectPriceAdapter: PriceAdapter
    private lateinit var randomConnectAstrologerAdapter: AstrologerAdapter

    /**
     * Style filter sent with every astrologer request. It stays null until a style is picked, and
     * the All style (id -1) sets it back to null. Example: picking Tarot Reading (id 10) makes the
     * next request send 10.
     */
    private var selectedStyleId: Int? = null
    /**
     * Lets the anonymous callbacks below pass this activity as a context. Inside an object
     * expression, plain this would refer to the callback object.
     */
    private val self = this

    /**
     * Starting value only; onCreate overwrites it with the stored user_time_zone string before any
     * request is built.
     */
    private var userTimeZone = "Asia/Calcutta"
    /**
     * Falls back to -1 when no id is stored. It is sent as-is to both requests.
     */
    private var userId: Long = -1
    /**
     * Both types are replaced in onCreate by the AppConstants values and passed to both requests.
     */
    private var serviceType = 1
    private var sessionType = 1
    private var appVersion = ""
    /**
     * Defaults to 1 when language_id is absent from preferences. Only loadAstrologers sends it.
     */
    private var languageId: Long = 1

    // Holds the subscriptions of the API calls
    private val disposables = CompositeDisposable()

    // Current step/page
    private var currentPage = 1

    /**
     * Filled by setDummyData and handed to MoodAdapter. Selection flags are changed in place by
     * the click listener.
     */
    private val moodItems = ArrayList<MoodModel>()
    private val categoryItems = ArrayList<RandomConnectCategoryModel>()
    private val styleItems = ArrayList<RandomConnectStyleModel>()
    /**
     * Filled from the priceRange array in the headings response, using each entry's array index as
     * its id. It stays empty when the response lacks that array.
     */
    private val priceItems = ArrayList<PriceModel>()
    /**
     * Cleared and refilled on every successful astrologer response. Its first entry is what Go to
     * List acts on.
     */
    private val astrologerItems = ArrayList<Astrologer>()

    // Default headings and button texts, replaced by the API response
    private var heading1 = "Hi, How are you feeling right now?"
    /**
     * Each heading is copied into its TextView only when setupAdapters runs. A change made after
     * that point would not reach the screen.
     */
    private var heading2 = "What would you like to talk about today?"
    private var heading3 = "Please select your preferred astrology style"
    private var heading4 = "Select astrologer price"
    /**
     * buttonText is the resting label of btnConnect. buttonText1 is shown for three seconds after
     * Go to List is tapped.
     */
    private var buttonText = "Connect List"
    private var buttonText1 = "Connect List"

    /**
     * Range string sent with every astrologer request. It is replaced by the actualPrice string of
     * whichever price entry is clicked.
     */
    private var priceRange = "0,20"

    /**
     * Posts onto the main thread, so the delayed label reset touches the view on the UI thread.
     * onDestroy removes anything still pending.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Closes the screen outright, skipping the step-back logic in handleBack.
     */
    override fun onCloseRequested() {
        finish()
    }
    /**
     * Order matters here: binding must exist before startCountdown touches views, and the
     * preference values must be read before loadHeadings and loadAstrologers build their requests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Status bar color
        try {
            // Wrapped in try so that a failed colour lookup only logs and the screen still opens.
            window.statusBarColor = getColor(R.color.black)
        } catch (e: Exception) {
            AppLogger.logError("Hex code is coming blank")
        }

        binding = RandomConnectBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        // The non-null assertion throws, and creation stops, if CleverTap has no default instance.
        cleverTapAPI = CleverTapAPI.getDefaultInstance(self)!!
        apiEndPointInterfaceList = ApiEndPointInterface.retrofit.create(ApiEndPointInterface::class.java)
        sharedPreferences = getSharedPreferences("userdetail", MODE_PRIVATE)

        // The string template turns the nullable preference into a non-null String.
        userTimeZone = "${sharedPreferences.getString("user_time_zone", "")}"
        userId = sharedPreferences.getLong("id", -1L)
        serviceType = AppConstants.SERVICE_TYPE
        sessionType = AppConstants.SESSION_TYPE
        appVersion = "${sharedPreferences.getString("app_version", "")}"
        languageId = sharedPreferences.getLong("language_id", 1L)

        // Written to the shared static before any response is parsed, so loadAstrologers maps
        // status 2 and unknown statuses to CHAT.
        ChatAstrologerlistActivity.consultationMode = AppConstants.CHAT_MODE

        // The on-screen back button, the back-press callback and onBackRequested all route through
        // handleBack, so they behave the same way.
        binding.btnBack.setOnClickListener {
            handleBack()
        }
        setBackPressCallback ( object : BaseActivity.BackPressCallback{
            override fun onBackPress() {
                handleBack()
            }
        })
        startCountdown()
        loadHeadings()
        loadAstrologers()
        // Fills the fixed mood, category and style lists and attaches the two button listeners.
        setDummyData()

    }



    /**
     * Requests server-driven texts and price options, then builds every adapter. setupAdapters
     * runs after success, after a parse failure and after onError, so the screen is built with
     * default headings even when the response is unusable.
     */
    private fun loadHeadings() {
        val requestModel = apiEndPointInterfaceList.getRandomConnectHeadings(userId, sessionType, serviceType)
        ApiRequestHelper.execute(
            classNameTag = self.localClassName,
            disposable = disposables,
            observable = requestModel,
            callback = object : ApiCallback {
                override fun onSuccess(response: ResponseBody) {
                    try {
                        val jsonObject = JSONObject(response.string())
                        // The comparison ignores case. A missing status key throws inside the try,
                        // which skips to setupAdapters with the defaults unchanged.
                        if(jsonObject.getString("status").equals("success",true)) {
                            // Each key is applied only when it is present and not JSON null. Any
                            // absent key keeps its default.
                            if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                                val dataObj = jsonObject.getJSONObject("data")
                                if (dataObj.has("heading1") && !dataObj.isNull("heading1")) {
                                    heading1 = dataObj.getString("heading1")
                                }
                                if (dataObj.has("buttonText") && !dataObj.isNull("buttonText")) {
                                    buttonText = dataObj.getString("buttonText")
                                    // Applied at once, unlike the headings, which wait for
                                    // setupAdapters.
                                    binding.btnConnect.setText(buttonText)
                                }
                                if (dataObj.has("buttonText1") && !dataObj.isNull("buttonText1")) {
                                    buttonText1 = dataObj.getString("buttonText1")
                                }
                                if (dataObj.has("buttonText2") && !dataObj.isNull("buttonText2")) {
                                    // The value is rendered as HTML, so markup in these four texts
                                    // is shown styled rather than as literal tags.
                                    binding.tvButtonText2.text =  Html.fromHtml(dataObj.getString("buttonText2"))
                                }
                                if (dataObj.has("buttonText3") && !dataObj.isNull("buttonText3")) {
                                    binding.tvButtonText3.text =  Html.fromHtml(dataObj.getString("buttonText3"))
                                }
                                if (dataObj.has("buttonText4") && !dataObj.isNull("buttonText4")) {
                                    binding.tvButtonText4.text =  Html.fromHtml(dataObj.getString("buttonText4"))
                                }
                                if (dataObj.has("buttonText5") && !dataObj.isNull("buttonText5")) {
                                    binding.tvButtonText5.text =  Html.fromHtml(dataObj.getString("buttonText5"))
                                }
                                if (dataObj.has("heading2") && !dataObj.isNull("heading2")) {
                                    heading2 = dataObj.getString("heading2")
                                }
                                if (dataObj.has("heading3") && !dataObj.isNull("heading3")) {
                                    heading3 = dataObj.getString("heading3")
                                }
                                if (dataObj.has("heading4") && !dataObj.isNull("heading4")) {
                                    heading4 = dataObj.getString("heading4")
                                }

                                if (dataObj.has("priceRange") && !dataObj.isNull("priceRange")) {
                                    // Each entry must carry displayPrice and actualPrice. A
                                    // missing key throws, and the entries added before it stay in
                                    // priceItems.
                                    val priceArray= dataObj.getJSONArray("priceRange")
                                    val arrayLength = priceArray.length()
                                    for (i in 0 until arrayLength) {
                                        val tempObject = priceArray.getJSONObject(i)
                                        val displayPrice = tempObject.getString("displayPrice")
                                        val actualPrice = tempObject.getString("actualPrice")
                                        // The index becomes the id that the price click matches
                                        // on. Example: a two-entry array yields ids 0 and 1, and
                                        // the entries start unselected.
                                        val priceModelTemp = PriceModel(i, displayPrice, actualPrice, false)
                                        priceItems.add(priceModelTemp)
                                    }
                                }
                            }
                        }else{
                            // A non-success status shows the server's reason when it has one, and
                            // a generic message otherwise.
                            if (jsonObject.has("reason") && !jsonObject.isNull("reason")) {
                                AppUtils.showMessage(self, jsonObject.getString("reason"))
                            }else{
                                AppUtils.showMessage(self, self.resources.getString(R.string.something_went_wrong))
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Build UI after we have headings
                    setupAdapters()
                }

                override fun onError(e: Throwable) {
                    // Hides any shared loader before falling back to default headings.
                    LoaderUtil.hide()

                    setupAdapters()
                }

                override fun onComplete() {}
            }
        )
    }

    /**
     * Requests astrologers using the current priceRange and selectedStyleId, so it is called once
     * at start and again after each price pick. The numeric and boolean arguments are fixed here
     * and only those two values vary.
     */
    private fun loadAstrologers() {
        // Read from preferences on every call, so a value stored later is used by the next
        // request.
        val countryCode = "${sharedPreferences.getString("country_code_from_ip", "")}"
        val requestModel = apiEndPointInterfaceList.getRandomAstrologerList2(
            serviceType,
            sessionType,
            1,
            userTimeZone,
            userId,
            0,
            1000,
            appVersion,
            0,
            false,
            false,
            false,
            languageId,
            false,
            "",
            countryCode,
            false,
            false,
            false,
            "0",
            true,
            priceRange,
            selectedStyleId
        )
        ApiRequestHelper.execute(
            classNameTag = self.localClassName,
            disposable = disposables,
            observable = requestModel,
            callback = object : ApiCallback {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(response: ResponseBody?) {
                    try {
                        if(response != null) {
                            astrologerItems.clear()
                            val jsonResponse = JSONObject(response.string())
                            // A missing content array throws before the loop, so the list stays
                            // cleared.
                            val content = jsonResponse.getJSONArray("content")
                            val temp = ArrayList<Astrologer>()
                            for (i in 0 until content.length()) {
                                val astroObject = content.getJSONObject(i)
                                val astroModel = Astrologer(astroObject)
                                // id is read without a presence check, so an entry lacking it
                                // throws and ends parsing for the whole response.
                                astroModel.setId(astroObject.getLong("id"))
                                // Each optional field below falls back to a fixed value when
                                // absent or null, so every model is fully set even from a sparse
                                // entry.
                                if (astroObject.has("name") && !astroObject.isNull("name"))
                                    astroModel.setName(astroObject.getString("name"))
                                else
                                    astroModel.setName("")

                                if (astroObject.has("exp") && !astroObject.isNull("exp"))
                                    astroModel.setExp(astroObject.getString("exp"))
                                else
                                    astroModel.setExp("0 year")

                                if (astroObject.has("isPo") && !astroObject.isNull("isPo"))
                                    astroModel.setPo(astroObject.getBoolean("isPo"))
                                else
                                    astroModel.setPo(false)

                                // Only a positive number sets the active flag. Zero, a negative
                                // value, null or an absent key all give false with the value 0.
                                if (astroObject.has("fo") && !astroObject.isNull("fo") && astroObject.getInt("fo")>0) {
                                    astroModel.setFoActive(true)
                                    astroModel.setFo(astroObject.getInt("fo"))
                                }
                                else{
                                    astroModel.setFoActive(false)
                                    astroModel.setFo(0)
                                }

                                if (astroObject.has("isBoostOn") && !astroObject.isNull("isBoostOn"))
                                    astroModel.setBoostOn(astroObject.getBoolean("isBoostOn"))
                                else
                                    astroModel.setBoostOn(false)

                                if (astroObject.has("isFavourite") && !astroObject.isNull("isFavourite"))
                                    astroModel.setFavourite(astroObject.getBoolean("isFavourite"))
                                else
                                    astroModel.setFavourite(false)

                                if (astroObject.has("offerDisplayName") && !astroObject.isNull("offerDisplayName"))
                                    astroModel.setOfferDisplayName(astroObject.getString("offerDisplayName"))
                                else
                                    astroModel.setOfferDisplayName("")

                                if (astroObject.has("label") && !astroObject.isNull("label"))
                                    astroModel.setLabel(astroObject.getString("label"))
                                else
                                    astroModel.setLabel("")

                                // Each language entry must be an object with a language key.
                                // Example: [{"language":"Hindi"},{"language":"English"}] becomes
                                // "Hindi, English".
                                if (astroObject.has("languages") && !astroObject.isNull("languages")) {
                                    val languages = ArrayList<String>()
                                    val languageArr = astroObject.getJSONArray("languages")
                                    for (j in 0 until languageArr.length()) {
                                        val languageObj = languageArr.getJSONObject(j)
                                        val language = languageObj.getString("language")
                                        languages.add(language)
                                    }
                                    astroModel.setLanguages(TextUtils.join(", ", languages))
                                } else {
                                    astroModel.setLanguages("")
                                }

                                if (astroObject.has("picId") && !astroObject.isNull("picId"))
                                    astroModel.setPicId(astroObject.getString("picId"))
                                else
                                    astroModel.setPicId("")

                                if (astroObject.has("notify") && !astroObject.isNull("notify"))
                                    astroModel.setNotify(astroObject.getBoolean("notify"))
                                else
                                    astroModel.setNotify(false)

                                // An absent rating is treated as 5.0, not 0.
                                if (astroObject.has("rating") && !astroObject.isNull("rating"))
                                    astroModel.setRating(astroObject.getDouble("rating"))
                                else
                                    astroModel.setRating(5.0)

                                // topOrder is true when order is 0 or absent. Example: order 3
                                // gives setOrder(3) and topOrder false.
                                if (astroObject.has("order") && !astroObject.isNull("order")){
                                    astroModel.setOrder(astroObject.getInt("order"))
                                    astroModel.setTopOrder(astroObject.getInt("order") == 0)
                                }else{
                                    astroModel.setOrder(0)
                                    astroModel.setTopOrder(true);
                                }

                                if (astroObject.has("tick") && !astroObject.isNull("tick"))
                                    astroModel.setTick(astroObject.getBoolean("tick"))
                                else
                                    astroModel.setTick(false)

                                if (astroObject.has("wt") && !astroObject.isNull("wt"))
                                    astroModel.setWt(astroObject.getInt("wt"))
                                else{
                                    astroModel.setWt(0)
                                }


                                if (astroObject.has("next") && !astroObject.isNull("next"))
                                    astroModel.setNext(astroObject.getString("next"))
                                else
                                    astroModel.setNext("")


                                if (astroObject.has("isFirstSession") && !astroObject.isNull("isFirstSession"))
                                    astroModel.setFirstSession(astroObject.getBoolean("isFirstSession"))
                                else
                                    astroModel.setFirstSession(false)

                                if (astroObject.has("labelId") && !astroObject.isNull("labelId")) {
                                    astroModel.setLabelId(astroObject.getInt("labelId"))
                                } else {
                                    astroModel.setLabelId(0)
                                }

                                if (astroObject.has("tag") && !astroObject.isNull("tag")) {
                                    astroModel.setTag(astroObject.getString("tag"))
                                } else {
                                    astroModel.setTag("")
                                }

                                // A missing status is treated as "2", which leads to the same
                                // result as the else branch.
                                val status = if (astroObject.has("status") && !astroObject.isNull("status"))
                                    astroObject.getString("status")
                                else
                                    "2"

                                // Maps the numeric status text to a display status. 4 also sets
                                // the busy flag alongside BUSY, while 2 and any unlisted value
                                // take CHAT or Call from consultationMode.
                                when {
                                    status.equals("1", true) -> astroModel.setStatus("BUSY")
                                    status.equals("2", true) -> {
                                        if (ChatAstrologerlistActivity.consultationMode == AppConstants.CHAT_MODE) {
                                            astroModel.setStatus("CHAT")
                                        } else {
                                            astroModel.setStatus("Call")
                                        }
                                    }
                                    status.equals("3", true) -> astroModel.setStatus("OFFLINE")
                                    status.equals("4", true) -> {
                                        astroModel.setBusyFlag(true)
                                        astroModel.setStatus("BUSY")
                                    }
                                    status.equals("5", true) -> astroModel.setStatus("ASK")
                                    status.equals("6", true) -> astroModel.setStatus("INPROGRESS")
                                    status.equals("7", true) -> astroModel.setStatus("NOTAVILABLE")
                                    else -> {
                                        if (ChatAstrologerlistActivity.consultationMode == AppConstants.CHAT_MODE) {
                                            astroModel.setStatus("CHAT")
                                        } else {
                                            astroModel.setStatus("Call")
                                        }
                                    }
                                }
                                temp.add(astroModel)
                            }
                            // LinkedHashSet drops entries that Astrologer's equality treats as
                            // duplicates and keeps the first-seen order.
                            val uniqueList: Set<Astrologer> = LinkedHashSet(temp)
                            astrologerItems.addAll(uniqueList)
                            // randomConnectAstrologerAdapter is lateinit, so it is notified only
                            // once setupAdapters has run; setupAdapters hands it this same list.
                            if (::randomConnectAstrologerAdapter.isInitialized) randomConnectAstrologerAdapter.notifyDataSetChanged()
                            // An empty result swaps the list for the no-match layout and shows
                            // Update Preference, whose listener moves currentPage back to 4.
                            if (astrologerItems.size == 0) {
                                binding.rvAstrologers.visibility= View.GONE
                                binding.layoutNoMatch.visibility= View.VISIBLE
                                binding.btnUpdatePreference.visibility= View.VISIBLE
                            } else {
                                binding.rvAstrologers.visibility = View.VISIBLE
                                binding.layoutNoMatch.visibility= View.GONE
                                binding.btnUpdatePreference.visibility= View.GONE
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    // On failure, only the loader is hidden; the previous list and its visibility
                    // stay as they were.
                    LoaderUtil.hide()
                }

                override fun onComplete() {

                }
            }
        )
    }

    /**
     * Steps 2 to 5 move back one step, and 6 goes back to 4. Each step pushes a Back_Page_Click
     * event with a page label. Step 1 finishes the activity, and any other value does nothing.
     * Only the counter and the event change here.
     */
    private fun handleBack() {
        when (currentPage) {
            1 -> finish()
            2 -> {
                currentPage = 1
                cleverTapAPI.pushEvent("Back_Page_Click", hashMapOf<String, Any>("Current Page" to "Mood"))
            }
            3 -> {
                currentPage = 2
                cleverTapAPI.pushEvent("Back_Page_Click", hashMapOf<String, Any>("Current Page" to "Problem"))
            }
            4 -> {
                currentPage = 3
                cleverTapAPI.pushEvent("Back_Page_Click", hashMapOf<String, Any>("Current Page" to "astro_type"))
            }
            5 -> {
                currentPage = 4
                cleverTapAPI.pushEvent("Back_Page_Click", hashMapOf<String, Any>("Current Page" to "Price"))
            }
            6 -> {
                currentPage = 4
                cleverTapAPI.pushEvent("Back_Page_Click", hashMapOf<String, Any>("Current Page" to "Price"))
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupAdapters() {
        // Set dynamic headings
        binding.tvHeading1.text = heading1
        binding.tvHeading2.text = heading2
        binding.tvHeading3.text = heading3
        binding.tvHeading4.text = heading4

        randomConnectMoodAdapter = MoodAdapter(self, moodItems, object : MoodAdapter.OnItemClickListener {
            override fun onItemClick(data: MoodModel) {
                val map = HashMap<String, Any>()
                map.put("type", "mood")
                map.put("button_name", data.getName())
                cleverTapAPI.pushEvent("Find_my_astrologer_click", map)
                currentPage = 2
                val size = moodItems.size
                for (i in 0 until size) {
                    // Selection is matched by id, so exactly one mood stays selected when ids are
                    // unique.
                    moodItems[i].setSelected(data.getId() == moodItems[i].getId())
                    randomConnectMoodAdapter.notifyDataSetChanged()
                }
            }
        })
        binding.rvMoods.adapter = randomConnectMoodAdapter

        randomConnectCategoryAdapter = CategoryAdapter(self, categoryItems, object : CategoryAdapter.OnItemClickListener {
            override fun onItemClick(data: RandomConnectCategoryModel) {
                val map = HashMap<String, Any>()
                map.put("type", "problem")
                map.put("button_name", data.name)
                cleverTapAPI.pushEvent("Find_my_astrologer_click", map)
                currentPage = 3
                val size = categoryItems.size
                for (i in 0 until size) {
                    categoryItems[i].isSelected = data.id == categoryItems[i].id
                    randomConnectCategoryAdapter.notifyDataSetChanged()
                }
            }
        })
        binding.rvCategories.adapter = randomConnectCategoryAdapter

        randomConnectStyleAdapter = StyleAdapter(self, styleItems, object : StyleAdapter.OnItemClickListener {
            override fun onItemClick(data: RandomConnectStyleModel) {
                val map = HashMap<String, Any>()
                map.put("type", "astrologer_type")
                map.put("button_name", data.name)
                cleverTapAPI.pushEvent("Find_my_astrologer_click", map)
                currentPage = 4
                val size = styleItems.size
                for (i in 0 until size) {
                    if (data.id == styleItems[i].id) {
                        styleItems[i].isSelected = true
                        // The All entry uses id -1, which maps to null so the request carries no
                        // style id. The new style takes effect on the next loadAstrologers call,
                        // which only the price click triggers.
                        selectedStyleId = if (styleItems[i].id == -1) {
                            null
                        } else {
                            styleItems[i].id
                        }
                    } else {
                        styleItems[i].isSelected = false
                    }
                    randomConnectStyleAdapter.notifyDataSetChanged()
                }
            }
        })
        binding.rvStyles.adapter = randomConnectStyleAdapter

        randomConnectPriceAdapter = PriceAdapter(self, priceItems, object : PriceAdapter.OnItemClickListener {
            override fun onItemClick(data: PriceModel) {
                val map = HashMap<String, Any>()
                map.put("type", "price")
                map.put("button_name", data.getDisplayPrice())
                cleverTapAPI.pushEvent("Find_my_astrologer_click", map)
                val size = priceItems.size
                for (i in 0 until size) {
                    if (data.getId() == priceItems[i].getId()) {
                        priceItems[i].setSelected(true)
                        // The chosen entry's actualPrice becomes the range for the reload below.
                        // The steps run in order: the selection is marked, then the page moves to
                        // 5, then the request goes out.
                        priceRange = priceItems[i].getActualPrice()
                    } else {
                        priceItems[i].setSelected(false)
                    }
                    randomConnectPriceAdapter.notifyDataSetChanged()
                }
                currentPage = 5
                loadAstrologers()
            }
        })
        binding.rvPrices.adapter = randomConnectPriceAdapter

        randomConnectAstrologerAdapter = AstrologerAdapter(
            self,
            astrologerItems,
            object : AstrologerAdapter.OnItemClickListener {
                override fun onItemClick(data: Astrologer, finalPosition: Int, status: String) {
                    // Every astrologer tap logs the same event, then passes the item, its position
                    // and its status string to the inherited handler.
                    cleverTapAPI.pushEvent("Perfect_astrologer_chat_click")
                    handleAstrologerAction(data,finalPosition,status)
                }
            }
        )
        binding.rvAstrologers.adapter = randomConnectAstrologerAdapter
    }

    @SuppressLint("SetTextI18n")
    private fun setDummyData() {
        // Moods
        moodItems.add(MoodModel(0, "Happy", R.drawable.random_connect_happy, false))
        moodItems.add(MoodModel(1, "Sad", R.drawable.random_connect_sad, false))
        moodItems.add(MoodModel(2, "Neutral", R.drawable.random_connect_neutral, false))

        // Categories / Problems
        categoryItems.add(RandomConnectCategoryModel(0, "Love", R.drawable.random_connect_category_love, false))
        categoryItems.add(RandomConnectCategoryModel(1, "Career", R.drawable.random_connect_category_career, false))
        categoryItems.add(RandomConnectCategoryModel(2, "Marriage", R.drawable.random_connect_category_marriage, false))
        categoryItems.add(RandomConnectCategoryModel(3, "Finance", R.drawable.random_connect_category_finance, false))
        categoryItems.add(RandomConnectCategoryModel(4, "Family", R.drawable.random_connect_category_family, false))
        categoryItems.add(RandomConnectCategoryModel(5, "Health", R.drawable.random_connect_category_health, false))
        categoryItems.add(RandomConnectCategoryModel(6, "Legal", R.drawable.random_connect_category_legal, false))
        categoryItems.add(RandomConnectCategoryModel(7, "Education", R.drawable.random_connect_category_education, false))

        // Styles
        styleItems.add(RandomConnectStyleModel(1, "Vedic Astrology", R.drawable.random_connect_style_vedic, false))
        styleItems.add(RandomConnectStyleModel(10, "Tarot Reading", R.drawable.random_connect_style_tarot, false))
        styleItems.add(RandomConnectStyleModel(-1, "All", R.drawable.random_connect_style_all, false))

        // Go to List
        binding.btnGoToList.setOnClickListener {

            val map = HashMap<String, Any>()
            map.put("button_name", "Go to List")
            cleverTapAPI.pushEvent("Finding_astrologer_click", map)
            binding.btnConnect.setText(buttonText1)
            // Shows buttonText1 briefly, then restores buttonText after 3000 ms.
            mainHandler.postDelayed({
                binding.btnConnect.setText(buttonText)
            }, 3000)
            // Only the first entry is used, always with status CHAT. An empty list shows the
            // generic error message.
            if (astrologerItems.size != 0) {
                handleAstrologerAction(astrologerItems[0],0,"CHAT")
            } else {
                AppUtils.showMessage(self, self.resources.getString(R.string.something_went_wrong))
            }
        }

        binding.btnUpdatePreference.setOnClickListener {
            val map = HashMap<String, Any>()
            map.put("button_name", "Update Preference")
            cleverTapAPI.pushEvent("Astrologer_Nomatch_click", map)
            // Only the counter changes, to the style step.
            currentPage = 4
        }


        binding.rvAstrologers.setOnClickListener {

        }
    }


    /**
     * Hides the bullets and Go to List, starts the animation, then runs a 5000 ms timer ticking
     * every 1000 ms. onFinish shows every bullet and the button whatever the ticks did.
     */
    private fun startCountdown() {
        binding.layoutSearching.visibility = View.VISIBLE
        binding.animationView.start()
        binding.tvBullet1.visibility= View.GONE
        binding.tvBullet2.visibility= View.GONE
        binding.tvBullet3.visibility= View.GONE
        binding.tvBullet4.visibility= View.GONE
        binding.btnGoToList.visibility= View.GONE
        countDownTimer = object : CountDownTimer(5000, 1000) {

            // Since when takes the first matching range, a boundary value such as exactly 3000
            // reveals bullet 1. Example: a tick reporting 3990 ms left also reveals bullet 1.
            override fun onTick(millisUntilFinished: Long) {
                // Reveal one bullet per second
                when (millisUntilFinished) {
                    in 3000..4000 -> {
                        fadeVisibility(binding.tvBullet1, View.VISIBLE,400)
                    }
                    in 2000..3000 -> {
                        fadeVisibility(binding.tvBullet2, View.VISIBLE,400)
                    }
                    in 1000..2000 -> {
                        fadeVisibility(binding.tvBullet3, View.VISIBLE,400)
                    }
                    in 0..500 ->{
                        fadeVisibility(binding.tvBullet4, View.VISIBLE,400)
                        // Go to List fades in on this tick only if a price has already been
                        // picked; onFinish shows it anyway.
                        if (currentPage == 5){
                            fadeVisibility(binding.btnGoToList, View.VISIBLE,400)
                        }
                    }
                }
            }

            override fun onFinish() {
                binding.tvTitle.text= resources.getString(R.string.Congratulations)
                binding.tvSubtitle.text= resources.getString(R.string.found_your_astrologer)
                binding.tvBullet1.visibility= View.VISIBLE
                binding.tvBullet2.visibility= View.VISIBLE
                binding.tvBullet3.visibility= View.VISIBLE
                binding.tvBullet4.visibility= View.VISIBLE
                binding.btnGoToList.visibility= View.VISIBLE
            }
        }.start()
    }



    /**
     * Back requests through this override follow the same step logic as the back button.
     */
    override fun onBackRequested() {
        handleBack()
    }

    /**
     * Starting a delayed transition on the parent before setting visibility makes the change
     * animate as a fade limited to this view. The cast throws if the view has no ViewGroup parent.
     */
    fun fadeVisibility(view: View, state: Int, duration: Long) {
        val transition = Fade()
        transition.duration = duration
        transition.addTarget(view)

        TransitionManager.beginDelayedTransition(view.parent as ViewGroup, transition)
        view.visibility = state
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the disposables drops pending responses, so their callbacks do not reach views
        // of a destroyed screen.
        disposables.clear()
        // Passing null removes every pending post, including the delayed label reset.
        mainHandler.removeCallbacksAndMessages(null)
        try {
            if (countDownTimer != null) {
                countDownTimer?.cancel()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
