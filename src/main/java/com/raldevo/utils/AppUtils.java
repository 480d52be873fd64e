/*
 * Collects static helpers that the screens call directly: toasts and dialogs, navigation to login
 * and recharge, debug logs gated on AppConstants.IS_PRODUCTION, app and session data, text and
 * number formatting, and analytics events. Many public methods are thin aliases that forward to
 * one worker (log, logToken, gaEvent, firebase, cleverTap), so a behaviour change belongs in the
 * worker. Events go to four sinks: the debug log for attribution tokens, Google Analytics through
 * AppController's tracker, Firebase Analytics and CleverTap, and the last two skip silently when
 * their client is null. The only shared state is the firebaseUser field.
 */
package com.raldevo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.raldevo.activities.NewRechargePaymnetPage;
import com.raldevo.activities.IntakeLoginActivity;
import com.raldevo.controller.AppController;
import com.raldevo.network.ApiCallback;
import com.raldevo.network.ApiRequestHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import okhttp3.ResponseBody;

/** Static helpers shared by the screens: messages, logs, session, formatting and analytics events. */
public final class AppUtils {

    private static final String TAG = "AppUtils";
    /**
     * Only storeFirebaseUser sets this field, and it also logs the value. Being static, it is
     * shared by every caller for the life of the process.
     */
    private static String firebaseUser;

    private AppUtils() {
    }

    // ---- Messages and screens

