/*
 * Builds and shows the app's AlertDialogs from the given context: a plain message, a titled alert,
 * a settings prompt, an update prompt, and a message whose OK can close the activity. Each method
 * builds and shows its dialog in one call, and nothing is kept between calls. Toasts are handed on
 * to the application object. Buttons that start another screen catch and log any failure instead
 * of letting it escape the click handler.
 */
package com.nornevik.life.editor.CommonDataUtils.stickerview.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.nornevik.life.editor.Activity.MyApplication;
import com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.nornevik.life.editor.R;

/**
 * Message, permission and update dialogs, plus the shared toast.
 */
public class AlertDialogManager {

    /**
     * A null listener on OK still closes the dialog, because AlertDialog dismisses on any button
     * press.
     */
    public void showMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }

    public void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }

    /**
     * The context must be an Activity whose application is MyApplication, or one of the two casts
     * throws ClassCastException.
     */
    public void showToast(Context context, String message) {
        ((MyApplication) context.getApplicationContext()).showToast((Activity) context, message);
    }

    /**
     * Asks the user to allow storage in the app's settings page.
     */
    public void showPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_needed)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Opens this app's own details page in system settings, addressed by a
                            // package: URI built from the running package name.
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + activity.getPackageName())));
                        } catch (Exception e) {
                            // If no activity can handle the intent, the exception is logged and
                            // the dialog just closes.
                            LogUtils.logException(e);
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /**
     * Type 1 can be put off ("later") and cancelled; type 2 offers only the update.
     */
    public void showUpdateDialog(final Activity activity, int updateType, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
        // Any type other than 1 takes the else branch, so the back key and outside taps cannot
        // close it; only the update button, which dismisses as it launches, can.
        if (updateType == 1) {
            builder.setNegativeButton(R.string.later, null);
            builder.setCancelable(true);
        } else {
            builder.setCancelable(false);
        }
        builder.show();
    }

    /**
     * With cancelable false the only way out is OK, and finishOnOk then decides whether that press
     * also finishes the activity.
     */
    public void showMessageDialog(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }
}
