/*
 * Holds the app's fixed configuration as static constants: the server base address, ids and codes
 * sent with requests, log switches, preference keys, payment settings and the endpoint URLs.
 * BASE_URL comes from the system property raldevo.baseUrl when the class first initialises, with a
 * built-in fallback, and each endpoint is that base followed by its own path. Many fields copy
 * another field, so several names hold one value and only the original needs editing. The private
 * constructor keeps the class from being instantiated.
 */
package com.raldevo.utils;

/**
 * App-wide constants. BASE_URL is read once from the system property "raldevo.baseUrl"; every
 * server URL is that base plus a path of its own. Names that must hold one value are aliases.
 */
public final class AppConstants {

    private AppConstants() {
    }

    // Server
    public static final String BASE_URL = System.getProperty("raldevo.baseUrl", "https://api.raldevo.invalid/");
    /**
     * BASE_URL is not a compile-time constant, so this URL and every URL built from BASE_URL is
     * computed once, at class initialisation, and setting raldevo.baseUrl after that changes none
     * of them. The property value must end with "/", because paths are appended with no separator:
     * a base "X" without the slash would give "Ximages/".
     */
    public static final String IMAGE_BASE_URL = BASE_URL + "images/";
    /**
     * PROFILE_PIC_BASE_URL and PIC_BASE_URL are the same folder as IMAGE_BASE_URL, and the
     * tutorial video is BASE_URL + "images/tutorial_video.mp4".
     */
    public static final String PROFILE_PIC_BASE_URL = IMAGE_BASE_URL;
    public static final String PIC_BASE_URL = IMAGE_BASE_URL;
    public static final String TUTORIAL_VIDEO_URL = IMAGE_BASE_URL + "tutorial_video.mp4";

    // Ids and values sent with requests
    public static final int APP_ID = 1;
    /**
     * Unlike the URLs, these ids, versions and codes are compile-time constants, so the compiler
     * copies their values into every class that reads them, and those classes must be recompiled
     * after one changes. Lower-case names such as appId hold the same value as the upper-case
     * field above them.
     */
    public static final int appId = APP_ID;
    public static final int BUSINESS_ID = 1;
    public static final int businessId = BUSINESS_ID;
    /**
     * BUSINESS_ID, businessId and RALDEVO_BUSINESS_ID all hold one value.
     */
    public static final int RALDEVO_BUSINESS_ID = BUSINESS_ID;
    /**
     * APP_VERSION, appVersion and VERSION are fixed text and are not read from the installed
     * package. AppUtils.getAppVersion reads the package's versionName instead, so the two values
     * can differ.
     */
    public static final String APP_VERSION = "1.0";
    public static final String appVersion = APP_VERSION;
    public static final String VERSION = APP_VERSION;
    public static final String API_KEY = "raldevo-android";
    public static final String DEVICE = "ANDROID";
    public static final String PACKAGE_NAME = "com.raldevo";
    public static final String STATUS_ONLINE = "ONLINE";
    public static final String PLATFORM = "android";
    public static final String appPlatform = PLATFORM;
    public static final String LANGUAGE = "en";
    public static final String appLanguage = LANGUAGE;
    public static final String appSource = "app";
    /**
     * This is a long, unlike the int ids above, and it is separate from LANGUAGE, which holds the
     * language code as text.
     */
    public static final long LANGUAGE_ID = 1L;
    public static final String ASTROLOGER_LIST_TYPE = "CHAT";
    public static final String ASTROLOGER_LIST_KIND = "ALL";

