/*
 * Builds and shows alert dialogs, adding the title and message only when each is non-null and
 * non-empty.
 */
package com.alsara.sermascontracovid.apputils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Class with common functions for app
 */
public class Utils {

    /**
     * The negative button has no listener, so it only dismisses the dialog; the given listener
     * runs for the positive button alone.
     */
    public static void doOrCancelDialog(Context context, String title, String message, String actionTitle, String noActionTitle, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        if (title != null && title.length() > 0)
            dialogBuilder.setTitle(title);
        if (message != null && message.length() > 0)
            dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(actionTitle, listener);
        dialogBuilder.setNegativeButton(noActionTitle, null);
        dialogBuilder.create().show();
    }

    /**
     * The single button has no listener, so tapping it only dismisses the dialog.
     */
    public static void doDialog(Context context, String title, String message, String actionTitle) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        if (title != null && title.length() > 0)
            dialogBuilder.setTitle(title);
        if (message != null && message.length() > 0)
            dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(actionTitle, null);
        dialogBuilder.create().show();
    }


}
