/*
 * Receives the result of a follow or unfollow request made from StoriesActivity, where isFollowing
 * is the state the user just switched to. On a "success" status it confirms a follow with a toast
 * naming the astrologer, and shows nothing for an unfollow. On any other status it flips the
 * activity's isFollowing back, redraws the follow button, and shows the server's reason or a
 * generic error. A stream error only shows the generic toast and leaves the activity's follow
 * state unchanged.
 */
package com.raldevo.featureStories

import android.widget.Toast
import com.raldevo.R
import com.raldevo.models.FollowAstrologer.SetFollowEventResp
import io.reactivex.observers.DisposableObserver
import com.raldevo.utils.AppUtils

class FollowEventObserver internal constructor(
    private val isFollowing: Boolean,
    private val activity: StoriesActivity
) : DisposableObserver<SetFollowEventResp>() {

    override fun onNext(setFollowEventResp: SetFollowEventResp) {
        if (setFollowEventResp.status.equals(
                "success", ignoreCase = true
            )) {
                // The validity check stops the toast from being shown on an activity that finished
                // before the reply arrived.
                if (isFollowing && AppUtils.isActivityValid(activity)) {
                    Toast.makeText(
                        activity,
                        activity.resources.getString(
                            R.string.follow_astrologer_txt,
                            activity.astrologer.firstname
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                }
        } else {
            // A failed request rolls the local state back to its previous value and redraws the button.
            activity.isFollowing = !isFollowing
            activity.callUpdateFollowButton()

            if(setFollowEventResp.reason!=null){
                Toast.makeText(
                    activity,
                    setFollowEventResp.reason,
                    Toast.LENGTH_SHORT
                ).show()
            }else{
                Toast.makeText(
                    activity,
                    activity.resources.getString(R.string.something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * This path does not roll back the follow state, so the button keeps the value set before the
     * request.
     */
    override fun onError(e: Throwable) {
        e.printStackTrace()
        Toast.makeText(
            activity,
            activity.resources.getString(R.string.something_went_wrong),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * A single reply is fully handled in onNext, so there is nothing to do on completion.
     */
    override fun onComplete() {
    }
}
