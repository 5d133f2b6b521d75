package cl.galvitec.parkingapp.dialogs;

import android.app.Dialog;
import android.content.Context;

import cl.galvitec.parkingapp.activities.MainActivity;

/**
 * Error messages for the screens and fragments. The dialog is returned unshown; every caller
 * calls show() on it.
 */
public class ResponseDialog {

    /**
     * The title-less dialog_empty_form dialog of MainActivity.createEmptyDialog: the message and
     * an exit image that dismisses it.
     */
    public Dialog dialogError(Context context, String message) {
        return MainActivity.createEmptyDialog(context, message);
    }
}
