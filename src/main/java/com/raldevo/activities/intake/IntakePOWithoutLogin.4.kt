package com.raldevo.activities.intake

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.raldevo.R
import com.raldevo.models.AppPreferencesHolder
import com.raldevo.databinding.IntakePoBinding

class IntakePOWithoutLogin : AppCompatActivity() {
    private var activity: IntakePOWithoutLogin = this
    private lateinit var intakePoBinding: IntakePoBinding
    private var isDateVisible = false
    private var dobStepActive = false
    private var isChatIntake2 = false
    /**
     * Marks step index (1..8) as active: the given circle and icon are highlighted and the other
     * seven pairs are greyed, so one active plus seven inactive covers all eight steps. The caller
     * must pass eight distinct circles and eight distinct icons.
     */
    private fun selectStep(
        index: Int,
        circle: RelativeLayout,
        imageView: ImageView,
        circle1: RelativeLayout,
        imageView1: ImageView,
        circle2: RelativeLayout,
        imageView2: ImageView,
        circle3: RelativeLayout,
        imageView3: ImageView,
        circle4: RelativeLayout,
        imageView4: ImageView,
        circle5: RelativeLayout,
        imageView5: ImageView,
        circle6: RelativeLayout,
        imageView6: ImageView,
        circle7: RelativeLayout,
        imageView7: ImageView
    ) {
        // The active circle is set before the other circles are reset, so if the same view were
        // also passed as circle1..circle7 the reset below would overwrite this highlight.
        circle.background = ContextCompat.getDrawable(activity, R.drawable.circle)

        // An index outside 1..8 matches no branch. The active icon and visible layout stay as they
        // were, but the circles are still reset and highlightEmptyFields still runs.
        when (index) {
            1 -> {

                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.kundli_user)

                // Every branch passes all eight step views exactly once, with this step's own view
                // first.
                showOnlyLayout(
                    intakePoBinding.view1,
                    intakePoBinding.view2,
                    intakePoBinding.view3,
                    intakePoBinding.view4,
                    intakePoBinding.view5,
                    intakePoBinding.view6,
                    intakePoBinding.view7,
                    intakePoBinding.view8
                )

            }

            2 -> {

                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.kundli_gender)

                showOnlyLayout(
                    intakePoBinding.view2,
                    intakePoBinding.view1,
                    intakePoBinding.view3,
                    intakePoBinding.view4,
                    intakePoBinding.view5,
                    intakePoBinding.view6,
                    intakePoBinding.view7,
                    intakePoBinding.view8
                )
            }

            3 -> {

                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.kundli_date)

                showOnlyLayout(
                    intakePoBinding.view3,
                    intakePoBinding.view1,
                    intakePoBinding.view2,
                    intakePoBinding.view4,
                    intakePoBinding.view5,
                    intakePoBinding.view6,
                    intakePoBinding.view7,
                    intakePoBinding.view8
                )
            }

            4 -> {

                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.kundli_time)

                // The preference is only consulted outside the chat intake flow
                val preferences = if (!isChatIntake2) AppPreferencesHolder else null

                // In the chat intake flow preferences is null, so the safe call yields null and
                // the comparison is false; that flow always gets the birth-time disabled layout.
                if (preferences?.isBirthTimeOptionEnabled() == true) {

                    if (isDateVisible && preferences.isBirthTimeOptionEnabled().not()) {
                        intakePoBinding.birthTimeEnabledLayout.visibility = View.GONE
                        intakePoBinding.birthTimeDisabledLayout.visibility = View.VISIBLE
                    } else {
                        intakePoBinding.birthTimeEnabledLayout.visibility = View.VISIBLE
                        intakePoBinding.birthTimeDisabledLayout.visibility = View.GONE
                    }

                } else {

                    intakePoBinding.birthTimeEnabledLayout.visibility = View.GONE
                    intakePoBinding.birthTimeDisabledLayout.visibility = View.VISIBLE
                }

                showOnlyLayout(
                    intakePoBinding.view4,
                    intakePoBinding.view1,
                    intakePoBinding.view2,
                    intakePoBinding.view3,
                    intakePoBinding.view5,
                    intakePoBinding.view6,
                    intakePoBinding.view7,
                    intakePoBinding.view8
                )
            }

            5 -> {

                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.kundli_location)

                showOnlyLayout(
                    intakePoBinding.view5,
                    intakePoBinding.view1,
                    intakePoBinding.view2,
                    intakePoBinding.view3,
                    intakePoBinding.view4,
                    intakePoBinding.view6,
                    intakePoBinding.view7,
                    intakePoBinding.view8
                )
            }
            6 -> {

                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.ic_intake_marriage_dot)
                // Here view7 comes second rather than in index order; the set of eight views is
                // unchanged, with view6 still first.
                showOnlyLayout(
                    intakePoBinding.view6,
                    intakePoBinding.view7,
                    intakePoBinding.view1,
                    intakePoBinding.view2,
                    intakePoBinding.view3,
                    intakePoBinding.view4,
                    intakePoBinding.view5,
                    intakePoBinding.view8
                )
            }
            7 -> {

                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.ic_intake_pa)
                showOnlyLayout(
                    intakePoBinding.view7,
                    intakePoBinding.view1,
                    intakePoBinding.view2,
                    intakePoBinding.view3,
                    intakePoBinding.view4,
                    intakePoBinding.view5,
                    intakePoBinding.view6,
                    intakePoBinding.view8
                )
            }
            8 -> {
                imageView.background =
                    ContextCompat.getDrawable(activity, R.drawable.language_icon)
                showOnlyLayout(
                    intakePoBinding.view8,
                    intakePoBinding.view1,
                    intakePoBinding.view2,
                    intakePoBinding.view3,
                    intakePoBinding.view4,
                    intakePoBinding.view5,
                    intakePoBinding.view6,
                    intakePoBinding.view7
                )
            }

        }

        // These resets must come after the active circle is set and after the when block; they do
        // not depend on which branch ran.
        circle1.background = ContextCompat.getDrawable(activity, R.drawable.circle_transparent)
        circle2.background = ContextCompat.getDrawable(activity, R.drawable.circle_transparent)
        circle3.background = ContextCompat.getDrawable(activity, R.drawable.circle_transparent)
        circle4.background = ContextCompat.getDrawable(activity, R.drawable.circle_transparent)
        circle5.background = ContextCompat.getDrawable(activity, R.drawable.circle_transparent)
        circle6.background = ContextCompat.getDrawable(activity, R.drawable.circle_transparent)
        circle7.background = ContextCompat.getDrawable(activity, R.drawable.circle_transparent)

        // Only the seven inactive icons are greyed here. The active icon's drawable was chosen in
        // its branch and is left untouched.
        imageView1.background =
            ContextCompat.getDrawable(activity, R.drawable.round_grey_transparent)
        imageView2.background =
            ContextCompat.getDrawable(activity, R.drawable.round_grey_transparent)
        imageView3.background =
            ContextCompat.getDrawable(activity, R.drawable.round_grey_transparent)
        imageView4.background =
            ContextCompat.getDrawable(activity, R.drawable.round_grey_transparent)
        imageView5.background =
            ContextCompat.getDrawable(activity, R.drawable.round_grey_transparent)
        imageView6.background =
            ContextCompat.getDrawable(activity, R.drawable.round_grey_transparent)
        imageView7.background =
            ContextCompat.getDrawable(activity, R.drawable.round_grey_transparent)

        // Runs on every call, including indexes with no matching branch, once the highlight state
        // for all eight steps has been applied.
        highlightEmptyFields(index)
    }
}
