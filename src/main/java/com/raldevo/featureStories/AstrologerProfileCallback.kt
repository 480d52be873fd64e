/*
 * Handles the network reply for an astrologer profile request started from the stories screen.
 * When a reply's JSON status is "success", its "message" value is appended to a fixed profile base
 * address. That address is stored on the astrologer, logged as an analytics event, and sent with
 * the astrologer to a web view activity launched from StoriesActivity. Every exit path hides the
 * shared loader, including a missing body, an HTTP error, a parse failure and a transport failure.
 */
package com.raldevo.featureStories

import android.content.Intent
import com.raldevo.activities.AstrologerProfileWebViewActivity
import com.raldevo.models.Astrologer
import com.raldevo.utils.AppLogger
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.raldevo.utils.AnalyticsTracker
import com.raldevo.utils.AppConstants
import com.raldevo.utils.AppUtils
import com.raldevo.utils.LoaderUtil

class AstrologerProfileCallback internal constructor(
    private val astrologer: Astrologer,
    private val activity: StoriesActivity
) : Callback<ResponseBody?> {

    override fun onResponse(
        call: Call<ResponseBody?>,
        response: Response<ResponseBody?>
    ) {
        try {
            // Retrofit gives a null body for non-2xx replies, so this branch also catches most
            // HTTP errors. The loader must be hidden before returning, or it stays on screen.
            val responseBody: ResponseBody = response.body() ?: run {
                AppLogger.logError("share %s", response)
                LoaderUtil.hideLoader()
                return
            }
            if (!response.isSuccessful) {
                AppLogger.logError("share %s", response)
                LoaderUtil.hideLoader()
                // This path returns outside the use block, so the body is closed by hand to
                // release the connection.
                responseBody.close()
                return
            }
            // The use block closes the body even if parsing throws. The body's string() can only
            // be read once.
            responseBody.use { body ->
                val responseString = body.string()
                val jsonObject = JSONObject(responseString)
                LoaderUtil.hideLoader()
                // getString throws a JSONException if "status" is missing. That exception is
                // caught below, which logs it and hides the loader.
                if (jsonObject.getString("status").equals(
                        "success", ignoreCase = true
                    )
                ) {
                    val astroProfileLink =
                        "https://stars-portal.example/best-astrologer/" + jsonObject.getString("message")
                    // The astrologer object is changed in place, and this same object travels in
                    // the intent's "astrologer_details" extra. For example, a "message" of abc
                    // gives the base address followed by abc.
                    astrologer.profileUrl=astroProfileLink

                    AnalyticsTracker. trackEvent("story", astrologer.firstname, activity.consultantId)


                    val webIntent = Intent(activity, AstrologerProfileWebViewActivity::class.java)
                    webIntent.putExtra("serviceId", AppConstants.SERVICE_ID)
                    webIntent.putExtra("astrologer_details", astrologer)
                    webIntent.putExtra(
                        "accessSource",
                        "consultant_story"
                    )
                    activity.startActivity(webIntent)
                } else {
                    // If a non-success reply has no "reason", getString throws here, so the user
                    // sees nothing and only the log records it.
                    AppUtils.showErrorMessage(activity, jsonObject.getString("reason"))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LoaderUtil.hideLoader()
            AppLogger.logError("fetchAndOPenAstrologerProfile %s", e.toString())
        }
    }

    /**
     * A transport failure is only logged and the loader hidden. No message is shown to the user.
     */
    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
        AppLogger.logError("fetchAndOPenAstrologerProfile %s", t.toString())
        LoaderUtil.hideLoader()
    }
}