    // Services, modes and sources
    public static final int CALL_SERVICE_ID = 1;
    public static final int CHAT_SERVICE_ID = 2;
    public static final int REPORT_SERVICE_ID = 3;
    /**
     * SERVICE_ID, SERVICE_TYPE, SESSION_TYPE and CALL_MODE are separate literals that each equal
     * 1. They are not tied to CALL_SERVICE_ID, so changing one leaves the others unchanged.
     */
    public static final int SERVICE_ID = 1;
    public static final int SERVICE_TYPE = 1;
    public static final int SESSION_TYPE = 1;
    public static final int CALL_MODE = 1;
    public static final int CHAT_MODE = 2;
    /**
     * CALL_MODE_CHAT and TYPE_CHAT copy CHAT_MODE (2), which differs from CALL_MODE (1).
     */
    public static final int CALL_MODE_CHAT = CHAT_MODE;
    public static final int TYPE_CHAT = CHAT_MODE;
    public static final int CONSULTANT_TYPE_ASTROLOGER = 1;
    /**
     * FROM_QUESTION (1), REPORT_SOURCE (2), FROM_QUESTION_SECOND_OPINION (3) and
     * FROM_REPORT_SECOND_OPINION (4) are distinct. FROM_QUESTION_INTAKE is the same code as
     * FROM_QUESTION, so the two cannot be told apart.
     */
    public static final int FROM_QUESTION = 1;
    public static final int FROM_QUESTION_INTAKE = FROM_QUESTION;
    public static final int REPORT_SOURCE = 2;
    public static final int FROM_QUESTION_SECOND_OPINION = 3;
    public static final int FROM_REPORT_SECOND_OPINION = 4;
    /**
     * This is a boolean fixed at true, unlike the int source codes around it.
     */
    public static final boolean FROM_HOME = true;
    /**
     * These order sources are sent as text rather than as int codes.
     */
    public static final String STORY_ORDER_SOURCE = "stories";
    public static final String WAITLIST_ORDER_SOURCE = "waitlist";
    public static final String PO_SCREEN_SOURCE = "po_screen";

    // Log switches (true = release build, no logs)
    public static final boolean IS_PRODUCTION = false;
    /**
     * Every switch here derives from IS_PRODUCTION. With it false, as now, IS_RELEASE, IS_LIVE,
     * LOGGING_DISABLED, LOGS_DISABLED and isToHideLogs are false, while DEBUG and isDebug are
     * true. Flipping IS_PRODUCTION flips them all at once, and AppUtils.log and AppUtils.logError
     * test IS_PRODUCTION itself.
     */
    public static final boolean IS_RELEASE = IS_PRODUCTION;
    public static final boolean IS_LIVE = IS_PRODUCTION;
    public static final boolean LOGGING_DISABLED = IS_PRODUCTION;
    public static final boolean LOGS_DISABLED = IS_PRODUCTION;
    public static final boolean isToHideLogs = IS_PRODUCTION;
    public static final boolean DEBUG = !IS_PRODUCTION;
    public static final boolean isDebug = DEBUG;

    // Preference keys (prefs "userdetail")
    public static final String AUTH_TOKEN_KEY = "auth_token";
    /**
     * The fourteen names from AUTH_TOKEN to jwtAuthToken all hold "auth_token", so they name one
     * stored preference: a token written under any of them is read back under every other.
     */
    public static final String AUTH_TOKEN = AUTH_TOKEN_KEY;
    public static final String AUTHORIZATION_KEY = AUTH_TOKEN_KEY;
    public static final String AUTH_HEADER_KEY = AUTH_TOKEN_KEY;
    public static final String USER_TOKEN_KEY = AUTH_TOKEN_KEY;
    public static final String TOKEN_KEY = AUTH_TOKEN_KEY;
    public static final String Authorization = AUTH_TOKEN_KEY;
    public static final String AUTH_KEY = AUTH_TOKEN_KEY;
    public static final String authTokenKey = AUTH_TOKEN_KEY;
    public static final String AUTHORIZATION = AUTH_TOKEN_KEY;
    public static final String PREF_AUTH_TOKEN = AUTH_TOKEN_KEY;
    public static final String TOKEN_PREF_KEY = AUTH_TOKEN_KEY;
    public static final String USER_AUTHENTICATION_TOKEN = AUTH_TOKEN_KEY;
    public static final String PREF_KEY_TOKEN = AUTH_TOKEN_KEY;
    public static final String jwtAuthToken = AUTH_TOKEN_KEY;
    public static final String IS_LOGGED_IN_KEY = "is_logged_in";
    /**
     * IS_LOGGED_IN is the same key as IS_LOGGED_IN_KEY.
     */
    public static final String IS_LOGGED_IN = IS_LOGGED_IN_KEY;
    public static final String DND_STATUS_KEY = "dnd_status";
    public static final String KEY_SHOW_RECENT_SEARCHES = "show_recent_searches";
    /**
     * FEATURE_ENABLED_KEY is the same key as KEY_SHOW_RECENT_SEARCHES, so writing either one
     * changes what both read.
     */
    public static final String FEATURE_ENABLED_KEY = KEY_SHOW_RECENT_SEARCHES;
    public static final String SHOW_WELCOME_MESSAGE = "show_welcome_message";
    public static final String USER_COUNTRY = "user_country";

