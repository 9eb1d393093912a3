package com.velmelio.mimo.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's one waiting dialog: a spinner with a message. show replaces the dialog that is
 * showing; disms closes it and may be called from any thread or when nothing is shown.
 */
public class CustomProgress extends Dialog {

    private static CustomProgress sDialog;

    private CustomProgress(Context context) {
        super(context);
    }

    public static CustomProgress show(Context context, CharSequence message, boolean indeterminate,
                                      boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        disms();
        CustomProgress dialog = new CustomProgress(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        // A spinner turns whatever indeterminate says, as in ProgressDialog's spinner style.
        layout.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setPadding(pad, 0, 0, 0);
            layout.addView(text);
        }
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        sDialog = dialog;
        return dialog;
    }

    public static void disms() {
        CustomProgress dialog = sDialog;
        sDialog = null;
        if (dialog != null) {
            // Dialog.dismiss posts itself to the dialog's thread when called from another one.
            dialog.dismiss();
        }
    }
}
