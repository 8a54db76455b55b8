/*
 * Non-cancelable dialog asking the user to rate the app. The rate button reports onDismiss to the
 * host PlayerCallback, opens a market URI for this package, then dismisses. When isRequired is
 * set, the close button is hidden, so the rate button is the only button that closes it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvitro.prod.apollo.R;
import app.config.UriAction;

public class RateDialogFragment extends BaseDialogFragment {
    protected Button closeButton;
    private CloseListener closeListener;
    protected boolean isRequired;
    protected TextView messageView;
    protected Button rateButton;
    protected View.OnClickListener rateListener = new View.OnClickListener() {
        public void onClick(View view) {
            RateDialogFragment.this.notifyDismiss();
            // Builds the target from UriAction.MARKET's base plus ?id= and the package name; for a
            // package p.q, the query is ?id=p.q.
            final Uri uri = Uri.parse(UriAction.MARKET.getBaseUri() + "?id=" + RateDialogFragment.this.getActivity().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // startActivity throws if no app handles the URI, and the throw skips the dismiss
            // below.
            RateDialogFragment.this.startActivity(intent);
            RateDialogFragment.this.dismiss();
        }
    };
    /**
     * Confirms, dismisses, then calls the CloseListener set through setCloseListener. A dialog that
     * the system recreated has no CloseListener and only closes.
     */
    protected View.OnClickListener closeClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            RateDialogFragment.this.notifyConfirm();
            RateDialogFragment.this.dismiss();
            if (RateDialogFragment.getCloseListener(RateDialogFragment.this) != null) {
                RateDialogFragment.getCloseListener(RateDialogFragment.this).close();
            }
        }
    };

    /**
     * Static accessor the close listener uses to read the private field; it is null until
     * setCloseListener is called.
     */
    static CloseListener getCloseListener(RateDialogFragment rateDialogFragment) {
        return rateDialogFragment.closeListener;
    }

    /**
     * isRequired is kept in the arguments, so a dialog that the system recreates keeps it.
     */
    public static RateDialogFragment newInstance(boolean isRequired) {
        RateDialogFragment newFragment = new RateDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("isRequired", isRequired);
        newFragment.setArguments(args);
        newFragment.setCancelable(false);
        return newFragment;
    }

    protected void setupContent(Dialog dialog) {
        dialog.setContentView(R.layout.alert_rate);
        // Read here rather than in newInstance, so it is set again each time the dialog is
        // created.
        this.isRequired = this.getArguments().getBoolean("isRequired");
        this.messageView = (TextView) dialog.findViewById(R.id.alert_message);

        this.rateButton = (Button) dialog.findViewById(R.id.alert_button_ok);
        this.rateButton.setOnClickListener(this.rateListener);

        this.closeButton = (Button) dialog.findViewById(R.id.alert_button_no);
        this.closeButton.setOnClickListener(this.closeClickListener);

        // Required means the required text and no close button; optional means the optional text
        // and both buttons.
        if (this.isRequired) {
            this.messageView.setText(this.getString(R.string.label_rate_required));
            this.closeButton.setVisibility(View.GONE);
        } else {
            this.messageView.setText(this.getString(R.string.label_rate_optional));
        }
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

}