    // Payment and sign-in SDK settings (placeholders; the SDKs are stand-ins)
    public static final String PAYPAL_CLIENT_ID = "raldevo-paypal-client-id";
    /**
     * payPalClientId holds the same text as PAYPAL_CLIENT_ID.
     */
    public static final String payPalClientId = PAYPAL_CLIENT_ID;
    public static final String RECAPTCHA_SITE_KEY = "raldevo-recaptcha-site-key";
    public static final String MERCHANT_ID = "100001";
    public static final String ACCESS_CODE = "RALDEVO-ACCESS-CODE";
    public static final String PAYTM_MID = "RALDEVO00000000000001";
    public static final String PAYTM_WEBSITE = "WEBSTAGING";
    public static final String PAYTM_CHANNEL_ID = "WAP";
    public static final String PAYTM_INDUSTRY_TYPE_ID = "Retail";
    /**
     * Unlike most URLs here, this one ends with "/", and PAYTM_CALLBACK_BASE is the same text.
     */
    public static final String PAYTM_CALLBACK_URL = BASE_URL + "paytm_callback_url/";
    public static final String PAYTM_CALLBACK_BASE = PAYTM_CALLBACK_URL;
    /**
     * These three URLs are built from BASE_URL, so they move with the raldevo.baseUrl property
     * like the endpoints below.
     */
    public static final String REDIRECT_URL = BASE_URL + "redirect_url";
    public static final String CANCEL_URL = BASE_URL + "cancel_url";
    public static final String RSA_KEY_URL = BASE_URL + "rsa_key_url";

