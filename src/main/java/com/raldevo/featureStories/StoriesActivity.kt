package com.raldevo.featureStories

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.raldevo.R
import com.raldevo.models.Astrologer

/**
 * One astrologer's story screen: the screen that AstrologerProfileCallback, FollowEventObserver
 * and holdStory serve. It holds the astrologer, the follow state and the paused state they use.
 */
class StoriesActivity : AppCompatActivity() {
    var consultantId: Long? = null
    var astrologer = Astrologer()
    var isFollowing = false
    var isPaused = false
    private lateinit var followButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        astrologer = intent.getSerializableExtra("astrologer_details") as? Astrologer ?: astrologer
        consultantId = astrologer.id
        isFollowing = intent.getBooleanExtra("isFollowing", false)
        followButton = TextView(this)
        followButton.id = R.id.follow_button
        setContentView(followButton)
        callUpdateFollowButton()
    }

    fun callUpdateFollowButton() {
        followButton.setText(if (isFollowing) R.string.following else R.string.follow)
    }

    fun pauseStory() {
        isPaused = true
    }
}
