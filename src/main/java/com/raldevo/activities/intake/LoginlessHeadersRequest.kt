/*
 * Volley POST request for the loginless intake screen. It adds only two headers, the auth token
 * and the user id from IntakePOWithoutLogin, and leaves the body to the Volley base class.
 */
package com.raldevo.activities.intake

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class LoginlessHeadersRequest(URL: String?, private val login: IntakePOWithoutLogin,
                              listener2: Response.Listener<String?>?, errorListener: Response.ErrorListener?) : StringRequest(
    Method.POST, URL, listener2, errorListener
) {
    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String?,String?>? {
        val headers: HashMap<String?, String?> = HashMap()
        headers.put("Authorization", IntakePOWithoutLogin.getAuthToken(login))
        headers.put("id", IntakePOWithoutLogin.getUserId(login))
        return headers
    }
}
