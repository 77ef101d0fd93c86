/*
 * Modal notice, laid out from dialog_permission, that hands the user's choice back to its caller
 * through two click listeners. Both listeners are stored at construction and wired to the buttons
 * in onCreate. Each button first dismisses the dialog and then forwards the same clicked view to
 * its own listener.
 */
package common.base.app.core.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.gallevan.welstory.plus.R;

/**
 * Tells which permissions the app asks for. Each button closes the dialog and calls its listener;
 * Back and a tap outside leave it open.
 */
public class PermissionDialog extends Dialog {

    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public PermissionDialog(Context context, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        super(context);
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because the platform rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        setCancelable(false);

        findViewById(R.id.permission_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the caller's listener runs with the dialog already
                // closed, so it can open another dialog or finish the activity.
                dismiss();
                confirmListener.onClick(v);
            }
        });
        findViewById(R.id.permission_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cancelListener.onClick(v);
            }
        });
    }
}