    // Session, user and app
    public static final String LOGOUT_CHECK_URL = BASE_URL + "logout_check_url";
    /**
     * CHECK_LOGOUT_URL, FORCE_LOGOUT_URL, USER_STATUS_URL, AUTHENTICATE_JWT_TOKEN and
     * TOKEN_EXPIRE_URL all resolve to the logout_check_url path, so a request through any of them
     * reaches that one endpoint.
     */
    public static final String CHECK_LOGOUT_URL = LOGOUT_CHECK_URL;
    public static final String FORCE_LOGOUT_URL = LOGOUT_CHECK_URL;
    public static final String USER_STATUS_URL = LOGOUT_CHECK_URL;
    public static final String AUTHENTICATE_JWT_TOKEN = LOGOUT_CHECK_URL;
    public static final String TOKEN_EXPIRE_URL = LOGOUT_CHECK_URL;
    public static final String REGISTER_URL = BASE_URL + "register_url";
    /**
     * REGISTER_USER_URL copies REGISTER_URL, while SIGNUP_URL has a path of its own.
     */
    public static final String REGISTER_USER_URL = REGISTER_URL;
    public static final String SIGNUP_URL = BASE_URL + "signup_url";
    public static final String LOGIN_URL = BASE_URL + "login_url";
    public static final String SEND_OTP_URL = BASE_URL + "send_otp_url";
    public static final String ADD_MOBILE_URL = BASE_URL + "add_mobile_url";
    /**
     * VERIFY_MOBILE_URL resolves to the add_mobile_url path, not to the check_mobile_verified_url
     * path below.
     */
    public static final String VERIFY_MOBILE_URL = ADD_MOBILE_URL;
    public static final String CHECK_MOBILE_VERIFIED_URL = BASE_URL + "check_mobile_verified_url";
    /**
     * verificationUrl copies CHECK_MOBILE_VERIFIED_URL, which is a different path from
     * CHECK_MOBILE_URL.
     */
    public static final String verificationUrl = CHECK_MOBILE_VERIFIED_URL;
    public static final String CHECK_MOBILE_URL = BASE_URL + "check_mobile_url";
    public static final String COUNTRY_CODE_CHECK_URL = BASE_URL + "country_code_check_url";
    public static final String FIREBASE_STATUS_URL = BASE_URL + "firebase_status_url";
    /**
     * firebaseStatusUrl and gcmStatusUrl copy their upper-case fields, and UPDATE_GCM_URL has a
     * separate path.
     */
    public static final String firebaseStatusUrl = FIREBASE_STATUS_URL;
    public static final String GCM_STATUS_URL = BASE_URL + "gcm_status_url";
    public static final String gcmStatusUrl = GCM_STATUS_URL;
    public static final String UPDATE_GCM_URL = BASE_URL + "update_gcm_url";
    public static final String DND_WHITELIST_URL = BASE_URL + "dnd_whitelist_url";
    public static final String NAME_VISIBILITY_URL = BASE_URL + "name_visibility_url";
    public static final String APP_VERSION_URL = BASE_URL + "app_version_url";
    public static final String APP_SETTINGS_URL = BASE_URL + "app_settings_url";
    public static final String WELCOME_MESSAGE_URL = BASE_URL + "welcome_message_url";
    public static final String OFFER_URL = BASE_URL + "offer_url";
    public static final String GST_STATUS_URL = BASE_URL + "gst_status_url";
    public static final String HAS_GST_URL = BASE_URL + "has_gst_url";
    public static final String KUNDLI_DETAIL_URL = BASE_URL + "kundli_detail_url";
    public static final String LANGUAGE_LIST_URL = BASE_URL + "language_list_url";
    public static final String USER_LANGUAGES_URL = BASE_URL + "user_languages_url";
    public static final String HOROSCOPE_SUBSCRIPTION_URL = BASE_URL + "horoscope_subscription_url";
    public static final String BLOG_LIST_URL = BASE_URL + "blog_list_url";
    public static final String ADD_STORY_URL = BASE_URL + "add_story_url";

    // Intake forms
    public static final String GET_INTAKE_FORM_DETAILS = BASE_URL + "get_intake_form_details";
    /**
     * REPORT_URL, USER_DETAILS_URL, INTAKE_DETAILS_URL and CHAT_INTAKE_URL all resolve to the
     * get_intake_form_details path. INTAKE_FORM_URL and the other intake URLs below are separate
     * paths.
     */
    public static final String REPORT_URL = GET_INTAKE_FORM_DETAILS;
    public static final String USER_DETAILS_URL = GET_INTAKE_FORM_DETAILS;
    public static final String INTAKE_DETAILS_URL = GET_INTAKE_FORM_DETAILS;
    public static final String CHAT_INTAKE_URL = GET_INTAKE_FORM_DETAILS;
    public static final String INTAKE_FORM_URL = BASE_URL + "intake_form_url";
    public static final String DEFAULT_INTAKE_URL = BASE_URL + "default_intake_url";
    public static final String CALL_INTAKE_FORM_URL = BASE_URL + "call_intake_form_url";
    public static final String SAVE_CALL_INTAKE_URL = BASE_URL + "save_call_intake_url";
    public static final String INTAKE_QUESTIONS_URL = BASE_URL + "intake_questions_url";

