package com.raldevo.activities.intake

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.raldevo.R
import com.raldevo.chatModule.ChatAstrologerlistActivity
import com.raldevo.models.IntakePlaceOption
import com.clevertap.android.sdk.CleverTapAPI
import com.google.android.gms.analytics.Tracker
import com.raldevo.databinding.IntakePoBinding
import io.reactivex.disposables.CompositeDisposable
import com.raldevo.adapters.IntakeTagAdapter
import com.raldevo.adapters.QuestionAdapter
import com.raldevo.utils.AppUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

// Intake screen shown before login: toggles the unknown-birth-time state, handles time,
// date and language picks, shows the first step and keeps the step dots in sync.
// Members used here but defined further on:
//   fun initLanguageAndPermissions()
//   fun disableLayout(layout: RelativeLayout, view: TextView)
//   fun enableLayout(layout: RelativeLayout, view: TextView)
//   fun updateIntakeField(s: String, s1: String)
//   fun convertDateFormat(s: String, s1: String, s2: String): String
//   fun selectStep(step: Int, dot1: RelativeLayout, imageView1: ImageView, dot2: RelativeLayout, imageView2: ImageView, dot3: RelativeLayout, imageView3: ImageView, dot4: RelativeLayout, imageView4: ImageView, dot5: RelativeLayout, imageView5: ImageView, dot6: RelativeLayout, imageView6: ImageView, dot7: RelativeLayout, imageView7: ImageView, dot8: RelativeLayout, imageView8: ImageView)
class IntakePOWithoutLogin : AppCompatActivity() {
    private var authToken: String = ""
    private var extraText: String = ""
    private var name: String = ""
    private var dateOfBirth: String = ""
    private var timeOfBirth: String = ""
    private lateinit var intakePoBinding: IntakePoBinding
    private lateinit var cleverTapAPI: CleverTapAPI
    private lateinit var mTracker: Tracker
    private lateinit var languageChangeAdapter: IntakeTagAdapter
    private lateinit var queAdapter: QuestionAdapter

    private var isUnknownTime: Boolean = false
    /**
     * Hour and minute stay at "1" until the picker reports a change.
     */
    private var birthHour: String = "1"
    private var birthMinute: String = "1"


    private var activity: IntakePOWithoutLogin = this@IntakePOWithoutLogin
    private val languageList = ArrayList<IntakePlaceOption>()
    private var intakeKey = ""

