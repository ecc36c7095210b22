/*
 * Static helpers for dialogs, the current locale and the app's version name; none of them keeps
 * any state.
 */
package com.alsara.defusing.apputils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

public class Utils {

    /**
     * Shows a two-button dialog in which only the positive button runs clickListener and the
     * negative one just dismisses it. A null or empty title or message is left off.
     */
    public static void doOrCancelDialog(Context context, String title, String message, String positiveButtonLabel,
                                   String negativeButtonLabel, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (message != null && message.length() > 0) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(positiveButtonLabel, clickListener);
        builder.setNegativeButton(negativeButtonLabel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a one-button dialog with no click action, so the button only dismisses it.
     */
    public static void doDialog(Context context, String title, String message, String buttonLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (message != null && message.length() > 0) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(buttonLabel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * On Android N and later this takes the first entry of the user's locale list, otherwise the
     * default Locale; AppResourceUpdate uses its language to pick the list URLs.
     */
    public static Locale getCurrentLocale() {
        Locale currentLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = LocaleList.getDefault().get(0);
        } else {
            currentLocale = Locale.getDefault();
        }
        return currentLocale;
    }

    /**
     * Any failure reading the package info is logged and yields "0.0".
     */
    public static String getCurrentVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception e) {
            Log.e("APP_VERSION", "Error obtaining version: " + e.getMessage());
        }
        return "0.0";
    }
}
