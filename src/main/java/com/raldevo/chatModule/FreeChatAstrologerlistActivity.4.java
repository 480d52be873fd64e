/*
 * Shows the prompt to resume a chat or call with the selected astrologer after a recharge, and
 * opens the recharge payment screen when an amount is picked. On "yes", the prompt sends users who
 * are not logged in to the login screen. Logged-in users are routed by the astrologer's status and
 * the shared callMode to an order, eligibility or availability check. A separate helper records
 * the current connection type and its signal or bandwidth figures into two string fields.
 */
package com.raldevo.chatModule;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldevo.R;
import com.raldevo.activities.NewPhoneNumberLogin;
import com.raldevo.activities.NewRechargePaymnetPage;
import com.raldevo.adapter.AdapterCallbacks;
import com.raldevo.adapter.chatstatus.listener.ChatStatusListener;
import com.raldevo.adapter.chatflow.listener.ChatFlowListener;
import com.raldevo.controller.ApiController;
import com.raldevo.controller.ChatActionListener;
import com.raldevo.controller.ChatController;
import com.raldevo.controller.CallController;
import com.raldevo.models.filter.ApplyFilterRequest.Selection;
import com.raldevo.models.AddMoney.Datum;
import com.raldevo.models.Astrologer;
import com.raldevo.utils.CurrencyUtils;
import com.raldevo.utils.AppConstants;
import com.clevertap.android.sdk.m_2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import java.util.ArrayList;
import java.util.List;