    public static void showToast(Context context, String message) {
        // This shows a short toast on whatever context it receives, with no check that an Activity
        // is still alive; showErrorMessage adds that check.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as showToast, but with the long duration.
     */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showErrorMessage(Activity activity, String message) {
        // The toast is skipped once the activity is finishing or destroyed, so a late network
        // callback after a screen closes shows nothing.
        if (isActivityValid(activity)) showMessage(activity, message);
    }

    public static void handleVolleyError(Context context, VolleyError error) {
        String message;
        // The checks run in this order and the first match wins. Volley's NoConnectionError is a
        // NetworkError, so it gets the no-internet text, and any other type, or a null error,
        // falls through to the generic message.
        if (error instanceof TimeoutError) message = "The request timed out, please try again";
        else if (error instanceof NetworkError) message = "No internet connection";
        else if (error instanceof AuthFailureError) message = "Your session has expired, please log in again";
        else if (error instanceof ServerError) message = "Server error, please try again later";
        else message = "Something went wrong, please try again";
        // The error is only turned into a toast: nothing is logged or rethrown.
        showToast(context, message);
    }

    public static void showVolleyError(Context context, VolleyError error) {
        // showVolleyError and showError both forward here, so all three share one set of messages.
        handleVolleyError(context, error);
    }

    public static void showError(Context context, VolleyError error) {
        handleVolleyError(context, error);
    }

    public static void showLoginPrompt(Context context) {
        // The AlertDialog is built on the given context, so that context must be able to host a
        // window, such as a running Activity. Cancel only dismisses the dialog, and Log in starts
        // the login screen in the current task.
        new AlertDialog.Builder(context)
                .setMessage("Please log in to continue")
                .setPositiveButton("Log in", (dialog, which) -> context.startActivity(loginIntent(context)))
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static void openLogin(Activity activity) {
        // No flags are added, so the login screen stacks on top and Back returns here; logout, by
        // contrast, clears the task.
        activity.startActivity(loginIntent(activity));
    }

    /** The recharge page that returns RESULT_OK once paid; the caller adds the amount extras and starts it for a result. */
    public static Intent getRechargeIntent(Activity activity) {
        return new Intent(activity, NewRechargePaymnetPage.class);
    }

    private static Intent loginIntent(Context context) {
        // showLoginPrompt, openLogin and logout all use this intent, so they open the same screen.
        return new Intent(context, IntakeLoginActivity.class);
    }

    /** Dims the window behind a popup that is showing. */
    public static void dimBehind(Context context, PopupWindow popupWindow) {
        // The root view's layout params are WindowManager.LayoutParams only while the popup's
        // window is attached. Before show() they are not, and the method returns without dimming.
        View container = popupWindow.getContentView().getRootView();
        if (!(container.getLayoutParams() instanceof WindowManager.LayoutParams)) return;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
        // OR-ing keeps any flags the popup already set, and updateViewLayout then applies the
        // half-strength dim to the live window.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(container, params);
    }

    /** Height for full-width popup dialogs: 70% of the screen. */
    public static int getDialogHeight(Context context) {
        // The cast truncates toward zero: a 2340-pixel-tall display gives 1638, and 1001 pixels
        // give 700.
        return (int) (context.getResources().getDisplayMetrics().heightPixels * 0.7f);
    }

    /**
     * Forwards to getDialogHeight, so popups and dialogs get the same height.
     */
    public static int getPopupHeight(Context context) {
        return getDialogHeight(context);
    }

    public static boolean isActivityValid(Activity activity) {
        // Returns false for null as well, so callers need no separate null check.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void exitApp(Activity activity) {
        // finishAffinity closes this activity and the activities below it in the task that share
        // its affinity.
        activity.finishAffinity();
    }

    // ---- Logs (silent in a production build)

    public static void log(String message) {
        // The logging aliases below all end in log(tag, message), so the IS_PRODUCTION gate is
        // checked in one place.
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null", and when IS_PRODUCTION is true
        // nothing is written.
        if (!AppConstants.IS_PRODUCTION) Log.d(tag, String.valueOf(message));
    }

    public static void logDebug(String message) {
        log(TAG, message);
    }

    public static void logDebug(String tag, String message) {
        log(tag, message);
    }

    public static void debugLog(String tag, String message) {
        log(tag, message);
    }

    public static void printLog(String message) {
        log(message);
    }

    public static void printLog(String tag, String message) {
        log(tag, message);
    }

    public static void printDebugLog(String tag, String message) {
        log(tag, message);
    }

    public static void logMessage(String message) {
        log(TAG, message);
    }

    public static void logMessage(String tag, String message) {
        log(tag, message);
    }

    public static void logValue(String message) {
        log(TAG, message);
    }

    public static void logValue(String tag, String message) {
        log(tag, message);
    }

    public static void logParam(String tag, String message) {
        log(tag, message);
    }

    public static void logResponse(String tag, String message) {
        log(tag, message);
    }

    public static void logWithTag(String tag, String message) {
        log(tag, message);
    }

    public static void logUrl(String url) {
        // Uses the fixed tag "url" instead of TAG.
        log("url", url);
    }

    public static void print(String message) {
        log(TAG, message);
    }

    public static void logError(String tag, String message) {
        // Gated like log, but at error level. Unlike AppLogger.logError, it writes nothing in a
        // production build.
        if (!AppConstants.IS_PRODUCTION) Log.e(tag, String.valueOf(message));
    }

    // ---- App and session

    public static String getAppVersion(Context context) {
        // Falls back to "" both when the package has no versionName and when the lookup fails, so
        // callers never get null.
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        return getAppVersion(context);
    }

    public static String getDeviceId(Context context) {
        // Returns the Settings.Secure ANDROID_ID text as the platform supplies it.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        // The package info is requested with no flags, and NameNotFoundException, the only sign
        // that the package is absent, maps to false.
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isValidEmail(String email) {
        // TextUtils.isEmpty catches null and "" before the pattern runs. The match must cover the
        // whole string, so surrounding spaces make it fail.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Clears the stored user (prefs "userdetail") and opens the login screen in a new task. */
    public static void logout(SharedPreferences prefs, Context context) {
        // clear() removes every key in the preferences passed in, not only the token, and apply()
        // writes the change in the background.
        prefs.edit().clear().apply();
        // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK drops the old back
        // stack so Back cannot return to a logged-in screen.
        context.startActivity(loginIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Only an Activity can be finished; any other context just starts the login screen.
        if (context instanceof Activity) ((Activity) context).finish();
    }

    public static void logoutUser(SharedPreferences prefs, Context context) {
        // logoutUser and loggout forward to logout unchanged.
        logout(prefs, context);
    }

    public static void loggout(SharedPreferences prefs, Context context) {
        logout(prefs, context);
    }

    public static void storeFirebaseUser(String user) {
        firebaseUser = user;
        // Logged through log, so the value appears only in non-production builds.
        log("firebase user", firebaseUser);
    }

    // ---- Formatting

    public static String formatAmount(double amount, SharedPreferences prefs) {
        // Formatting is left to CurrencyUtils.formatAmount, which receives the same preferences;
        // getFormattedAmount below does the same.
        return CurrencyUtils.formatAmount(amount, prefs);
    }

    public static String getFormattedAmount(double amount, SharedPreferences prefs) {
        return CurrencyUtils.formatAmount(amount, prefs);
    }

    public static String formatPrice(int price, SharedPreferences prefs) {
        // The int price widens to double, so it formats exactly as formatAmount does.
        return CurrencyUtils.formatAmount(price, prefs);
    }

    /** Rupee amounts the recharge options are compared with; the minimum comes in rupees. */
    public static int getMinimumAmount(int minimumBalance, SharedPreferences prefs) {
        return minimumBalance;
    }

    /** Minutes in a span of milliseconds, as text. */
    public static String formatMinutes(long millis, SharedPreferences prefs) {
        // Counts whole minutes by integer division: 119999 ms gives "1", 59999 ms gives "0", and
        // negative spans also round toward zero.
        return String.valueOf(millis / 60000L);
    }

    /** A number of minutes as text. */
    public static String formatDuration(long minutes, SharedPreferences prefs) {
        return String.valueOf(minutes);
    }

    /** Parses "dd-MMM-yyyy H:m", e.g. "01-Jan-1990 9:5", to epoch milliseconds. */
    public static long parseDateTime(String dateTime) throws ParseException {
        // Pattern letter counts are not enforced when numbers are parsed, so "9:5" reads as 09:05.
        // The fixed locale means MMM needs English month abbreviations, and the result uses the
        // device's default time zone. parse may stop before the end and ignore trailing text, but
        // input that cannot be read from the start throws ParseException.
        return new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH).parse(dateTime).getTime();
    }

    /** The text without leading and trailing whitespace (Html.fromHtml ends paragraphs with newlines). */
    public static CharSequence trimSpanned(Spanned spanned) {
        // Two indexes close in from both ends. For "\nHello\n\n" they stop at 1 and 6, giving
        // "Hello"; an empty or all-whitespace text ends with start equal to end and gives an empty
        // result.
        int start = 0;
        int end = spanned.length();
        while (start < end && Character.isWhitespace(spanned.charAt(start))) start++;
        while (end > start && Character.isWhitespace(spanned.charAt(end - 1))) end--;
        return spanned.subSequence(start, end);
    }

    public static String getLastWord(String text) {
        // lastIndexOf returns -1 when there is no space, so adding 1 makes the whole text the last
        // word. "red apple pie" gives "pie", and a trailing space gives "".
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    public static String getSubstringBeforeLastWord(String text) {
        // "red apple pie" gives "red apple", and text with no space gives "".
        int index = text.lastIndexOf(' ');
        return index < 0 ? "" : text.substring(0, index);
    }

    // ---- Attribution event tokens (6-character ids): logged only

    public static void trackEvent(Context context, String token) {
        // These token helpers only write to the debug log under the tag "event", through logToken,
        // so a production build records nothing from them.
        logToken(token, null);
    }

    public static void logAdjustEvent(Context context, String token) {
        logToken(token, null);
    }

    public static void logEventToken(Context context, String token) {
        logToken(token, null);
    }

    public static void sendTrackerEvent(Context context, String token) {
        logToken(token, null);
    }

    /**
     * Category and label are joined with "/" by string concatenation, so a null part appears as
     * "null": ("abc123", "Chat", null) logs "abc123 Chat/null".
     */
    public static void trackEvent(String token, String category, String label) {
        logToken(token, category + "/" + label);
    }

    public static void trackEventWithParams(String token, String category, String label) {
        logToken(token, category + "/" + label);
    }

    public static void logEvent(String token, String category, String label) {
        logToken(token, category + "/" + label);
    }

    public static void trackTokenEvent(String token, String value) {
        logToken(token, value);
    }

    public static void trackTokenEventWithSource(String token, String category, String source) {
        logToken(token, category + "/" + source);
    }

    public static void trackServiceSource(String source, String category, String token) {
        // trackServiceSource and trackConversion take the token last and put source before
        // category, the reverse of trackTokenEventWithSource.
        logToken(token, source + "/" + category);
    }

    public static void trackConversion(String source, String category, String token) {
        logToken(token, source + "/" + category);
    }

    public static void logFacebookEvent(String token, String value) {
        logToken(token, value);
    }

    public static void trackIntakeEvent(Context context, String name, String countryCode, String mobile, String gender,
                                        String dob, String place, String maritalStatus, String problemArea, String token) {
        // The details map is a HashMap, so the order of its entries in the logged text is not
        // fixed. The same map builder feeds the CleverTap intake event.
        logToken(token, intakeDetails(name, countryCode, mobile, gender, dob, place, maritalStatus, problemArea).toString());
    }

    private static void logToken(String token, String value) {
        // A null value logs the token alone, without a trailing space.
        log("event", token + (value == null ? "" : " " + value));
    }

    // ---- Google Analytics events (through the app tracker)

    public static void trackEvent(Context context, String category, String action) {
        // Mind the overloads: trackEvent(Context, String) only logs a token, while this
        // three-argument form sends a Google Analytics hit with a null label.
        gaEvent(category, action, null);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        gaEvent(category, action, label);
    }

    public static void logEvent(Context context, String category, String action) {
        gaEvent(category, action, null);
    }

    public static void trackGaEvent(Context context, String category, String action) {
        gaEvent(category, action, null);
    }

    public static void logAppEvent(Context context, String category, String action) {
        gaEvent(category, action, null);
    }

    public static void logServiceStartEvent(Context context, String category, String action, String source) {
        // The source goes in the hit's label slot.
        gaEvent(category, action, source);
    }

    private static void gaEvent(String category, String action, String label) {
        // Every Google Analytics helper in this class ends here, building the same event hit as
        // AnalyticsTracker.
        AppController.getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).build());
    }

    // ---- Firebase Analytics events

    public static void logFirebaseEvent(FirebaseAnalytics analytics, int position, String event) {
        // Here the event name is the last argument, and the position is stored as an int parameter
        // named "position".
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        firebase(analytics, event, bundle);
    }

    public static void trackFirebaseEvent(FirebaseAnalytics analytics, int position, String event) {
        logFirebaseEvent(analytics, position, event);
    }

    public static void logFirebaseEvent(FirebaseAnalytics analytics, Context context, String event) {
        // The event is logged with an empty parameter Bundle, not a null one.
        firebase(analytics, event, new Bundle());
    }

    public static void logFirebaseEvent(FirebaseAnalytics analytics, Context context, String value, String event) {
        // The value is stored under the key "value".
        firebase(analytics, event, bundle("value", value));
    }

    public static void logFirebaseEvent(FirebaseAnalytics analytics, Context context, String category, String label, String event) {
        // Category and label become the parameters "category" and "label".
        Bundle bundle = bundle("category", category);
        bundle.putString("label", label);
        firebase(analytics, event, bundle);
    }

    public static void trackFirebaseEvent(FirebaseAnalytics analytics, Context context, String value, String event) {
        logFirebaseEvent(analytics, context, value, event);
    }

    public static void logEvent(FirebaseAnalytics analytics, Context context, String value, String event) {
        logFirebaseEvent(analytics, context, value, event);
    }

    public static void logFirebaseScreenEvent(FirebaseAnalytics analytics, Context context, String screen, String event) {
        // The screen name is stored under the key "screen".
        firebase(analytics, event, bundle("screen", screen));
    }

    public static void logFirebaseEvent(FirebaseAnalytics analytics, String category, String action, String label) {
        // In this overload the action becomes the Firebase event name, and category and label
        // become its parameters; logAnalyticsEvent forwards here.
        Bundle bundle = bundle("category", category);
        bundle.putString("label", label);
        firebase(analytics, action, bundle);
    }

    public static void logAnalyticsEvent(FirebaseAnalytics analytics, String category, String action, String label) {
        logFirebaseEvent(analytics, category, action, label);
    }

    public static void logFirebaseServiceStart(FirebaseAnalytics analytics, String source, String category, String event) {
        // Source and category become the parameters "source" and "category".
        Bundle bundle = bundle("source", source);
        bundle.putString("category", category);
        firebase(analytics, event, bundle);
    }

    public static void logFirebaseIntakeEvent(FirebaseAnalytics analytics, Bundle details) {
        // The event name is fixed as "Intake_details", and the caller's Bundle is passed through
        // as the parameters, matching the name used by the map-based CleverTap intake helper.
        firebase(analytics, "Intake_details", details);
    }

    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    private static void firebase(FirebaseAnalytics analytics, String event, Bundle params) {
        // A null client makes every Firebase helper a silent no-op.
        if (analytics != null) analytics.logEvent(event, params);
    }

    // ---- CleverTap events

    public static void pushCleverTapEvent(CleverTapAPI cleverTap, String event, int position) {
        Map<String, Object> props = new HashMap<>();
        // The int is boxed to an Integer inside the properties map.
        props.put("position", position);
        cleverTap(cleverTap, event, props);
    }

    public static void trackCleverTapEvent(CleverTapAPI cleverTap, String event, int position) {
        pushCleverTapEvent(cleverTap, event, position);
    }

    public static void trackCleverTapEvent(CleverTapAPI cleverTap, Context context, String value, String event) {
        // The value is stored under the property "value", and the next overload also adds "type".
        cleverTap(cleverTap, event, props("value", value));
    }

    public static void trackCleverTapEvent(CleverTapAPI cleverTap, Context context, String value, String event, String type) {
        Map<String, Object> props = props("value", value);
        props.put("type", type);
        cleverTap(cleverTap, event, props);
    }

    public static void logCleverTapEvent(CleverTapAPI cleverTap, Context context, String value, String event) {
        trackCleverTapEvent(cleverTap, context, value, event);
    }

    public static void logCleverTapEvent(CleverTapAPI cleverTap, Context context, String value, String event, String type) {
        trackCleverTapEvent(cleverTap, context, value, event, type);
    }

    public static void logCleverTapEvent(Context context, CleverTapAPI cleverTap, String event) {
        // The Context comes before the client in this overload. Passing no map makes cleverTap
        // push the event without properties.
        cleverTap(cleverTap, event, null);
    }

    public static void logCleverTapEvent(CleverTapAPI cleverTap, String event, String consultant) {
        // With three arguments the third is the consultant; the four-argument form below treats
        // its middle arguments as source and category instead.
        cleverTap(cleverTap, event, props("consultant", consultant));
    }

    public static void logCleverTapEvent(CleverTapAPI cleverTap, String source, String category, String event) {
        pushServiceStartEvent(cleverTap, source, category, event);
    }

    public static void pushServiceStartEvent(CleverTapAPI cleverTap, String source, String category, String event) {
        Map<String, Object> props = props("source", source);
        props.put("category", category);
        cleverTap(cleverTap, event, props);
    }

    public static void logSourceFlowEvent(CleverTapAPI cleverTap, String event, String type, String version, String source) {
        // Type, version and source become three separate properties.
        Map<String, Object> props = props("type", type);
        props.put("version", version);
        props.put("source", source);
        cleverTap(cleverTap, event, props);
    }

    public static void pushCleverTapIntakeDetails(CleverTapAPI cleverTap, Context context, String name, String countryCode,
                                                  String mobile, String gender, String dob, String place,
                                                  String maritalStatus, String problemArea, String event) {
        // The intake fields go in under capitalised keys from intakeDetails; pushIntakeEvent
        // forwards here.
        cleverTap(cleverTap, event, intakeDetails(name, countryCode, mobile, gender, dob, place, maritalStatus, problemArea));
    }

    public static void pushIntakeEvent(CleverTapAPI cleverTap, Context context, String name, String countryCode,
                                       String mobile, String gender, String dob, String place,
                                       String maritalStatus, String problemArea, String event) {
        pushCleverTapIntakeDetails(cleverTap, context, name, countryCode, mobile, gender, dob, place, maritalStatus, problemArea, event);
    }

    public static void logCleverTapIntakeEvent(CleverTapAPI cleverTap, Context context, Object name, Object language,
                                               Object city, Object birthDate, Object birthTime, Object label,
                                               Object sessionId, Object birthPlace, String event) {
        // Values are stored as given, whatever their type, under fixed capitalised keys; for
        // example, birthTime goes under "TOB" and sessionId under "Session".
        Map<String, Object> props = new HashMap<>();
        props.put("Name", name);
        props.put("Language", language);
        props.put("City", city);
        props.put("DOB", birthDate);
        props.put("TOB", birthTime);
        props.put("Label", label);
        props.put("Session", sessionId);
        props.put("Place", birthPlace);
        cleverTap(cleverTap, event, props);
    }

    public static void logCleverTapIntakeEvent(CleverTapAPI cleverTap, Map<String, Object> details) {
        // Uses the same fixed event name as the Firebase intake helper and sends the caller's map
        // as it is.
        cleverTap(cleverTap, "Intake_details", details);
    }

    public static void trackFilterEvent(CleverTapAPI cleverTap, Context context, String filters, String categories,
                                        String sort, String countries, String genders, String filterKeys,
                                        String languages, String event) {
        // Each filter text is stored under its own capitalised key, and null values stay as null
        // entries in the HashMap.
        Map<String, Object> props = props("Filters", filters);
        props.put("Categories", categories);
        props.put("Sort", sort);
        props.put("Countries", countries);
        props.put("Genders", genders);
        props.put("FilterKeys", filterKeys);
        props.put("Languages", languages);
        cleverTap(cleverTap, event, props);
    }

    private static Map<String, Object> intakeDetails(String name, String countryCode, String mobile, String gender,
                                                     String dob, String place, String maritalStatus, String problemArea) {
        // A fresh map is built on each call, so one event's properties never carry over to the
        // next.
        Map<String, Object> props = props("Name", name);
        props.put("CountryCode", countryCode);
        props.put("Mobile", mobile);
        props.put("Gender", gender);
        props.put("DOB", dob);
        props.put("Place", place);
        props.put("MaritalStatus", maritalStatus);
        props.put("ProblemArea", problemArea);
        return props;
    }

    private static Map<String, Object> props(String key, Object value) {
        // Returns a mutable HashMap so that callers can put more keys before sending.
        Map<String, Object> props = new HashMap<>();
        props.put(key, value);
        return props;
    }

    private static void cleverTap(CleverTapAPI cleverTap, String event, Map<String, Object> props) {
        // A null client skips the event entirely, and a null map selects the pushEvent overload
        // without properties.
        if (cleverTap == null) return;
        if (props == null) cleverTap.pushEvent(event);
        else cleverTap.pushEvent(event, props);
    }

    // ---- Rx

    /** Same runner as ApiRequestHelper.execute: io thread, result on the main thread, kept in the disposable. */
    public static void executeRequest(String tag, CompositeDisposable disposable, Observable<ResponseBody> observable,
                                      ApiCallback callback) {
        // The call is handed to ApiRequestHelper.execute unchanged, so threading and disposal
        // follow that method.
        ApiRequestHelper.execute(tag, disposable, observable, callback);
    }
}
