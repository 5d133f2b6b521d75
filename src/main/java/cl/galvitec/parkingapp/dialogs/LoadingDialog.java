package cl.galvitec.parkingapp.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the indeterminate progress dialog the screens keep in a field. Callers change its
 * message and call show() and dismiss() themselves, so it is returned unshown.
 */
public class LoadingDialog {

    /**
     * Touching outside does not close it, but Back still does, so a request whose callback never
     * dismisses it cannot lock the screen.
     */
    public static ProgressDialog create(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }
}
