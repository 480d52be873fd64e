/*
 * Drives the filter and sort bottom-sheet popups for a paged list of astrologers and reloads that
 * list when filters change. showFilterSheet builds a popup over filterData; its apply button turns
 * each group's selected item ids into one Selection per group and sends an ApplyFilter once every
 * group has a selection. resetFilters calls the reset endpoint, puts the paging flags back to the
 * first page, clears the list and reloads it. showSortSheet shows sortItems in a second popup.
 * Both sheets are placed against anchorView and share the list and paging fields declared below.
 */
package com.raldevo.chatModule;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.adapter.AdapterCallbacks;
import com.raldevo.controller.ApiController;
import com.raldevo.controller.CallController;
import com.raldevo.controller.ChatActionListener;
import com.raldevo.controller.ChatController;
import com.raldevo.models.filter.ApplyFilterRequest.ApplyFilter;
import com.raldevo.models.filter.ApplyFilterRequest.Selection;
import com.raldevo.models.filter.GetFilter.Datum;
import com.raldevo.models.filter.GetFilter.Filter;
import com.raldevo.models.filter.GetFilter.Item;
import com.raldevo.models.filter.SortByItem.SortByItem;
import com.raldevo.models.Astrologer;
import com.raldevo.utils.LoaderUtil;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;
import com.clevertap.android.sdk.CleverTapAPI;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements many listener and controller interfaces so that the list adapter, the filter and sort
 * adapters and the chat and call controllers can all call back into this one activity.
 */
