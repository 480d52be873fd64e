package com.raldevo.utils

import android.app.Activity
import android.content.SharedPreferences
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.raldevo.controller.AppController
import org.json.JSONException
import org.json.JSONObject

/**
 * Asks whether the user may join an astrologer's waitlist and picks the waitlist page design:
 * 1 for a short queue (3 or fewer waiting), 2 for a longer one, 0 when the user may not join.
 */
class WaitlistLauncher(private val activity: Activity, private val prefs: SharedPreferences) {

    fun launch(consultantId: Long, onResult: (Int) -> Unit) {
        val url = AppConstants.CHECK_WAITLIST_URL + "?userId=" + prefs.getLong("id", -1) + "&consultantId=" + consultantId
        val request = object : StringRequest(Request.Method.GET, url, { response ->
            val json = try { JSONObject(response) } catch (e: JSONException) { JSONObject() }
            val data = json.optJSONObject("data")
            val design = when {
                !json.optString("status").equals("success", true) || data == null || !data.optBoolean("allowed") -> 0
                data.optInt("waitlistSize") > 3 -> 2
                else -> 1
            }
            if (AppUtils.isActivityValid(activity)) onResult(design)
        }, { if (AppUtils.isActivityValid(activity)) onResult(0) }) {
            override fun getHeaders(): MutableMap<String, String> = hashMapOf(
                "Authorization" to (prefs.getString(AppConstants.AUTH_TOKEN_KEY, "") ?: ""),
                "id" to prefs.getLong("id", -1).toString()
            )
        }
        AppController.getInstance().addToRequestQueue(request)
    }
}
