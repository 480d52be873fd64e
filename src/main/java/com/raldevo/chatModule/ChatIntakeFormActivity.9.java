package com.raldevo.chatModule;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.raldevo.R;
import com.raldevo.controller.ApiEndPointInterface;
import com.raldevo.googleApi.GoogleAddressModel;
import com.raldevo.models.IntakePermissions.IntakePermissons;
import com.raldevo.models.kundli.KundliSortedList.Datum;
import com.raldevo.presentation.base.BaseActivity;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import io.reactivex.Observable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import com.raldevo.adapters.ChatListAdapter;
import com.raldevo.utils.AppConstants;

/**
 * This is the chat intake form for the user's own and the partner's birth details. It handles date
 * and time pickers, the permissions sheet and two horizontally scrolled selection lists.
 */
public class ChatIntakeFormActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, ChatListAdapter.CountrySelectListener {
    private RecyclerView kundliRecyclerView;
    private RecyclerView partnerRecentSearchedRecyclerView;
    private ChatListAdapter adapter_i;
    private ChatListAdapter adapter_i2;
    private SharedPreferences sharedPreferences;
    private ApiEndPointInterface retrofitAPI;
    private Observable<IntakePermissons> intake_observable;
    private Boolean accepted;
    private Boolean chatVisibilityUserAgreed;
    private Boolean storyDownloadUserAgreed;
    private Boolean permanentlyDeleteAccepted;
    public GoogleAddressModel info;
    private Boolean recordingAccepted;
    private EditText dob;
    private EditText birth_time;
    private Calendar calendar;
    private int selectedPosition;
    private TextInputLayout textInputLayout;
    private LinearLayout mainLL;
    private TextInputLayout partnerNameLayout;
    private EditText name;
    LinearLayoutManager linearLayoutManager;
    private AppCompatAutoCompleteTextView birthPlaceAutoComplete;
    private AppCompatAutoCompleteTextView partnerBirthPlaceAutoComplete;
    LinearLayoutManager recentSearchLinearLayoutManager;
    private EditText partnerName;
    public BottomSheetDialog bottomSheet;
    ImageView checkBox;
    ImageView checkBox1;
    ImageView checkBox2;
    private EditText partnerDob;
    ImageView checkBox3;
    private EditText partner_birth_time;
    private CheckBox isTimeSure;
    private CheckBox dontKnowBirthtime;
    private Calendar dobCalendar;
    private Context context;
    private Calendar partnerDobCalendar;
    private CleverTapAPI cleverTapAPI;
    private final p50.a_2 compositeDisposable = new p50.a_2();
    private String mBirthDate = "";
    private String partnerDateOfBirth = "";
    private String mBirthTime = "";
    private String mPartnerBirthTime = "";
    private String intakeType = "";
    private String placeOfBirth = "";
    private long dobYear = -1L;
    private final String TAG;
    private Boolean isChatVisible;
    private Boolean isStoriesDownload;
    private Boolean isPermanentDelete;
    private Boolean isRecording;
    private boolean dobPrefilled;
    private int currntPagePosition;
    private int pagePosition;
    private boolean ownBirthTimeUnknown;
    private boolean partnerBirthTimeUnknown;

