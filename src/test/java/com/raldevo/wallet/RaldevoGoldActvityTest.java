package com.raldevo.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.AddMoneyActivity;
import com.raldevo.activities.CashBackActivity;
import com.raldevo.activities.RaldevoGoldActvity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RaldevoGoldActvityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static RaldevoGoldActvity open() {
        RaldevoGoldActvity a = Robolectric.buildActivity(RaldevoGoldActvity.class).setup().get();
        TestBackend.waitFor(() -> ((TextView) a.findViewById(R.id.headingGold3)).getText().length() > 0);
        return a;
    }

    /** J16: offer shown; with too little in the wallet, get-now asks to recharge the shortfall. */
    @Test
    public void shortWalletIsSentToRecharge() throws Exception {
        SharedPreferences prefs = WalletTestSupport.newUser("Asia/Calcutta");
        WalletTestSupport.recharge(prefs, 100);
        RaldevoGoldActvity a = open();
        assertEquals("Rs 999", ((TextView) a.findViewById(R.id.headingGold2)).getText().toString());
        assertEquals("Rs 499/-", ((TextView) a.findViewById(R.id.headingGold3)).getText().toString());
        a.findViewById(R.id.textGold).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
        Intent recharge = shadowOf(a).getNextStartedActivity();
        assertEquals(AddMoneyActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(399.0, recharge.getDoubleExtra("amount", 0), 0);
        assertEquals("gold", recharge.getStringExtra("from"));
    }

    /** J16: with enough in the wallet, activation debits it and the screen turns active; claim → cashback list. */
    @Test
    public void activatesFromWalletThenClaims() throws Exception {
        SharedPreferences prefs = WalletTestSupport.newUser("Asia/Kolkata");
        WalletTestSupport.recharge(prefs, 500);
        RaldevoGoldActvity a = open();
        a.findViewById(R.id.textGold).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.submit_btn).performClick();
        TestBackend.waitFor(() -> a.findViewById(R.id.croun_icon).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.textGold).getVisibility());
        assertEquals(1, WalletTestSupport.balance(prefs), 0);

        a.findViewById(R.id.claim_cashback).performClick();
        assertEquals(CashBackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
