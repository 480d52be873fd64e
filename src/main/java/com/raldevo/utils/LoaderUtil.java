/*
 * Keeps at most one blocking progress dialog for the whole app in a static field; every show and
 * hide alias below delegates to show or dismiss.
 */
package com.raldevo.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public final class LoaderUtil {
    private static ProgressDialog dialog;

    private LoaderUtil() {
    }

    public static void show(Context context, String message) {
        // Closes any dialog already showing, so repeated calls replace it rather than stack
        // dialogs.
        dismiss();
        // A dialog needs an Activity window; for any other context nothing is shown, but the old
        // dialog is still closed.
        if (!(context instanceof Activity)) return;
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // The user cannot cancel it, so only dismiss closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showLoader(Context context, String message) { show(context, message); }
    public static void showLoading(Context context, String message) { show(context, message); }
    public static void showProgress(Context context, String message) { show(context, message); }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // Clearing the field drops the reference to the dialog and its activity.
        dialog = null;
    }

    public static void hide() { dismiss(); }
    public static void hideLoader() { dismiss(); }
    public static void hideLoading() { dismiss(); }
    public static void hideProgress() { dismiss(); }
}