    // Astrologers, calls and chats
    public static final String ASTROLOGER_LIST_URL = BASE_URL + "astrologer_list_url";
    public static final String ORDER_HISTORY_URL = BASE_URL + "order_history_url";
    public static final String SEARCH_CONSULTANTS_URL = BASE_URL + "search_consultants_url";
    /**
     * searchUrl copies SEARCH_CONSULTANTS_URL.
     */
    public static final String searchUrl = SEARCH_CONSULTANTS_URL;
    public static final String ASTROLOGER_STATUS_URL = BASE_URL + "astrologer_status_url";
    public static final String CONSULTANT_LANGUAGES_URL = BASE_URL + "consultant_languages_url";
    public static final String NEXT_ONLINE_TIME_URL = BASE_URL + "next_online_time_url";
    public static final String CHECK_CALL_URL = BASE_URL + "check_call_url";
    public static final String CALL_REQUEST_URL = BASE_URL + "call_request_url";
    /**
     * Field names are case-sensitive, so baseUrl holds CALL_REQUEST_URL and not BASE_URL. Text
     * appended to baseUrl lands after the call_request_url path.
     */
    public static final String baseUrl = CALL_REQUEST_URL;
    public static final String EMERGENCY_CALL_URL = BASE_URL + "emergency_call_url";
    public static final String FREE_CALL_URL = BASE_URL + "free_call_url";
    public static final String CALL_DETAILS_URL = BASE_URL + "call_details_url";
    public static final String CAN_CHAT_URL = BASE_URL + "can_chat_url";
    public static final String CHAT_JOIN_URL = BASE_URL + "chat_join_url";
    /**
     * intakeUrl holds the chat_join_url path, not one of the intake-form paths above.
     */
    public static final String intakeUrl = CHAT_JOIN_URL;
    public static final String DUMMY_CHAT_URL = BASE_URL + "dummy_chat_url";
    public static final String ACCEPT_CHAT_URL = BASE_URL + "accept_chat_url";
    /**
     * START_CHAT_URL resolves to accept_chat_url, and HAS_ORDER_URL below resolves to
     * chat_status_url.
     */
    public static final String START_CHAT_URL = ACCEPT_CHAT_URL;
    public static final String CHAT_STATUS_URL = BASE_URL + "chat_status_url";
    public static final String HAS_ORDER_URL = CHAT_STATUS_URL;
    public static final String WAITLIST_URL = BASE_URL + "waitlist_url";
    public static final String CHECK_WAITLIST_URL = BASE_URL + "check_waitlist_url";
    /**
     * WAITLIST_ALLOWED_URL copies CHECK_WAITLIST_URL, and LEAVE_WAITLIST_URL copies
     * CANCEL_WAITLIST_URL.
     */
    public static final String WAITLIST_ALLOWED_URL = CHECK_WAITLIST_URL;
    public static final String WAITLIST_STATUS_URL = BASE_URL + "waitlist_status_url";
    public static final String CANCEL_WAITLIST_URL = BASE_URL + "cancel_waitlist_url";
    public static final String LEAVE_WAITLIST_URL = CANCEL_WAITLIST_URL;
    public static final String BOOKING_SLOTS_URL = BASE_URL + "booking_slots_url";
    public static final String BOOK_APPOINTMENT_URL = BASE_URL + "book_appointment_url";
    /**
     * This URL ends with "/", so text appended directly becomes the next path segment: appending
     * "42" gives BASE_URL + "appointment_details_url/42".
     */
    public static final String APPOINTMENT_DETAILS_URL = BASE_URL + "appointment_details_url/";
    public static final String RATE_APPOINTMENT_URL = BASE_URL + "rate_appointment_url";

