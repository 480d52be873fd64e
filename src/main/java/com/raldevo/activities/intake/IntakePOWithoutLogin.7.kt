package com.raldevo.activities.intake

import android.os.Build
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.raldevo.R
import com.raldevo.databinding.IntakePoBinding
import com.raldevo.utils.AppUtils

class IntakePOWithoutLogin : AppCompatActivity() {

    private lateinit var intakePoBinding: IntakePoBinding
    private var activity: IntakePOWithoutLogin = this
    /**
     * Holds a step number from 1 to 8, set by the showProgressStep methods.
     */
    private var currentStep = 1  // Track the active step

    // Track if DOB was already saved
    private var dobSaved: Boolean = false

    // Track if TOB was already saved
    private var tobSaved: Boolean = false

    private var selectedIndex = -1
    private var hasSelectedQuestion = false
    private var name: String = ""

    private var dob: String = ""
    private var categoryText: String = ""
    private var referenceText: String = ""

    private var gender = ""
    private var dateOfBirth = ""
    private var timeOfBirth = ""
    private var birthPlace = "New Delhi, Delhi, India"

    // When set, the next button jumps straight to step 6
    private var dobStepActive: Boolean = false

    // When set, the next button asks for the user's name and leaves the intake flow
    private var isDataLoaded: Boolean = false

    private var isFirstLaunch = true
    private var addressChanged = false
    private var placeSaved = false
    private var genderSaved = false

    private fun onDobClick(activity: IntakePOWithoutLogin, context: View) {
        saveValue("DOB", dateOfBirth)
        dobSaved = true
        showStep4()
    }

    private fun onTobClick(activity: IntakePOWithoutLogin, context: View) {
        saveValue("TOB", timeOfBirth)
        tobSaved = true
        showProgressStep5()
    }

    private fun onNextClick(activity: IntakePOWithoutLogin, context: View) {
        // dobStepActive is checked first, so it overrides isDataLoaded when both are set.
        if (dobStepActive) {
            hasSelectedQuestion = true
            showProgressStep6()
        } else {
            if (isDataLoaded) {
                // Trimmed first, so a name of only spaces is rejected as empty.
                name = intakePoBinding.userName.text.toString().trim()
                if (name.isEmpty()) {
                    AppUtils.showMessage(this.activity, resources.getString(R.string.name_cannot_be_empty))
                    return
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On API 33 and above this branch only requests the notification permission;
                    // it never opens the login screen or the clear-data dialog here, and does
                    // nothing when a rationale is due.
                    if (!shouldShowRequestPermissionRationale("112")) {
                        requestNotificationPermission()
                    }
                }
                else
                {
                    // Below API 33 the choice rests only on isFirstLaunch: the clear-data dialog,
                    // or straight to login.
                    if (!isFirstLaunch) {
                        // ✅ Not first launch
                        showClearDataDialog()
                    } else {
                        // ✅ First launch
                        openLoginScreen()
                    }
                }

            } else {
                // If the user never picked a place, the default birthPlace is what gets saved.
                saveValue("Place", birthPlace)
                hasSelectedQuestion = true
                addressChanged = true
                placeSaved = true
                showProgressStep8(

                )
            }

        }
    }

    private fun onGenderClick(activity: IntakePOWithoutLogin, context: View) {
        // An empty gender means none was picked; nothing is saved and the flow stays on this step.
        if (gender.isEmpty()) {
            AppUtils.showMessage(this.activity, resources.getString(R.string.please_select_gender))
        } else {
            saveValue("Gender", gender)
            genderSaved = true
            showStep3()
        }
    }

    private fun showProgressStep5() {
        currentStep = 5
        // The pair right after the step number belongs to the step being shown; the other seven
        // pairs follow in no fixed order.
        selectStep(
            5,
            intakePoBinding.dot5,
            intakePoBinding.imageView5,
            intakePoBinding.dot1,
            intakePoBinding.imageView1,
            intakePoBinding.dot2,
            intakePoBinding.imageView2,
            intakePoBinding.dot3,
            intakePoBinding.imageView3,
            intakePoBinding.dot4,
            intakePoBinding.imageView4,
            intakePoBinding.dot6,
            intakePoBinding.imageView6,
            intakePoBinding.dot7,
            intakePoBinding.imageView7,
            intakePoBinding.dot8,
            intakePoBinding.imageView8
        )
    }

    private fun showProgressStep6() {
        currentStep = 6
        selectStep(
            6,
            intakePoBinding.dot6,
            intakePoBinding.imageView6,
            intakePoBinding.dot5,
            intakePoBinding.imageView5,
            intakePoBinding.dot1,
            intakePoBinding.imageView1,
            intakePoBinding.dot2,
            intakePoBinding.imageView2,
            intakePoBinding.dot3,
            intakePoBinding.imageView3,
            intakePoBinding.dot4,
            intakePoBinding.imageView4,

            intakePoBinding.dot7,
            intakePoBinding.imageView7,
            intakePoBinding.dot8,
            intakePoBinding.imageView8
        )
    }

    private fun showProgressStep7() {
        currentStep = 7
        // Reaching step 7 marks the address as changed even if the user edits nothing.
        addressChanged = true
        selectStep(
            7,
            intakePoBinding.dot7,
            intakePoBinding.imageView7,
            intakePoBinding.dot5,
            intakePoBinding.imageView5,
            intakePoBinding.dot1,
            intakePoBinding.imageView1,
            intakePoBinding.dot2,
            intakePoBinding.imageView2,
            intakePoBinding.dot3,
            intakePoBinding.imageView3,
            intakePoBinding.dot4,
            intakePoBinding.imageView4,
            intakePoBinding.dot6,
            intakePoBinding.imageView6,
            intakePoBinding.dot8,
            intakePoBinding.imageView8
        )
    }


    private fun showProgressStep8() {
        // Set here as well as by the place branch of onNextClick, so step 8 always counts the
        // place as saved.
        placeSaved = true
        currentStep = 8
        selectStep(
            8,
            intakePoBinding.dot8,
            intakePoBinding.imageView8,
            intakePoBinding.dot1,
            intakePoBinding.imageView1,
            intakePoBinding.dot2,
            intakePoBinding.imageView2,
            intakePoBinding.dot3,
            intakePoBinding.imageView3,
            intakePoBinding.dot4,
            intakePoBinding.imageView4,
            intakePoBinding.dot5,
            intakePoBinding.imageView5,
            intakePoBinding.dot6,
            intakePoBinding.imageView6,
            intakePoBinding.dot7,
            intakePoBinding.imageView7

        )
    }


}
