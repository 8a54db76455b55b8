/*
 * Displays one error message with a single close button. newInstanace puts the message into the
 * arguments Bundle under MESSAGE_KEY, and setLayout inflates dialog_error and fills the text from
 * it. Closing plays the cancel sound, dismisses the dialog, and then notifies the
 * ErrorDialogListener if one is set. The keys, listener and close handler are protected, so
 * subclasses such as OKDialog reuse them with another layout.
 */
package com.velvitro.prod.apollo.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.core.constant.DialogType;

/**
 * エラー表示ダイアログ
 */
public class ErrorDialog extends AbstractCustomDialog {
	/** キー */
	protected static final String RESOURCE_ID_KEY = "resourceId";
	protected static final String MESSAGE_KEY = "message";
	/** リスナ */
	protected ErrorDialogListener listener;

	/**
	 * インスタンスを取得します。
	 *
	 * @param type ダイアログ種別
	 * @param message 表示文字列
	 * @return インスタンス
	 */
    public static ErrorDialog newInstanace( final DialogType type, final String message) {
        final ErrorDialog dialog = new ErrorDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_KEY, message);
        dialog.setArguments(bundle);
        return dialog;
    }

	/**
	 * ダイアログのビューを設定します。<br>
	 * 生成されたときに一度だけ呼び出されます。
	 *
	 * @param dialog ダイアログ
	 */
	@Override
	protected void setLayout( final Dialog dialog) {
		// Expects the Bundle from newInstanace; without it, getString is called on null.
		final Bundle bundle = getArguments();
		// ビュー設定
        dialog.setContentView(R.layout.dialog_error);
        final Button btnClose = (Button)dialog.findViewById(R.id.ErrorDialog_btnClose);
        btnClose.setOnClickListener(onClick_btnClose);
        final TextView txtMessage = (TextView)dialog.findViewById(R.id.ErrorDialog_txtMessage);
        txtMessage.setText(bundle.getString(MESSAGE_KEY));
	}

	/**
	 * [閉じる]ボタン押下リスナー
	 */
	protected View.OnClickListener onClick_btnClose = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			soundCancel();
			dismiss();
			// dismiss runs first, so the listener is called while the dialog is already closing.
			// With no listener set, the click only closes it.
			if (listener != null) {
				listener.close();
			}
		}
	};


	/**
	 * 閉じるリスナーを設定します。
	 *
	 * @param listener リスナ
	 */
	public void setCloseListener( final ErrorDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * 閉じるリスナーを削除します。
	 */
	public void removeCloseListener () {
		this.listener = null;
	}
}
