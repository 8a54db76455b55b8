/*
 * Loading dialog that back press and outside touches cannot close; the user closes it by tapping
 * its spinner image. It starts the image's frame animation when the drawable is an
 * AnimationDrawable, and otherwise ignores the failed cast.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.velvitro.prod.apollo.R;

public class LoadingDialogFragment extends BaseDialogFragment {

    private void dismissOnTap(View v) {
        // dismissAllowingStateLoss still works after the activity has saved its state.
        this.dismissAllowingStateLoss();
    }

    protected void setupContent(Dialog dialog) {
        this.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.alert_loading);
        final ImageView img = dialog.findViewById(R.id.alert_icon_loading);
        img.setOnClickListener(view -> dismissOnTap(view));
        try {
            final AnimationDrawable anim = (AnimationDrawable)img.getDrawable();
            anim.start();
        } catch (Exception ignored) {
        }
    }

}
