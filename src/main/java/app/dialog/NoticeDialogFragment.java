/*
 * Non-cancelable notice dialog with a fixed layout; its OK button dismisses it and reports nothing
 * to the host PlayerCallback.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.velvitro.prod.apollo.R;

public class NoticeDialogFragment extends BaseDialogFragment {
    protected Button okButton;

    protected View.OnClickListener okListener = new View.OnClickListener() {
        public void onClick(View view) {
            NoticeDialogFragment.this.dismiss();
        }
    };

    /**
     * setCancelable(false) keeps back press and outside touches from closing it, leaving the OK
     * button as the way out.
     */
    public static NoticeDialogFragment newInstance() {
        NoticeDialogFragment newFragment = new NoticeDialogFragment();
        newFragment.setCancelable(false);
        return newFragment;
    }

    protected void setupContent(Dialog dialog) {
        dialog.setContentView(R.layout.alert_notice);
        this.okButton = (Button) dialog.findViewById(R.id.alert_button_ok);
        this.okButton.setOnClickListener(this.okListener);
    }

}