    private fun onTimeChanged(view: TimePicker?, hour: Int, minute: Int) {
        // While the unknown-time state is on, a picked time is stored without unchecking the box.
        // Otherwise, any pick clears the checkbox.
        if (isUnknownTime) {
            birthHour = hour.toString()
            birthMinute = minute.toString()
            // Reaching exactly 12:00 here turns the unknown-time flag off, but the checkbox is
            // left as it is.
            if (birthHour.equals("12", ignoreCase = true) && minute.toString()
                    .equals("0", ignoreCase = true)
            ) {
                isUnknownTime = false
            }
        } else {
            birthHour = hour.toString()
            birthMinute = minute.toString()
            intakePoBinding.dontKnowTimeCheckBox.setChecked(false)
        }
        try {
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            // Hour and minute are not zero-padded, so 9:05 is parsed as "9:5"; the lenient HH:mm
            // parse still reads it as 09:05, and the output is "09:05 AM" with the AM/PM marker of
            // the default locale. On a parse failure, timeOfBirth keeps its previous value.
            val date = sdf.parse("$birthHour:$birthMinute")
            val formatter = SimpleDateFormat("hh:mm a", Locale.getDefault())

            timeOfBirth  = formatter.format(date)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupLanguageList() {
        intakePoBinding.dot8.visibility = View.VISIBLE
        intakePoBinding.languageRecyclerView.layoutManager = GridLayoutManager(this, 3)
        intakePoBinding.languageRecyclerView.layoutManager = GridLayoutManager(
            activity, 3
        )
        Log.e(
            "languageModelArrayList",
            languageList.size.toString()
        )
        languageChangeAdapter = IntakeTagAdapter(activity, languageList,
            { astrologerLanguage, isChecked ->
                if (isChecked) {
                    var isLangIsSelected = false
                    // The selection lives in the static list on ChatAstrologerlistActivity, so it
                    // is shared with that screen and outlives this activity. Duplicates are
                    // detected by id, not by object identity.
                    for (langPos in ChatAstrologerlistActivity.selectedLanguageList.indices) {
                        if (astrologerLanguage.id==ChatAstrologerlistActivity.selectedLanguageList[langPos].id) {
                            isLangIsSelected = true
                            break
                        }
                    }
                    if (isLangIsSelected) {
                        AppUtils.showToast(
                            activity,
                            "Already selected"
                        )
                    }else{
                        ChatAstrologerlistActivity.selectedLanguageList.add(astrologerLanguage)
                        languageChangeAdapter.notifyDataSetChanged()
                    }
                } else {
                    for (langPos in ChatAstrologerlistActivity.selectedLanguageList.indices) {
                        if (astrologerLanguage.id==ChatAstrologerlistActivity.selectedLanguageList[langPos].id) {
                            // Only the first entry with a matching id is removed. The break stops
                            // the loop right after removal, before the shifted indices are read
                            // again.
                            ChatAstrologerlistActivity.selectedLanguageList.remove(
                                ChatAstrologerlistActivity.selectedLanguageList[langPos]
                            )
                            break
                        }
                    }
                    languageChangeAdapter.notifyDataSetChanged()
                }
            })
        intakePoBinding.languageRecyclerView.adapter = languageChangeAdapter


        intakePoBinding.languageNextButton.setOnClickListener {
            var languages = ArrayList<String>()
            var  languageTypes= ArrayList<String>()
            for (selectedLangPos in ChatAstrologerlistActivity.selectedLanguageList.indices) {
                languages.add(
                    "" + ChatAstrologerlistActivity.selectedLanguageList[selectedLangPos].id
                )
                languageTypes.add(
                    "" + ChatAstrologerlistActivity.selectedLanguageList[selectedLangPos].name
                )
                // The join runs after every add, so both strings reflect the full list once the
                // loop ends. With no languages selected the loop body never runs, and intakeKey
                // and categoryText keep whatever they held before.
                intakeKey=TextUtils.join(",", languages)
                categoryText=TextUtils.join(",", languageTypes)
            }
            Log.e("languge", intakeKey)
            Log.e("langugetype", categoryText)
            name = intakePoBinding.nameEditText.text.toString().trim()
            // The language choice is saved only once a non-blank name is entered. The name is
            // trimmed first, so spaces alone count as empty.
            if (name.isEmpty()) {
                AppUtils.showToast(activity, resources.getString(R.string.name_cannot_be_empty))
            } else {
                // The saved value is the comma-joined language names. The ids go to intakeKey
                // instead.
                updateIntakeField("Language", categoryText)
                initLanguageAndPermissions()
            }
        }
    }

    private fun showKeyboardOnName() {
        intakePoBinding.nameEditText.requestFocus()
        intakePoBinding.nameEditText.setSelection(intakePoBinding.nameEditText.length())
        val imm: InputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(intakePoBinding.nameEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun toggleUnknownTime() {
        if (isUnknownTime) {
            intakePoBinding.dontKnowTimeCheckBox.isChecked = false
            isUnknownTime = false
        } else {
            intakePoBinding.dontKnowTimeCheckBox.isChecked = true
            isUnknownTime = true
            // Unknown birth time is shown on the picker as 12:00.
            intakePoBinding.birthTimePicker.currentHour = 12
            intakePoBinding.birthTimePicker.currentMinute = 0
        }
    }

    /**
     * The first layout is made visible and the other seven are hidden, so the caller passes the
     * target layout first.
     */
    private fun showOnlyLayout( s1: LinearLayout, s2: LinearLayout, s3: LinearLayout, s4: LinearLayout,s5: LinearLayout,s6: LinearLayout,s7: LinearLayout,s8: LinearLayout) {
        s1.visibility = View.VISIBLE
        s2.visibility = View.GONE
        s3.visibility = View.GONE
        s5.visibility = View.GONE
        s4.visibility = View.GONE
        s6.visibility = View.GONE
        s7.visibility = View.GONE
        s8.visibility = View.GONE
    }

    private val simpleStore = CompositeDisposable()
    private var dobInput = ""
    private var dateOfBirth2 = ""

   private var isChatIntake2 =false


    private fun showStepOne() {
        // currentStep is set before selectStep, so it already reads 1 while the dots are redrawn.
        currentStep = 1

           selectStep(1,
               intakePoBinding.dot1,intakePoBinding.imageView1,
               intakePoBinding.dot2, intakePoBinding.imageView2,
               intakePoBinding.dot3,intakePoBinding.imageView3,
               intakePoBinding.dot4,intakePoBinding.imageView4,
               intakePoBinding.dot5,intakePoBinding.imageView5,
               intakePoBinding.dot6,intakePoBinding.imageView6,
               intakePoBinding.dot7,intakePoBinding.imageView7,
               intakePoBinding.dot8,intakePoBinding.imageView8,
           )

}

    private fun onDontKnowBirthChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            val eventProperty: HashMap<String, Any> = HashMap<String, Any>()
            eventProperty["Intake_type"] = "Stepwise"
            eventProperty["Version"] = "1"
            eventProperty["type"] = "experiment"
            cleverTapAPI.pushEvent("Dont_know_birth_click ", eventProperty)
            isUnknownTime = true
            // Same 12:00 placeholder as in toggleUnknownTime. The analytics event is pushed only
            // when the box becomes checked, never on uncheck.
            intakePoBinding.birthTimePicker.currentHour = 12
            intakePoBinding.birthTimePicker.currentMinute = 0
        }
    }



    private var currentStep = 0
    private var selectedIndex = -1

    private var appVersion: String = ""

    private var categoryText = ""

    private fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months are zero-based. For example, 7 March 1990 arrives as month 2 and is
        // built as "7-03-1990". The day is not padded.
        val month = month + 1
        var date1: String
        date1 = if (month < 10) {
            "$dayOfMonth-0$month-$year"
        } else {
            "$dayOfMonth-$month-$year"
        }
        // dateOfBirth is kept in the "dd-MMMM-yyyy" pattern.
        dateOfBirth = convertDateFormat(date1, "dd-MM-yyyy", "dd-MMMM-yyyy")
        Log.e(
            "Intake_dob",
            dateOfBirth
        )
    }

}
