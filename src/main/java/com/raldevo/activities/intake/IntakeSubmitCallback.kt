/*
 * RxJava observer for the result of an intake add or update call, run against an IntakeActivity.
 * onNext does work only when showResult is true. A success status stores the returned id, logs
 * start-service analytics for either the chat or the call path, then clears that path's person
 * data. Any other status hides the loader and shows a toast, and the success path does not hide
 * the loader here. onError closes the activity when no user id is stored and always hides the
 * loader.
 */
package com.raldevo.activities.intake

import android.widget.Toast
import com.raldevo.R
import com.raldevo.models.intake.AddUpdateIntake
import io.reactivex.observers.DisposableObserver
import com.raldevo.utils.AppUtils
import com.raldevo.utils.LoaderUtil

class IntakeSubmitCallback(
    val showResult: Boolean,
    val activity: IntakeActivity
) : DisposableObserver<AddUpdateIntake>() {
    override fun onComplete() {
    }

    /**
     * Runs instead of onNext when the stream fails. With no "id" in the prefs store, getLong
     * returns its default of -1 and the activity closes. A stored id such as 42 keeps the screen
     * open, and only the loader is hidden.
     */
    override fun onError(e: Throwable) {
        if (IntakeActivity.getPrefsStore(activity).getLong("id", -1) == -1L) {
            activity.finish()
        }
        LoaderUtil.hideLoader()
    }

    override fun onNext(addUpdateIntake: AddUpdateIntake) {
        // With showResult false, a result is ignored entirely: there is no loader change, no toast
        // and no logging.
        if (showResult == true) {
            // The compare ignores case, so "SUCCESS" and "Success" both take this branch.
            if (addUpdateIntake.status.equals("success", ignoreCase = true)) {
                // The returned intake id is stored for the call and chat starts; the intake events
                // below read the birth date from getBirthDate, not this id.
                IntakeActivity.setBirthDate(activity, addUpdateIntake.data.id.toString())
                // isChatStarted selects the chat flow. Otherwise the request is treated as a call
                // and the "Call" category is logged.
                if (IntakeActivity.isChatStarted(activity)) {
                    // New users get a raw CleverTap event and a generic CleverTap event that the
                    // returning-user branch below does not send.
                    if (IntakeActivity.isNewUserFlag(activity)) {
                        // The !! requires a non-null CleverTap instance here, and a null one
                        // throws before any event in this branch is logged.
                        IntakeActivity.getCleverTap(activity)!!
                            .pushEvent("Suggested_PO_intake_submit")
                        AppUtils.logAppEvent(
                            IntakeActivity.getContext(activity), "Chat",
                            "Start Service"
                        )
                        AppUtils.logFirebaseEvent(
                            IntakeActivity.getFirebaseAnalytics(activity),
                            IntakeActivity.getContext(activity),
                            "Chat",
                            "Start_Service"
                        )
                        AppUtils.logCleverTapEvent(
                            IntakeActivity.getCleverTap(activity),
                            IntakeActivity.getContext(activity),
                            "Chat",
                            "Start_Service"
                        )
                        // The intake event carries the user, language, city, birth and session
                        // values read from the activity at this moment. Its label is
                        // "Start_Service_Call" in both the chat and the call paths.
                        AppUtils.logCleverTapIntakeEvent(
                            IntakeActivity.getCleverTap(activity),
                            IntakeActivity.getContext(activity),
                            IntakeActivity.getUserName(activity),
                            IntakeActivity.getLanguage(activity),
                            IntakeActivity.getCityName(activity),
                            IntakeActivity.getBirthDate(activity),
                            IntakeActivity.getBirthTime(activity),
                            IntakeActivity.getSelectedLabel(activity),
                            IntakeActivity.getSessionId(activity),
                            IntakeActivity.getBirthPlace(activity),
                            "Start_Service_Call"
                        )
                    } else {
                        AppUtils.logAppEvent(
                            IntakeActivity.getContext(activity), "Chat",
                            "Start Service"
                        )
                        AppUtils.logFirebaseEvent(
                            IntakeActivity.getFirebaseAnalytics(activity),
                            IntakeActivity.getContext(activity),
                            "Chat",
                            "Start_Service"
                        )
                        AppUtils.logCleverTapIntakeEvent(
                            IntakeActivity.getCleverTap(activity),
                            IntakeActivity.getContext(activity),
                            IntakeActivity.getUserName(activity),
                            IntakeActivity.getLanguage(activity),
                            IntakeActivity.getCityName(activity),
                            IntakeActivity.getBirthDate(activity),
                            IntakeActivity.getBirthTime(activity),
                            IntakeActivity.getSelectedLabel(activity),
                            IntakeActivity.getSessionId(activity),
                            IntakeActivity.getBirthPlace(activity),
                            "Start_Service_Call"
                        )
                    }
                    // Runs after all events, so the logged values are the ones in place before the
                    // clear. The chat flow clears the second person.
                    IntakeActivity.clearSecondPerson(activity)
                } else {
                    AppUtils.logAppEvent(
                        IntakeActivity.getContext(activity), "Call",
                        "Start Service"
                    )
                    AppUtils.logFirebaseEvent(
                        IntakeActivity.getFirebaseAnalytics(activity),
                        IntakeActivity.getContext(activity),
                        "Call",
                        "Start_Service"
                    )
                    AppUtils.logCleverTapEvent(
                        IntakeActivity.getCleverTap(activity),
                        IntakeActivity.getContext(activity),
                        "Call",
                        "Start_Service"
                    )
                    AppUtils.logCleverTapIntakeEvent(
                        IntakeActivity.getCleverTap(activity),
                        IntakeActivity.getContext(activity),
                        IntakeActivity.getUserName(activity),
                        IntakeActivity.getLanguage(activity),
                        IntakeActivity.getCityName(activity),
                        IntakeActivity.getBirthDate(activity),
                        IntakeActivity.getBirthTime(activity),
                        IntakeActivity.getSelectedLabel(activity),
                        IntakeActivity.getSessionId(activity),
                        IntakeActivity.getBirthPlace(activity),
                        "Start_Service_Call"
                    )
                    // The call flow clears the first person instead.
                    IntakeActivity.clearFirstPerson(activity)
                }
            } else {
                // A non-success status hides the loader here, unlike the success path, and then
                // shows a generic error toast.
                LoaderUtil.hideLoader()
                Toast.makeText(
                    IntakeActivity.getContext(activity),
                    activity.getString(R.string.something_went_wrong),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }
}