public class FreeChatAstrologerlistActivity extends AppCompatActivity implements
        View.OnClickListener, AstrologerAdapter.AdapterClickListener, AdapterView.OnItemSelectedListener, ChatStatusListener, CallController, ChatController, ChatActionListener, ChatFlowListener, AdapterCallbacks.AdapterListener, AstrologerAdapter.AdapterLoadListener {
    private ApiController apiService;
    private PopupWindow filterPopup;
    RelativeLayout headerLayout, filterLayout2;
    ImageView filterIcon2;
    TextView countText;
    private ImageView arrowIcon;
    private AstrologerAdapter adapter;
    /**
     * Owns its list; it stays the same instance for the activity's lifetime because the field is
     * final.
     */
    private final List<String> selectedNames = new ArrayList<>();
    /**
     * Starts as an empty Astrologer so the dialog's getName and getStatus calls never run on a
     * null reference.
     */
    private Astrologer selectedAstrologer = new Astrologer();
    private final j.a.x.a disposables = new j.a.x.a();
    private final ArrayList<Selection> selections = new ArrayList<>();
    int pageNumber = 1;
    /**
     * Balance shown formatted in the resume dialog's updated-balance line.
     */
    double walletBalance = 0;

    private boolean isBusy = false;
    /**
     * Static, so every instance of this activity shares one mode; TYPE_CHAT picks the chat wording
     * and chat routing in showContinueDialog, and any other value picks the call path.
     */
    public static int callMode = AppConstants.TYPE_CHAT;
    private SharedPreferences preferences;
    private RelativeLayout bannerLayout;
    private String astrologerName = "";
    private String astrologerImage = "";
    /**
     * Holds the chosen recharge amount truncated to an int by onRechargeAmountSelected.
     */
    private int pageStatus;
    /**
     * Holds the discount of the chosen recharge option; a value above zero marks the discount as
     * available.
     */
    private int callOfferStatus;
    private m_2 clevertapApi;
    private long fixedSessionId;

    /**
     * Builds a non-cancelable, full-width, centred dialog, so the user can leave it only through
     * the cross or the continue button.
     */
    private void showContinueDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.pop_up_after_recharge);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears only the blur-behind flag and keeps any other window flags as they were.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView fiveTextView = dialog.findViewById(R.id.submit_btn2);
        TextView crossButton = dialog.findViewById(R.id.crossButton);
        ImageView img_us = dialog.findViewById(R.id.background_user_pic);
        TextView textrechage = dialog.findViewById(R.id.textrechage);
        TextView tvdescription = dialog.findViewById(R.id.tv_astrologername);
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clevertapApi.c("Continue_chat_no");

                dialog.dismiss();
            }
        });
        // The question text follows callMode, so the mode must be set before this dialog is shown.
        if (callMode==AppConstants.TYPE_CHAT){
            tvdescription.setText(getResources().getString(R.string.continew_chat) + " " + selectedAstrologer.getName() + "?");
        }else{
            tvdescription.setText(getResources().getString(R.string.continew_call) + " " + selectedAstrologer.getName() + "?");
        }

        textrechage.setText(getResources().getString(R.string.updated_balance) + " " + CurrencyUtils.formatAmount(walletBalance, preferences));
        // A null profile picture makes trim throw; the catch below absorbs that, and the image
        // view keeps whatever the layout gave it.
        try {
            // An empty or all-whitespace path falls back to the bundled placeholder and avoids a
            // network load.
            if (selectedAstrologer.getProfilePic().trim().isEmpty()) {
                img_us.setImageResource(R.drawable.astrologer_bg_new);

            } else {
                // The trimmed path is appended to IMAGE_BASE_URL, so the stored value must be
                // relative to that base.
                RequestCreator requestCreator = Picasso.get().load(AppConstants.IMAGE_BASE_URL + selectedAstrologer.getProfilePic().trim());
                requestCreator.b(R.drawable.astrologer_bg_new);
                requestCreator.a(R.drawable.astrologer_bg_new);
                requestCreator.into(img_us);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fiveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clevertapApi.c("Continue_chat_yes");
                dialog.dismiss();
                if (callMode==AppConstants.TYPE_CHAT){
                    // Resets fixedSessionId to -1 before any chat flow starts, so a later step
                    // does not reuse an earlier session id.
                    fixedSessionId = -1;
                    // A stored id of -1 (or no id) means no logged-in user, so login is required
                    // before any order is placed.
                    if (preferences.getLong("id", -1) == -1) {
                        Intent intent = new Intent(FreeChatAstrologerlistActivity.this, NewPhoneNumberLogin.class);
                        startActivity(intent);
                    } else {
                        Log.e("chat status", selectedAstrologer.getStatus() + "");
                        Log.e("join waitlis", selectedAstrologer.isWaitlistJoined() + "");
                        // INPROGRESS goes to the existing-order check, ASK does nothing, and chat,
                        // busy or OFFLINE go to the eligibility check only when the user has not
                        // already joined the waitlist; any other status falls through with no
                        // action.
                        if (selectedAstrologer.getStatus().equalsIgnoreCase("INPROGRESS")) {
                            checkExistingOrder(selectedAstrologer);
                        } else if (!selectedAstrologer.getStatus().equalsIgnoreCase("ASK")) {
                            if (selectedAstrologer.getStatus().equalsIgnoreCase("chat") && !selectedAstrologer.isWaitlistJoined() ||
                                    selectedAstrologer.getStatus().equalsIgnoreCase("busy") && !selectedAstrologer.isWaitlistJoined() ||
                                    selectedAstrologer.getStatus().equalsIgnoreCase("OFFLINE") && !selectedAstrologer.isWaitlistJoined()
                            ) {
                                checkCallEligibility(selectedAstrologer);
                            }
                        }
                    }
                }else{
                    dialog.dismiss();
                    fixedSessionId = -1;
                    if (preferences.getLong("id", -1) == -1) {
                        Intent intent = new Intent(FreeChatAstrologerlistActivity.this, NewPhoneNumberLogin.class);
                        startActivity(intent);
                    } else {
                        Log.e("call status", selectedAstrologer.getStatus() + "");
                        Log.e("join waitlis", selectedAstrologer.isWaitlistJoined() + "");
                        // Only the call path guards against a null status; with a null status
                        // nothing happens here.
                        if (selectedAstrologer.getStatus() != null) {
                            // Call, busy or OFFLINE without a joined waitlist reaches the
                            // availability check; the false argument is passed unchanged to
                            // checkCallAvailability.
                            if (selectedAstrologer.getStatus().equalsIgnoreCase("call") && !selectedAstrologer.isWaitlistJoined() ||
                                    selectedAstrologer.getStatus().equalsIgnoreCase("busy") && !selectedAstrologer.isWaitlistJoined() ||
                                    selectedAstrologer.getStatus().equalsIgnoreCase("OFFLINE") && !selectedAstrologer.isWaitlistJoined()
                            ) {

                                checkCallAvailability(selectedAstrologer, false);
                            }
                        }
                    }
                }

            }
        });
        // Showing a dialog on a finishing activity can throw a window token error, so the dialog
        // is skipped then, and any remaining exception is caught.
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRechargeAmountSelected(ArrayList<Datum> rechargeList, int pos) {

        // The cast drops any fraction, so a converted amount of 99.9 becomes 99, and 99.0 is sent
        // as the "amount" extra.
        pageStatus = (int) CurrencyUtils.convertAmount(rechargeList.get(pos).getAmount(), preferences);
        callOfferStatus = rechargeList.get(pos).getDiscount();
        rechargeList.get(pos).getId();
        Intent intent1 = new Intent(this, NewRechargePaymnetPage.class);
        intent1.putExtra("amount", Double.valueOf(pageStatus));
        // The flag and the percentage both come from the same discount, so a discount of 0 sends
        // false and 0.
        intent1.putExtra("isDiscountAvail", callOfferStatus > 0);
        intent1.putExtra("discountPer", callOfferStatus);
        intent1.putExtra("chatlist", "chatlist");
        // Starts the payment screen with request code 1; the "chatlist" extra travels with the
        // amount and discount extras.
        startActivityForResult(intent1, permissionRequestCode);
        // Dismisses filterPopup after the payment screen has started; the popup must already exist
        // when this callback fires.
        filterPopup.dismiss();

    }
    /**
     * Static request code, shared by all instances, that identifies the payment screen's result.
     */
    private static int permissionRequestCode = 1;

    // Stores the connection type and either the wifi signal level or the mobile "up|down" bandwidth in Mbps
    void updateNetworkInfo() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi is checked first, so when both Wi-Fi and mobile are connected or connecting, only
        // the Wi-Fi figures are stored.
        if (networkInfo.isConnectedOrConnecting()) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int numberOfLevels = 5;
            // With 5 levels the result ranges from 0 (weakest) to 4 (strongest), and it is stored
            // as text, for example "3".
            int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
            Log.e("wifilevel", level + "");
            astrologerName = "wifi";
            astrologerImage = level + "";
        } else if (mobileInfo.isConnectedOrConnecting()) {
            int upDownSpeed = 0, DownSpeed = 0;
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities nc = null;
            // Below API 23 nc stays null, so the calls below throw, the catch absorbs it and both
            // speeds remain 0, giving "0|0".
            if (Build.VERSION.SDK_INT >= 23) {
                nc = connectivityManager.getNetworkCapabilities(
                        connectivityManager.getActiveNetwork());
            }
            try {
                // Integer division truncates: 25000 Kbps becomes 25 and anything under 1000 Kbps
                // becomes 0.
                DownSpeed = nc.getLinkDownstreamBandwidthKbps() / 1000;
                upDownSpeed = nc.getLinkUpstreamBandwidthKbps() / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("mobiledownspeed", upDownSpeed + "|" + DownSpeed);
            astrologerName = "mobileData";
            // Upstream comes first, so 5000 up and 25000 down Kbps is stored as "5|25"; if neither
            // network is connected, both fields keep their earlier values.
            astrologerImage = upDownSpeed + "|" + DownSpeed;
        }


    }


}
