/*
 * Shows consultant story groups passed in the intent as a full-screen swipeable ViewPager2 and
 * starts on the requested page. Each page is built by StoryPagerAdapter and calls back into this
 * activity through StoryActionListener to move between pages, close the screen or ask for
 * astrologer details. A detail request fetches one astrologer, parses the JSON into an Astrologer,
 * stores it in astrologerDetails and starts a chat or call order. A second listener, registered
 * with the base activity, routes call and chat taps through WaitlistLauncher to a waitlist screen
 * or the free-chat list. Its onPlaceOrder builds an order from the astrologerDetails and
 * serviceType that the last detail fetch stored. initViews must run after the binding is inflated,
 * and onDestroy releases the network subscriptions and the adapter.
 */
package com.raldevo.featureStories

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.viewpager2.widget.ViewPager2

import com.raldevo.activities.UserWaitlistActivity
import com.raldevo.chatModule.FreeChatAstrologerlistActivity
import com.raldevo.controller.ApiEndPointInterface
import com.raldevo.controller.AppController
import com.raldevo.models.AppPreferencesHolder
import com.raldevo.models.Astrologer
import com.raldevo.presentation.base.BaseActivity
import com.clevertap.android.sdk.CleverTapAPI

import com.raldevo.featureStories.StoryAnalytics

import com.raldevo.databinding.InfiniteStoriesBinding

import io.reactivex.Observable

import com.raldevo.orders.OrderRequest

import com.raldevo.listeners.AstrologerActionListener

import okhttp3.ResponseBody

import org.json.JSONObject

import com.raldevo.featureStories.StoryPageListener

import io.reactivex.disposables.CompositeDisposable

import com.raldevo.featureStories.StoryPageTransformer

import com.raldevo.utils.AppConstants
import com.raldevo.utils.AppUtils
import com.raldevo.utils.AnalyticsTracker
import com.raldevo.network.ApiCallback
import com.raldevo.utils.WaitlistLauncher

/**
 * Implements StoryPage.StoryActionListener so that pages can drive navigation, closing and order
 * requests back through this activity.
 */
