package com.raldevo.activities;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import com.raldevo.R;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.presentation.base.BaseActivity;
import com.raldevo.ticket.ChatTicketListActivity;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import java.util.HashMap;

import com.raldevo.adapters.ChatListAdapter;
import login.AccountLoader;
import login.ResultCallback;
import com.raldevo.utils.AppUtils;
import com.raldevo.utils.AppConstants;

/**
 * Intake form shown before a call. It collects the user's and optionally a partner's name, birth
 * date, time and place, and phone verification. It adapts its fields to whether a saved location,
 * the place picker or manual entry is in use.
 */
public class CallIntakeFormActivity extends BaseActivity
        implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {

    private SharedPreferences prefs;
    private RadioButton selectedGenderButton;
    private RadioGroup genderGroup;
    private LinearLayout kundliLayout, checkboxDependentLayout;
    private EditText firstNameField, partnerDobEditText, timeOfBirthField, birthTimeInput, dobEditText, partnerNameEditText;
    public EditText birthCityField, birthCountryField, birthStateField;
    private AppCompatAutoCompleteTextView partnerAddressField, addressField;
    private AppCompatAutoCompleteTextView addressAutoCompleteField, alternatePartnerPlaceView;
    public GoogleAddressModel addressLocation;
    public GoogleAddressModel alternatePartnerPlaceModel;
    private String timeZoneId;
    private TextInputLayout birthDetailsLayoutFirst, birthDetailsLayoutSecond, birthDetailsLayoutThird;
    private ScrollView formScrollView;
    private CheckBox partnerCheckBox;
    /**
     * This is boxed and unboxed in onClick, so it must hold a value before the first form click.
     */
    private Boolean hasSavedLocation;
    private boolean atLocationApi;
    private TextView statusTextView, mobileVerifiedView;
    private EditText mobileInput;
    private String countryCode;
    public GoogleAddressModel birthLocation;
    private double timeZoneOffset;
    private String maritalStatus;
    private String intakeType;
    private int accessPermission;
    private String birthCountryCode;
    private boolean isBookingFlow;
    private boolean hintHidden;
    private boolean numberVerified;
    private boolean isFormLocked;
    private boolean formFlag;
    private CleverTapAPI cleverTapApi;

    /**
     * A value of 2 marks the form as opened from an astrologer profile. Any other value is
     * reported as the call list.
     */
    int fromSource = 1;

    public static int ACCOUNT_KIT_REQUEST_CODE = 99;

    /**
     * Dispatches on the request code: ACCOUNT_KIT_REQUEST_CODE, 9002, 9003 and 9004 for phone
     * verification, 100 for own birth place, and 200 for partner birth place. A resultCode of -1
     * is Activity.RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == ACCOUNT_KIT_REQUEST_CODE) {
            AccountKitLoginResult accountKitLoginResult = intent.getParcelableExtra("account_kit_log_in_result");
            if (accountKitLoginResult.c() != null) {
                AppUtils.showToast(this, accountKitLoginResult.c().d().getMessage());
            } else if (!accountKitLoginResult.m0()) {
                accountKitLoginResult.getAccessToken();
                AccountLoader.loadCurrentAccount(new ResultCallback<Account>() {
                    @Override
                    public void onSuccess(final Account account) {
                        // The second argument is the country code with a "+" added in front,
                        // matching the form used in the 9002 comparison.
                        CallIntakeFormActivity.this.verifyMobileNumber(account.B().d(), "+" + account.B().D());
                    }

                    @Override
                    public void onError(AccountKitError error) {
                        if (!AppConstants.IS_RELEASE) {
                            Log.e("errorrrrrrr", error.toString());
                        }
                    }
                });
            }
        } else if (requestCode == 9002) {
            IdpResponse response = IdpResponse.fromResultIntent(intent);
            if (response != null) {
                AppUtils.logDebug("RESPONSE    -- " + response);
                if (resultCode == -1) {
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    AppUtils.logDebug(user.toString());
                    // The Firebase number must equal countryCode joined to the typed mobile,
                    // trimmed and compared ignoring case. For example, "+91" and "9876543210" must
                    // match "+919876543210", so countryCode has to carry its leading "+".
                    if (user.getPhoneNumber().trim().equalsIgnoreCase((countryCode + mobileInput.getText().toString()).trim())) {
                        verifyMobileNumber(mobileInput.getText().toString(), countryCode);
                    } else {
                        AppUtils.showToast(this, getResources().getString(R.string.phone_number_mismatch));
                    }
                } else {
                    AppUtils.logDebug(response.s().toString());
                }
            }
        } else if (requestCode == 9003) {
            if (resultCode == -1) {
                verifyMobileNumber(mobileInput.getText().toString(), countryCode);
            }
        } else if (requestCode == 9004) {
            if (resultCode == -1) {
                mobileVerifiedView.setVisibility(View.GONE);
                numberVerified = true;
            }
        } else if (requestCode == 100) {
            // A null intent leaves the earlier birth place and country code untouched.
            if (intent != null) {
                birthLocation = (GoogleAddressModel) intent.getSerializableExtra("location_detail");
                // The offset is replaced only when the picked place carries one. Otherwise the
                // previous timeZoneOffset is kept.
                if (birthLocation.getTimezoneOffset() != null) {
                    timeZoneOffset = Double.parseDouble(birthLocation.getTimezoneOffset());
                }
                // With no state the field shows "City, Country". Otherwise it shows "City, State,
                // Country", e.g. "Pune, Maharashtra, India".
                if (birthLocation.getState().isEmpty()) {
                    addressAutoCompleteField.setText(birthLocation.getCity() + ", " + birthLocation.getCountry());
                } else {

                    addressAutoCompleteField.setText(birthLocation.getCity() + ", " + birthLocation.getState() + ", " + birthLocation.getCountry());
                }

                birthCountryCode = birthLocation.getCountryCode();
            }
        } else if (requestCode == 200 && intent != null) {
            alternatePartnerPlaceModel = (GoogleAddressModel) intent.getSerializableExtra("location_detail");
            if (alternatePartnerPlaceModel.getState().isEmpty()) {
                alternatePartnerPlaceView.setText(alternatePartnerPlaceModel.getCity() + ", " + alternatePartnerPlaceModel.getCountry());
            } else {
                alternatePartnerPlaceView.setText(alternatePartnerPlaceModel.getCity() + ", " + alternatePartnerPlaceModel.getState() + ", " + alternatePartnerPlaceModel.getCountry());
            }
        }

    }

    /**
     * The close event goes to CleverTap and to trackEvent before handleBackNavigation() and
     * super.onBackPressed(), so it is recorded before the screen finishes.
     */
    @Override
    public void onBackPressed() {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Type", "Call");
        if (fromSource == 2) {
            props.put("Source", "Astrologer_Profile_call");
        } else {
            props.put("Source", "Call_list");
        }
        cleverTapApi.pushEvent("intake_form_closed", props);

        if (fromSource == 2) {
            AppUtils.trackEvent("rqz30v", "Call", "Astrologer_Profile_call");
        } else {
            AppUtils.trackEvent("rqz30v", "Call", "Call_list");
        }

        handleBackNavigation();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TimeBirthET:
                // The time of birth can only be picked after a date is present.
                if (dobEditText.getText().toString().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_select_dob_first));
                    return;
                }
                // intakeType tells the shared time picker which field to fill. It must be set
                // before the picker opens.
                intakeType = "own";
                showTimePicker();
                return;
            case R.id.auto_complete_edit_text_astrotalkapi:
                startActivityForResult(new Intent(this, NewRaldevoSearchActvity.class), 100);
                return;
            case R.id.auto_complete_edit_text_astrotalkapi_partner:
                startActivityForResult(new Intent(this, NewRaldevoSearchActvity.class), 200);
                return;
            case R.id.dobET:
                intakeType = "own";
                showDatePicker();
                return;
            case R.id.enter_partner_details:
                // Tapping the label runs the checkbox click, so the partner_details_checkbox
                // branch below handles both.
                partnerCheckBox.performClick();
                return;
            case R.id.message_iv:
                // An id of -1 means no user is stored, so a login prompt replaces the ticket list.
                if (prefs.getLong("id", -1) == -1) {
                    AppUtils.showLoginPrompt(this);
                    return;
                } else {
                    startActivity(new Intent(this, ChatTicketListActivity.class));
                    return;
                }
            case R.id.notification_iv:
                // Same login gate as the message icon.
                if (prefs.getLong("id", -1) == -1) {
                    AppUtils.showLoginPrompt(this);
                    return;
                } else {
                    startActivity(new Intent(this, NotificationScreenActivity.class));
                    return;
                }
            case R.id.pTimeBirthET:
                if (partnerDobEditText.getText().toString().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_select_partners_dob_first));
                    return;
                }
                // Same picker as the own time of birth. "partner" routes the chosen time to the
                // partner field.
                intakeType = "partner";
                showTimePicker();
                return;
            case R.id.partner_details_checkbox:
                if (partnerCheckBox.isChecked()) {
                    if (isFormLocked) {
                        checkboxDependentLayout.setVisibility(View.VISIBLE);
                    }
                    // The scroll is posted so it runs after the newly shown layouts have been
                    // measured. Scrolling at once would stop short of them.
                    formScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            formScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    kundliLayout.setVisibility(View.VISIBLE);

                    // Which partner place input appears follows the same mode as the main form:
                    // saved address field, place picker, or the three manual birth-detail layouts.
                    if (hasSavedLocation) {
                        partnerAddressField.setVisibility(View.VISIBLE);
                        birthDetailsLayoutFirst.setVisibility(View.GONE);
                        birthDetailsLayoutSecond.setVisibility(View.GONE);
                        birthDetailsLayoutThird.setVisibility(View.GONE);
                        return;
                    } else if (atLocationApi) {
                        partnerAddressField.setVisibility(View.GONE);
                        alternatePartnerPlaceView.setVisibility(View.VISIBLE);
                        birthDetailsLayoutFirst.setVisibility(View.GONE);
                        birthDetailsLayoutSecond.setVisibility(View.GONE);
                        birthDetailsLayoutThird.setVisibility(View.GONE);
                        return;
                    } else {
                        partnerAddressField.setVisibility(View.GONE);
                        alternatePartnerPlaceView.setVisibility(View.GONE);
                        birthDetailsLayoutFirst.setVisibility(View.VISIBLE);
                        birthDetailsLayoutSecond.setVisibility(View.VISIBLE);
                        birthDetailsLayoutThird.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // Unticking hides both partner sections but keeps whatever was typed in them.
                checkboxDependentLayout.setVisibility(View.GONE);
                kundliLayout.setVisibility(View.GONE);
                return;
            case R.id.pdobET:
                intakeType = "partner";
                showAltDatePicker();
                return;
            case R.id.registrationBtn:
                // getCheckedRadioButtonId() returns -1 when no gender is checked, and findViewById
                // then yields null, so the null test below doubles as the "gender not chosen"
                // check.
                selectedGenderButton = (RadioButton) findViewById(genderGroup.getCheckedRadioButtonId());
                // The three branches follow the location mode: saved location, place picker, or
                // manual city/country fields. Checks run in order and stop at the first failure,
                // so each tap shows at most one toast.
                if (hasSavedLocation) {
                    if (firstNameField.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_name));
                        return;
                    } else if (countryCode.equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_country_code));
                        return;
                    } else if (mobileInput.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_phone_number));
                        return;
                    } else if (mobileInput.getText().toString().trim().length() != 10 && timeZoneId.equalsIgnoreCase("Asia/Calcutta")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_10_digits_phone_number));
                        return;
                    } else if (selectedGenderButton == null) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_select_gender));
                        return;
                    } else if (dobEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_date_of_birth));
                        return;
                    } else if (timeOfBirthField.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_time_of_birth));
                        return;
                    } else if (addressField.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_place_of_birth));
                        return;
                    } else if (addressLocation == null) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_a_valid_place_of_birth));
                        return;
                    } else if (!numberVerified) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_verify_your_phone_number));
                        return;
                    } else {
                        getWindow().setSoftInputMode(3);
                        // On API 33 and above this path never reaches submitIntakeForm(). It
                        // either asks for notification permission or simply returns.
                        if (Build.VERSION.SDK_INT >= 33) {
                            if (!shouldShowRequestPermissionRationale("112")) {
                                requestNotificationPermission();
                                return;
                            }
                            return;
                        } else if (accessPermission == -1 && !hintHidden && !isBookingFlow) {
                            showPermissionHint();
                            return;
                        } else {
                            submitIntakeForm();
                            return;
                        }
                    }
                } else if (atLocationApi) {
                    if (firstNameField.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_name));
                        return;
                    } else if (countryCode.equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_country_code));
                        return;
                    } else if (mobileInput.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_phone_number));
                        return;
                    } else if (selectedGenderButton == null) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_select_gender));
                        return;
                    } else if (dobEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_date_of_birth));
                        return;
                    } else if (timeOfBirthField.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_time_of_birth));
                        return;
                    } else if (addressAutoCompleteField.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_place_of_birth));
                        return;
                    } else if (birthLocation == null) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_a_valid_place_of_birth));
                        return;
                    } else if (!numberVerified) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_verify_your_phone_number));
                        return;
                    } else if (partnerCheckBox.isChecked()) {
                        if (partnerNameEditText.getText().toString().equalsIgnoreCase("")) {
                            AppUtils.showToast(this, getResources().getString(R.string.please_enter_partner_name));
                            return;
                        } else if (partnerDobEditText.getText().toString().equalsIgnoreCase("")) {
                            AppUtils.showToast(this, getResources().getString(R.string.please_enter_partner_date_of_birth_first));
                            return;
                        } else if (birthTimeInput.getText().toString().equalsIgnoreCase("")) {
                            AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_partners_tob));
                            return;
                        } else if (alternatePartnerPlaceModel == null) {
                            AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_place_of_birth_patrner));
                            return;
                        } else {
                            getWindow().setSoftInputMode(3);
                            if (Build.VERSION.SDK_INT >= 33) {
                                if (!shouldShowRequestPermissionRationale("112")) {
                                    requestNotificationPermission();
                                    return;
                                }
                                return;
                            } else if (accessPermission == -1 && !hintHidden && !isBookingFlow) {
                                showPermissionHint();
                                return;
                            } else {
                                submitIntakeForm();
                                return;
                            }
                        }
                    } else {
                        getWindow().setSoftInputMode(3);
                        if (Build.VERSION.SDK_INT >= 33) {
                            if (!shouldShowRequestPermissionRationale("112")) {
                                requestNotificationPermission();
                                return;
                            }
                            return;
                        } else if (accessPermission == -1 && !hintHidden && !isBookingFlow) {
                            showPermissionHint();
                            return;
                        } else {
                            submitIntakeForm();
                            return;
                        }
                    }
                } else if (firstNameField.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_name));
                    return;
                } else if (countryCode.equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_country_code));
                    return;
                } else if (mobileInput.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_phone_number));
                    return;
                } else if (mobileInput.getText().toString().trim().length() != 10 && timeZoneId.equalsIgnoreCase("Asia/Calcutta")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_10_digits_phone_number));
                    return;
                } else if (selectedGenderButton == null) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_select_gender));
                    return;
                } else if (dobEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_date_of_birth));
                    return;
                } else if (timeOfBirthField.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_time_of_birth));
                    return;
                } else if (birthCityField.getText().toString().trim().isEmpty()) {
                    AppUtils.showToast(this, getResources().getString(R.string.city_validation));
                    return;
                } else if (birthCountryField.getText().toString().trim().isEmpty()) {
                    AppUtils.showToast(this, getResources().getString(R.string.country_validation));
                    return;
                } else if (!numberVerified) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_verify_your_phone_number));
                    return;
                } else if (maritalStatus.equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.select_martial_status_drop_down));
                    return;
                } else {
                    getWindow().setSoftInputMode(3);
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (!shouldShowRequestPermissionRationale("112")) {
                            requestNotificationPermission();
                            return;
                        }
                        return;
                    } else if (accessPermission == -1 && !hintHidden && !isBookingFlow) {
                        showPermissionHint();
                        return;
                    } else {
                        submitIntakeForm();
                        return;
                    }
                }
            // The flag is cleared after validatePhoneAndProceed() returns, so any earlier
            // verification is dropped on every tap. In the shown code only a RESULT_OK for request
            // 9004 sets it back to true.
            case R.id.verify_btn:
                validatePhoneAndProceed();
                numberVerified = false;
                return;
            default:
                return;
        }
    }
}
