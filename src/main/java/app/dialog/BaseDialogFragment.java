/*
 * Base for full-screen, untitled dialogs with a transparent background, whose content subclasses
 * fill in through setupContent. onCreateDialog resolves the host activity as a PlayerCallback and
 * stores it in listener, and only then calls setupContent, so subclass handlers can report through
 * notifyConfirm and notifyDismiss. show adds the fragment with a plain transaction commit.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.audio.PlayerCallback;

abstract public class BaseDialogFragment extends DialogFragment {

    protected PlayerCallback listener;

    /**
     * Returns the host activity when it implements PlayerCallback and null otherwise, so the
     * notify methods do nothing in activities that don't.
     */
    protected PlayerCallback findListener() {
        FragmentActivity activity = this.getActivity();
        PlayerCallback listener;
        try {
            listener = (PlayerCallback) activity;
        } catch (ClassCastException e) {
            listener = null;
        }
        return listener;
    }

    protected void notifyConfirm() {
        if (this.listener == null) {
            return;
        }
        this.listener.onConfirm();
    }

    protected void notifyDismiss() {
        if (this.listener == null) {
            return;
        }
        this.listener.onDismiss();
    }

    public Dialog onCreateDialog (Bundle savedInstanceState) {
        Dialog dialog = new Dialog(this.getActivity());
        // The title feature must be requested before setContentView runs in setupContent, or the
        // window rejects the request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.listener = this.findListener();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        this.setupContent(dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    protected abstract void setupContent(Dialog dialog);

    /**
     * An exception while committing, such as one after the activity saved its state, is swallowed
     * and no dialog is added.
     */
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (Exception ignored) {
        }
    }

}
