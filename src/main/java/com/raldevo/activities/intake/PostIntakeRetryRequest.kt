/*
 * POST request built like PostIntakeRequest. On each getHeaders call it takes the Authorization,
 * id, app_id, business_id and version headers from IntakeActivity and AppConstants, and it passes
 * the URL and listeners straight to StringRequest. Nothing else is overridden.
 */
package com.raldevo.activities.intake

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.raldevo.utils.AppConstants

class PostIntakeRetryRequest(URL: String?, prviate: IntakeActivity,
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
        val params: MutableMap<String?, String?> = HashMap()
        params.put("Authorization", IntakeActivity.getDisplayName(activity))
        params.put("id", IntakeActivity.getUserId2(activity))
        params.put("app_id", AppConstants.APP_ID.toString() + "")
        params.put("business_id", AppConstants.BUSINESS_ID.toString() + "")
        // An absent app_version key gives an empty header, and the + "" makes the value a non-null
        // String.
        params["version"] = IntakeActivity.getPrefsStore(activity).getString("app_version", "") + ""
        return params
    }
}
