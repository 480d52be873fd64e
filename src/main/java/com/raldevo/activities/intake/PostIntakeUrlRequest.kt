/*
 * POST request whose URL and listeners go straight to StringRequest. Its only override rebuilds
 * five headers from IntakeActivity and AppConstants each time Volley asks for them, and the body
 * comes from the base class.
 */
package com.raldevo.activities.intake

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.raldevo.utils.AppConstants

class PostIntakeUrlRequest(URL: String?, prviate: IntakeActivity,
                           listener2: Response.Listener<String?>?, errorListener: Response.ErrorListener?) : StringRequest(
    Method.POST, URL, listener2, errorListener
) {
    private val         activity: IntakeActivity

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
        // With no stored app_version the header is empty, and the + "" keeps the value a non-null
        // String.
        params["version"] = IntakeActivity.getPrefsStore(activity).getString("app_version", "") + ""
        return params
    }
}
