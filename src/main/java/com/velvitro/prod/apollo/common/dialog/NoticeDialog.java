/*
 * Shows a notice message with one close button, following the same flow as ErrorDialog but with
 * the dialog_alert layout and its own nested DialogCloseListener. newInstanace stores the message
 * under BUNDLE_MESSAGE, and setLayout reads it back into the text view. Clicking close plays the
 * cancel sound, dismisses the dialog, and then calls the listener if one is set. setCloseListener
 * and removeCloseListener change that single field.
 */
package com.velvitro.prod.apollo.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.core.constant.DialogType;

public class NoticeDialog extends AbstractCustomDialog {
	/* UIキー */
	private static final String BUNDLE_RESOURCE_ID = "resourceId";
	private static final String BUNDLE_MESSAGE = "message";
	/* リスナ */
	private DialogCloseListener listener;

	/**
	 * インスタンスを取得します。
	 *
	 * @param type ダイアログ種別
	 * @param message 表示文字列
	 * @return インスタンス
	 */
    public static NoticeDialog newInstanace( final DialogType type, final String message) {
        final NoticeDialog dialog = new NoticeDialog();
        final Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_MESSAGE, message);
        dialog.setArguments(bundle);
        return dialog;
    }

	/**
	 * UI初期処理
	 */
	@Override
	protected void setLayout( final Dialog dialog) {
		// The arguments must come from newInstanace, or bundle is null here.
		final Bundle bundle = getArguments();

		/* UI初期化 */
		dialog.setContentView(R.layout.dialog_alert);
        final Button btnClose = (Button)dialog.findViewById(R.id.AlertDialog_btnClose);
        btnClose.setOnClickListener(onClick_btnClose);
        final TextView txtMessage = (TextView)dialog.findViewById(R.id.AlertDialog_txtMessage);
        txtMessage.setText(bundle.getString(BUNDLE_MESSAGE));
	}

	/**
	 * リスナーを設定します。
	 * 
	 * @param listener
	 */
	public void setCloseListener( final DialogCloseListener listener) {
		this.listener = listener;
	}
	
	/**
	 * リスナーを削除します。
	 */
	public void removeCloseListener () {
		// After removal, a click still closes the dialog, but nobody is notified.
		this.listener = null;
	}

	/**
	 * クリックリスナー
	 */
	private View.OnClickListener onClick_btnClose = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			soundCancel();
			dismiss();
			// dismiss comes before the callback, so the listener sees a dialog that is already
			// closing.
			if (listener != null) {
				listener.close();
			}
		}
	};

	/**
	 * OKダイアログの選択後アクションを定義するインタフェース
	 */
	public interface DialogCloseListener {

	    /**
	     * OKを選択した場合に動作を実装します。
	     */
	    void close();

	}
	
}
