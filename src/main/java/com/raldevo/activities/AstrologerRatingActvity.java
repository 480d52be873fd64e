/*
 * Shows an astrologer's rating summary and a paged list of reviews. The summary (average, order
 * count, per-star bars and counts) comes from a JSON string in the launching intent and is drawn
 * once in initViews. Reviews are fetched 15 at a time by loadReviews, which appends them to the
 * reviews list the adapter displays. The fields pageNo, totalPages, loading and mostHelpful form
 * the shared paging state: the scroll listener and the filter dialog's confirm button both call
 * loadReviews, and the response handler advances pageNo and re-arms loading. The profile picture
 * comes from an app-private file cache, or is downloaded and then saved into that cache through
 * ImageSaveTarget.
 */
package com.raldevo.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldevo.R;
import com.raldevo.adapter.ReviewsAdapter;
import com.raldevo.controller.AppController;
import com.raldevo.models.ReviewModel;
import com.raldevo.utils.AppConstants;
import com.raldevo.utils.AppUtils;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AstrologerRatingActvity extends AppCompatActivity implements android.view.View.OnClickListener, ReviewsAdapter.ReviewActionListener {
    private Toolbar toolbar;
    private TextView totalRating, totalCount, filterText;
    private RatingBar ratingBar;
    private RecyclerView reviewsRecycler;
    private LinearLayoutManager layoutManager;
    ReviewsAdapter reviewsAdapter;
    private LinearLayout iconLayout;
    private ImageView profilePic;
    private ProgressBar oneStarProgress, twoStarProgress, threeStarProgress, fourStarProgress, fiveStarProgress;
    TextView fiveStarCount, fourStarCount, threeStarCount, twoStarCount, oneStarCount;
    private SharedPreferences userPrefs;
    /**
     * Summary object parsed from the "ratingdata" intent extra; read only while initViews renders
     * the header.
     */
    JSONObject ratingData;
    /**
     * Gate for infinite scroll: cleared as soon as a fetch is triggered so repeated scroll events
     * cannot start another request, and set again by the response only when more pages remain.
     */
    private boolean loading = true;
    /**
     * pageNo is the next page to request and starts at 0; totalPages is overwritten by every
     * response.
     */
    int visibleItemCount, totalItemCount, totalPages = 1, pageNo = 0, firstVisibleItem;
    private RelativeLayout filterClick;
    /**
     * The same list instance is handed to ReviewsAdapter, so appending here and notifying the
     * adapter is all a refresh needs.
     */
    private ArrayList<ReviewModel> reviews = new ArrayList<>();
    private TextView titleView;
    /**
     * The -1 defaults are used when the intent lacks the extra and are sent unchanged in the
     * review query.
     */
    private long consultantId = -1;
    private int serviceId = -1;
    /**
     * Used both as the file name inside the private "imageDir" and as the path appended to
     * IMAGE_BASE_URL.
     */
    private String picUrl = "";
    private String astrologerName = "";
    private NestedScrollView scrollView;
    private FirebaseAnalytics analytics;
    private CleverTapAPI clevertapInstance;
    /** Picasso holds targets weakly; kept here so the cache write is not collected before the picture arrives. */
    private Target imageTarget;

    /**
     * Current sort order for review requests; starts as most helpful and is changed by the filter
     * dialog.
     */
    private boolean mostHelpful = true;

    /** Bumped when the sort is confirmed so responses to earlier requests are ignored. */
    private int requestGeneration = 0;

    /**
     * Must run after setContentView, because every view below is looked up from that layout; it
     * ends by requesting the first review page.
     */
    private void initViews() {
        userPrefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userPrefs = getSharedPreferences("userdetail", MODE_PRIVATE);
        titleView = findViewById(R.id.title_);
        iconLayout = (LinearLayout) findViewById(R.id.icon_ll);
        profilePic = (ImageView) findViewById(R.id.astrologer_pic);
        iconLayout.setVisibility(View.GONE);
        consultantId = getIntent().getLongExtra("astrolgoer_id", -1);
        picUrl = getIntent().getStringExtra("astrologerpic");
        astrologerName = getIntent().getStringExtra("astrologerName");
        serviceId = getIntent().getIntExtra("serviceId", -1);

        fiveStarCount = (TextView) findViewById(R.id.five_start_count);

        fourStarCount = (TextView) findViewById(R.id.four_start_count);

        threeStarCount = (TextView) findViewById(R.id.three_start_count);

        twoStarCount = (TextView) findViewById(R.id.two_start_count);

        oneStarCount = (TextView) findViewById(R.id.one_start_count);

        oneStarProgress = (ProgressBar) findViewById(R.id.one_star_process);
        twoStarProgress = (ProgressBar) findViewById(R.id.two_star_process);
        threeStarProgress = (ProgressBar) findViewById(R.id.three_star_process);
        fourStarProgress = (ProgressBar) findViewById(R.id.four_star_process);
        fiveStarProgress = (ProgressBar) findViewById(R.id.five_star_process);

        totalCount = (TextView) findViewById(R.id.totalcount);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        totalRating = (TextView) findViewById(R.id.total_rating);
        filterText = (TextView) findViewById(R.id.filterTV);
        filterClick = (RelativeLayout) findViewById(R.id.filterClick);
        filterClick.setOnClickListener(this);
        try {
            // A JSONException anywhere in this block jumps to the catch, so rows after the failing
            // read keep their layout defaults. For example, a missing "total" under "2star" leaves
            // the 3 to 5 star rows untouched.
            ratingData = new JSONObject(getIntent().getStringExtra("ratingdata"));
            if (ratingData.has("rating") && !ratingData.isNull("rating")) {
                // Averages below 0.01, including 0, are shown as a full five stars, the same as a
                // missing rating.
                if (ratingData.getDouble("rating") < 0.01) {
                    totalRating.setText("5.00");
                    ratingBar.setRating(5);
                } else {
                    // Rounds to two decimals: 4.567 becomes 456.7, rounds to 457 and divides back
                    // to 4.57. Double.toString drops trailing zeros, so 4.5 shows as "4.5", not
                    // "4.50".
                    String rate = Double.toString(Math.round(ratingData.getDouble("rating") * 100.0) / 100.0);
                    totalRating.setText(rate);
                    ratingBar.setRating(Float.parseFloat(rate));
                }
            } else {
                totalRating.setText("5.00");
                ratingBar.setRating(5);
            }

            if (ratingData.has("order") && !ratingData.isNull("order")) {
                // Fewer than one order shows the small dark red "new" label instead of a count,
                // the same as a missing "order".
                if (ratingData.getInt("order") < 1) {
                    totalCount.setText(getResources().getString(R.string.new_));
                    totalCount.setTextSize(12);
                    totalCount.setTextColor(getResources().getColor(R.color.dark_red));
                } else
                    totalCount.setText(ratingData.getInt("order") + getResources().getString(R.string.ratings_list_adapter_total));
            } else {
                totalCount.setText(getResources().getString(R.string.new_));
                totalCount.setTextSize(12);
                totalCount.setTextColor(getResources().getColor(R.color.dark_red));
            }

            if (ratingData.has("ratings") && !ratingData.isNull("ratings")) {
                // The value is read as a string and parsed again, so this works whether it arrives
                // as a nested object or as encoded JSON text.
                JSONObject ratings = new JSONObject(ratingData.getString("ratings"));
                if (ratings.has("1star") && !ratings.isNull("1star")) {
                    JSONObject oneData = new JSONObject(ratings.getString("1star"));
                    if (oneData.has("percent") && !oneData.isNull("percent")) {
                        // The fraction is scaled by 100 and truncated: 0.257 becomes 25.7, then 25.
                        oneStarProgress.setProgress((int) (oneData.getDouble("percent") * 100));
                    }
                    if (oneData.has("total")) {
                        oneData.isNull("total");
                    }
                    oneStarCount.setText(oneData.getInt("total") + "");
                }

                if (ratings.has("2star") && !ratings.isNull("2star")) {
                    JSONObject twoData = new JSONObject(ratings.getString("2star"));
                    if (twoData.has("percent") && !twoData.isNull("percent")) {
                        twoStarProgress.setProgress((int) (twoData.getDouble("percent") * 100));
                    }

                    if (twoData.has("total")) {
                        twoData.isNull("total");
                    }
                    twoStarCount.setText(twoData.getInt("total") + "");
                }

                if (ratings.has("3star") && !ratings.isNull("3star")) {
                    JSONObject threeData = new JSONObject(ratings.getString("3star"));
                    // In this row the bar is set only when "percent" is present and non-null, but
                    // "total" is still read unconditionally.
                    if (threeData.has("percent") && !threeData.isNull("percent")) {
                        threeStarProgress.setProgress((int) (threeData.getDouble("percent") * 100));
                    }
                    if (threeData.has("total")) {
                        threeData.isNull("total");
                    }
                    threeStarCount.setText(threeData.getInt("total") + "");
                }

                if (ratings.has("4star") && !ratings.isNull("4star")) {
                    JSONObject fourData = new JSONObject(ratings.getString("4star"));
                    if (fourData.has("percent") && !fourData.isNull("percent")) {
                        fourStarProgress.setProgress((int) (fourData.getDouble("percent") * 100));
                    }
                    if (fourData.has("total")) {
                        fourData.isNull("total");
                    }
                    fourStarCount.setText(fourData.getInt("total") + "");
                }

                if (ratings.has("5star") && !ratings.isNull("5star")) {
                    JSONObject fiveData = new JSONObject(ratings.getString("5star"));
                    if (fiveData.has("percent") && !fiveData.isNull("percent")) {
                        fiveStarProgress.setProgress((int) (fiveData.getDouble("percent") * 100));

                    }
                    if (fiveData.has("total")) {
                        fiveData.isNull("total");
                    }
                    fiveStarCount.setText(fiveData.getInt("total") + "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        titleView.setText(astrologerName);

        // An empty picture name shows the bundled default icon and skips both the cache and the
        // network.
        if (picUrl.equalsIgnoreCase("")) {
            profilePic.setImageResource(R.drawable.user_icon);
        } else {
            ContextWrapper cw = new ContextWrapper(this);

            // getDir creates the private directory if it does not exist yet.
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

            File myImageFile = new File(directory, picUrl);
            // A copy saved on an earlier visit is shown from disk with no network request.
            if (myImageFile.exists()) {
                if (!AppConstants.LOGS_DISABLED) {
                    Log.e("imagefile", "" + myImageFile);
                }

                RequestCreator creator = Picasso.get().load(myImageFile);
                creator.placeholder(R.drawable.backgroun_image_for_image);
                creator.error(R.drawable.backgroun_image_for_image);
                creator.into(profilePic);

            } else {
                if (!AppConstants.LOGS_DISABLED) {
                    Log.e("imagefile1", "" + myImageFile);
                }

                // Without a cached file, the picture is fetched from the image server straight
                // into the view.
                RequestCreator creator = Picasso.get().load(AppConstants.IMAGE_BASE_URL + picUrl);
                creator.placeholder(R.drawable.backgroun_image_for_image);
                creator.error(R.drawable.backgroun_image_for_image);
                creator.into(profilePic);


                // A second request for the same URL feeds ImageSaveTarget, which writes the bitmap
                // into imageDir under picUrl, so the next opening takes the cached branch above.
                imageTarget = createImageTarget(AstrologerRatingActvity.this, "imageDir", picUrl);
                Picasso.get().load(AppConstants.IMAGE_BASE_URL + picUrl).into(imageTarget);


            }

        }
        reviewsRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        reviewsRecycler.setLayoutManager(layoutManager);
        // The adapter receives picUrl and the shared reviews list; later pages reach it only
        // through that list.
        reviewsAdapter = new ReviewsAdapter(this, reviews, picUrl, false, this);
        reviewsRecycler.setAdapter(reviewsAdapter);
        reviewsRecycler.setNestedScrollingEnabled(false);
        scrollView = (NestedScrollView) findViewById(R.id.scrollview);


        reviewsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a fetch.
                if (dy > 0) //check for scroll down
                {
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();
                    visibleItemCount = (layoutManager.getChildCount());
                    if (loading) {
                        // Prefetches when the visible window comes within five items of the end.
                        // With 15 items loaded, firstVisibleItem 3 and 7 visible, 3 + 7 = 10 is at
                        // least 15 - 5 = 10, so the next page is requested. loading is cleared
                        // first to block duplicate triggers until the response arrives.
                        if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 5)) {
                            loading = false;
                            loadReviews(mostHelpful);
                        }
                    }
                }
            }
        });

        // Requests page 0 with the default sort.
        loadReviews(mostHelpful);
    }

    /**
     * Builds the sort dialog. Tapping either row or either radio button sets mostHelpful
     * immediately and keeps the two radios mutually exclusive. Only the confirm button reloads the
     * list.
     */
    private void showFilterDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.gravity = Gravity.CENTER;
        dialog.setContentView(R.layout.filter_pop_up);


        final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.radio1), radio2 = (RadioButton) dialog.findViewById(R.id.radio2);
        TextView okButton = (TextView) dialog.findViewById(R.id.okbuton), confirmButton = (TextView) dialog.findViewById(R.id.confrim_btn);
        LinearLayout mostHelpfulLayout = (LinearLayout) dialog.findViewById(R.id.mostHelpfulLL), mostRecentLayout = (LinearLayout) dialog.findViewById(R.id.mostRecent);
        mostHelpfulLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostHelpful = true;
                radio1.setChecked(true);
                radio1.setSelected(true);
                radio2.setSelected(false);
                radio2.setChecked(false);
            }
        });

        mostRecentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostHelpful = false;
                radio2.setChecked(true);
                radio2.setSelected(true);
                radio1.setSelected(false);
                radio1.setChecked(false);
            }
        });

        // Opens with the radio matching the sort currently in use.
        if (mostHelpful) {
            radio1.setChecked(true);
            radio2.setChecked(false);
        } else {
            radio1.setChecked(false);
            radio2.setChecked(true);
        }

        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostHelpful = true;
                radio1.setChecked(true);
                radio1.setSelected(true);
                radio2.setSelected(false);
                radio2.setChecked(false);
            }
        });
        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostHelpful = false;
                radio2.setChecked(true);
                radio2.setSelected(true);
                radio1.setSelected(false);
                radio1.setChecked(false);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paging state is reset before the reload so page 0 is requested again. The list
                // is cleared so results in the new order replace the old ones instead of being
                // appended.
                pageNo = 0;
                loading = false;
                totalPages = 1;
                requestGeneration++;
                reviews.clear();
                reviewsAdapter.notifyDataSetChanged();
                loadReviews(mostHelpful);

                // The analytics event sent depends on which sort was applied.
                if (mostHelpful) {
                    AppUtils.logFirebaseEvent(analytics, AstrologerRatingActvity.this, "Astrologer_profile_most_helpful_click");
                    AppUtils.logCleverTapEvent(AstrologerRatingActvity.this, clevertapInstance, "Astrologer_profile_most_helpful_click");
                    AppUtils.logEventToken(AstrologerRatingActvity.this, "k6nvkk");
                } else {
                    AppUtils.logFirebaseEvent(analytics, AstrologerRatingActvity.this, "Astrologer_profile_most_recent_click");
                    AppUtils.logCleverTapEvent(AstrologerRatingActvity.this, clevertapInstance, "Astrologer_profile_most_recent_click");
                    AppUtils.logEventToken(AstrologerRatingActvity.this, "el2pel");
                }


                dialog.dismiss();

            }
        });

        // This button only closes the dialog and does not reload.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    @Override
    public void onBackPressed() {
        // The toolbar's home button also ends up here through onOptionsItemSelected.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the filter row registers this activity as its click listener.
        switch (view.getId()) {
            case R.id.filterClick:
                showFilterDialog();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews looks up views. The analytics clients are created
        // first because the filter confirm handler reads them.
        setContentView(R.layout.all_reviews_rating);
        analytics = FirebaseAnalytics.getInstance(this);
        clevertapInstance = CleverTapAPI.getDefaultInstance(this);

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a GET for one page, built from consultantId, a fixed page size of 15, pageNo, the sort
     * flag, serviceId and the stored user id (-1 if none is stored). On success it parses the page
     * into ReviewModel objects and appends them to reviews.
     */
    private void loadReviews(boolean helpful) {
        String url = AppConstants.REVIEWS_URL + "?consultantId=" + consultantId + "&pageSize=" + 15 + "&pageNo=" + pageNo + "&mostHelpful=" + helpful + "&serviceId=" + serviceId +
                "&userId=" + userPrefs.getLong("id", -1);
        AppUtils.logError("url", url);
        Log.e("urlRating", url);

        // The filter label always shows the sort being requested.
        if (helpful) {
            filterText.setText(getResources().getString(R.string.most_helpful));
        } else {
            filterText.setText(getResources().getString(R.string.most_recent));
        }

        final int generation = requestGeneration;
        Request<String> req = new StringRequest(Request.Method.GET, url.trim(), new Response.Listener<String>() {
            public void onResponse(String response) {
                if (generation != requestGeneration) {
                    return;
                }

                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    Log.e("responce", response);

                    // With totalPages 2, the response for page 0 moves pageNo to 1 and re-arms
                    // loading. The response for the last page (1) leaves loading false, and
                    // further scrolling fetches nothing.
                    totalPages = jsonObject.getInt("totalPages");
                    if (totalPages > pageNo + 1) {
                        loading = true;
                        Log.e("loading true", "" + loading);
                        pageNo++;
                    } else {
                        loading = false;
                    }
                    JSONArray array = jsonObject.getJSONArray("content");
                    ArrayList<ReviewModel> temp = new ArrayList<>();
                    // Missing or null fields get defaults: empty strings for text, 0 for rating,
                    // times and userId, -1 for id, and true for nameVisible.
                    for (int i = 0; i < array.length(); i++) {
                        jsonObject = array.getJSONObject(i);
                        ReviewModel r = new ReviewModel();
                        if (jsonObject.has("userName") && !jsonObject.isNull("userName"))
                            r.setUserName(jsonObject.getString("userName"));
                        else
                            r.setUserName("");

                        // Each review records the sort it was fetched with, taken from this call's
                        // argument.
                        if (helpful) {
                            r.setMostHelpful(true);
                        } else {
                            r.setMostHelpful(false);
                        }

                        if (jsonObject.has("rating") && !jsonObject.isNull("rating"))
                            r.setRating(jsonObject.getInt("rating"));
                        else
                            r.setRating(0);


                        if (jsonObject.has("id") && !jsonObject.isNull("id"))
                            r.setId(jsonObject.getLong("id"));
                        else
                            r.setId(-1L);
                        if (jsonObject.has("nameVisible") && !jsonObject.isNull("nameVisible"))
                            r.setNameVisible(Boolean.valueOf(jsonObject.getBoolean("nameVisible")));
                        else
                            r.setNameVisible(Boolean.valueOf(true));
                        if (jsonObject.has("profile_pic") && !jsonObject.isNull("profile_pic"))
                            r.setProfilePic(jsonObject.getString("profile_pic"));
                        else
                            r.setProfilePic("");
                        if (jsonObject.has("updationtime") && !jsonObject.isNull("updationtime"))
                            r.setUpdationTime(jsonObject.getLong("updationtime"));
                        else
                            r.setUpdationTime(0L);
                        if (jsonObject.has("creationTime") && !jsonObject.isNull("creationTime"))
                            r.setCreationTime(jsonObject.getLong("creationTime"));
                        else
                            r.setCreationTime(0L);

                        if (jsonObject.has("review") && !jsonObject.isNull("review")) {
                            r.setReview(jsonObject.getString("review"));
                        } else
                            r.setReview("");
                        if (jsonObject.has("reply") && !jsonObject.isNull("reply")) {
                            r.setReply(jsonObject.getString("reply"));
                        } else
                            r.setReply("");
                        if (jsonObject.has("consultantName") && !jsonObject.isNull("consultantName"))
                            r.setConsultantName(jsonObject.getString("consultantName"));
                        else
                            r.setConsultantName("");
                        if (jsonObject.has("userId") && !jsonObject.isNull("userId"))
                            r.setUserId(jsonObject.getLong("userId"));
                        else
                            r.setUserId(0L);


                        temp.add(r);
                    }
                    // Items are appended only after the whole array parses. A JSONException
                    // partway through therefore drops the entire page, even though pageNo has
                    // already advanced.
                    reviews.addAll(temp);
                    reviewsAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (generation != requestGeneration) {
                    return;
                }
                loading = true;
                Toast.makeText(AstrologerRatingActvity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
        // Uses a 6000 ms timeout with one retry; a backoff multiplier of 1.0 keeps the same
        // timeout on the retry.
        req.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1.0f));
        // Volley delivers the listener on the main thread, which is why the response handler can
        // update the adapter directly.
        AppController.getInstance()

                .addToRequestQueue(req);
    }

    @Override
    public void onReviewAction(boolean liked) {

    }

    /**
     * Resolves the named private directory, creating it if needed, and returns a Picasso target
     * that saves the loaded bitmap there as imageName.
     */
    Target createImageTarget(Context context, String imageDir, String imageName) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(imageDir, Context.MODE_PRIVATE);
        return new ImageSaveTarget(this, directory, imageName);
    }

}