public class FreeChatAstrologerlistActivity extends AppCompatActivity implements View.OnClickListener, AstrologerAdapter.AdapterClickListener,
        AdapterView.OnItemSelectedListener, com.raldevo.adapter.filter.FilterAdapter.FilterListener, CallController, ChatController, ChatActionListener, com.raldevo.adapter.sort.SortAdapter.SortListener, AdapterCallbacks.AdapterListener, AstrologerAdapter.AdapterLoadListener {
    TextView countText;
    private AstrologerAdapter adapter;
    private LinearLayout emptyLayout2;
    ImageView backIcon;
    private LinearLayout anchorView;
    /**
     * Backing rows for the astrologer list; it is cleared before each reload so new results do not
     * append to old ones.
     */
    private final ArrayList<Astrologer> astrologers = new ArrayList<>();
    /**
     * resetFilters sets listOffset to 0 and currentPage to 1, restoring the first page.
     * appliedCount is the number of groups that had at least one selected item in the last apply.
     * pageState is handed to the SortAdapter.
     */
    private int pageState, listOffset, currentPage, appliedCount = 0;
    private boolean isLoading, hasMore, isFilterOpen, isCallOffer, hasMore2, isRefreshing, isFirstLoad;
    private final List<String> selectedNames = new ArrayList<>();
    private Astrologer selectedAstrologer = new Astrologer();
    private SharedPreferences preferences;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ApiController apiService;
    /**
     * Rebuilt on every apply, with one entry per filter group that was processed.
     */
    private final ArrayList<Selection> selections = new ArrayList<>();
    private ApplyFilter appliedFilter;
    private TextView titleText;
    private RelativeLayout emptyLayout3, errorLayout;
    private RecyclerView astrologerList;
    private PopupWindow filterPopup;
    private CardView filterCard;
    private ProgressBar loaderBar;
    private Observable<Filter> filterCall;
    private com.raldevo.adapter.filter.FilterAdapter astrologerAdapter;
    private RecyclerView astrologerRecycler2;
    private RecyclerView childFilterList;
    private ImageView arrowIcon;
    private final ArrayList<SortByItem> sortItems = new ArrayList<>();
    private final ArrayList<Item> filterItems = new ArrayList<>();
    private com.raldevo.adapter.sort.SortAdapter analyticsHelper;
    private PopupWindow sortPopup;
    private RecyclerView categoryRecycler;
    RelativeLayout freeLayout, headerLayout, filterLayout2;
    private CleverTapAPI clevertapApi;
    RecyclerView astrologerRecycler3;
    private RelativeLayout bannerLayout;
    ImageView filterIcon2;
    /**
     * Holds the id of the last selected item in the first filter group, set by the apply handler
     * and passed to applySortOption.
     */
    private long lastRefreshTime = 0L;
    /**
     * The same list is given to FilterAdapter and read back by the apply handler, which checks
     * each item's isSelected flag.
     */
    private ArrayList<Datum> filterData = new ArrayList<>();
    /**
     * Each accumulator is built by prepending the name and a comma. For example, picking Skill
     * items "A" and then "B" yields "B,A,". They go to the analytics event, not to the request.
     */
    private String searchQuery = "", selectedFilterName = "", categoryNames = "", sortKey = "", genderNames = "", countryNames = "", filterKey = "", languageFilter = "";
    private String newCategory;


    private void showFilterSheet() {
        // Dismisses any filter popup that is still showing, so at most one is on screen before a
        // new one replaces the field.
        if (filterPopup != null && filterPopup.isShowing()) filterPopup.dismiss();

        loadFilters();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.filter_bottom_sheet, null);

        // The popup is created non-focusable; focus and outside-touch dismissal are turned on just
        // before it is shown.
        filterPopup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);

        astrologerRecycler2 = popupView.findViewById(R.id.rv_parent_filter);
        childFilterList = popupView.findViewById(R.id.rv_child_filter);
        loaderBar = popupView.findViewById(R.id.progressBarButtomSheet);

        loaderBar.setVisibility(View.VISIBLE);


        popupView.findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing discards the groups held in filterData and calls loadFilters again, so
                // selections made in this sheet are not kept in the list.
                isFilterOpen = false;
                filterPopup.dismiss();
                filterData.clear();
                loadFilters();
            }
        });

        popupView.findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
                resetFilters();
            }
        });

        popupView.findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter restarts on every press, so only the groups in this apply are
                // counted.
                appliedCount = 0;
                // Looks at the first group (index 0) only; when several items are selected, the
                // last one's id wins. Any exception is printed and ends the scan.
                for (int j = 0; j < 1; j++) {
                    try {
                        for (int k = 0; k < filterData.get(j).getItems().size(); k++) {
                            if (filterData.get(j).getItems().get(k).isSelected()) {
                                lastRefreshTime = filterData.get(j).getItems().get(k).getId();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // Clears every accumulator so each apply builds its strings and selections from
                // scratch, not on top of the previous apply.
                selections.clear();
                selectedFilterName = "";
                categoryNames = "";
                sortKey = "";
                countryNames = "";
                genderNames = "";
                filterKey = "";
                languageFilter = "";
                if (filterData.size() > 0) {
                    for (int i = 0; i < filterData.size(); i++) {
                        Log.e("test<><>s", String.valueOf(filterData.size()));
                        // Reset for each group so that searchQuery holds only that group's ids.
                        searchQuery = "";
                        for (int j = 0; j < filterData.get(i).getItems().size(); j++) {
                            if (filterData.get(i).getItems().get(j).isSelected()) {
                                // Ids are prepended, so selecting items 3 and then 7 gives "7,3,".
                                searchQuery = filterData.get(i).getItems().get(j).getId() + "," + searchQuery;
                                // A group is recognised either by its id or by its name,
                                // case-insensitively. Matching either one is enough for the name
                                // to land in that group's accumulator.
                                if (filterData.get(i).getId() == 1 || filterData.get(i).getName().equalsIgnoreCase("Skill")) {
                                    Log.e("skillname", filterData.get(i).getItems().get(j).getName());
                                    selectedFilterName = filterData.get(i).getItems().get(j).getName() + "," + selectedFilterName;
                                }
                                if (filterData.get(i).getId() == 2 || filterData.get(i).getName().equalsIgnoreCase("Problem Area")) {
                                    Log.e("category", filterData.get(i).getItems().get(j).getName());
                                    categoryNames = filterData.get(i).getItems().get(j).getName() + "," + categoryNames;

                                }
                                if (filterData.get(i).getId() == 3 || filterData.get(i).getName().equalsIgnoreCase("Language")) {
                                    Log.e("language", filterData.get(i).getItems().get(j).getName());
                                    sortKey = filterData.get(i).getItems().get(j).getName() + "," + sortKey;
                                }
                                //by country
                                if (filterData.get(i).getId() == 5 || filterData.get(i).getName().equalsIgnoreCase("Country")) {

                                    countryNames = filterData.get(i).getItems().get(j).getName() + "," + countryNames;
                                }
                                //gender filter
                                if (filterData.get(i).getId() == 4 || filterData.get(i).getName().equalsIgnoreCase("Gender")) {
                                    Log.e("gender", filterData.get(i).getItems().get(j).getName());
                                    genderNames = filterData.get(i).getItems().get(j).getName() + "," + genderNames;
                                }
                                //religion filter
                                if (filterData.get(i).getId() == 6 || filterData.get(i).getName().equalsIgnoreCase("Religion")) {
                                    Log.e("Religion", filterData.get(i).getItems().get(j).getName());
                                    filterKey = filterData.get(i).getItems().get(j).getName() + "," + filterKey;
                                }
                                //by others filter names
                                if (filterData.get(i).getId() == 7 || filterData.get(i).getName().equalsIgnoreCase("Other")) {
                                    Log.e("other", filterData.get(i).getItems().get(j).getName());
                                    languageFilter = filterData.get(i).getItems().get(j).getName() + "," + languageFilter;
                                }
                            }
                        }
                        // searchQuery still holds the empty literal only when no item in this
                        // group was selected. In that case the code shows a toast naming the
                        // group, adds a Selection with an empty value and stops the loop, so later
                        // groups are skipped and appliedCount stays below filterData.size().
                        if (searchQuery == "") {
                            Toast.makeText(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.filter_apply_text) + filterData.get(i).getName(), Toast.LENGTH_SHORT).show();
                            selections.add(new Selection(String.valueOf(filterData.get(i).getId()), searchQuery));
                            break;
                        } else {
                            appliedCount += 1;
                            // Counted groups get their comma-joined ids passed through
                            // wrapWithIndex before being stored.
                            selections.add(new Selection(String.valueOf(filterData.get(i).getId()), wrapWithIndex(searchQuery)));
                        }
                    }
                } else {
                    filterData.remove(0);
                    applySortOption(lastRefreshTime);
                    filterPopup.dismiss();
                    return;
                }

                // The request carries the app id, the stored user id (-1 if none is saved) and the
                // selections just built.
                appliedFilter = new ApplyFilter(AppConstants.APP_ID, preferences.getLong("id", -1), selections);
                // The request is sent only when every group had a selection. With three groups all
                // chosen, appliedCount is 3 and the loader appears. If the second group is empty,
                // the loop stops with the count at 1 and nothing is sent.
                if (appliedCount == filterData.size()) {
                    LoaderUtil.showLoader(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.please_wait));
                    applyFilter(appliedFilter);
                    AppUtils.trackFilterEvent(clevertapApi, FreeChatAstrologerlistActivity.this, selectedFilterName, categoryNames, sortKey, countryNames, genderNames, filterKey, languageFilter, "Chat_Filter");
                }
            }
        });

        astrologerRecycler2.setLayoutManager(new LinearLayoutManager(this));
        childFilterList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the parent data together with childFilterList and this activity as its
        // FilterListener.
        astrologerAdapter = new com.raldevo.adapter.filter.FilterAdapter(FreeChatAstrologerlistActivity.this, filterData, childFilterList, this);
        astrologerRecycler2.setAdapter(astrologerAdapter);

        // Skips showing the window while the activity is finishing. The try catches failures
        // raised by showAtLocation or dimBehind.
        if (!isFinishing()) {
            try {
                filterPopup.setOutsideTouchable(true);
                filterPopup.setFocusable(true);
                // Shown at the bottom of the window, offset upward by anchorView's current height,
                // so anchorView must already be laid out.
                filterPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, anchorView.getHeight());
                AppUtils.dimBehind(FreeChatAstrologerlistActivity.this, filterPopup);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showSortSheet() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.sort_bottom_sheet, null);

        sortPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        categoryRecycler = popupView.findViewById(R.id.rv_sort);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this));

        // sortItems is filled before the adapter is built, so the adapter sees the options;
        // pageState is passed along with them.
        loadSortOptions();
        analyticsHelper = new com.raldevo.adapter.sort.SortAdapter(this, sortItems, this, pageState);
        categoryRecycler.setAdapter(analyticsHelper);
        popupView.findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopup.dismiss();
            }
        });

        if (!isFinishing()) {
            try {
                sortPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, anchorView.getHeight());

                // Set after the popup is shown, with outside touches not dismissing it; the close
                // icon is the explicit way out.
                sortPopup.setOutsideTouchable(false);
                AppUtils.dimBehind(FreeChatAstrologerlistActivity.this, sortPopup);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the rows before fetching, so the load starts from an empty list.
     */
    private void reloadList() {
        astrologers.clear();
        loadAstrologers();
    }

    private void resetFilters() {
        // Sends the auth token and the stored user id twice (-1 when absent), plus the app id and
        // a fixed string.
        filterCall = apiService.resetFilter(preferences.getString(AppConstants.AUTH_TOKEN, ""), String.valueOf(preferences.getLong("id", -1)), String.valueOf(preferences.getLong("id", -1)), AppConstants.APP_ID, "1.1.221");
        disposables.add(filterCall.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Filter>() {
                    @Override
                    public void onNext(Filter filter) {
                        // The global filter count is zeroed and loadFilters runs before the status
                        // is checked, so both happen even when the status is not success.
                        com.raldevo.data.AppState.setFilterCount(0);
                        loadFilters();
                        if (filter.getStatus().equalsIgnoreCase("success")) {
                            // On success every paging and loading flag returns to its initial
                            // value, and isFirstLoad is set, so loadAstrologers starts again from
                            // page 1.
                            isRefreshing = false;
                            isCallOffer = false;
                            hasMore = false;
                            hasMore2 = false;
                            isLoading = false;
                            listOffset = 0;
                            isFirstLoad = true;
                            currentPage = 1;
                            astrologers.clear();
                            // The adapter is notified right after the clear, so stale rows
                            // disappear before the new load fills the list.
                            adapter.notifyDataSetChanged();
                            loadAstrologers();
                            // filterCard is hidden when newCategory is "all", ignoring case, and
                            // shown for any other category. newCategory must be non-null at this
                            // point.
                            if (newCategory.equalsIgnoreCase("all")) {
                                astrologerList.setVisibility(View.VISIBLE);
                                filterCard.setVisibility(View.GONE);
                            } else {
                                astrologerList.setVisibility(View.VISIBLE);
                                filterCard.setVisibility(View.VISIBLE);
                            }

                        } else if (null != filter.getReason()) {
                            Toast.makeText(FreeChatAstrologerlistActivity.this, filter.getReason(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // onComplete shows the reset toast whatever status onNext saw. It then
                        // gives the parent list a new FilterAdapter over the current filterData.
                        Toast.makeText(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.filter_reset_success), Toast.LENGTH_SHORT).show();
                        astrologerAdapter = new com.raldevo.adapter.filter.FilterAdapter(FreeChatAstrologerlistActivity.this, filterData, childFilterList, FreeChatAstrologerlistActivity.this);
                        astrologerRecycler2.setAdapter(astrologerAdapter);
                        astrologerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(FreeChatAstrologerlistActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                })
        );
    }

    /**
     * Works out the state from the current visibility of emptyLayout3 and errorLayout, not from
     * the list data, so it must run after those layouts are updated. It never makes emptyLayout2
     * visible again.
     */
    private void hideFilterBarIfEmpty() {
        boolean isListEmpty = emptyLayout3.getVisibility() == View.VISIBLE;
        boolean isError = errorLayout.getVisibility() == View.VISIBLE;


        // Hide the bar when neither of the two layouts is visible.
        if (!isListEmpty && !isError) {
            emptyLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity.
     */
    Handler handler = new Handler();
    Runnable refreshRunnable;

}
