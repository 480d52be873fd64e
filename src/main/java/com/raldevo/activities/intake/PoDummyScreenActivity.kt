/*
 * Full-screen entry screen with two buttons. Start free chat opens IntakePOWithoutLogin with fixed
 * extras. Skip or back opens a non-cancelable dialog that either opens the same screen or exits
 * the app. Each button pushes a CleverTap event first, and the dialog and the exit both set flags
 * in the shared app preferences.
 */
package com.raldevo.activities.intake

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.raldevo.R
import com.raldevo.models.AppPreferencesHolder
import com.raldevo.models.UserItem
import com.clevertap.android.sdk.CleverTapAPI
import com.raldevo.databinding.PoFullScreenBinding
import com.raldevo.utils.AppConstants
import com.raldevo.utils.AppUtils

class PoDummyScreenActivity : AppCompatActivity() {
    private var sharedPreferences: SharedPreferences? = null
    private var cleverTapAPI: CleverTapAPI? = null
    /**
     * Held so that lambdas and helpers that take the activity as a parameter receive this screen.
     */
    private val selfActivity: PoDummyScreenActivity = this

    lateinit var poFullScreenBinding: PoFullScreenBinding

    private var userList: ArrayList<UserItem> = ArrayList()
    /**
     * Never changed in this class, so every intake started here gets isChatIntake true.
     */
    private var isChatIntake = true

    /**
     * Pushes the click event, then starts the intake screen with the same extras as
     * onStartChatClick; only the logged source label differs. eventProperties is the pageview map
     * from onCreate, so its type is set again here but not sent.
     */
    private fun onFreeChatClick(activity: PoDummyScreenActivity, eventProperties: HashMap<String, String>, view: View) {
        val intent = Intent(activity, IntakePOWithoutLogin::class.java)
        val properties = java.util.HashMap<String?, Any?>()
        properties["type"] = "Start free chat"
        properties["varient"] = "1"
        eventProperties["type"] = "experiment"
        activity.cleverTapAPI?.pushEvent("Freechatscreen_click", properties)
        intent.putExtra("isChatIntake", activity.isChatIntake)
        intent.putExtra("fromPo", true)
        intent.putExtra("isOfferV3", true)
        intent.putExtra("newCategory", "all")
        intent.putExtra("source", AppConstants.PO_SCREEN_SOURCE)
        intent.putExtra("pos", -1)
        AppUtils.logSourceFlowEvent(activity.cleverTapAPI, "Direct flow", "Po", "2", "experiment")
        activity.startActivity(intent)
    }

    private fun onSkipClick(activity: PoDummyScreenActivity, view: View) {
        val properties = java.util.HashMap<String?, Any?>()
        // "type " with a trailing space and "type" are distinct keys, so the event carries both
        // values.
        properties["type "] = "Skip"
        properties["varient"] = "1"
        properties["type"] = "experiment"
        activity.cleverTapAPI?.pushEvent("Freechatscreen_click", properties)
        activity.showFreeChatDialog()
    }

    /**
     * Sets free_chat_popup_cancel on every call, before the show check, so the flag is set even
     * when the dialog is not shown. Back presses and outside touches do not close the dialog.
     */
    private fun showFreeChatDialog() {
        AppPreferencesHolder.getPreferences().edit().putBoolean("free_chat_popup_cancel", true).apply()
        val freeChatDialog = Dialog(this)
        freeChatDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        freeChatDialog.window!!.setLayout(MATCH_PARENT, AppUtils.getDialogHeight(this))
        freeChatDialog.setContentView(R.layout.free_chat_back_dialog)
        freeChatDialog.setCanceledOnTouchOutside(false)
        freeChatDialog.setCancelable(false)
        // The !! requires both views to exist in free_chat_back_dialog, while tvDescriptionFree
        // may be null.
        val iwantFree = freeChatDialog.findViewById<TextView>(R.id.iwantFree)!!
        val exit = freeChatDialog.findViewById<TextView>(R.id.exit)!!
        val tvDescriptionFree = freeChatDialog.findViewById<TextView?>(R.id.tvDescriptionFree)
        val activity = selfActivity
        iwantFree.setOnClickListener { view -> onStartChatClick(activity, view) }
        exit.setOnClickListener { view -> onExitClick(freeChatDialog, activity, view) }
        // Skips showing when the activity is finishing or destroyed. Any exception from show is
        // printed, not thrown.
        if (!isFinishing && !isDestroyed) {
            try {
                freeChatDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Starts the intake with the free chat extras but does not dismiss the dialog.
     */
    private fun onStartChatClick(activity: PoDummyScreenActivity, view: View?) {
        val intent = Intent(activity, IntakePOWithoutLogin::class.java)
        AppUtils.logSourceFlowEvent(activity.cleverTapAPI, "Direct flow", "Po", "2", "chat")
        intent.putExtra("isChatIntake", activity.isChatIntake)
        intent.putExtra("fromPo", true)
        intent.putExtra("isOfferV3", true)
        intent.putExtra("newCategory", "all")
        intent.putExtra("source", AppConstants.PO_SCREEN_SOURCE)
        intent.putExtra("pos", -1)
        activity.startActivity(intent)
    }

    /**
     * Dismisses the dialog only if it is showing, records po_screen_cancel, then passes the
     * activity to AppUtils.exitApp.
     */
    private fun onExitClick(freeChatDialog: Dialog, context: Activity, view: View) {
        if (freeChatDialog.isShowing) freeChatDialog.dismiss()
        AppPreferencesHolder.getPreferences().edit().putBoolean("po_screen_cancel", true).apply()

        AppUtils.exitApp(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        poFullScreenBinding = PoFullScreenBinding.inflate(layoutInflater)
        setContentView(poFullScreenBinding.root)

        cleverTapAPI = CleverTapAPI.getDefaultInstance(selfActivity)
        sharedPreferences = getSharedPreferences("userdetail", MODE_PRIVATE)

        // backPressedCallback is a property initializer, so it already exists when onCreate runs,
        // even though it is declared further down.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        val eventProperties = HashMap<String, String>()
        eventProperties["Page "] = "1"
        eventProperties["type"] = "experiment"
        cleverTapAPI?.pushEvent("Free_chat_pageview", eventProperties as Map<String, Any>)

        val activity = selfActivity
        poFullScreenBinding.startFreeChat.setOnClickListener { view -> onFreeChatClick(activity, eventProperties, view) }
        poFullScreenBinding.skip.setOnClickListener { view -> onSkipClick(activity, view) }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * super is not called, so a back press always opens the dialog and never closes the screen
     * directly.
     */
    override fun onBackPressed() {
        showFreeChatDialog()
    }

    // Routes the system back gesture to the free chat dialog.
    private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }
}
