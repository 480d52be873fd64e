/*
 * Activity for the numerology screen, whose onCreate only inflates activity_numerology. It
 * declares private state for a name and a birth date, computed numbers held as strings, nullable
 * meaning texts and lucky attributes. It also holds a number-frequency map and nine lists of
 * PersonalHours, all of which start empty.
 */
package com.raldevo.numerology

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.raldevo.R
import java.util.ArrayList
import java.util.LinkedHashMap

class NumerologyActivity : AppCompatActivity(){
    private var nameInput: String = "";

    private var dateOfBirth: String = "";

    private var lifePathNumber: String = "";

    private var destinyNumber: String = "";

    private var soulUrgeNumber: String = "";

    private var personalityNumber: String = "";

    private var birthdayNumber: String = "";

    private var maturityNumber: String = "";

    private var personalYearNumber: String = "";

    private var personalMonthNumber: String = "";

    private var personalDayNumber: String = "";

    private var karmicDebtNumber: String = "";
    private var challengeNumber: String = "";
    private var pinnacleNumber: String = "";

    /**
     * The meaning fields are nullable, unlike the number fields, so a missing meaning text can be
     * stored without a default.
     */
    private var lifePathMeaning: String? = "";

    private var destinyMeaning: String? = "";

    private var soulUrgeMeaning: String? = "";

    private var personalityMeaning: String? = "";

    private var birthdayMeaning: String? = "";

    private var maturityMeaning: String? = "";

    private var personalYearMeaning: String? = "";

    private var personalMonthMeaning: String? = "";

    private var personalDayMeaning: String? = "";

    private var luckyColor: String = "";

    private var luckyNumbers: String = "";

    private var luckyGemstone: String = "";

    private var luckyDay: String = "";

    private var luckyMeaning: String = "";

    private var luckyMetal: String = "";
    /**
     * A LinkedHashMap iterates in insertion order, so entries come back in the order they were
     * added. Because the field is a val, the map itself is never replaced, only its contents.
     */
    private val numberFrequencies = LinkedHashMap<String, Int>()

    /**
     * These lists are var, so each one can be replaced by a new list as well as changed in place.
     */
    private var planetaryHoursList = ArrayList<PersonalHours>()
    private var favourableHoursList = ArrayList<PersonalHours>()
    private var unfavourableHoursList = ArrayList<PersonalHours>()
    private var dailyHoursList = ArrayList<PersonalHours>()
    private var weeklyHoursList = ArrayList<PersonalHours>()
    private var monthlyHoursList = ArrayList<PersonalHours>()
    private var yearlyHoursList = ArrayList<PersonalHours>()
    private var compatibleHoursList = ArrayList<PersonalHours>()
    private var avoidHoursList = ArrayList<PersonalHours>()


    /**
     * super.onCreate runs first so that AppCompat is set up before the layout is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_numerology)
    }
}
