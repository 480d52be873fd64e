package com.raldevo.activities.intake

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.raldevo.databinding.IntakeBinding

class IntakeActivity : AppCompatActivity() {

    private var dataLayout: Boolean = false
    private var continueClicked: Boolean = false
    private var isFirstLoad: Boolean = false

    private lateinit var birthCountry: String
    private lateinit var intakeBinding: IntakeBinding

    // highlightStep takes the step number, then the dot and image of that step,
    // then the dots and images of all other steps in order.

    // ===== STEP 4 =====
    private fun showStep4() = with(intakeBinding) {
        // Step 4 goes first as the highlighted step; the other nine dot/image pairs follow in step
        // order with step 4 left out, so one missing or misordered pair puts the highlight on the
        // wrong step.
        highlightStep(4, dot4, imageView4, dot1, imageView1,
            dot2, imageView2, dot3, imageView3,
            dot5, imageView5, dot6, imageView6, dot7, imageView7, dot8, imageView8,
            dot9, imageView9, dot10, imageView10)
    }

    // ===== STEP 5 =====
    private fun showStep5() = with(intakeBinding) {
        highlightStep(5, dot5, imageView5, dot1, imageView1,
            dot2, imageView2, dot3, imageView3,
            dot4, imageView4, dot6, imageView6, dot7, imageView7, dot8, imageView8,
            dot9, imageView9, dot10, imageView10)
    }

    // ===== STEP 6 =====
    private fun showStep6() = with(intakeBinding) {
        highlightStep(6, dot6, imageView6, dot1, imageView1,
            dot2, imageView2, dot3, imageView3,
            dot4, imageView4, dot5, imageView5, dot7, imageView7, dot8, imageView8,
            dot9, imageView9, dot10, imageView10)
    }


    companion object {
        @JvmStatic
        private fun onStep5Click(IntakeActivity: IntakeActivity, it: View?) {
            // A tap on step 5 does nothing until dataLayout is true; step 6 waits on
            // continueClicked and step 7 on isFirstLoad in the same way.
            if (IntakeActivity.dataLayout) IntakeActivity.showStep5()
        }

        @JvmStatic
        private fun onStep6Click(IntakeActivity: IntakeActivity, it: View?) {
            if (IntakeActivity.continueClicked) IntakeActivity.showStep6()
        }

        @JvmStatic
        private fun onStep7Click(IntakeActivity: IntakeActivity, it: View?) {
            if (IntakeActivity.isFirstLoad) IntakeActivity.showStep7()
        }

        @JvmStatic
        fun applyStep5State(IntakeActivity: IntakeActivity, isFromSavedBirthDetails: Boolean, isKundliAlreadyGenerated: Boolean) {
            // Both flags are handed to fetchKundliSortedList unchanged and in the same order.
            IntakeActivity.fetchKundliSortedList(isFromSavedBirthDetails, isKundliAlreadyGenerated)
        }

        @JvmStatic
        fun refreshStep6(IntakeActivity: IntakeActivity) {
            IntakeActivity.resetForm()
        }

        @JvmStatic
        fun applyStep6State(IntakeActivity: IntakeActivity, resetForm: Boolean) {
            IntakeActivity.loadUserDetails(resetForm)
        }

        @JvmStatic
        fun refreshStep7(IntakeActivity: IntakeActivity) {
            IntakeActivity.hideDetailViews()
        }

        @JvmStatic
        fun refreshStep8(IntakeActivity: IntakeActivity) {
            // refreshStep8 calls showStep10, not a step-8 method, so it moves the highlight
            // straight to step 10.
            IntakeActivity.showStep10()
        }

        @JvmStatic
        fun getSelectedLabel(intakeActivity: IntakeActivity): String {
            // birthCountry is lateinit, so reading it before it is assigned throws
            // UninitializedPropertyAccessException.
            return intakeActivity.birthCountry
        }
    }
}