class InfiniteStoriesActivity : BaseActivity(),
    StoryPage.StoryActionListener {

    private lateinit var cleverTapAPI: CleverTapAPI
    private lateinit var binding: InfiniteStoriesBinding
    /**
     * Listener of the page most recently selected; it is replaced after every page selection and
     * stays null until the first posted selection has run.
     */
    private var pageListener: StoryPageListener? = null
    private lateinit var viewpagerAdapter: StoryPagerAdapter
    /**
     * Built from primaryRetrofit; fetchAstrologerDetails sends its detail request through this
     * instance.
     */
    private lateinit var retrofitListInstance: ApiEndPointInterface
    private lateinit var retrofitDetailInstance: ApiEndPointInterface

    /**
     * Handed to AppUtils.executeRequest for each detail request and disposed in onDestroy.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * One entry per pager page, in the same order as consultantStoriesList.storiesList, so a pager
     * position can index either list when exits are tracked.
     */
    private var consultantStories: List<ConsultantStoryListItem> = emptyList()
    private var consultantStoriesList = ConsultantStoriesList()
    private var lastSelectedId: Long = -1
    /**
     * Read from shared prefs in initViews; stays -1 when the "id" preference is absent, and that
     * value is then sent in requests and orders.
     */
    private var userId: Long = -1
    /**
     * Replaced by each successful detail fetch; onPlaceOrder builds its orders from it, so before
     * any fetch succeeds it is a default-constructed Astrologer.
     */
    private var astrologerDetails = Astrologer()

    private var pageSource: String = ""
    /**
     * Starts as chat, is overwritten by every fetchAstrologerDetails call and is read by
     * onPlaceOrder to pick the order type; any value other than the chat or call id makes
     * onPlaceOrder do nothing.
     */
    private var serviceType: Int = AppConstants.CHAT_SERVICE_ID

    /**
     * No code in this class assigns it after declaration, so every order built here carries -1.
     */
    private var sessionId: Long = -1
    /**
     * One entry per story across all groups, in group order; for example, groups holding 2 and 3
     * stories give 5 URLs.
     */
    private var storyIds: MutableList<String> = mutableListOf()

    /**
     * Reads binding.viewPager, so it must run after onCreate has inflated the binding. It builds
     * the API clients, reads the user id, unpacks the intent, wires up the pager and finally
     * registers the action listener.
     */
    private fun initViews() {
        retrofitListInstance = ApiEndPointInterface.primaryRetrofit
            .create(ApiEndPointInterface::class.java)

        retrofitDetailInstance = ApiEndPointInterface.secondaryRetrofit
            .create(ApiEndPointInterface::class.java)
        // Must be assigned before any waitlist callback pushes an event, because reading an
        // unassigned lateinit property throws.
        cleverTapAPI = AppController.getCleverTapInstance()

        // Falls back to -1 when the preference has never been written.
        userId = AppController.getSharedPrefs().getLong("id", -1)

        // Get consultant stories list and start position from intent
        val intent = intent
        // API 33 and above use the type-safe getParcelableExtra and older versions use the
        // deprecated overload. A missing extra falls back to an empty ConsultantStoriesList, so
        // the pager then has no pages.
        consultantStoriesList = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(
            "consultantStoriesList",
            ConsultantStoriesList::class.java
        )
        else
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<ConsultantStoriesList>("consultantStoriesList"))
                ?: ConsultantStoriesList()

        // Kept as a separate reference so that navigation bounds checks use the same list the
        // adapter was built from.
        consultantStories = consultantStoriesList.storiesList

        storyIds = consultantStories.flatMap { story ->
            story.stories.map { it.storyUrl }
        }.toMutableList()

        // Defaults to 0. ViewPager2.setCurrentItem clamps an out-of-range value to the last page,
        // so position 10 with 4 groups opens page 3.
        val startPosition = getIntent().getIntExtra("position", 0)
        val viewPager = binding.viewPager


        // Receives a new ArrayList copy, so a later reassignment of consultantStories does not
        // change what the adapter holds.
        viewpagerAdapter = StoryPagerAdapter(
            this,
            this,
            ArrayList(consultantStories)
        )


        viewPager.adapter = viewpagerAdapter

        // Every selection, whether from a swipe, from setCurrentItem or from the initial jump,
        // goes through this callback.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The lookup is posted to the view's message queue, so it runs after the current
                // selection and layout pass has finished rather than inside the callback.
                binding.viewPager.post {
                    // Replaces the previous page's listener; when the adapter has none for this
                    // position, the safe call on the next line does nothing.
                    pageListener = viewpagerAdapter.getPageListener(position)
                    pageListener?.onPageVisible(position)
                }
            }


        })
        // Applied to every visible page as it scrolls, so it also affects the animated moves made
        // by onStoryAdvance.
        viewPager.setPageTransformer(StoryPageTransformer())



        // Set initial page after adapter is attached
        viewPager.setCurrentItem(startPosition, false)

        // Setup Waitlist Listener
        setupWaitlistListener()
    }

    /**
     * Registers a listener with BaseActivity. The call and chat handlers each build a new
     * WaitlistLauncher per tap and hand it a callback that receives a designNumber deciding which
     * screen opens.
     */
    private fun setupWaitlistListener() {
        setAstrologerActionListener(object : AstrologerActionListener {
            override fun onCallClick(astrologerId: Long, universalAstrologerListModel: Astrologer, fromCarousel: Boolean) {
                // Use WaitlistLauncher to handle call waitlist logic
                val waitlistLauncher = WaitlistLauncher(this@InfiniteStoriesActivity, AppController.getSharedPrefs())
                // Logged before launch, so the action is counted even when the callback opens
                // nothing.
                AnalyticsTracker.trackAction("call","stories_list")
                waitlistLauncher.launch(astrologerId,
                    { designNumber ->
                        if (designNumber == 1 || designNumber == 2) {
                            // Only design numbers 1 and 2 reach this block; for any other value a
                            // call tap opens no screen.
                            try {
                                val params1 = HashMap<String, Any>()
                                params1["source"] = "profile"
                                params1["type"] = "Call"
                                // is_greater_than_3 is false for design 1 and true for design 2.
                                if (designNumber == 1)
                                    params1["is_greater_than_3"] = false
                                else
                                    params1["is_greater_than_3"] = true

                                // Uses the cleverTapAPI instance assigned in initViews.
                                cleverTapAPI.pushEvent("Waitlist2_pageview", params1)
                            } catch (ex: Exception) {
                                // A failure while building or pushing the event is only printed,
                                // so the waitlist screen still opens.
                                ex.printStackTrace()
                            }
                            val intent = Intent(this@InfiniteStoriesActivity, UserWaitlistActivity::class.java)
                            // The id is the clicked astrologerId.
                            intent.putExtra("consultantId", astrologerId)
                            // The call flow sends CALL_SERVICE_ID and "Call"; the chat handler
                            // below sends the chat id and "Chat" but otherwise passes the same
                            // extras.
                            intent.putExtra("serviceId", AppConstants.CALL_SERVICE_ID)
                            intent.putExtra("orderType", "Call")
                            // The offer flag is taken from the clicked astrologer's model.
                            intent.putExtra("isOffer", universalAstrologerListModel.getPoSo())
                            intent.putExtra("astrologerDetails", universalAstrologerListModel)
                            intent.putExtra("designNumber", designNumber)
                            startActivity(intent)
                        }
                    }
                )
            }

            // Matches onCallClick for design numbers 1 and 2; any other design number leaves this
            // screen for the free-chat astrologer list.
            override fun onChatClick(astrologerId: Long, universalAstrologerListModel: Astrologer, fromCarousel: Boolean) {
                // Use WaitlistLauncher to handle chat waitlist logic
                val waitlistLauncher = WaitlistLauncher(this@InfiniteStoriesActivity, AppController.getSharedPrefs())
                AnalyticsTracker.trackAction("chat","stories_list")
                waitlistLauncher.launch(astrologerId,
                    { designNumber ->
                        if (designNumber == 1 || designNumber == 2) {
                            try {
                                val params1 = HashMap<String, Any>()
                                params1["source"] = "profile"
                                params1["type"] = "Chat"
                                if (designNumber == 1)
                                    params1["is_greater_than_3"] = false
                                else
                                    params1["is_greater_than_3"] = true

                                cleverTapAPI.pushEvent("Waitlist2_pageview", params1)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                            val intent = Intent(this@InfiniteStoriesActivity, UserWaitlistActivity::class.java)
                            intent.putExtra("consultantId", astrologerId)
                            intent.putExtra("serviceId", AppConstants.CHAT_SERVICE_ID)
                            intent.putExtra("orderType", "Chat")
                            intent.putExtra("isOffer", universalAstrologerListModel.getPoSo())
                            intent.putExtra("astrologerDetails", universalAstrologerListModel)
                            intent.putExtra("designNumber", designNumber)
                            startActivity(intent)
                        } else {
                            val intent = Intent(this@InfiniteStoriesActivity, FreeChatAstrologerlistActivity::class.java)
                            // NEW_TASK together with CLEAR_TASK clears the current task and makes
                            // the free-chat list its new root; the finish() that follows also ends
                            // this activity.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            intent.putExtra("from", 2)
                            intent.putExtra("id", astrologerId)
                            startActivity(intent)
                            finish()
                        }
                    }
                )
            }

            // Uses the serviceType and astrologerDetails stored by the last fetchAstrologerDetails
            // call. It marks its orders with WAITLIST_ORDER_SOURCE, while the fetch's own success
            // path uses STORY_ORDER_SOURCE.
            override fun onPlaceOrder() {
                if (serviceType == AppConstants.CHAT_SERVICE_ID) {
                    // Handle Chat
                    val orderRequest = OrderRequest(
                        AppConstants.CHAT_SERVICE_ID,
                        userId,
                        sessionId,
                        null, null, null,
                        pageSource,
                        AppUtils.getAppVersion(this@InfiniteStoriesActivity),
                        astrologerDetails.getOrderPrice(),
                        AppConstants.WAITLIST_ORDER_SOURCE,
                        astrologerDetails.getOrderInfo(),
                        false, null, null, false, null, null, "", null
                    )
                    // These setters run on the constructed request before startOrder, attaching
                    // the stored astrologer, marking no offer and flagging the order as coming
                    // from stories.
                    orderRequest.setAstrologerDetails(astrologerDetails)
                    orderRequest.setOfferApplied(false)
                    orderRequest.setFromStories(true)
                    startOrder(orderRequest)
                } else if (serviceType == AppConstants.CALL_SERVICE_ID) {
                    // Handle Call
                    val orderRequest = OrderRequest(
                        AppConstants.CALL_SERVICE_ID,
                        userId,
                        sessionId,
                        null, null, null,
                        pageSource,
                        AppUtils.getAppVersion(this@InfiniteStoriesActivity),
                        astrologerDetails.getOrderPrice(),
                        AppConstants.WAITLIST_ORDER_SOURCE,
                        astrologerDetails.getOrderInfo(),
                        false, null, null, true, null, null, "", null
                    )
                    // The call order differs from the chat order above only in its service id and
                    // in the fifteenth constructor argument, which is true here and false for
                    // chat.
                    orderRequest.setAstrologerDetails(astrologerDetails)
                    orderRequest.setOfferApplied(false)
                    orderRequest.setFromStories(true)
                    startOrder(orderRequest)
                }
            }
        })
    }

    private fun fetchAstrologerDetails(serviceType: Int, astrologerId: Long) {
        // This is stored before the request goes out, so onPlaceOrder sees the type requested most
        // recently. The success callback uses the type passed to this call. A later call
        // overwrites it even if an earlier response is still pending.
        this.serviceType = serviceType

        // The request always passes CHAT_SERVICE_ID as its last argument and the negation of the
        // filter preference as its third; the serviceType parameter only chooses which order
        // starts after a success.
        val request: Observable<ResponseBody> = retrofitListInstance.getSingleAstrologerDetail(
            astrologerId,
            userId,
            !AppPreferencesHolder.isFilterEnabled(),
            false,
            true,
            AppConstants.CHAT_SERVICE_ID
        )

        // The response is handled only in onSuccess; onError and onComplete do nothing.
        AppUtils.executeRequest("getAstrologerStatus", compositeDisposable, request, object : ApiCallback {
            override fun onSuccess(response: ResponseBody) {
                try {
                    // An OkHttp ResponseBody can be read only once, so the whole body is read into
                    // a string before it is parsed.
                    val res = response.string()
                    val jsonRootObject = JSONObject(res)

                    // A status other than "success" (case ignored) ends the callback without
                    // changes; a missing status key makes getString throw, and the catch below
                    // handles it.
                    if (jsonRootObject.getString("status").equals("success", ignoreCase = true)) {
                        val jsonObject = jsonRootObject.getJSONObject("data")
                        // The Astrologer is built from the whole data object first, and then the
                        // fields below are set explicitly, each with a default when the key is
                        // absent or JSON null.
                        val astrologer = Astrologer(jsonObject)
                        // id has no default: a missing id throws here, which skips the rest,
                        // leaves astrologerDetails unchanged and starts no order.
                        astrologer.setId(jsonObject.getLong("id"))
                        if (jsonObject.has("name") && !jsonObject.isNull("name")) {
                            astrologer.setName(jsonObject.getString("name"))
                        } else {
                            astrologer.setName("")
                        }

                        if (jsonObject.has("offerDisplayName") && !jsonObject.isNull("offerDisplayName")) {
                            astrologer.setOfferDisplayName(jsonObject.getString("offerDisplayName"))
                        } else {
                            astrologer.setOfferDisplayName("")
                        }

                        // Expects an array of objects that each carry a "language" key; two
                        // entries with "A" and "B" give "A, B", and an empty array gives an empty
                        // string.
                        if (jsonObject.has("languages") && !jsonObject.isNull("languages")) {
                            val listOfLanguages = ArrayList<String>()
                            val jsonArrayLanguage = jsonObject.getJSONArray("languages")
                            val length = jsonArrayLanguage.length()
                            for (i in 0 until length) {
                                val jsonObject1 = jsonArrayLanguage.getJSONObject(i)
                                listOfLanguages.add(jsonObject1.getString("language"))
                            }
                            astrologer.setLanguages(TextUtils.join(", ", listOfLanguages))
                        } else {
                            astrologer.setLanguages("")
                        }

                        if (jsonObject.has("pic") && !jsonObject.isNull("pic")) {
                            // The server sends a relative path, which is prefixed with
                            // PIC_BASE_URL to form the full picture location.
                            astrologer.setPic(AppConstants.PIC_BASE_URL + jsonObject.getString("pic"))
                        } else {
                            astrologer.setPic("")
                        }

                        // A missing or null price falls back to 1100.
                        if (jsonObject.has("price") && !jsonObject.isNull("price")) {
                            astrologer.setPrice(jsonObject.getInt("price"))
                        } else {
                            astrologer.setPrice(1100)
                        }

                        // A missing status defaults to "2", which maps to "Call" below.
                        val status = if (jsonObject.has("status") && !jsonObject.isNull("status")) {
                            jsonObject.getString("status")
                        } else {
                            "2"
                        }

                        when {
                            // Codes 1 and 4 both give "BUSY", but only 4 also sets the busy flag;
                            // codes outside 1 to 4 give "Call".
                            status.equals("1", ignoreCase = true) -> astrologer.setStatus("BUSY")
                            status.equals("2", ignoreCase = true) -> astrologer.setStatus("Call")
                            status.equals("3", ignoreCase = true) -> astrologer.setStatus("OFFLINE")
                            status.equals("4", ignoreCase = true) -> {
                                astrologer.setBusyFlag(true)
                                astrologer.setStatus("BUSY")
                            }
                            else -> astrologer.setStatus("Call")
                        }

                        val statusCall = if (jsonObject.has("statusCall") && !jsonObject.isNull("statusCall")) {
                            jsonObject.getString("statusCall")
                        } else {
                            "2"
                        }
                        // The raw code is stored next to the text label that the block below
                        // derives from it.
                        astrologer.setStatusCall(statusCall)

                        when {
                            statusCall.equals("1", ignoreCase = true) -> astrologer.setCallStatus("BUSY")
                            statusCall.equals("2", ignoreCase = true) -> astrologer.setCallStatus("CALL")
                            statusCall.equals("3", ignoreCase = true) -> astrologer.setCallStatus("OFFLINE")
                            statusCall.equals("4", ignoreCase = true) -> {
                                astrologer.setCallBusyFlag(true)
                                astrologer.setCallStatus("BUSY")
                            }
                            else -> astrologer.setCallStatus("CALL")
                        }

                        // Visibility booleans default to false when absent, so the astrologer is
                        // then treated as hidden for that service locally.
                        if (jsonObject.has("visibleForVideoLocal") && !jsonObject.isNull("visibleForVideoLocal")) {
                            astrologer.setVisibleForVideoLocal(jsonObject.getBoolean("visibleForVideoLocal"))
                        } else {
                            astrologer.setVisibleForVideoLocal(false)
                        }
                        if (jsonObject.has("nextCall") && !jsonObject.isNull("nextCall")) {
                            astrologer.setNextCall(jsonObject.getString("nextCall"))
                        } else {
                            astrologer.setNextCall("")
                        }
                        // Follows the same code-to-label rule as statusCall, using separate
                        // video-call setters.
                        val statusVideoCall = if (jsonObject.has("statusVideoCall") && !jsonObject.isNull("statusVideoCall")) {
                            jsonObject.getString("statusVideoCall")
                        } else {
                            "2"
                        }

                        when {
                            statusVideoCall.equals("1", ignoreCase = true) -> astrologer.setVideoCallStatus("BUSY")
                            statusVideoCall.equals("2", ignoreCase = true) -> astrologer.setVideoCallStatus("CALL")
                            statusVideoCall.equals("3", ignoreCase = true) -> astrologer.setVideoCallStatus("OFFLINE")
                            statusVideoCall.equals("4", ignoreCase = true) -> {
                                astrologer.setVideoCallBusyFlag(true)
                                astrologer.setVideoCallStatus("BUSY")
                            }
                            else -> astrologer.setVideoCallStatus("CALL")
                        }

                        if (jsonObject.has("visibleForVideoCallLocal") && !jsonObject.isNull("visibleForVideoCallLocal")) {
                            astrologer.setVisibleForVideoCallLocal(jsonObject.getBoolean("visibleForVideoCallLocal"))
                        } else {
                            astrologer.setVisibleForVideoCallLocal(false)
                        }
                        if (jsonObject.has("fo") && !jsonObject.isNull("fo")) {
                            astrologer.setFo(jsonObject.getInt("fo"))
                        } else {
                            astrologer.setFo(0)
                        }

                        if (jsonObject.has("nextVideoCall") && !jsonObject.isNull("nextVideoCall")) {
                            astrologer.setNextVideoCall(jsonObject.getString("nextVideoCall"))
                        } else {
                            astrologer.setNextVideoCall("")
                        }

                        // Stores the raw video code after its label has already been set above.
                        astrologer.setStatusVideoCall(statusVideoCall)

                        // The chat code can take three more values than the other status codes,
                        // handled as cases 5 to 7 below.
                        val statusChat = if (jsonObject.has("statusChat") && !jsonObject.isNull("statusChat")) {
                            jsonObject.getString("statusChat")
                        } else {
                            "2"
                        }
                        astrologer.setStatusChat(statusChat)

                        when {
                            statusChat.equals("1", ignoreCase = true) -> astrologer.setChatStatus("BUSY")
                            statusChat.equals("2", ignoreCase = true) -> astrologer.setChatStatus("CHAT")
                            statusChat.equals("3", ignoreCase = true) -> astrologer.setChatStatus("OFFLINE")
                            statusChat.equals("4", ignoreCase = true) -> {
                                astrologer.setChatBusyFlag(true)
                                astrologer.setChatStatus("BUSY")
                            }
                            // Codes 5, 6 and 7 map to "ASK", "INPROGRESS" and "NOTAVILABLE", and
                            // any unknown code falls back to "CHAT".
                            statusChat.equals("5", ignoreCase = true) -> astrologer.setChatStatus("ASK")
                            statusChat.equals("6", ignoreCase = true) -> astrologer.setChatStatus("INPROGRESS")
                            statusChat.equals("7", ignoreCase = true) -> astrologer.setChatStatus("NOTAVILABLE")
                            else -> astrologer.setChatStatus("CHAT")
                        }

                        if (jsonObject.has("nextChat") && !jsonObject.isNull("nextChat")) {
                            astrologer.setNextChat(jsonObject.getString("nextChat"))
                        } else {
                            astrologer.setNextChat("")
                        }
                        if (jsonObject.has("visibleForChatLocal") && !jsonObject.isNull("visibleForChatLocal")) {
                            astrologer.setVisibleForChatLocal(jsonObject.getBoolean("visibleForChatLocal"))
                        } else {
                            astrologer.setVisibleForChatLocal(false)
                        }

                        // wt defaults to 0 when absent or null.
                        if (jsonObject.has("wt") && !jsonObject.isNull("wt")) {
                            astrologer.setWt(jsonObject.getInt("wt"))
                        } else {
                            astrologer.setWt(0)
                        }

                        if (jsonObject.has("next") && !jsonObject.isNull("next")) {
                            astrologer.setNext(jsonObject.getString("next"))
                        } else {
                            astrologer.setNext("")
                        }

                        if (jsonObject.has("price") && !jsonObject.isNull("price")) {
                            astrologer.setPrice(jsonObject.getInt("price"))
                        } else {
                            astrologer.setPrice(1100)
                        }
                        if (jsonObject.has("tick") && !jsonObject.isNull("tick")) {
                            astrologer.setTick(jsonObject.getBoolean("tick"))
                        } else {
                            astrologer.setTick(false)
                        }
                        if (jsonObject.has("wt") && !jsonObject.isNull("wt")) {
                            astrologer.setWt(jsonObject.getInt("wt"))
                        } else {
                            astrologer.setWt(0)
                        }
                        if (jsonObject.has("next") && !jsonObject.isNull("next")) {
                            astrologer.setNext(jsonObject.getString("next"))
                        } else {
                            astrologer.setNext("")
                        }
                        // Read as a double, unlike the integer price, and defaults to 0.0.
                        if (jsonObject.has("emergencyPrice") && !jsonObject.isNull("emergencyPrice")) {
                            astrologer.setEmergencyPrice(jsonObject.getDouble("emergencyPrice"))
                        } else {
                            astrologer.setEmergencyPrice(0.0)
                        }

                        // Stored before the order starts, so a later onPlaceOrder builds on this
                        // astrologer even if this order is abandoned.
                        astrologerDetails = astrologer

                        // Start the order for the service type of this request
                        if (serviceType == AppConstants.CHAT_SERVICE_ID) {
                            // Marked with STORY_ORDER_SOURCE, which sets it apart from the orders
                            // built in onPlaceOrder.
                            val orderRequest = OrderRequest(
                                AppConstants.CHAT_SERVICE_ID,
                                userId,
                                sessionId, null, null, null,
                                pageSource,
                                AppUtils.getAppVersion(this@InfiniteStoriesActivity),
                                astrologer.getOrderPrice(),
                                AppConstants.STORY_ORDER_SOURCE,
                                astrologer.getOrderInfo(),
                                false, null, null, false, null, null, "", null
                            )
                            orderRequest.setAstrologerDetails(astrologer)
                            orderRequest.setOfferApplied(false)
                            orderRequest.setFromStories(true)
                            startOrder(orderRequest)
                        } else if (serviceType == AppConstants.CALL_SERVICE_ID) {
                            // Differs from the chat order only in its service id and in passing
                            // true as the fifteenth argument.
                            val orderRequest = OrderRequest(
                                AppConstants.CALL_SERVICE_ID,
                                userId,
                                sessionId,
                                null, null, null,
                                pageSource,
                                AppUtils.getAppVersion(this@InfiniteStoriesActivity),
                                astrologer.getOrderPrice(),
                                AppConstants.STORY_ORDER_SOURCE,
                                astrologer.getOrderInfo(),
                                false, null, null, true, null, null, "", null
                            )
                            orderRequest.setAstrologerDetails(astrologer)
                            orderRequest.setOfferApplied(false)
                            orderRequest.setFromStories(true)
                            startOrder(orderRequest)
                        }
                    }
                } catch (e: Exception) {
                    // Any parse or order failure is only logged under this tag; no order starts,
                    // and astrologerDetails keeps its previous value when the failure happens
                    // before it is assigned.
                    Log.e("getSingleAstrologer", e.toString())
                }
            }

            // A failed request starts no order: serviceType keeps the value stored at the start of
            // the call and astrologerDetails keeps the previous astrologer.
            override fun onError(error: Throwable) {}

            override fun onComplete() {}
        })
    }

    /**
     * Pages call this to ask for a chat or call order with a given astrologer.
     */
    override fun onAstrologerDetailRequested(serviceType: Int, astrologerId: Long) {
        fetchAstrologerDetails(serviceType, astrologerId)
    }

    /**
     * A non-null storyId is used as a pager position and jumps there without animation. Otherwise
     * isPrevious decides whether to move back or forward one page, and the screen closes when no
     * such page exists.
     */
    override fun onStoryAdvance(
        storyId: Int?,
        isPrevious: Boolean
    ) {
        // Captured before any move so that the exit can be tracked for the page being left.
        val previousPosition = binding.viewPager.currentItem
        if (storyId != null) {
            binding.viewPager.setCurrentItem(storyId, false)

        } else {
            // For example, with 3 groups at position 2, the next position 3 is not less than 3, so
            // a forward request falls through to the close branch.
            val nextPosition = binding.viewPager.currentItem + 1
            if (!isPrevious && nextPosition < consultantStories.size) {
                // Normal next swipe
                binding.viewPager.setCurrentItem(nextPosition, true)
            }

            else if(isPrevious && binding.viewPager.currentItem > 0){
                // Shadows the outer nextPosition and holds the page before the current one.
                val nextPosition = binding.viewPager.currentItem - 1
                binding.viewPager.setCurrentItem(nextPosition, true)
            } else {
                // No page to move to: track the exit and close
                StoryAnalytics.trackStoryExit(consultantStoriesList.storiesList.get(binding.viewPager.currentItem))
                finish()
                // Returning here keeps the try block below from tracking the same page's exit a
                // second time.
                return
            }
        }
        try {
            // After a move, the exit is tracked for the page that was current before the move.
            // A failed list lookup throws, and the catch swallows it.
            StoryAnalytics.trackStoryExit(consultantStoriesList.storiesList.get(previousPosition))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Always closes the screen; trackExit only decides whether the current page's exit is recorded
     * first.
     */
    override fun onStoryFinished(  trackExit: Boolean) {
        if (trackExit) {
            StoryAnalytics.trackStoryExit(consultantStoriesList.storiesList.get(binding.viewPager.currentItem))
        }
        finish()
    }

    /**
     * Index changes within a group need no action from this activity.
     */
    override fun onStoryIndexChanged(index: Int) {
    }

    /**
     * The binding has to be inflated and set as the content view before initViews, which reads
     * binding.viewPager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = InfiniteStoriesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViews()
    }

    override fun onDestroy() {
        // Disposes every subscription added to the container, before the adapter is stopped and
        // the base class is torn down.
        compositeDisposable.dispose()
        viewpagerAdapter.stop()
        super.onDestroy()
    }
}
