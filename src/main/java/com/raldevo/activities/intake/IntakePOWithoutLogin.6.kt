package com.raldevo.activities.intake

import androidx.appcompat.app.AppCompatActivity
import com.raldevo.R
import com.raldevo.models.Astrologer
import com.raldevo.models.ConsultantModel
import com.raldevo.models.IntakePlaceOption
import com.raldevo.databinding.IntakePoBinding
import com.raldevo.adapters.IntakeTagAdapter
import com.raldevo.adapters.QuestionAdapter
import com.raldevo.utils.AppUtils
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList

/**
 * Multi-step intake form whose stage is tracked in currentStep; each showStepN sets that field and
 * highlights its own dot and icon.
 */
class IntakePOWithoutLogin : AppCompatActivity() {

    /**
     * Kept as a field so lambdas and helpers can pass the activity as a context, as in the toast
     * and hideKeyboard calls.
     */
    private var activity: IntakePOWithoutLogin = this
    private lateinit var intakePoBinding: IntakePoBinding

    private var categoryText: String = ""
    private var pendingText: String = ""
    private var intakeKey: String = ""
    private var extraText: String = ""
    private var name: String = ""
    private var astrologerListModel: Astrologer? = null
    private val store = CompositeDisposable()
    private var enabled: Boolean = true

    /**
     * Starts at -1, below any list position, so nothing counts as selected at first.
     */
    private var selectedIndex = -1
    private var languageChangeAdapter: IntakeTagAdapter? = null

    private var orderHelper: QuestionAdapter? = null

    private var previousStep = 1

    private val consultants = ArrayList<ConsultantModel>()
    private val languageList = ArrayList<IntakePlaceOption>()
    private var isNameFieldActive: Boolean = false
    private var isCompleted: Boolean = false

    // Current step
    private var currentStep = 0

    private var profileId: Long = -1
    private var profileName: String = ""


    private fun setupClickListeners() {
        intakePoBinding.btnBack.setOnClickListener { goBack() }
        intakePoBinding.btnSubmit1.setOnClickListener { handleNameSubmit() }
        intakePoBinding.genderButton.setOnClickListener { onGenderClick() }
        intakePoBinding.dobButton.setOnClickListener { onDobClick() }
        intakePoBinding.tobButton.setOnClickListener { onTobClick() }
        intakePoBinding.nextButton.setOnClickListener { onNextClick() }
        intakePoBinding.maritalNextButton.setOnClickListener { onMaritalNextClick() }
        intakePoBinding.nameNextButton.setOnClickListener { onNameNextClick() }
        intakePoBinding.placeSearchButton.setOnClickListener { onPlaceSearchClick() }
        intakePoBinding.dot1.setOnClickListener { onPlaceNextClick() }
        intakePoBinding.dot2.setOnClickListener { onNameEditClick() }
        intakePoBinding.dot3.setOnClickListener { onGenderEditClick() }
        intakePoBinding.dot4.setOnClickListener { onDobEditClick() }
        intakePoBinding.dot5.setOnClickListener { onTobEditClick() }
        intakePoBinding.dot6.setOnClickListener { onLocationEditClick() }
        intakePoBinding.dot7.setOnClickListener { onMaritalEditClick() }
        intakePoBinding.dot8.setOnClickListener { onPlaceEditClick() }
        intakePoBinding.dobNextButton.setOnClickListener { onDobNextClick() }
        intakePoBinding.tobNextButton.setOnClickListener { onTobNextClick() }
        intakePoBinding.maleButton.setOnClickListener { onMaleClick() }
        intakePoBinding.femaleButton.setOnClickListener { onFemaleClick() }
        intakePoBinding.otherGenderButton.setOnClickListener { onOtherGenderClick() }
        intakePoBinding.tobKnownButton.setOnClickListener { onTimeOfBirthKnownClick() }
        intakePoBinding.tobUnknownButton.setOnClickListener { onTimeOfBirthUnknownClick() }
    }

    private fun goBack() {
        onBackPressed()
    }

    private fun handleNameSubmit() {
        // Trimming first means a whitespace-only entry counts as empty and gets the toast instead
        // of advancing.
        name = intakePoBinding.etName.text.toString().trim()
        if (name.isNotEmpty()) {
            // The name is recorded before the step changes, so step 2 only ever appears once a
            // non-empty name is stored.
            addIntakeField("Name", name)
            // Set only on a successful submit; an empty name leaves it unchanged.
            isNameFieldActive = true
            showStep2()
            // The submit button supplies the view for hiding the keyboard; this runs after step 2
            // is shown.
            hideKeyboard(activity, intakePoBinding.btnSubmit1)
        } else {
            AppUtils.showToast(activity, resources.getString(R.string.name_cannot_be_empty))
        }
    }

    private fun showStep2() {
        // currentStep is updated before selectStep runs, so it already holds the new step during
        // the redraw.
        currentStep = 2
        // The selected step's dot and icon come first, then the remaining ones in order.
        selectStep(
            2,
            intakePoBinding.dot2, intakePoBinding.imageView2,
            intakePoBinding.dot1, intakePoBinding.imageView1,
            intakePoBinding.dot3, intakePoBinding.imageView3,
            intakePoBinding.dot4, intakePoBinding.imageView4,
            intakePoBinding.dot5, intakePoBinding.imageView5,
            intakePoBinding.dot6, intakePoBinding.imageView6,
            intakePoBinding.dot7, intakePoBinding.imageView7,
            intakePoBinding.dot8, intakePoBinding.imageView8,
        )
    }

    /**
     * Same argument order as step 2: dot3 and imageView3 lead, then the other seven pairs in
     * ascending order with 3 left out.
     */
    private fun showStep3() {
        currentStep = 3
        selectStep(
            3,
            intakePoBinding.dot3, intakePoBinding.imageView3,
            intakePoBinding.dot1, intakePoBinding.imageView1,
            intakePoBinding.dot2, intakePoBinding.imageView2,
            intakePoBinding.dot4, intakePoBinding.imageView4,
            intakePoBinding.dot5, intakePoBinding.imageView5,
            intakePoBinding.dot6, intakePoBinding.imageView6,
            intakePoBinding.dot7, intakePoBinding.imageView7,
            intakePoBinding.dot8, intakePoBinding.imageView8,
        )
    }

    /**
     * dot4 and imageView4 lead here; the other pairs keep ascending order, skipping 4.
     */
    private fun showStep4() {
        currentStep = 4
        selectStep(
            4,
            intakePoBinding.dot4, intakePoBinding.imageView4,
            intakePoBinding.dot1, intakePoBinding.imageView1,
            intakePoBinding.dot2, intakePoBinding.imageView2,
            intakePoBinding.dot3, intakePoBinding.imageView3,
            intakePoBinding.dot5, intakePoBinding.imageView5,
            intakePoBinding.dot6, intakePoBinding.imageView6,
            intakePoBinding.dot7, intakePoBinding.imageView7,
            intakePoBinding.dot8, intakePoBinding.imageView8,
        )
    }

}
