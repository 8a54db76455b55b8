/*
 * Message dialog that shows the given text with the alert_message2 layout instead of the parent's.
 * It reuses the parent's buttonListener for its one button, so a click confirms, dismisses and
 * calls any closeListener.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.velvitro.prod.apollo.R;
import app.config.AlertType;

public class AlertDialogFragment extends MessageDialogFragment {

    /**
     * Creates an AlertDialogFragment; it hides the parent's newInstance, which creates the parent
     * class.
     */
    public static AlertDialogFragment newInstance(AlertType alertType, String message) {
        AlertDialogFragment newFragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * The message comes from the arguments, so it survives the system recreating the fragment.
     */
    protected void setupContent(Dialog dialog) {
        Bundle args = this.getArguments();
        dialog.setContentView(R.layout.alert_message2);
        ((Button) dialog.findViewById(R.id.alert_button)).setOnClickListener(this.buttonListener);
        ((TextView) dialog.findViewById(R.id.alert_message)).setText(args.getString("message"));
    }

}