    // Reviews and feedback
    public static final String REVIEWS_URL = BASE_URL + "reviews_url";
    public static final String SUBMIT_REVIEW_URL = BASE_URL + "submit_review_url";
    /**
     * ADD_REVIEW_URL and reviewUrl copy SUBMIT_REVIEW_URL, while REVIEW_REPLY_URL and
     * DELETE_REVIEW_URL have their own paths.
     */
    public static final String ADD_REVIEW_URL = SUBMIT_REVIEW_URL;
    public static final String reviewUrl = SUBMIT_REVIEW_URL;
    public static final String REVIEW_REPLY_URL = BASE_URL + "review_reply_url";
    public static final String DELETE_REVIEW_URL = BASE_URL + "delete_review_url";
    public static final String SUBMIT_FEEDBACK_URL = BASE_URL + "submit_feedback_url";
    /**
     * feedbackUrl copies SUBMIT_FEEDBACK_URL, and FEEDBACK_QUESTIONS_URL is separate.
     */
    public static final String feedbackUrl = SUBMIT_FEEDBACK_URL;
    public static final String FEEDBACK_QUESTIONS_URL = BASE_URL + "feedback_questions_url";

    // Wallet, payments, coupons, cashback, referrals, membership
    public static final String WALLET_BALANCE_URL = BASE_URL + "wallet_balance_url";
    /**
     * GET_WALLET_BALANCE, REPORT_PRICE_URL and WALLET_URL all resolve to the wallet_balance_url
     * path, so a request made through REPORT_PRICE_URL reaches the wallet endpoint.
     */
    public static final String GET_WALLET_BALANCE = WALLET_BALANCE_URL;
    public static final String REPORT_PRICE_URL = WALLET_BALANCE_URL;
    public static final String WALLET_URL = WALLET_BALANCE_URL;
    public static final String WALLET_TRANSACTIONS_URL = BASE_URL + "wallet_transactions_url";
    public static final String GET_RECHARGE_AMOUNTS = BASE_URL + "get_recharge_amounts";
    public static final String PAYMENT_GATEWAYS_URL = BASE_URL + "payment_gateways_url";
    /**
     * GATEWAY_LIST_URL, PAYMENT_METHODS_URL and FETCH_PAYMENT_GATEWAY_URL copy
     * PAYMENT_GATEWAYS_URL.
     */
    public static final String GATEWAY_LIST_URL = PAYMENT_GATEWAYS_URL;
    public static final String PAYMENT_METHODS_URL = PAYMENT_GATEWAYS_URL;
    public static final String FETCH_PAYMENT_GATEWAY_URL = PAYMENT_GATEWAYS_URL;
    public static final String PAYMENT_LOG_URL = BASE_URL + "payment_log_url";
    public static final String CREATE_PAYMENT_URL = BASE_URL + "create_payment_url";
    public static final String COMPLETE_PAYMENT_URL = BASE_URL + "complete_payment_url";
    /**
     * PAYMENT_COMPLETE_URL copies COMPLETE_PAYMENT_URL.
     */
    public static final String PAYMENT_COMPLETE_URL = COMPLETE_PAYMENT_URL;
    public static final String CONFIRM_ORDER_URL = BASE_URL + "confirm_order_url";
    public static final String PAYTM_CHECKSUM_URL = BASE_URL + "paytm_checksum_url";
    public static final String APPLY_CODE_URL = BASE_URL + "apply_code_url";
    /**
     * COUPON_CHECK_URL and APPLY_COUPON_URL copy APPLY_CODE_URL. Report coupons use the separate
     * report_coupon_url path further down.
     */
    public static final String COUPON_CHECK_URL = APPLY_CODE_URL;
    public static final String APPLY_COUPON_URL = APPLY_CODE_URL;
    public static final String CASHBACK_LIST_URL = BASE_URL + "cashback_list_url";
    public static final String CLAIM_CASHBACK_URL = BASE_URL + "claim_cashback_url";
    public static final String DELETE_CASHBACK_URL = BASE_URL + "delete_cashback_url";
    public static final String REFERRAL_DETAILS_URL = BASE_URL + "referral_details_url";
    /**
     * LOAD_REFERRAL_DETAILS_URL copies REFERRAL_DETAILS_URL, and REFERRAL_STATUS_URL below copies
     * CHECK_REFERRAL_URL.
     */
    public static final String LOAD_REFERRAL_DETAILS_URL = REFERRAL_DETAILS_URL;
    public static final String CHECK_REFERRAL_URL = BASE_URL + "check_referral_url";
    public static final String REFERRAL_STATUS_URL = CHECK_REFERRAL_URL;
    public static final String APPLY_REFERRAL_URL = BASE_URL + "apply_referral_url";
    public static final String LOAD_REFERRED_LIST_URL = BASE_URL + "load_referred_list_url";
    public static final String MEMBERSHIP_DETAILS_URL = BASE_URL + "membership_details_url";
    public static final String ACTIVATE_MEMBERSHIP_URL = BASE_URL + "activate_membership_url";

