/*
 * Volley POST request that submits the loginless intake form. getHeaders sends the same auth token
 * and user id as LoginlessHeadersRequest. getParams builds the form fields from
 * IntakePOWithoutLogin accessors, and Volley encodes them as the request body. Several fields
 * start empty and are replaced only when their conditions hold.
 */
package com.raldevo.activities.intake

import android.util.Log
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.raldevo.utils.AppConstants

class LoginlessIntakeRequest(URL: String?, private val login: IntakePOWithoutLogin,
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

    @Throws(AuthFailureError::class)
    override fun getParams(): MutableMap<String?,String?>? {
        val params: HashMap<String?, String?> = HashMap()
        // The + "" turns the value into a String for the map, whatever type getUserId returns.
        params.put("userId", IntakePOWithoutLogin.getUserId(login).toString() + "")
        params.put("name", IntakePOWithoutLogin.getFirstName(login))
        params.put("lastName", IntakePOWithoutLogin.getLastName(login))
        params.put("tzOffSet", IntakePOWithoutLogin.getTimezoneOffset(login))
        params.put("id", IntakePOWithoutLogin.getIntakeId(login))
        params.put("mobile", "")
        params.put("countrycode", "")
        params.put(
            "email", IntakePOWithoutLogin.getPrefs(
                login
            ).getString(
                "email", ""
            ).toString() + ""
        )
        // Birth date and birth time are joined with a comma into one dob field, date first.
        params.put(
            "dob", IntakePOWithoutLogin.getBirthDate(
                login
            ) + "," + IntakePOWithoutLogin.getBirthTime(
                login
            )
        )
        params.put("gender", IntakePOWithoutLogin.getGender(login))
        // address and placeOfBirth both carry the place of birth.
        params.put("address", IntakePOWithoutLogin.getPlaceOfBirth(login))
        params.put("placeOfBirth", IntakePOWithoutLogin.getPlaceOfBirth(login))
        params.put(
            "lon", IntakePOWithoutLogin.getLongitude(
                login
            ).toString() + ""
        )
        params.put(
            "lat", IntakePOWithoutLogin.getLatitude(
                login
            ).toString() + ""
        )
        params.put(
            "timezoneid", IntakePOWithoutLogin.getTimezoneId(
                login
            )
        )
        params.put("comment", "")
        params.put("userType", "RALDEVO")
        params.put("deviceType", "ANDROID")
        params.put(
            "newCategory", IntakePOWithoutLogin.getNewCategory(
                login
            )
        )
        // This empty problem area is the default. It is replaced below only when a consultation
        // question applies.
        params.put("problemarea", "")
        params.put("maritialStatus", "")
        params.put("occupation", "")
        params.put("chatVersion", "v2")
        params.put(
            "appVersionUser", IntakePOWithoutLogin.getAppVersion(
                login
            )
        )
        params.put("appId", "" + AppConstants.APP_ID)
        params.put("businessId", "" + AppConstants.BUSINESS_ID)
        // A question id of -1 means there is none. Both a real id and isQuestionSelected are
        // needed, so an id with the flag off sends no consultationQuestionId and keeps problemarea
        // empty.
        if (IntakePOWithoutLogin.getConsultationQuestionId(
                login
            ) != -1L && IntakePOWithoutLogin.isQuestionSelected(login)
        ) {
            params.put(
                "consultationQuestionId",
                IntakePOWithoutLogin.getConsultationQuestionId(login).toString() + ""
            )
            params.put("problemarea", IntakePOWithoutLogin.getProblemArea(login))
        }
        // An empty marital status keeps the empty default set above, and any non-empty value
        // replaces it.
        if (IntakePOWithoutLogin.getMaritalStatus(login).length > 0) params["maritialStatus"] =
            IntakePOWithoutLogin.getMaritalStatus(login)
        // Logs the whole parameter map at error level each time the body is built.
        Log.e("Intake params", params.toString())
        return params
    }
}
