/*
 * Shows a dialog with a PIN field and two buttons. OK first dismisses the dialog and then passes
 * the flag "OK" with the typed text to the listener. The one-argument overload uses the activity
 * as its own listener.
 */
package com.solvoVel.tapnpayconsumer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.EditText;

import com.solvoVel.tapnpayconsumer.R;

/**
 * Card PIN dialog: OK hands the typed PIN to the listener, Cancel closes without a callback.
 */
public class CustomDialogBox {

    public interface DialogListener {
        void dialogCallBack(String flag, String value);
    }

    public static void dialogCardPinNo(Activity activity) {
        // The cast throws ClassCastException unless the activity implements DialogListener.
        dialogCardPinNo(activity, (DialogListener) activity);
    }

    public static void dialogCardPinNo(final Context context, final DialogListener listener) {
        // Each touch is forwarded to the owning activity's onUserInteraction before normal
        // dispatch; when the context is not an Activity, that step is skipped.
        final Dialog dialog = new Dialog(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Touches in the dialog keep the session alive.
                if (context instanceof Activity) {
                    ((Activity) context).onUserInteraction();
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        dialog.setTitle("Enter card PIN");
        dialog.setContentView(R.layout.dialog_card_pin);
        final EditText pinET = dialog.findViewById(R.id.cardPinET);
        dialog.findViewById(R.id.cardPinOkBtn).setOnClickListener(v -> {
            dialog.dismiss();
            // The flag is always "OK", and the value is the raw field text, so an empty PIN
            // arrives as an empty string.
            listener.dialogCallBack("OK", pinET.getText().toString());
        });
        dialog.findViewById(R.id.cardPinCancelBtn).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
