/*
 * Builds a progress dialog in the app theme that the user cannot cancel with back or an outside
 * tap; the caller still sets its message and shows it.
 */
package app.fennetia.sdk.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import app.fennetia.sdk.ThemeIds;

public class ProgressDialogs {

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog pd = new ProgressDialog(context, ThemeIds.appTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        return pd;
    }
}
