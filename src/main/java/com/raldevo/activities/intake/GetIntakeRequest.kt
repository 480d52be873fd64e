/*
 * Volley GET request whose response string goes to the given listener. Its headers are built from
 * IntakeActivity's static accessors and AppConstants each time getHeaders runs, so the activity
 * must still hold the user values when Volley sends the request.
 */
package com.raldevo.activities.intake

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.raldevo.utils.AppConstants

class GetIntakeRequest(
    URL: String?, prviate: IntakeActivity,
    listener2: Response.Listener<String?>?, errorListener: Response.ErrorListener?
) : StringRequest(
    Method.GET, URL, listener2, errorListener
) {
    private val        activity: IntakeActivity

    init {
        activity = prviate
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String?,String?>? {
        val params: MutableMap<String?, String?> = HashMap()
        params.put("Authorization", IntakeActivity.getDisplayName(activity))
        params.put("id", IntakeActivity.getUserId2(activity))
        params.put("app_id", AppConstants.APP_ID.toString() + "")
        params.put("business_id", AppConstants.BUSINESS_ID.toString() + "")
        // A missing app_version key gives an empty version header, and the + "" keeps the value a
        // non-null String.
        params["version"] = IntakeActivity.getPrefsStore(activity).getString("app_version", "") + ""
        return params
    }
}
