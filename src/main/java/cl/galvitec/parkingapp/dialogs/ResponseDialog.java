package cl.galvitec.parkingapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cl.galvitec.parkingapp.R;

/**
 * Error messages for the screens and fragments. The dialog is returned unshown; every caller
 * calls show() on it.
 */
public class ResponseDialog {

    /**
     * Same title-less dialog_empty_form layout as MainActivity.createEmptyDialog: the message and
     * an exit image that dismisses it.
     */
    public Dialog dialogError(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_empty_form);
        TextView dialogEmptyFormMessageTextView = (TextView) dialog.findViewById(R.id.dialogEmptyFormMessageTextView);
        ImageView dialogEmptyFormExitImageView = (ImageView) dialog.findViewById(R.id.dialogEmptyFormExitImageView);
        dialogEmptyFormMessageTextView.setText(message);

        dialogEmptyFormExitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
