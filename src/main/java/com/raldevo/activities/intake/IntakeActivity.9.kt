package com.raldevo.activities.intake

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.raldevo.databinding.IntakeBinding
import com.raldevo.adapters.DialogHelper

class IntakeActivity : AppCompatActivity() {
    private lateinit var intakeBinding: IntakeBinding
    /**
     * These flags start false on every new instance, so each step gate starts closed.
     */
    private var genderSelected = false
    private var fourthStepDone = false
    private var firstStepClicked = false
    private var fifthStepDone = false
    private var isDateSelected = false
    private var isAutoSubmit = false

    private var dialogHelper: DialogHelper? = null
    private var kundliListAdapterPartner: DialogHelper? = null

    /**
     * Step 2 stays closed until a gender has been chosen, so a click before that leaves the
     * current step shown.
     */
    private fun onStep2Click(view: View) {
        if (genderSelected) {
            showStep2()
        }
    }

    /**
     * Step 3 opens only once fourthStepDone is true; until then the click is ignored.
     */
    private fun onStep3Click(view: View) {
        if (fourthStepDone) {
            showStep3()
        }
    }

    /**
     * Step 4 opens only after firstStepClicked is set; otherwise the click does nothing.
     */
    private fun onPendingStepClick(view: View) {
        if (firstStepClicked) {
            showStep4()
        }
    }

    // The active step's dot and image come first, then the remaining steps in order.
    private fun showStep10() {
        // The first argument is the step number; the first dot and image pair belong to that step.
        highlightStep(
            10,
            intakeBinding.dot10, intakeBinding.imageView10,
            intakeBinding.dot1, intakeBinding.imageView1,
            intakeBinding.dot2, intakeBinding.imageView2,
            intakeBinding.dot3, intakeBinding.imageView3,
            intakeBinding.dot4, intakeBinding.imageView4,
            intakeBinding.dot5, intakeBinding.imageView5,
            intakeBinding.dot6, intakeBinding.imageView6,
            intakeBinding.dot7, intakeBinding.imageView7,
            intakeBinding.dot8, intakeBinding.imageView8,
            intakeBinding.dot9, intakeBinding.imageView9
        )
    }

    /**
     * Step 2's pair leads, then steps 1 and 3 to 10, so every other step is still passed along
     * with it.
     */
    private fun showStep2() {
        highlightStep(
            2,
            intakeBinding.dot2, intakeBinding.imageView2,
            intakeBinding.dot1, intakeBinding.imageView1,
            intakeBinding.dot3, intakeBinding.imageView3,
            intakeBinding.dot4, intakeBinding.imageView4,
            intakeBinding.dot5, intakeBinding.imageView5,
            intakeBinding.dot6, intakeBinding.imageView6,
            intakeBinding.dot7, intakeBinding.imageView7,
            intakeBinding.dot8, intakeBinding.imageView8,
            intakeBinding.dot9, intakeBinding.imageView9,
            intakeBinding.dot10, intakeBinding.imageView10
        )
    }

    /**
     * Step 3's pair leads, then steps 1, 2 and 4 to 10, matching the order used for the other
     * steps.
     */
    private fun showStep3() {
        highlightStep(
            3,
            intakeBinding.dot3, intakeBinding.imageView3,
            intakeBinding.dot1, intakeBinding.imageView1,
            intakeBinding.dot2, intakeBinding.imageView2,
            intakeBinding.dot4, intakeBinding.imageView4,
            intakeBinding.dot5, intakeBinding.imageView5,
            intakeBinding.dot6, intakeBinding.imageView6,
            intakeBinding.dot7, intakeBinding.imageView7,
            intakeBinding.dot8, intakeBinding.imageView8,
            intakeBinding.dot9, intakeBinding.imageView9,
            intakeBinding.dot10, intakeBinding.imageView10
        )
    }
}
