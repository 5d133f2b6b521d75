package cl.galvitec.parkingapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cl.galvitec.parkingapp.R;

/**
 * Title-less dialogs shared by several screens. Each one is returned unshown with its content
 * view already set, so the caller can look up its views, attach its own listeners and then call
 * show(). Only the controls the callers leave alone (close and cancel) are wired here.
 */
public class GlobalDialog {

    /**
     * Cash or app payment. The caller wires dialogPaymentSelectCashButton and
     * dialogPaymentSelectWebpayButton, and both of its listeners dismiss the dialog.
     */
    public Dialog dialogPaymentSelect(Context context) {
        return createDialog(context, R.layout.dialog_payment_select);
    }

    /**
     * Amount to collect. The caller fills dialogShowAmountTextView, may retitle
     * dialogPaymentSelectTitleTextView and wires dialogShowAmountPrintButton. The close image only
     * dismisses, and QrChargeActivity hides it.
     */
    public Dialog dialogShowAmount(Context context) {
        final Dialog dialog = createDialog(context, R.layout.dialog_show_amount);
        ImageView dialogShowAmountCloseImageView = dialog.findViewById(R.id.dialogShowAmountCloseImageView);
        dialogShowAmountCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Question with confirm and cancel. The caller wires dialogAlertConfirmButton; cancel only
     * dismisses.
     */
    public Dialog dialogAlert(Context context, String message) {
        final Dialog dialog = createDialog(context, R.layout.dialog_alert);
        TextView dialogAlertMessageTextView = dialog.findViewById(R.id.dialogAlertMessageTextView);
        Button dialogAlertCancelButton = dialog.findViewById(R.id.dialogAlertCancelButton);
        dialogAlertMessageTextView.setText(message);
        dialogAlertCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Payment not made yet. The caller wires dialogRetryButton; the close button only dismisses.
     */
    public Dialog dialogRetry(Context context) {
        final Dialog dialog = createDialog(context, R.layout.dialog_retry);
        Button dialogRetryCloseButton = dialog.findViewById(R.id.dialogRetryCloseButton);
        dialogRetryCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * PIN entry for the collections report. The caller reads editTextDialogPin and wires the
     * textViewSendDialogPin text, which is clickable.
     */
    public Dialog dialogPin(Context context) {
        return createDialog(context, R.layout.dialog_pin);
    }

    /**
     * A plain Dialog gets its content view at once, so findViewById works before show(), which
     * an AlertDialog would not allow.
     */
    private Dialog createDialog(Context context, int layoutResId) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutResId);
        return dialog;
    }
}
