/*
 * Fetches a list of astrologers from the backend through a Retrofit call, turns each JSON entry
 * into an Astrologer with a fallback for every absent or null field, and shows the result in a
 * RecyclerView through the adapter, with swipe-to-refresh and an empty-state layout.
 * loadAstrologers cancels any request still in flight before it starts a new one, so only the
 * latest response fills the shared astrologers list. The callback appends the parsed entries, and
 * it clears the list first only when a swipe refresh is in progress. prefs, apiService2, adapter,
 * swipeRefresh, progressBar and the layout views must be assigned before loadAstrologers runs,
 * because the callback uses them without null checks.
 */
package com.raldevo.chatModule;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldevo.adapter.AdapterCallbacks;
import com.raldevo.adapter.chatstatus.listener.ChatStatusListener;
import com.raldevo.adapter.chatflow.listener.ChatFlowListener;
import com.raldevo.controller.ApiController;
import com.raldevo.controller.ChatActionListener;
import com.raldevo.controller.CallController;
import com.raldevo.controller.ChatController;
import com.raldevo.models.filter.ApplyFilterRequest.Selection;
import com.raldevo.models.filter.GetFilter.Item;
import com.raldevo.models.filter.SortByItem.SortByItem;
import com.raldevo.models.Astrologer;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity itself implements every adapter, chat, call and filter listener interface listed
 * here, so those collaborators report back to this one instance.
 */
public class FreeChatAstrologerlistActivity extends AppCompatActivity implements View.OnClickListener, AstrologerAdapter.AdapterClickListener, AdapterView.OnItemSelectedListener, ChatStatusListener, CallController, ChatController, ChatActionListener, ChatFlowListener, AdapterCallbacks.AdapterListener, AstrologerAdapter.AdapterLoadListener {
    /**
     * Static, so its value is shared by all instances. The response callback reads it to choose
     * the empty-state text: the astrologer message when it equals CONSULTANT_TYPE_ASTROLOGER, and
     * the counsellor message otherwise.
     */
    public static int consultantType;
    /**
     * Static, and chat by default. It decides whether a general status of "2", or an unrecognised
     * one, becomes "CHAT" or "Call" on each parsed astrologer.
     */
    public static int callMode = AppConstants.CALL_MODE_CHAT;
    int pageNumber = 1;
    RecyclerView astrologerGrid;

    ImageView backIcon, filterIcon2;
    private ImageView arrowIcon;
    TextView countText, countTv, filterText2;
    private TextView headerText;
    CardView sortCard, filterCard;
    private CardView addFilterCard;
    /**
     * Sent unchanged as the timezone argument of the list request, so it is empty unless something
     * assigns it first.
     */
    private String timezone = "";
    RelativeLayout freeLayout, filterLayout2, headerLayout;
    private LinearLayout emptyLayout;
    private AstrologerAdapter adapter;
    /**
     * Holds the parsed entries across responses. Each successful response appends to it, and only
     * a response that arrives during a swipe refresh empties it first.
     */
    private final ArrayList<Astrologer> astrologers = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    private SharedPreferences prefs;
    private ProgressBar progressBar;
    Handler handler = new Handler();
    Runnable refreshRunnable;
    private final j.a.x.a disposables = new j.a.x.a();
    private final List<String> selectedNames = new ArrayList<>();
    /**
     * Keeps the most recent request so that the next loadAstrologers can cancel it before it
     * starts another.
     */
    private Call<ResponseBody> activeCall;
    private RelativeLayout filterBar, bannerLayout, chatNowLayout;
    private boolean hasMore;
    /**
     * Overwritten with the response's totalPages value each time a response parses.
     */
    private int currentPage;
    private ApiController apiService2;
    private final ArrayList<Selection> selections = new ArrayList<>();
    private final ArrayList<SortByItem> sortItems = new ArrayList<>();
    private final ArrayList<Item> filterItems = new ArrayList<>();
    private Astrologer selectedAstrologer = new Astrologer();
    /**
     * Starts at -1 and is passed unchanged into the list request.
     */
    private long userId = -1l;
    private String androidId = "";
    /**
     * Copied onto every parsed astrologer through setBusy. When true, the callback also shows or
     * hides filterBar and headerText based on the list size and the stored offer text.
     */
    private boolean isBusy = false;
    private TextView emptyStateText;

