/*
 * Shows a dialog whose content view is the layout resource passed to a constructor, applied when
 * the dialog is created, and declares a callback interface with cancel and confirm methods.
 */
package com.velmelio.mimo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * @Description: 提示
 */
public class MyRemindDialog extends Dialog {

    private Context context;
    private String message, ok, cancel;
    private ClickListenerInterface clickListenerInterface;
    int layoutRes;


    public MyRemindDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyRemindDialog(Context context, int res) {
        super(context);
        this.context = context;
        layoutRes = res;
    }

    public MyRemindDialog(Context context, int themeResId, int res) {
        super(context, themeResId);
        this.context = context;
        layoutRes = res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The one-argument constructor leaves layoutRes at its default of zero, so no content view
        // is set in that case.
        if (layoutRes != 0) {
            this.setContentView(layoutRes);
        }
    }


    public interface ClickListenerInterface {
        void Cancel();

        void ok();
    }

}
