/*
 * Dialog showing a message from its arguments with one button. A click reports onConfirm to the
 * host PlayerCallback, dismisses the dialog and then calls the CloseListener if one was set.
 * Subclasses can swap the layout in setupContent and keep buttonListener.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvitro.prod.apollo.R;
import app.config.AlertType;

public class MessageDialogFragment extends BaseDialogFragment
{
    /**
     * Set only through setCloseListener and not kept in the arguments, so a dialog the system
     * recreates has none and its button just confirms and closes.
     */
    protected CloseListener closeListener;

    protected View.OnClickListener buttonListener = new View.OnClickListener() {
        public void onClick(View view) {
            MessageDialogFragment.this.notifyConfirm();
            MessageDialogFragment.this.dismiss();
            if (MessageDialogFragment.this.closeListener == null) {
                return;
            }
            MessageDialogFragment.this.closeListener.close();
        }
    };

    public static MessageDialogFragment newInstance(AlertType alertType, String message)
    {
        MessageDialogFragment newFragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        newFragment.setArguments(args);
        return newFragment;
    }

    protected void setupContent(Dialog dialog) {
        Bundle args = this.getArguments();
        dialog.setContentView(R.layout.alert_message);
        ((Button) dialog.findViewById(R.id.alert_button)).setOnClickListener(this.buttonListener);
        ((TextView) dialog.findViewById(R.id.alert_message)).setText(args.getString("message"));
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

}
