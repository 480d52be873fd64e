package com.raldevo.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.accountkit.ui.AccountKitActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Plays the AccountKit phone screen that the app started for a result, and hands its result back. */
final class AccountKitStep {

    /** Takes the started activities (one list for the whole app) up to one of this class; false if none. */
    static boolean started(Activity app, Class<?> screen) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return true;
        return false;
    }

    static void pass(Activity app, String countryCode, String number) {
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        started(app, AccountKitActivity.class);
        AccountKitActivity ak = Robolectric.buildActivity(AccountKitActivity.class, started.intent).setup().get();
        ak.countryCodeField.setText(countryCode);
        ak.phoneField.setText(number);
        ak.sendButton.performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AccountKit");
        String msg = logs.get(logs.size() - 1).msg;
        ak.codeField.setText(msg.substring(msg.lastIndexOf(' ') + 1));
        ak.verifyButton.performClick();
        Intent result = shadowOf(ak).getResultIntent();
        shadowOf(app).receiveResult(started.intent, shadowOf(ak).getResultCode(), result);
    }
}
