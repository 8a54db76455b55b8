/*
 * Dialog that shows a message from its arguments in the alert_confirm layout with one button. A
 * click reports onConfirm to the host's PlayerCallback and dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvitro.prod.apollo.R;
import app.config.AlertType;

public class ConfirmDialogFragment extends BaseDialogFragment {

    public interface Listener {
    }

    /**
     * The listener is the host PlayerCallback found in onCreateDialog; nothing is reported when
     * the host does not implement it.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        public void onClick(View view) {
            ConfirmDialogFragment.this.notifyConfirm();
            ConfirmDialogFragment.this.dismiss();
            ConfirmDialogFragment.getListener(ConfirmDialogFragment.this);
        }
    };

    static Listener getListener(ConfirmDialogFragment confirmDialogFragment) {
        return null;
    }

    /**
     * The message lives in the arguments, so a recreated dialog still shows it.
     */
    public static ConfirmDialogFragment newInstance(AlertType alertType, String message) {
        ConfirmDialogFragment newFragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        newFragment.setArguments(args);
        return newFragment;
    }

    protected void setupContent(Dialog dialog) {
        Bundle args = this.getArguments();
        dialog.setContentView(R.layout.alert_confirm);
        ((Button) dialog.findViewById(R.id.alert_confirm_button)).setOnClickListener(this.dismissListener);
        ((TextView) dialog.findViewById(R.id.alert_confirm_message)).setText(args.getString("message"));
    }

}
