/*
 * Volley POST request for IntakeActivity that sends the same five headers as GetIntakeRequest,
 * read from the activity each time getHeaders runs. Only the headers are overridden, so the body
 * comes from the Volley base class.
 */
package com.raldevo.activities.intake

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.raldevo.utils.AppConstants

class PostIntakeRequest(
    URL: String?, prviate: IntakeActivity,
    listener2: Response.Listener<String?>?, errorListener: Response.ErrorListener?
) : StringRequest(
    Method.POST, URL, listener2, errorListener
) {
    private val        activity: IntakeActivity

    init {
        activity = prviate
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String?,String?>? {
        var params: MutableMap<String?, String?> = HashMap()
        params.put("Authorization", IntakeActivity.getDisplayName(activity))
        params.put("id", IntakeActivity.getUserId2(activity))
        params.put("app_id", AppConstants.APP_ID.toString() + "")
        params.put("business_id", AppConstants.BUSINESS_ID.toString() + "")
        // A missing app_version key sends an empty version header, and the + "" keeps the value a
        // non-null String.
        params["version"] = IntakeActivity.getPrefsStore(activity).getString("app_version", "") + ""
        return params
    }
}
