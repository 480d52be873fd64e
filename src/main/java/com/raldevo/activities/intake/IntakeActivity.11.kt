package com.raldevo.activities.intake

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.raldevo.databinding.IntakeBinding
import com.raldevo.controller.ApiEndPointInterface
import com.google.firebase.analytics.FirebaseAnalytics
import com.raldevo.utils.AppConstants
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class IntakeActivity : AppCompatActivity() {
    private lateinit var intakeBinding: IntakeBinding

    private lateinit var apiEndPointInterface: ApiEndPointInterface

    private var firebaseAnalytics: FirebaseAnalytics? = null

    private val disposables = CompositeDisposable()
    private var maritalStatus: String
    private var dateText: String
    private var birthPlace: String
    private var countryCode: String
    private var phoneNumber: String

    private var firstDatumId: Long = 0
    private var detailId: Long = 0

    private var status = ""
    private var userId = ""
    private lateinit var astrologerName: String
    private var birthTime2: String

    private var isDateSelected = false
    private var fourthStepDone = false
    private var fifthStepDone = false

    private var hasPartner: Boolean = false

    private fun showStep7() {
        // highlightStep gets the chosen step's dot and image first, followed by the pairs for
        // every other step, so adding a step means extending every one of these calls.
        highlightStep(7, intakeBinding.dot7, intakeBinding.imageView7, intakeBinding.dot1, intakeBinding.imageView1,
            intakeBinding.dot2, intakeBinding.imageView2, intakeBinding.dot3, intakeBinding.imageView3,
            intakeBinding.dot4, intakeBinding.imageView4, intakeBinding.dot5, intakeBinding.imageView5,
            intakeBinding.dot6, intakeBinding.imageView6, intakeBinding.dot8, intakeBinding.imageView8,
            intakeBinding.dot9, intakeBinding.imageView9, intakeBinding.dot10, intakeBinding.imageView10)
    }

    private fun onStep7Clicked(view: View?) {
        // Tapping step 7 opens step 10, not step 7, and only once the fifth step is done.
        if (fifthStepDone) showStep10()
    }

    private fun showStep8() {
        highlightStep(8, intakeBinding.dot8, intakeBinding.imageView8, intakeBinding.dot1, intakeBinding.imageView1,
            intakeBinding.dot2, intakeBinding.imageView2, intakeBinding.dot3, intakeBinding.imageView3,
            intakeBinding.dot4, intakeBinding.imageView4, intakeBinding.dot5, intakeBinding.imageView5,
            intakeBinding.dot6, intakeBinding.imageView6, intakeBinding.dot7, intakeBinding.imageView7,
            intakeBinding.dot9, intakeBinding.imageView9, intakeBinding.dot10, intakeBinding.imageView10)
    }

    private fun onStep8Clicked(view: View?) {
        // Step 8 can be reopened only after a date has been picked; otherwise the tap is ignored.
        if (isDateSelected) showStep8()
    }

    private fun showStep9() {
        highlightStep(9, intakeBinding.dot9, intakeBinding.imageView9, intakeBinding.dot1, intakeBinding.imageView1,
            intakeBinding.dot2, intakeBinding.imageView2, intakeBinding.dot3, intakeBinding.imageView3,
            intakeBinding.dot4, intakeBinding.imageView4, intakeBinding.dot5, intakeBinding.imageView5,
            intakeBinding.dot6, intakeBinding.imageView6, intakeBinding.dot7, intakeBinding.imageView7,
            intakeBinding.dot8, intakeBinding.imageView8, intakeBinding.dot10, intakeBinding.imageView10)
    }

    private fun onStep9Clicked(view: View?) {
        // Step 9 is reachable only after the fourth step is done.
        if (fourthStepDone) showStep9()
    }

    //Fetch Intake Details
    private fun fetchIntakeDetails(isFinal: Boolean) {
        // Without a partner the detail id is sent as -1
        if (!hasPartner) {
            // -0x1 is -1 in hex notation, so without a partner the server receives -1 as the
            // detail id; any detail id set earlier is overwritten.
            detailId = -0x1
        }

        // userId is passed in two argument positions; both carry the same value, so changing one
        // call site means checking both parameters of getIntakeDetails.
        val getIntakeDetails = apiEndPointInterface.getIntakeDetails(
            status, userId, AppConstants.APP_ID, AppConstants.APP_VERSION, countryCode,
            hasPartner, maritalStatus, dateText,
            detailId, birthPlace, firstDatumId, userId, phoneNumber, birthTime2
        )
        val disposable = getIntakeDetails.subscribeOn(Schedulers.io()) // Run API call on background thread
            .observeOn(AndroidSchedulers.mainThread()) // Handle result on main thread
            .subscribeWith(IntakeSubmitCallback(isFinal, this))

        // Keeping the subscription in the CompositeDisposable lets every pending request be
        // cancelled together when the container is cleared.
        disposables.add(disposable)
    }

}