    /**
     * Builds and shows the permissions bottom sheet with four toggles. Both buttons save the
     * permissions, submit the form and dismiss the sheet.
     */
    private void showBottomDialog1() {
        bottomSheet = new BottomSheetDialog(ChatIntakeFormActivity.this, R.style.BottomSheetDialog);
        View view1 = getLayoutInflater().inflate(R.layout.intake_form_poup_text, null);
        bottomSheet.setContentView(view1);
        bottomSheet.r(true);
        checkBox = bottomSheet.findViewById(R.id.checkBox);
        checkBox1 = bottomSheet.findViewById(R.id.checkBox1);
        checkBox2 = bottomSheet.findViewById(R.id.checkBox2);
        checkBox3 = bottomSheet.findViewById(R.id.checkBox3);
        Button ok = bottomSheet.findViewById(R.id.ok_btn);
        Button setDefault = bottomSheet.findViewById(R.id.cancel_btn);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the user's own toggle choices, then submits the form.
                submitIntakePermissions(false);
                submitIntakeForm();
                bottomSheet.dismiss();
            }
        });

        setDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the default permissions in place of the user's choices, then submits the
                // form.
                submitIntakePermissions(true);
                submitIntakeForm();
                bottomSheet.dismiss();
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle flips its Boolean field and its drawable together, so the field
                // always matches what is shown. The field must be non-null before the first tap.
                if (isChatVisible) {
                    checkBox.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_intake_toggle_off));
                    isChatVisible = false;
                } else {
                    checkBox.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_intake_toggle_on));
                    isChatVisible = true;
                }
            }
        });
        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStoriesDownload) {
                    checkBox1.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_intake_toggle_off));
                    isStoriesDownload = false;
                } else {
                    checkBox1.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_intake_toggle_on));
                    isStoriesDownload = true;
                }
            }
        });

        checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    checkBox2.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_intake_toggle_off));
                    isRecording = false;
                } else {
                    checkBox2.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_intake_toggle_on));
                    isRecording = true;
                }
            }
        });

        checkBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPermanentDelete) {
                    checkBox3.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_intake_toggle_off));
                    isPermanentDelete = false;
                } else {
                    checkBox3.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_intake_toggle_on));
                    isPermanentDelete = true;
                }
            }
        });
        // Restore the toggles to the previously accepted choices
        if (accepted != null && accepted) {
            // A null choice leaves its toggle with the background from the layout.
            if (isChatVisible != null) {
                if (isChatVisible) {
                    checkBox.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_intake_toggle_on));
                } else {
                    checkBox.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
                }
            }
            if (isRecording != null) {
                if (isRecording) {
                    checkBox2.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_intake_toggle_on));
                } else {
                    checkBox2.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
                }
            }
            if (isStoriesDownload != null) {
                if (isStoriesDownload) {
                    checkBox1.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_intake_toggle_on));
                } else {
                    checkBox1.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
                }
            }
            if (isPermanentDelete != null) {
                if (isPermanentDelete) {
                    checkBox3.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_intake_toggle_on));
                } else {
                    checkBox3.setBackground(ContextCompat.getDrawable(this, R.drawable.chat_intake_toggle_off));
                }
            }
        }
        bottomSheet.show();
    }

    private void showOwnDatePicker() {
        // The default locale is set to English before the picker opens, so formatted and parsed
        // month names stay in English.
        Locale.setDefault(new Locale("en"));
        DatePickerDialog myDatePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light, new OwnDatePickerListner(), dobCalendar.get(Calendar.YEAR), dobCalendar.get(Calendar.MONTH), dobCalendar.get(Calendar.DAY_OF_MONTH));
        myDatePickerDialog.getDatePicker().setSpinnersShown(true);
        // Dates after the current moment cannot be picked.
        myDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        myDatePickerDialog.getDatePicker().setCalendarViewShown(false);
        Window window = myDatePickerDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        myDatePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDatePickerDialog.show();
    }

    class OwnDatePickerListner implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The shared calendar is a scratch value and must be non-null before any date is set.
            // Only the year, month and day are copied into dobCalendar, so the picker reopens on
            // this date.
            calendar.set(year, month, day);
            dobCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            dobCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            dobCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            // The "dd-MMMM-yyyy" pattern here is the one isAgeValid parses. If either pattern
            // changes, the other must change with it.
            mBirthDate = new SimpleDateFormat("dd-MMMM-yyyy").format(calendar.getTime());
            // The date now comes from the user and not from prefilled data.
            dobPrefilled = false;
            dob.setText(mBirthDate);
        }
    }

    private void showPartnerDatePicker() {
        Locale.setDefault(new Locale("en"));
        DatePickerDialog myDatePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light, new PartnerDatePickerListner(), partnerDobCalendar.get(Calendar.YEAR), partnerDobCalendar.get(Calendar.MONTH), partnerDobCalendar.get(Calendar.DAY_OF_MONTH));
        myDatePickerDialog.getDatePicker().setSpinnersShown(true);
        myDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        myDatePickerDialog.getDatePicker().setCalendarViewShown(false);
        Window window = myDatePickerDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        myDatePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDatePickerDialog.show();
    }

    class PartnerDatePickerListner implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            calendar.set(year, month, day);
            partnerDobCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            partnerDobCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            partnerDobCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            // The partner date uses spaces, as in "05 March 1990", unlike the own date's dashes.
            // Code that parses it must use the "dd MMMM yyyy" pattern.
            partnerDateOfBirth = new SimpleDateFormat("dd MMMM yyyy").format(calendar.getTime());
            partnerDob.setText(partnerDateOfBirth);
        }
    }

    private void submitIntakePermissions(boolean defaultAllowed) {
        if (checkBox3 != null) {
            // isPermanentDelete, isStoriesDownload, isRecording and isChatVisible are unboxed
            // here. Each must be non-null whenever its toggle view exists.
            if (isPermanentDelete) {
                permanentlyDeleteAccepted = true;
            } else {
                permanentlyDeleteAccepted = false;
            }
        }
        if (checkBox1 != null) {
            if (isStoriesDownload) {
                storyDownloadUserAgreed = true;
            } else {
                storyDownloadUserAgreed = false;
            }
        }
        if (checkBox2 != null) {
            if (isRecording) {
                recordingAccepted = true;
            } else {
                recordingAccepted = false;
            }
        }
        if (checkBox != null) {
            if (isChatVisible) {
                chatVisibilityUserAgreed = true;
            } else {
                chatVisibilityUserAgreed = false;
            }
        }
        // With defaultAllowed, only the default flag is sent. The individual choices copied above
        // are not sent on this path.
        if (defaultAllowed) {
            // The user id is read from the "id" preference and sent as two separate arguments.
            // When the preference is absent, both are sent as "-1".
            intake_observable = retrofitAPI.saveDefaultIntakePermissions(String.valueOf(sharedPreferences.getLong("id", -1)),
                    sharedPreferences.getString(AppConstants.PREF_KEY_TOKEN, ""),
                    String.valueOf(sharedPreferences.getLong("id", -1)),
                    defaultAllowed,
                    AppConstants.APP_ID,
                    AppConstants.APP_VERSION);
        } else {
            intake_observable = retrofitAPI.saveIntakePermissions(String.valueOf(sharedPreferences.getLong("id", -1)),
                    sharedPreferences.getString(AppConstants.PREF_KEY_TOKEN, ""),
                    String.valueOf(sharedPreferences.getLong("id", -1)),
                    chatVisibilityUserAgreed,
                    storyDownloadUserAgreed,
                    recordingAccepted,
                    permanentlyDeleteAccepted,
                    AppConstants.APP_ID, AppConstants.APP_VERSION);
        }
        compositeDisposable.c(intake_observable.subscribeOn(j60.a_2.b())
                .observeOn(o50.a_2.a()).subscribeWith(new io.reactivex.observers.DisposableObserver<IntakePermissons>() {
                    @Override
                    public void onNext(IntakePermissons intakePermissons) {
                        Log.e("checkcounnt", new Gson().toJson(intakePermissons));
                        // A toast appears only when the status is not "success" and a reason is
                        // present. Errors are only printed and are never shown to the user.
                        if (!intakePermissons.getStatus().equalsIgnoreCase("success")) {
                            if (intakePermissons.getReason() != null) {
                                Toast.makeText(ChatIntakeFormActivity.this, intakePermissons.getReason(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void applyPickedTime(int hourOfDay, int minute) {
        String aMpM = "AM";
        int currentHour;
        // This converts the 24-hour picker value to a 12-hour string: 0 becomes "12 AM", 12
        // becomes "12 PM", 13 becomes "1 PM", and 9 stays "9 AM".
        if (hourOfDay > 12) {
            aMpM = "PM";
            currentHour = hourOfDay - 12;
        } else if (hourOfDay == 0) {
            hourOfDay += 12;
            currentHour = hourOfDay;
            aMpM = "AM";
        } else if (hourOfDay == 12) {
            currentHour = hourOfDay;
            aMpM = "PM";
        } else {
            currentHour = hourOfDay;
        }
        String currentMinute = "";
        // Minutes are padded to two digits, so 9:05 becomes "9:05 AM" and not "9:5 AM".
        if (minute < 10)
            currentMinute = "0" + minute;
        else
            currentMinute = String.valueOf(minute);
        // mBirthTime is overwritten for both intake types, so after a partner pick it holds the
        // partner's time too. When intakeType is neither "own" nor "partner", only this field
        // changes.
        mBirthTime = currentHour + ":" + currentMinute + " " + aMpM;
        if (intakeType.equalsIgnoreCase("own")) {
            birth_time.setText(mBirthTime);
            Log.d("dateOfBirth", "getParams: " + mBirthTime);
            if (ownBirthTimeUnknown) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Source", "chat");
                map.put("click_type", "check");
                map.put("Intake_type", "self");
                cleverTapAPI.pushEvent("Dont_know_birth_click", map);
                // When the birth time was marked as unknown and the picked time is exactly "12:00
                // PM", the unknown flag is cleared. Any other time leaves the flag set.
                if (mBirthTime.equals("12:00 PM")) {
                    ownBirthTimeUnknown = false;
                }
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Source", "chat");
                map.put("click_type", "uncheck");
                map.put("Intake_type", "self");
                cleverTapAPI.pushEvent("Dont_know_birth_click", map);
                // Picking a time while the flag is clear also unchecks isTimeSure, so the checkbox
                // and the chosen time stay in step.
                isTimeSure.setChecked(false);
            }
        } else if (intakeType.equalsIgnoreCase("partner")) {
            mPartnerBirthTime = mBirthTime;
            Log.d("dateOfBirth", "getParams: " + mPartnerBirthTime);
            partner_birth_time.setText(mPartnerBirthTime);
            if (partnerBirthTimeUnknown) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Source", "chat");
                map.put("click_type", "check");
                map.put("Intake_type", "patner");
                cleverTapAPI.pushEvent("Dont_know_birth_click", map);
                if (mBirthTime.equals("12:00 PM")) {
                    partnerBirthTimeUnknown = false;
                }
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Source", "chat");
                map.put("click_type", "uncheck");
                map.put("Intake_type", "partner");
                cleverTapAPI.pushEvent("Dont_know_birth_click", map);
                // The partner branch unchecks dontKnowBirthtime, just as the own branch unchecks
                // isTimeSure.
                dontKnowBirthtime.setChecked(false);
            }
        }
    }

    // Returns true when the entered date of birth is less than 18 years ago
    private boolean isAgeValid() {
        long newDate = -1;
        try {
            String dob_var = dob.getText().toString();
            // The text must match the "dd-MMMM-yyyy" pattern that OwnDatePickerListner writes, for
            // example "05-March-1990". Month names are parsed in the default locale, which the
            // date picker sets to English. Empty or unparseable text falls through to the catch
            // block and returns false.
            Date date = new SimpleDateFormat("dd-MMMM-yyyy").parse(dob_var);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            long dobMilis = cal.getTimeInMillis();
            // The elapsed milliseconds are read back as a date counted from 1970, so its year
            // minus 1970 gives whole years lived. A birth date 10 years ago gives an elapsed-time
            // date in 1980, so years is 10 and the method returns true. Results near a birthday
            // can be off by a day because of leap days and the default time zone.
            newDate = System.currentTimeMillis() - dobMilis;
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.setTimeInMillis(newDate);
            int years = newCalendar.get(Calendar.YEAR) - 1970;
            Log.e("newDate", years + " years");
            if (years < 18) {
                return true;
            }
        } catch (Exception e) {
            Log.e("dateEx", e.toString());
        }
        return false;

    }

    public String convertDateFormat(String inputDate, String input_format, String output_format) {
        // Both formats use English, so month names do not depend on the default locale. For
        // example, ("05-March-1990", "dd-MMMM-yyyy", "yyyy-MM-dd") returns "1990-03-05".
        SimpleDateFormat sdf = new SimpleDateFormat(input_format, Locale.ENGLISH);
        String outputDate = "";
        SimpleDateFormat df_output = new SimpleDateFormat(output_format, Locale.ENGLISH);
        try {
            outputDate = df_output.format(sdf.parse(inputDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns an empty string when inputDate does not match input_format.
        return outputDate;
    }

    public void askNotificationPermission() {
        try {
            // POST_NOTIFICATIONS is a runtime permission only from API 33. On older versions this
            // method does nothing, and proceedWithIntake runs here only if the request throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The result handler receives 112 as its request code.
                ActivityCompat.requestPermissions(ChatIntakeFormActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 112);
            }
        } catch (Exception e) {
            e.printStackTrace();
            proceedWithIntake();
        }
    }

    @Override
    public void onCountrySelected(int pos, Datum datum, boolean isKundli) {
        if (isKundli) {
            applyKundliSelection(pos);
            // The position is stored after applyKundliSelection has run.
            this.currntPagePosition = pos;
            if (adapter_i != null) {
                int itemCount = adapter_i.getItemCount();
                if (itemCount != 0) {
                    // Scroll one step when the selected item sits at an edge of the visible range
                    if (currntPagePosition != 0 && currntPagePosition != itemCount - 1) {
                        // A selected item at position 5 that equals leadingVisible scrolls to
                        // position 4. When it equals trailingVisible, it scrolls to position 6.
                        int trailingVisible = linearLayoutManager.j2();
                        int leadingVisible = linearLayoutManager.g2();
                        int trailingEdge = linearLayoutManager.h2();
                        int leadingEdge = linearLayoutManager.c2();
                        if (currntPagePosition == leadingVisible) {
                            linearLayoutManager.smoothScrollToPosition(kundliRecyclerView, null, leadingVisible - 1);
                        } else if (currntPagePosition == leadingEdge) {
                            linearLayoutManager.smoothScrollToPosition(kundliRecyclerView, null, leadingEdge - 1);
                        } else if (currntPagePosition == trailingVisible) {
                            linearLayoutManager.smoothScrollToPosition(kundliRecyclerView, null, trailingVisible + 1);
                        } else if (currntPagePosition == trailingEdge) {
                            linearLayoutManager.smoothScrollToPosition(kundliRecyclerView, null, trailingEdge + 1);
                        }
                    }
                }
            }
        } else {
            applyBirthDetailSelection(pos);
            // This branch does the same for the recent-search list, using its own layout manager
            // and position field.
            this.pagePosition = pos;
            if (adapter_i2 != null) {
                int itemCount = adapter_i2.getItemCount();
                if (itemCount != 0) {
                    if (pagePosition != 0 && pagePosition != itemCount - 1) {
                        int trailingVisible = recentSearchLinearLayoutManager.j2();
                        int leadingVisible = recentSearchLinearLayoutManager.g2();
                        int trailingEdge = recentSearchLinearLayoutManager.h2();
                        int leadingEdge = recentSearchLinearLayoutManager.c2();
                        if (pagePosition == leadingVisible) {
                            recentSearchLinearLayoutManager.smoothScrollToPosition(partnerRecentSearchedRecyclerView, null, leadingVisible - 1);
                        } else if (pagePosition == leadingEdge) {
                            recentSearchLinearLayoutManager.smoothScrollToPosition(partnerRecentSearchedRecyclerView, null, leadingEdge - 1);
                        } else if (pagePosition == trailingVisible) {
                            recentSearchLinearLayoutManager.smoothScrollToPosition(partnerRecentSearchedRecyclerView, null, trailingVisible + 1);
                        } else if (pagePosition == trailingEdge) {
                            recentSearchLinearLayoutManager.smoothScrollToPosition(partnerRecentSearchedRecyclerView, null, trailingEdge + 1);
                        }
                    }
                }
            }
        }
    }
}
