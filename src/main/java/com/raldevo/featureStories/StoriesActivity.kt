/*
 * Runs a single astrologer's story viewer: onCreate wires the follow, profile and touch handlers,
 * then loadStories fetches the details and starts playback with show(0). Timing rests on one
 * main-thread Handler and the advance Runnable; show removes any queued advance before posting,
 * and pauseStory only removes it, so at most one step is pending. The touch listener, the holdJob
 * coroutine and pauseStory share index and isPaused. onDestroy tears down the Handler queue, the
 * coroutine scope and compositeDisposable.
 */
package com.raldevo.featureStories

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.raldevo.R
import com.raldevo.controller.ApiEndPointInterface
import com.raldevo.controller.AppController
import com.raldevo.models.Astrologer
import com.raldevo.network.ApiCallback
import com.raldevo.utils.AppConstants
import com.raldevo.utils.AppUtils
import com.raldevo.utils.LoaderUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * One astrologer's story screen (extra consultantId; its start is the host's): the astrologer's stories from the
 * astrologer details (getSingleAstrologerDetail with isStory), each shown for the item's duration; a tap moves on
 * (after the last the screen closes), a long press pauses it (holdStory) until the touch ends. The profile action
 * asks for the profile slug (AstrologerProfileCallback), the follow action sends the follow (FollowEventObserver).
 */
class StoriesActivity : AppCompatActivity() {
    /**
     * Set from the intent in onCreate; getLongExtra yields -1 when the extra is absent, so
     * onCreate leaves it non-null.
     */
    var consultantId: Long? = null
    /**
     * Filled in place by loadStories; the profile click hands this same object to
     * AstrologerProfileCallback, so a tap before loading ends passes it before loadStories has set
     * its id and name.
     */
    var astrologer = Astrologer()
    var isFollowing = false
    /**
     * Set by pauseStory; while true, the next finger lift restarts the current story instead of
     * stepping forward.
     */
    var isPaused = false
    private lateinit var followButton: TextView
    private lateinit var api: ApiEndPointInterface
    private val compositeDisposable = CompositeDisposable()
    private val scope = MainScope()
    private var holdJob: Job? = null
    private var item = ConsultantStoryListItem()
    private var index = 0
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reads index when it runs, not when it is created, so it steps past the story current at that
     * moment, e.g. index 2 → show(3).
     */
    private val advance = Runnable { show(index + 1) }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stories)
        consultantId = intent.getLongExtra("consultantId", -1)
        api = ApiEndPointInterface.retrofit.create(ApiEndPointInterface::class.java)
        followButton = findViewById<TextView>(R.id.follow_button)!!
        followButton.setOnClickListener { follow() }
        findViewById<View>(R.id.story_profile)!!.setOnClickListener {
            LoaderUtil.showLoader(this, getString(R.string.please_wait))
            api.getAstrologerProfileSlug(consultantId!!).enqueue(AstrologerProfileCallback(astrologer, this))
        }
        // Returning true for every event keeps the gesture on this view, which Android needs in
        // order to deliver the later UP or CANCEL after a DOWN.
        findViewById<View>(R.id.story_image)!!.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                holdJob = scope.launch { holdStory(v, ViewConfiguration.getLongPressTimeout().toLong(), this@StoriesActivity) }
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                holdJob?.cancel()
                // A lift after a pause calls show(index), which reloads the current story and
                // waits the full item.duration, not the time that was left.
                if (isPaused) {
                    isPaused = false
                    show(index)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    show(index + 1)
                }
            }
            true
        }
        loadStories()
    }

    private fun loadStories() {
        val request = api.getSingleAstrologerDetail(consultantId!!, AppController.getSharedPrefs().getLong("id", -1),
            true, false, true, AppConstants.CHAT_SERVICE_ID)
        AppUtils.executeRequest("getStories", compositeDisposable, request, object : ApiCallback {
            override fun onSuccess(response: ResponseBody) {
                val json = JSONObject(response.string())
                // Status is matched case-insensitively; any other status shows the server reason
                // and closes the screen.
                if (!json.getString("status").equals("success", ignoreCase = true)) {
                    AppUtils.showToast(this@StoriesActivity, json.getString("reason"))
                    finish()
                    return
                }
                val data = json.getJSONObject("data")
                // Id and name are set before the stories are mapped, because each Story takes
                // astrologer.id and astrologer.name.
                astrologer.setId(data.getLong("id"))
                astrologer.setName(data.getString("name"))
                isFollowing = data.getBoolean("isFollowing")
                val stories = data.getJSONArray("stories")
                item = ConsultantStoryListItem((0 until stories.length()).map { stories.getJSONObject(it) }.map {
                    // Each storyUrl is appended to PIC_BASE_URL, so the server value must be the
                    // part that follows that base.
                    Story(astrologer.id, it.getLong("id"), astrologer.name, AppConstants.PIC_BASE_URL + it.getString("storyUrl"))
                }, consultantName = astrologer.name, consultantId = astrologer.id)
                findViewById<TextView>(R.id.story_consultant_name)!!.text = astrologer.name
                callUpdateFollowButton()
                show(0)
            }

            override fun onError(e: Throwable) {
                AppUtils.showToast(this@StoriesActivity, getString(R.string.something_went_wrong))
                finish()
            }

            override fun onComplete() {}
        })
    }

    /** Shows story i for the item's duration, then the next; past the last one the screen closes. */
    private fun show(i: Int) {
        handler.removeCallbacks(advance)
        // Example: with 3 stories, i = 3 → 3 >= 3 and the screen finishes; with no stories, the
        // first show(0) finishes at once.
        if (i >= item.stories.size) {
            finish()
            return
        }
        index = i
        findViewById<TextView>(R.id.story_progress)!!.text = getString(R.string.story_progress, i + 1, item.stories.size)
        Glide.with(this).load(item.stories[i].storyUrl).into(findViewById<ImageView>(R.id.story_image)!!)
        handler.postDelayed(advance, item.duration)
    }

    private fun follow() {
        // Flips the state and the label before the request, so the button responds at once;
        // FollowEventObserver receives the new value.
        isFollowing = !isFollowing
        callUpdateFollowButton()
        val prefs = AppController.getSharedPrefs()
        compositeDisposable.add(
            api.setFollowEvent(prefs.getString(AppConstants.AUTH_TOKEN, ""), prefs.getLong("id", -1), consultantId!!, isFollowing)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(FollowEventObserver(isFollowing, this))
        )
    }

    fun callUpdateFollowButton() {
        followButton.setText(if (isFollowing) R.string.following else R.string.follow)
    }

    fun pauseStory() {
        isPaused = true
        handler.removeCallbacks(advance)
    }

    /**
     * Removes the queued advance so it cannot call finish or Glide after destruction; scope.cancel
     * also cancels holdJob.
     */
    override fun onDestroy() {
        handler.removeCallbacks(advance)
        scope.cancel()
        compositeDisposable.clear()
        super.onDestroy()
    }
}