    /**
     * Starts one asynchronous fetch of the astrologer list. Parsing, list updates and view changes
     * all happen later in the enqueued callback, not in this method.
     */
    public void loadAstrologers() {
        // Cancels the previous call so that an older response cannot append to the list after the
        // newer request. Retrofit reports a cancelled call through onFailure.
        if (activeCall != null) {
            activeCall.cancel();
        }
        // Builds the request from constants, the timezone, the user id, the device id, the
        // language id stored in prefs (1 when absent), androidId and the IP-derived country code
        // stored in prefs (empty when absent).
        activeCall = apiService2.fetchAstrologers(AppConstants.ASTROLOGER_LIST_TYPE, AppConstants.ASTROLOGER_LIST_KIND, 1L, timezone, userId, 0, 5, AppUtils.getDeviceId(this), AppConstants.CALL_MODE_CHAT, false, false, false, prefs.getLong("language_id", 1L), false, androidId, prefs.getString("country_code_from_ip", ""), false, true, true);

        // enqueue runs the request off the main thread. Retrofit on Android delivers onResponse
        // and onFailure on the main thread, which is why the callbacks can touch views directly.
        activeCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The progress bar is hidden for every response, whether it succeeded or not.
                progressBar.setVisibility(View.GONE);
                // A non-2xx response skips all parsing and only stops the refresh indicator, so
                // the list on screen stays as it was.
                if (response.isSuccessful()) {
                    hideFilterBarIfEmpty();
                    if (response.body() != null) {
                        try {
                            // string() reads the whole body in one pass. A read failure throws
                            // IOException, which the catch below handles.
                            JSONObject data = new JSONObject(response.body().string());
                            currentPage = data.getInt("totalPages");
                            JSONArray content = data.getJSONArray("content");
                            // Entries are collected here first and merged into astrologers only
                            // after the loop ends. A JSONException partway through the loop
                            // therefore leaves the shown list unchanged.
                            List<Astrologer> page = new ArrayList<>();
                            for (int i = 0; i < content.length(); i++) {
                                Astrologer astrologer = new Astrologer();
                                JSONObject singleAstrologerObjectFromApi = content.getJSONObject(i);

                                // Logs every raw entry together with the current consultantType.
                                Log.d("astrologer",
                                        "selected type =" + consultantType + "   " + singleAstrologerObjectFromApi
                                                .toString());
                                // id is the only field read without a presence check. If it is
                                // missing, getLong throws and the whole response is discarded
                                // through the JSONException catch.
                                astrologer.setId(singleAstrologerObjectFromApi.getLong("id"));
                                // Each optional field uses has plus isNull, so both a missing key
                                // and an explicit JSON null fall back to the default in the else
                                // branch.
                                if (singleAstrologerObjectFromApi.has("name") && !singleAstrologerObjectFromApi.isNull("name")) {
                                    astrologer.setName(singleAstrologerObjectFromApi.getString("name"));
                                } else {
                                    astrologer.setName("");
                                }
                                if (singleAstrologerObjectFromApi.has("exp") && !singleAstrologerObjectFromApi.isNull("exp")) {
                                    astrologer.setExperience(singleAstrologerObjectFromApi.getString("exp"));
                                } else {
                                    // The fallback experience is the literal text "0 year".
                                    astrologer.setExperience("0 year");
                                }
                                if (singleAstrologerObjectFromApi.has("isPo") && !singleAstrologerObjectFromApi.isNull("isPo")) {
                                    astrologer.setPo(singleAstrologerObjectFromApi.getBoolean("isPo"));
                                } else {
                                    astrologer.setPo(false);
                                }

                                if (singleAstrologerObjectFromApi.has("isPoSo") && !singleAstrologerObjectFromApi.isNull("isPoSo")) {
                                    astrologer.setPoSo(singleAstrologerObjectFromApi.getBoolean("isPoSo"));
                                } else {
                                    astrologer.setPoSo((false));
                                }

                                // The same isBusy value is set on every entry, whatever the
                                // entry's own data says.
                                astrologer.setBusy(isBusy);
                                // fo is the boost count. For example, fo = 3 gives boosted true
                                // with count 3, while a missing, zero or negative fo gives boosted
                                // false with count 0.
                                int count = 0;
                                if (singleAstrologerObjectFromApi.has("fo") && !singleAstrologerObjectFromApi.isNull("fo")) {
                                    count = singleAstrologerObjectFromApi.getInt("fo");
                                } else {
                                    count = 0;
                                }
                                if (singleAstrologerObjectFromApi.has("isBoostOn") && !singleAstrologerObjectFromApi.isNull("isBoostOn")) {
                                    astrologer.setBoostOn(singleAstrologerObjectFromApi.getBoolean("isBoostOn"));
                                } else {
                                    astrologer.setBoostOn(false);
                                }
                                if (count > 0) {
                                    astrologer.setBoosted(true);
                                    astrologer.setBoostCount(count);
                                } else {
                                    astrologer.setBoosted(false);
                                    astrologer.setBoostCount(0);
                                }
                                if (singleAstrologerObjectFromApi.has("skill") && !singleAstrologerObjectFromApi.isNull("skill")) {
                                    astrologer.setSkill(singleAstrologerObjectFromApi.getString("skill"));
                                } else {
                                    // The fallback skill is the literal text "No skill", not an
                                    // empty string.
                                    astrologer.setSkill("No skill");
                                }
                                if (singleAstrologerObjectFromApi.has("isFavourite") && !singleAstrologerObjectFromApi.isNull("isFavourite")) {
                                    astrologer.setFavourite(singleAstrologerObjectFromApi.getBoolean("isFavourite"));
                                } else {
                                    astrologer.setFavourite(false);
                                }
                                if (singleAstrologerObjectFromApi.has("offerDisplayName") && !singleAstrologerObjectFromApi.isNull("offerDisplayName")) {
                                    astrologer.setOfferDisplayName(singleAstrologerObjectFromApi.getString("offerDisplayName"));
                                } else {
                                    astrologer.setOfferDisplayName("");
                                }

                                if (singleAstrologerObjectFromApi.has("labelId") && !singleAstrologerObjectFromApi.isNull("labelId")) {
                                    astrologer.setLabelId(singleAstrologerObjectFromApi.getInt("labelId"));
                                } else {
                                    astrologer.setLabelId(0);
                                }

                                if (singleAstrologerObjectFromApi.has("label") && !singleAstrologerObjectFromApi.isNull("label")) {
                                    astrologer.setLabel(singleAstrologerObjectFromApi.getString("label"));
                                } else {
                                    astrologer.setLabel("");
                                }
                                // languages is an array of objects that each have a "language"
                                // key, and the names are joined with a comma and a space. For
                                // example, [{"language":"Hindi"},{"language":"English"}] becomes
                                // "Hindi, English", and an empty array gives "".
                                if (singleAstrologerObjectFromApi.has("languages") && !singleAstrologerObjectFromApi.isNull("languages")) {
                                    List<String> dataList = new ArrayList<>();
                                    JSONArray jsonArray = singleAstrologerObjectFromApi.getJSONArray("languages");
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        dataList.add(jsonArray.getJSONObject(j).getString("language"));
                                    }
                                    astrologer.setLanguages(TextUtils.join(", ", dataList));
                                } else {

                                    astrologer.setLanguages("");
                                }
                                if (singleAstrologerObjectFromApi.has("picId") && !singleAstrologerObjectFromApi.isNull("picId")) {
                                    astrologer.setPicId(singleAstrologerObjectFromApi.getString("picId"));
                                } else {
                                    astrologer.setPicId("");
                                }
                                if (singleAstrologerObjectFromApi.has("price") && !singleAstrologerObjectFromApi.isNull("price")) {
                                    astrologer.setPrice(singleAstrologerObjectFromApi.getInt("price"));
                                } else {
                                    // The price falls back to 1100 when the key is absent or null.
                                    astrologer.setPrice(1100);
                                }
                                if (singleAstrologerObjectFromApi.has("notify") && !singleAstrologerObjectFromApi.isNull("notify")) {
                                    astrologer.setNotify(singleAstrologerObjectFromApi.getBoolean("notify"));
                                } else {
                                    astrologer.setNotify(false);
                                }
                                // The rating falls back to 5.0 when the entry has none.
                                if (singleAstrologerObjectFromApi.has("rating") && !singleAstrologerObjectFromApi.isNull("rating")) {
                                    astrologer.setRating(singleAstrologerObjectFromApi.getDouble("rating"));
                                } else {
                                    astrologer.setRating(5.0);
                                }
                                // firstOrder is true when order is 0 or missing, and false for any
                                // other value.
                                if (singleAstrologerObjectFromApi.has("order") && !singleAstrologerObjectFromApi.isNull("order")) {
                                    astrologer.setOrder(singleAstrologerObjectFromApi.getInt("order"));
                                    astrologer.setFirstOrder(singleAstrologerObjectFromApi.getInt("order") == 0);
                                } else {
                                    astrologer.setOrder(0);
                                    astrologer.setFirstOrder(true);
                                }
                                // The general status is read as a string and starts at "2" when
                                // absent. "1" and "4" both give BUSY, but only "4" also sets the
                                // busy flag. Any value outside "1" to "7" is treated like "2".
                                String status = "2";
                                if (singleAstrologerObjectFromApi.has("status") && !singleAstrologerObjectFromApi.isNull("status")) {
                                    status = singleAstrologerObjectFromApi.getString("status");
                                }
                                if (status.equalsIgnoreCase("1")) {
                                    astrologer.setStatus("BUSY");
                                } else if (status.equalsIgnoreCase("2")) {
                                    // The displayed label for an available astrologer depends on
                                    // the static callMode, not on the entry.
                                    if (callMode == AppConstants.CALL_MODE_CHAT) {
                                        astrologer.setStatus("CHAT");
                                    } else astrologer.setStatus("Call");
                                } else if (status.equalsIgnoreCase("3")) {
                                    astrologer.setStatus("OFFLINE");
                                } else if (status.equalsIgnoreCase("4")) {
                                    astrologer.setBusyFlag(true);
                                    astrologer.setStatus("BUSY");
                                } else if (status.equalsIgnoreCase("5")) {
                                    astrologer.setStatus("ASK");
                                } else if (status.equalsIgnoreCase("6")) {
                                    astrologer.setStatus("INPROGRESS");
                                } else if (status.equalsIgnoreCase("7")) {
                                    astrologer.setStatus("NOTAVILABLE");
                                } else {
                                    if (callMode == AppConstants.CALL_MODE_CHAT) {
                                        astrologer.setStatus("CHAT");
                                    } else astrologer.setStatus("Call");
                                }

                                // The raw call status string is stored before mapping. Only "1" to
                                // "4" are recognised, so "5" to "7" and unknown values all give
                                // CALL, and "4" also sets the busy-call flag.
                                String statusCall = "2";
                                if (singleAstrologerObjectFromApi.has("statusCall") && !singleAstrologerObjectFromApi.isNull("statusCall")) {
                                    statusCall = singleAstrologerObjectFromApi.getString("statusCall");
                                }
                                astrologer.setRawCallStatus(statusCall);
                                if (statusCall.equalsIgnoreCase("1")) {
                                    astrologer.setCallStatus("BUSY");
                                } else if (statusCall.equalsIgnoreCase("2")) {
                                    astrologer.setCallStatus("CALL");
                                } else if (statusCall.equalsIgnoreCase("3")) {
                                    astrologer.setCallStatus("OFFLINE");
                                } else if (statusCall.equalsIgnoreCase("4")) {
                                    astrologer.setBusyCallFlag(true);
                                    astrologer.setCallStatus("BUSY");
                                } else {
                                    astrologer.setCallStatus("CALL");
                                }
                                if (singleAstrologerObjectFromApi.has("visibleForVideoLocal") && !singleAstrologerObjectFromApi.isNull("visibleForVideoLocal")) {
                                    astrologer.setVisibleForVideo(singleAstrologerObjectFromApi.getBoolean("visibleForVideoLocal"));
                                } else {
                                    astrologer.setVisibleForVideo(false);
                                }
                                if (singleAstrologerObjectFromApi.has("nextCall") && !singleAstrologerObjectFromApi.isNull("nextCall")) {
                                    astrologer.setNextCall(singleAstrologerObjectFromApi.getString("nextCall"));
                                } else {
                                    astrologer.setNextCall("");
                                }
                                // The video status is mapped with the same rules as the call
                                // status. Its raw string is stored further down, after the video
                                // visibility and next-video fields.
                                String statusVideoCall = "2";
                                if (singleAstrologerObjectFromApi.has("statusVideoCall") && !singleAstrologerObjectFromApi.isNull("statusVideoCall")) {
                                    statusVideoCall = singleAstrologerObjectFromApi.getString("statusVideoCall");
                                }
                                if (statusVideoCall.equalsIgnoreCase("1")) {
                                    astrologer.setVideoCallStatus("BUSY");
                                } else if (statusVideoCall.equalsIgnoreCase("2")) {
                                    astrologer.setVideoCallStatus("CALL");
                                } else if (statusVideoCall.equalsIgnoreCase("3")) {
                                    astrologer.setVideoCallStatus("OFFLINE");
                                } else if (statusVideoCall.equalsIgnoreCase("4")) {
                                    astrologer.setBusyVideoFlag(true);
                                    astrologer.setVideoCallStatus("BUSY");
                                } else {
                                    astrologer.setVideoCallStatus("CALL");
                                }

                                if (singleAstrologerObjectFromApi.has("visibleForVideoCallLocal") && !singleAstrologerObjectFromApi.isNull("visibleForVideoCallLocal")) {
                                    astrologer.setVisibleForVideoCall(singleAstrologerObjectFromApi.getBoolean("visibleForVideoCallLocal"));
                                } else {
                                    astrologer.setVisibleForVideoCall((false));
                                }
                                if (singleAstrologerObjectFromApi.has("nextVideoCall") && !singleAstrologerObjectFromApi.isNull("nextVideoCall")) {
                                    astrologer.setNextVideoCall(singleAstrologerObjectFromApi.getString("nextVideoCall"));
                                } else {
                                    astrologer.setNextVideoCall("");
                                }
                                astrologer.setRawVideoStatus(statusVideoCall);
                                // The chat status is mapped like the general status, with "1" to
                                // "7" recognised, but its available case is always "CHAT",
                                // whatever callMode is.
                                String statusChat = "2";
                                if (singleAstrologerObjectFromApi.has("statusChat") && !singleAstrologerObjectFromApi.isNull("statusChat")) {
                                    statusChat = singleAstrologerObjectFromApi.getString("statusChat");
                                }
                                astrologer.setRawChatStatus(statusChat);
                                if (statusChat.equalsIgnoreCase("1")) {
                                    astrologer.setChatStatus("BUSY");
                                } else if (statusChat.equalsIgnoreCase("2")) {
                                    astrologer.setChatStatus("CHAT");
                                } else if (statusChat.equalsIgnoreCase("3")) {
                                    astrologer.setChatStatus("OFFLINE");
                                } else if (statusChat.equalsIgnoreCase("4")) {
                                    astrologer.setBusyChatFlag(true);
                                    astrologer.setChatStatus("BUSY");
                                } else if (statusChat.equalsIgnoreCase("5")) {
                                    astrologer.setChatStatus("ASK");
                                } else if (statusChat.equalsIgnoreCase("6")) {
                                    astrologer.setChatStatus("INPROGRESS");
                                } else if (statusChat.equalsIgnoreCase("7")) {
                                    astrologer.setChatStatus("NOTAVILABLE");
                                } else {
                                    astrologer.setChatStatus("CHAT");
                                }
                                if (singleAstrologerObjectFromApi.has("nextChat") && !singleAstrologerObjectFromApi.isNull("nextChat")) {
                                    astrologer.setNextChat(singleAstrologerObjectFromApi.getString("nextChat"));
                                } else {
                                    astrologer.setNextChat("");
                                }
                                if (singleAstrologerObjectFromApi.has("visibleForChatLocal") && !singleAstrologerObjectFromApi.isNull("visibleForChatLocal")) {
                                    astrologer.setVisibleForChat(singleAstrologerObjectFromApi.getBoolean("visibleForChatLocal"));
                                } else {
                                    astrologer.setVisibleForChat(false);
                                }
                                if (singleAstrologerObjectFromApi.has("tick") && !singleAstrologerObjectFromApi.isNull("tick")) {
                                    astrologer.setTick(singleAstrologerObjectFromApi.getBoolean("tick"));
                                } else {
                                    astrologer.setTick(false);
                                }

                                // wt is read as an int and becomes 0 when absent.
                                if (singleAstrologerObjectFromApi.has("wt") && !singleAstrologerObjectFromApi.isNull("wt")) {
                                    astrologer.setWaitTime(singleAstrologerObjectFromApi.getInt("wt"));
                                } else {
                                    astrologer.setWaitTime(0);
                                }

                                if (singleAstrologerObjectFromApi.has("next") && !singleAstrologerObjectFromApi.isNull("next")) {
                                    astrologer.setNext(singleAstrologerObjectFromApi.getString("next"));
                                } else {
                                    astrologer.setNext("");
                                }

                                // isFirstSession falls back to false when absent.
                                if (singleAstrologerObjectFromApi.has("isFirstSession") && !singleAstrologerObjectFromApi.isNull("isFirstSession")) {
                                    astrologer.setFirstSession(singleAstrologerObjectFromApi.getBoolean("isFirstSession"));
                                } else {
                                    astrologer.setFirstSession(false);
                                }

                                if (singleAstrologerObjectFromApi.has("tag") && !singleAstrologerObjectFromApi.isNull("tag")) {
                                    astrologer.setTag(singleAstrologerObjectFromApi.getString("tag"));
                                } else {
                                    astrologer.setTag("");
                                }
                                if (singleAstrologerObjectFromApi.has("isIntroVideoActive") && !singleAstrologerObjectFromApi.isNull("isIntroVideoActive")) {
                                    astrologer.setIntroVideoActive(singleAstrologerObjectFromApi.getBoolean("isIntroVideoActive"));
                                } else {
                                    astrologer.setIntroVideoActive(false);
                                }
                                if (singleAstrologerObjectFromApi.has("introVideo") && !singleAstrologerObjectFromApi.isNull("introVideo")) {
                                    astrologer.setIntroVideo(singleAstrologerObjectFromApi.getString("introVideo"));

                                } else {
                                    astrologer.setIntroVideo("");
                                }

                                // An entry is added only after every field has been set. An
                                // exception partway through an entry drops the rest of the page
                                // too.
                                page.add(astrologer);
                            }
                            // A pull-to-refresh replaces the list, while any other load appends to
                            // it. The refresh indicator is turned off here on the success path.
                            if (swipeRefresh.isRefreshing()) {
                                astrologers.clear();
                                swipeRefresh.setRefreshing(false);
                            }
                            // LinkedHashSet drops duplicates inside this page, as Astrologer's
                            // equals and hashCode define them, and keeps the first-seen order. It
                            // does not compare against entries already in astrologers.
                            Set<Astrologer> astrologerSet = new LinkedHashSet<>(page);

                            astrologers.addAll(astrologerSet);
                            // This branch applies only when isBusy is set. An empty list shows the
                            // empty layout and hides the filter bar. Otherwise the header shows
                            // the stored offer_textList text, and both are hidden when that text
                            // is empty.
                            if (isBusy) {
                                if (astrologers.size() == 0) {
                                    emptyStateText.setText(getString(com.raldevo.R.string.no_astrologer_list));
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    filterBar.setVisibility(View.GONE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                    if (prefs.getString("offer_textList", "").equalsIgnoreCase("")) {
                                        filterBar.setVisibility(View.GONE);
                                        headerText.setVisibility(View.GONE);
                                    } else {
                                        filterBar.setVisibility(View.VISIBLE);
                                        headerText.setVisibility(View.VISIBLE);
                                        headerText.setText(prefs.getString("offer_textList", ""));
                                    }
                                }
                            }
                            // This runs after the isBusy branch, so its text always replaces the
                            // text that branch may have set.
                            if (consultantType == AppConstants.CONSULTANT_TYPE_ASTROLOGER) {
                                emptyStateText.setText(getString(com.raldevo.R.string.no_astrologer_list));
                            } else {
                                emptyStateText.setText(getString(com.raldevo.R.string.no_counsellor_list));
                            }
                            // Empty-layout visibility is recomputed from the merged list on every
                            // successful parse, whether or not isBusy is set.
                            if (astrologers.size() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }
                            // A full data-set change is signalled, because entries may have been
                            // cleared as well as appended.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipeRefresh.setRefreshing(false);
                        } catch (IOException e) {
                            e.printStackTrace();
                            swipeRefresh.setRefreshing(false);
                        }
                    } else {
                        // A successful response with no body is treated like a failure: nothing is
                        // parsed, and the refresh indicator stops.
                        swipeRefresh.setRefreshing(false);
                    }
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Returns input without its last charactersToDrop characters; for example, "12:30:00" with 3
     * gives "12:30". A null input, a negative count or a count larger than the length throws.
     */
    public static String dropLast(String input, int charactersToDrop) {
        return input.substring(0, input.length() - charactersToDrop);
    }

}