    // Questions and reports
    public static final String QUESTION_INTAKE_URL = BASE_URL + "question_intake_url";
    public static final String QUESTION_ORDER_URL = BASE_URL + "question_order_url";
    public static final String QUESTION_DETAILS_URL = BASE_URL + "question_details_url";
    public static final String REPORT_REQUEST_URL = BASE_URL + "report_request_url";
    public static final String REPORT_PAYMENT_URL = BASE_URL + "report_payment_url";
    public static final String REPORT_LIST_URL = BASE_URL + "report_list_url";
    public static final String REPORT_DETAILS_URL = BASE_URL + "report_details_url";
    /**
     * reportDetailsUrl copies REPORT_DETAILS_URL.
     */
    public static final String reportDetailsUrl = REPORT_DETAILS_URL;
    public static final String UPDATE_REPORT_URL = BASE_URL + "update_report_url";
    public static final String REPORT_COUPON_URL = BASE_URL + "report_coupon_url";
    /**
     * VERIFY_CODE_URL resolves to report_coupon_url, not to the apply_code_url path used by the
     * general coupon names.
     */
    public static final String VERIFY_CODE_URL = REPORT_COUPON_URL;
    public static final String REPORT_FEEDBACK_URL = BASE_URL + "report_feedback_url";
    public static final String SECOND_OPINION_URL = BASE_URL + "second_opinion_url";
    public static final String SHARE_ASSIGN_URL = BASE_URL + "share_assign_url";
    /**
     * Like APPOINTMENT_DETAILS_URL, this ends with "/", so an appended value forms its own path
     * segment.
     */
    public static final String SHARE_REPORT_URL = BASE_URL + "share_report_url/";

    // Pooja, learning, cart and products
    public static final String POOJA_LIST_URL = BASE_URL + "pooja_list_url";
    public static final String POOJA_DETAILS_URL = BASE_URL + "pooja_details_url";
    public static final String POOJA_ORDER_URL = BASE_URL + "pooja_order_url";
    public static final String ONLINE_POOJA = BASE_URL + "online_pooja";
    /**
     * These mixed-case names do not spell out their paths. getpooja_orderDetails uses the
     * all-lower-case path getpooja_orderdetails, and learningIntakeUrl uses learningintakeurl with
     * no underscores.
     */
    public static final String getpooja_orderDetails = BASE_URL + "getpooja_orderdetails";
    public static final String rating_pooja = BASE_URL + "rating_pooja";
    public static final String learningIntakeUrl = BASE_URL + "learningintakeurl";
    public static final String learningPriceUrl = BASE_URL + "learningpriceurl";
    public static final String paymentUrl = BASE_URL + "paymenturl";
    public static final String CART_PAYMENT_URL = BASE_URL + "cart_payment_url";
    /**
     * addressAddUrl and UPDATE_ADDRESS_URL are separate paths.
     */
    public static final String addressAddUrl = BASE_URL + "addressaddurl";
    public static final String UPDATE_ADDRESS_URL = BASE_URL + "update_address_url";
    public static final String PRODUCT_SEARCH_URL = BASE_URL + "product_search_url";
    public static final String PRODUCT_CATEGORY_SEARCH_URL = BASE_URL + "product_category_search_url";
    public static final String GLOBAL_PRODUCT_SEARCH_URL = BASE_URL + "global_product_search_url";
}
