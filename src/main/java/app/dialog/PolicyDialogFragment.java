/*
 * Non-cancelable agreement dialog with agree, decline and two link buttons. Agree and decline both
 * dismiss the dialog and then call onAgree or cancel on the PolicyCallback set through
 * setPolicyListener; neither reports to the host PlayerCallback. The two link buttons open web
 * pages in another activity and leave the dialog open, so the user must still agree or decline.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.velvitro.prod.apollo.R;

public class PolicyDialogFragment extends BaseDialogFragment
{
    protected Button agreeButton;

    protected Button declineButton;

    /**
     * Dismisses first, then reports agreement to the PolicyCallback set through setPolicyListener.
     * A dialog that the system recreated has no PolicyCallback and only closes.
     */
    protected View.OnClickListener agreeListener = new View.OnClickListener() {
        public void onClick(View view) {
            PolicyDialogFragment.this.dismiss();
            if (PolicyDialogFragment.getPolicyListener(PolicyDialogFragment.this) != null) {
                PolicyDialogFragment.getPolicyListener(PolicyDialogFragment.this).onAgree();
            }
        }
    };

    /**
     * Same order as agree: dismiss, then cancel on the PolicyCallback when one is set.
     */
    protected View.OnClickListener declineListener = new View.OnClickListener() {
        public void onClick(View view) {
            PolicyDialogFragment.this.dismiss();
            if (PolicyDialogFragment.getPolicyListener(PolicyDialogFragment.this) != null) {
                PolicyDialogFragment.getPolicyListener(PolicyDialogFragment.this).cancel();
            }
        }
    };

    /**
     * Held only in this instance, not in the arguments, and may be null.
     */
    private PolicyCallback policyListener;

    /**
     * Static accessor the click listeners use to read the private policyListener.
     */
    static PolicyCallback getPolicyListener(PolicyDialogFragment agreementDialogFragment) {
        return agreementDialogFragment.policyListener;
    }

    /**
     * With cancelable false, back press and outside touches cannot close it, so the buttons decide
     * the outcome.
     */
    public static PolicyDialogFragment newInstance() {
        PolicyDialogFragment newFragment = new PolicyDialogFragment();
        newFragment.setCancelable(false);
        return newFragment;
    }

    protected void setupContent(Dialog dialog) {
        dialog.setContentView(R.layout.alert_agreement);
        this.agreeButton = (Button) dialog.findViewById(R.id.alert_button_ok);
        this.agreeButton.setOnClickListener(this.agreeListener);
        this.declineButton = (Button) dialog.findViewById(R.id.alert_button_no);
        this.declineButton.setOnClickListener(this.declineListener);
        // The link buttons start an ACTION_VIEW intent, and startActivity throws when no installed
        // app can handle it.
        dialog.findViewById(R.id.alert_button_privacy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.game-studio.example/privacy/"));
                PolicyDialogFragment.this.startActivity(intent);
            }
        });
        dialog.findViewById(R.id.alert_button_term).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.game-studio.example/term/"));
                PolicyDialogFragment.this.startActivity(intent);
            }
        });
    }

    public void setPolicyListener(PolicyCallback policyListener) {
        this.policyListener = policyListener;
    }

}
