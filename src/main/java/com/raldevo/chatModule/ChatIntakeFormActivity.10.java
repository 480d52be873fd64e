package com.raldevo.chatModule;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.raldevo.activities.NewRaldevoSearchActvity;
import com.raldevo.activities.NewPhoneNumberLogin;
import com.raldevo.activities.NotificationScreenActivity;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.presentation.base.BaseActivity;
import com.raldevo.ticket.ChatTicketListActivity;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.textfield.TextInputLayout;
import java.util.HashMap;

import com.raldevo.adapters.ChatListAdapter;
import com.raldevo.utils.AppUtils;

/**
 * Activity for chat intake form - collects user details before starting chat.
 */
public class ChatIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
        AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {

    /**
     * Result codes for the place search screen. They must stay distinct so onActivityResult can
     * tell own from partner.
     */
    private static final int PLACE_REQUEST_CODE = 100;
    private static final int PARTNER_PLACE_REQUEST_CODE = 200;
    /**
     * A fromScreen value of 2 selects the Astrologer_Profile_chat source in the close analytics.
     */
    private static final int CHAT_FROM_PALM_INTAKE_FORM = 2;

    private static final String CHAT_INTAKE_TP_ID = "rqz30v";

    private EditText nameEditText, phoneInput, birthCityInput, birthCountryInput, partnerNameInput;
    private RadioGroup genderGroup;
    private RadioButton otherRadioButton;
    private TextInputLayout cityInputLayout, countryInputLayout;
    private TextInputLayout partnerInputLayout;
    private LinearLayout genderLayout, formContainer;
    private ScrollView formScrollView;
    private EditText dobInput, timeOfBirthInput, partnerDobInput, partnerTimeInput;
    private AppCompatAutoCompleteTextView placeAutoComplete, partnerAddressDropdown,
            userAddressField, partnerAddressField;
    private CheckBox partnerCheckBox;
    public GoogleAddressModel placeAddress;
    public GoogleAddressModel partnerAddressModel;
    public GoogleAddressModel birthPlaceAddress;
    private SharedPreferences prefs;
    private CleverTapAPI analyticsTracker2;

    private boolean fromPo;
    private boolean isFreeChat;
    private boolean featureEnabled;


    private String intakeType = "";
    /**
     * Defaults to 1, which onBackPressed labels as Chat_list.
     */
    int fromScreen = 1;
    /**
     * Starts at -2 so that the -1 check in the permission dialog fails until the value is
     * explicitly set.
     */
    private int accessPermission = -2;
    /**
     * Checked before isAtLocationApi, so when both are true, the addressSelected layout and
     * validation win.
     */
    private Boolean addressSelected = false;
    private boolean isAtLocationApi;
    private int activeDateTarget;
    private  double tzOffset;
    private int sessionStatus;


    public void showClearDataPermissionDialog() {
        analyticsTracker2.pushEvent("Clear_data_permission_popup");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_popop_gcm);
        Window window = dialog.getWindow();
        // Neither back nor an outside tap closes the dialog, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        // Clears the blur-behind flag so the content under the dialog stays unblurred.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        // Full width and content height. This is set after setAttributes, so it takes effect last.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView low_balance_NO = dialog.findViewById(R.id.cancel_btn);
        TextView low_balance_messege = dialog.findViewById(R.id.text);
        low_balance_NO.setText("Proceed Anyway");
        low_balance_messege.setText(getResources().getString(R.string.not_received_chat_permission2));
        low_balance_messege.setTextColor(getResources().getColor(R.color.black));

        TextView low_balance_YES = dialog.findViewById(R.id.submit_btn);
        low_balance_YES.setText(getResources().getString(R.string.clear_data));

        low_balance_NO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // accessPermission starts at -2, so the options sheet appears only after it has
                // been set to -1, and only for a paid chat not flagged fromPo. Every other case
                // submits the form directly.
                if (accessPermission == -1 && !isFreeChat && !fromPo)
                    showIntakeOptionsSheet();
                else
                    ChatIntakeFormActivity.this.submitIntakeForm();
            }
        });

        low_balance_YES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
            }
        });
        // The finishing check and the catch keep show from crashing when the activity window is
        // already gone.
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void showTimePicker() {

        // activeDateTarget is the initial hour and sessionStatus the initial minute. The false
        // argument selects 12-hour display. Both time fields share this picker.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.DialogThemeTimer, timeSetListener, activeDateTarget, sessionStatus, false);

        timePickerDialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLACE_REQUEST_CODE) {
            if (data != null) {
                placeAddress = (GoogleAddressModel) data.getSerializableExtra("location_detail");

                // Check if the timezone offset is not null
                if (placeAddress.getTimezoneOffset() != null) {
                    tzOffset = Double.parseDouble(placeAddress.getTimezoneOffset());
                }

                // Check if placeAddress.getState() is empty
                if (placeAddress.getState().isEmpty()) {
                    placeAutoComplete.setText(placeAddress.getCity() + ", " + placeAddress.getCountry());
                } else {
                    placeAutoComplete.setText(placeAddress.getCity() + ", " + placeAddress.getState() + ", " + placeAddress.getCountry());
                }
            }
        } else if (requestCode == PARTNER_PLACE_REQUEST_CODE) {
            if (data != null) {
                partnerAddressModel = (GoogleAddressModel) data.getSerializableExtra("location_detail");

                // Check if partnerAddressModel.getState() is empty
                if (partnerAddressModel.getState().isEmpty()) {
                    partnerAddressDropdown.setText(partnerAddressModel.getCity() + ", " + partnerAddressModel.getCountry());
                } else {
                    partnerAddressDropdown.setText(partnerAddressModel.getCity() + ", " + partnerAddressModel.getState() + ", " + partnerAddressModel.getCountry());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // submitIntakeForm2 runs before the analytics events and before super.onBackPressed
        // finishes the activity.
        submitIntakeForm2();
        HashMap<String, Object> map = new HashMap<>();
        map.put("Type", "Chat");
        // fromScreen 2 is labelled Astrologer_Profile_chat and every other value Chat_list. The
        // same label goes to both trackers below.
        if (fromScreen == CHAT_FROM_PALM_INTAKE_FORM) {
            map.put("Source", "Astrologer_Profile_chat");
        } else {
            map.put("Source", "Chat_list");
        }
        analyticsTracker2.pushEvent("intake_form_closed", map);
        if (fromScreen == CHAT_FROM_PALM_INTAKE_FORM)
            AppUtils.trackEvent(CHAT_INTAKE_TP_ID, "Chat", "Astrologer_Profile_chat");
        else
            AppUtils.trackEvent(CHAT_INTAKE_TP_ID, "Chat", "Chat_list");
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dobET:
                // intakeType marks whether the date and time pickers are for the user ("own") or
                // the partner.
                intakeType = "own";
                showOwnDatePicker();
                break;

            case R.id.TimeBirthET:
                // A time of birth can only be picked after a date of birth is set.
                if (dobInput.getText().toString().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_select_dob_first));
                } else {
                    intakeType = "own";
                    showTimePicker();
                }
                break;

            case R.id.pdobET:
                intakeType = "partner";
                showPartnerDatePicker();
                break;

            case R.id.pTimeBirthET:
                if (partnerDobInput.getText().toString().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_select_partners_dob_first));
                } else {
                    intakeType = "partner";
                    showTimePicker();
                }
                break;


            case R.id.registrationBtn:

                // With nothing checked, getCheckedRadioButtonId returns -1 and findViewById(-1)
                // gives null, which the gender checks below rely on.
                otherRadioButton = (RadioButton) findViewById(genderGroup.getCheckedRadioButtonId());

                // Three validation modes, tried in this order: addressSelected first, then
                // isAtLocationApi, then manual city and country. Each chain stops at the first
                // empty field and shows only that toast. Partner fields are validated only in the
                // isAtLocationApi branch.
                if (ChatIntakeFormActivity.this.addressSelected) {
                    if (nameEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_name));

                    } else if (otherRadioButton == null) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_select_gender));

                    } else if (dobInput.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_date_of_birth));

                    } else if (timeOfBirthInput.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_time_of_birth));

                    } else if (userAddressField.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_place_of_birth));

                    } else if (birthPlaceAddress == null) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_a_valid_place_of_birth));

                    } else {
                        // The keyboard is hidden before leaving for the permission request or the
                        // intake step.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // On API 33 and above, nothing further runs here when
                            // shouldShowRequestPermissionRationale returns true. Only the
                            // older-version branch calls proceedWithIntake directly.
                            if (!shouldShowRequestPermissionRationale("112"))
                                requestNotificationPermission();
                        } else {
                            proceedWithIntake(); // Fallback for older Android versions
                        }
                    }

                } else if (ChatIntakeFormActivity.this.isAtLocationApi) {
                    if (nameEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_name));

                    } else if (otherRadioButton == null) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_select_gender));

                    } else if (dobInput.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_date_of_birth));

                    } else if (timeOfBirthInput.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_time_of_birth));

                    } else if (placeAutoComplete.getText().toString().trim().equalsIgnoreCase("")) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_place_of_birth));

                    } else if (placeAddress == null) {
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_a_valid_place_of_birth));

                    } else {
                        // With the partner box checked, name, date, time and a resolved partner
                        // place are all required before continuing.
                        if (partnerCheckBox.isChecked()) {
                            if (partnerNameInput.getText().toString().equalsIgnoreCase("")) {
                                AppUtils.showToast(this, getResources().getString(R.string.please_enter_partner_name));
                            } else if (partnerDobInput.getText().toString().equalsIgnoreCase("")) {
                                AppUtils.showToast(this, getResources().getString(R.string.please_enter_partner_date_of_birth_first));
                            } else if (partnerTimeInput.getText().toString().equalsIgnoreCase("")) {
                                AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_partners_tob));
                            } else if (partnerAddressModel == null) {
                                AppUtils.showToast(this, getResources().getString(R.string.please_enter_your_place_of_birth_patrner));
                            } else {
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    if (!shouldShowRequestPermissionRationale("112")) {
                                        requestNotificationPermission();
                                    }
                                } else {
                                    proceedWithIntake();// Fallback for older Android versions
                                }
                            }
                        } else {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if (!shouldShowRequestPermissionRationale("112"))
                                    requestNotificationPermission();
                            } else {
                                proceedWithIntake(); // Fallback for older Android versions
                            }
                        }
                    }
                } else if (nameEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_name));

                } else if (otherRadioButton == null) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_select_gender));

                } else if (dobInput.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_date_of_birth));

                } else if (timeOfBirthInput.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_time_of_birth));

                } else if (birthCityInput.getText().toString().trim().isEmpty()) {
                    AppUtils.showToast(this, getResources().getString(R.string.city_validation));
                } else if (birthCountryInput.getText().toString().trim().isEmpty()) {
                    AppUtils.showToast(this, getResources().getString(R.string.country_validation));
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (!shouldShowRequestPermissionRationale("112"))
                            requestNotificationPermission();
                    } else {
                        proceedWithIntake(); // Fallback for older Android versions
                    }
                }

                break;


            case R.id.auto_complete_edit_text_astrotalkapi:
                Intent intentOwnLocation = new Intent(this, NewRaldevoSearchActvity.class);
                // Request codes route the picked place: 100 fills the user's place and 200 the
                // partner's, both in onActivityResult.
                startActivityForResult(intentOwnLocation, PLACE_REQUEST_CODE);
                break;

            case R.id.auto_complete_edit_text_astrotalkapi_partner:
                Intent intentPartnerLocation = new Intent(this, NewRaldevoSearchActvity.class);
                startActivityForResult(intentPartnerLocation, PARTNER_PLACE_REQUEST_CODE);
                break;

            case R.id.partner_details_checkbox:
                if (partnerCheckBox.isChecked()) {
                    // Scroll to the bottom once the checkbox is checked
                    formScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            formScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    genderLayout.setVisibility(View.VISIBLE);
                    // formContainer is shown only when featureEnabled, but unchecking hides it in
                    // every case.
                    if (featureEnabled)
                        formContainer.setVisibility(View.VISIBLE);
                    // Partner place inputs follow the same mode as the user's. In addressSelected
                    // mode both address views show. In isAtLocationApi mode only the dropdown
                    // shows. Otherwise the manual text layouts show.
                    if (addressSelected) {
                        partnerAddressField.setVisibility(View.VISIBLE);
                        partnerAddressDropdown.setVisibility(View.VISIBLE);
                        cityInputLayout.setVisibility(View.GONE);
                        partnerInputLayout.setVisibility(View.GONE);
                        countryInputLayout.setVisibility(View.GONE);
                    } else if (isAtLocationApi) {
                        partnerAddressField.setVisibility(View.GONE);
                        partnerAddressDropdown.setVisibility(View.VISIBLE);
                        cityInputLayout.setVisibility(View.GONE);
                        partnerInputLayout.setVisibility(View.GONE);
                        countryInputLayout.setVisibility(View.GONE);
                    } else {
                        partnerAddressField.setVisibility(View.GONE);
                        partnerAddressDropdown.setVisibility(View.GONE);
                        cityInputLayout.setVisibility(View.VISIBLE);
                        partnerInputLayout.setVisibility(View.VISIBLE);
                        countryInputLayout.setVisibility(View.VISIBLE);
                    }


                } else {
                    formContainer.setVisibility(View.GONE);
                    genderLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.enter_partner_details:
                // performClick toggles the checkbox and runs its click handling, so both entry
                // points share the visibility logic above.
                partnerCheckBox.performClick();
                break;

            case R.id.notification_iv:
                // An absent "id" reads as -1, so the login screen opens instead of notifications.
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(ChatIntakeFormActivity.this, NewPhoneNumberLogin.class));
                } else {
                    startActivity(new Intent(ChatIntakeFormActivity.this, NotificationScreenActivity.class));
                }
                break;

            case R.id.message_iv:
                // An absent "id" reads as -1, so the login screen opens instead of the ticket
                // list.
                if (prefs.getLong("id", -1) == -1) {
                    startActivity(new Intent(ChatIntakeFormActivity.this, NewPhoneNumberLogin.class));
                } else {
                    startActivity(new Intent(ChatIntakeFormActivity.this, ChatTicketListActivity.class));
                }
                break;
        }
    }


}
