package com.raldevo.activities.intake

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.raldevo.R
import com.raldevo.databinding.IntakeBinding

class IntakeActivity : AppCompatActivity() {
  private var self: IntakeActivity = this

  private var isFormValid: Boolean = true
  private var userName: String = ""
  private var gender: String = ""
  private var birthDate: String = ""
  private var birthTime: String = ""
  private var mobileNumber: String = ""
  private var placeName: String = ""
  private var latitude: Double = 0.0
  private var timeZone: String = "5.5"

  private lateinit var intakeBinding: IntakeBinding

  /*
   * Highlights the chosen intake step: sets its drawable, shows only its layout
   * and resets the backgrounds of the other step indicators.
   */
  private fun highlightStep(
    step: Int,
    showLayout: RelativeLayout,
    imageView: ImageView,
    intakeStepOne: RelativeLayout,
    viewStepOne: ImageView,
    intakeStepTwo: RelativeLayout,
    viewStepTwo: ImageView,
    intakeStepThree: RelativeLayout,
    viewStepThree: ImageView,
    intakeStepFour: RelativeLayout,
    viewStepFour: ImageView,
    intakeStepFive: RelativeLayout,
    viewStepFive: ImageView,
    intakeStepSix: RelativeLayout,
    viewStepSix: ImageView,
    intakeStepSeven: RelativeLayout,
    viewStepSeven: ImageView,
    intakeStepEight: RelativeLayout,
    viewStepEight: ImageView,
    intakeStepNine: RelativeLayout,
    viewStepNine: ImageView
  ) {
    // A new drawable is fetched on every call and is not shared with the step images.
    val backgroundStep =
      ContextCompat.getDrawable(self, R.drawable.circle)
    showLayout.background = backgroundStep
    // Any step outside 1 to 10 matches no branch. No layout or group visibility changes then, but
    // the indicators below are still reset and onStepSelected still runs.
    when (step) {
      1 -> {
        // Update the ImageView in Step 1
        val back2 =
          ContextCompat.getDrawable(
            self,
            R.drawable.kundli_user
          )
        imageView.background = back2
        // The first argument is the layout for the current step and the other nine follow it. Each
        // branch moves its own view to the front and keeps the rest in ascending order.
        showOnlyLayout(
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view9,
          intakeBinding.view10
        )
        // The occupation, topic and language groups are visible only on steps 8, 9 and 10 in turn.
        // Every other step hides all three, so a step added later must set all three itself.
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      2 -> {
        // Update the ImageView in Step 2
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.kundli_gender
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view2,
          intakeBinding.view1,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view9,
          intakeBinding.view10
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      3 -> {
        // Update the ImageView in Step 3
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.kundli_date
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view3,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view9,
          intakeBinding.view10
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      4 -> {
        // Update the ImageView in Step 4
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.kundli_time
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view4,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view9,
          intakeBinding.view10
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      5 -> {
        // Update the ImageView in Step 5
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.kundli_location
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view5,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view9,
          intakeBinding.view10
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      6 -> {
        // Update the ImageView in Step 6
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.intake_mobile
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view6,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view9,
          intakeBinding.view10
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      7 -> {
        // Update the ImageView in Step 7
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.intake_marital
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view7,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view8,
          intakeBinding.view9,
          intakeBinding.view10
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      8 -> {
        // Update the ImageView in Step 8
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.intake_occupation
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view8,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view9,
          intakeBinding.view10
        )

        // Only step 8 shows occupationGroup; topic and language stay hidden.
        intakeBinding.occupationGroup.visibility = View.VISIBLE
        intakeBinding.topicGroup.visibility = View.GONE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      9 -> {
        // Update the ImageView in Step 9
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.intake_topic
          )
        imageView.background = back3

        showOnlyLayout(
          intakeBinding.view9,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view10
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        // Only step 9 shows topicGroup.
        intakeBinding.topicGroup.visibility = View.VISIBLE
        intakeBinding.languageGroup.visibility = View.GONE
      }

      10 -> {
        // Update the ImageView in Step 10
        val back3 =
          ContextCompat.getDrawable(
            self,
            R.drawable.intake_language
          )
        imageView.background = back3
        showOnlyLayout(
          intakeBinding.view10,
          intakeBinding.view1,
          intakeBinding.view2,
          intakeBinding.view3,
          intakeBinding.view4,
          intakeBinding.view5,
          intakeBinding.view6,
          intakeBinding.view7,
          intakeBinding.view8,
          intakeBinding.view9
        )
        intakeBinding.occupationGroup.visibility = View.GONE
        intakeBinding.topicGroup.visibility = View.GONE
        // Only step 10 shows languageGroup.
        intakeBinding.languageGroup.visibility = View.VISIBLE
      }
    }

    intakeStepThree.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    // Every step indicator and its image are reset here, after the highlight above. A view passed
    // both as showLayout and as one of the nine step layouts therefore ends with
    // circle_transparent. The reset covers steps one to nine only; step 10 has no indicator
    // parameter.
    intakeStepFour.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    intakeStepFive.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    intakeStepSix.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    intakeStepSeven.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    intakeStepEight.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    intakeStepNine.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    intakeStepOne.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    intakeStepTwo.setBackground(ContextCompat.getDrawable(self, R.drawable.circle_transparent))
    viewStepFive.setBackground(
        ContextCompat.getDrawable(self, R.drawable.round_grey_transparent)
    )
    viewStepThree.setBackground(
        ContextCompat.getDrawable(self, R.drawable.round_grey_transparent)
    )
    viewStepFour.setBackground(
        ContextCompat.getDrawable(self, R.drawable.round_grey_transparent)
    )
    viewStepSix.setBackground(
        ContextCompat.getDrawable(self, R.drawable.round_grey_transparent)
    )
    viewStepSeven.setBackground(
        ContextCompat.getDrawable(self, R.drawable.round_grey_transparent)
    )
    viewStepEight.setBackground(
        ContextCompat.getDrawable(self, R.drawable.round_grey_transparent)
    )
    viewStepNine.setBackground(
        ContextCompat.getDrawable(self, R.drawable.round_grey_transparent)
    )
    viewStepOne.setBackground(ContextCompat.getDrawable(self, R.drawable.round_grey_transparent))
    viewStepTwo.setBackground(ContextCompat.getDrawable(self, R.drawable.round_grey_transparent))
    // This runs last, after all the views are updated, so onStepSelected sees the final state of
    // every indicator for this step.
    onStepSelected(step)
  }
}
