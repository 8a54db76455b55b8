/*
 * Shows a Yes/No confirmation whose message is passed through the fragment arguments. newInstance
 * stores the message in a Bundle, and setLayout later reads it back, inflates dialog_confirm and
 * wires both buttons. Each button plays a sound, dismisses the dialog, and then calls the
 * ConfirmDialogListener held in listener, if one is set.
 */
package com.velvitro.prod.apollo.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvitro.prod.apollo.R;

/**
 * YesNo選択可能なダイアログクラス
 */
public class ConfirmDialog extends AbstractCustomDialog {
	/* キー */
	private static final String MESSAGE_KEY = "message";
	/* ●UIコンポーネント */
	protected TextView txtMessage;
	protected Button btnYes;
	protected Button btnNo;
	/* リスナー */
	private ConfirmDialogListener listener;

	/**
	 * インスタンスを取得します。<br>
	 * メッセージあり版です。
	 *
	 * @param message 表示文字列
	 * @return インスタンス
	 */
    public static ConfirmDialog newInstance( final String message) {
        final ConfirmDialog dialog = new ConfirmDialog();
        final Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_KEY, message);
        // Arguments are kept by the fragment, so the message is restored if the system recreates
        // the dialog.
        dialog.setArguments(bundle);
        return dialog;
    }

	/**
	 * 初期処理
	 *
	 * @param dialog ダイアログ
	 */
	@Override
    public void setLayout( final Dialog dialog) {
		// Relies on arguments set by newInstance. A dialog made with the plain constructor has
		// none, and bundle.getString would then be called on null.
		final Bundle bundle = getArguments();
		/* UI初期化 */
		dialog.setContentView(R.layout.dialog_confirm);
		txtMessage = (TextView)dialog.findViewById(R.id.ConfirmDialog_txtMessage);
		txtMessage.setText(bundle.getString(MESSAGE_KEY));
		btnYes = (Button)dialog.findViewById(R.id.ConfirmDialog_btnYes);
		btnYes.setOnClickListener( onClickPositive);
		btnNo = (Button)dialog.findViewById(R.id.ConfirmDialog_btnNo);
		btnNo.setOnClickListener( onClickNegative);
	}

	/**
	 * クリックリスナー：OK
	 */
	private View.OnClickListener onClickPositive = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			soundOk();
			dismiss();
			// The listener is not kept in the arguments, so it can be null, for example on a
			// recreated instance. The click then only closes the dialog.
			if (listener != null) {
				listener.onClickPositive();
			}
		}
	};

	/**
	 * クリックリスナー：NG
	 */
	private View.OnClickListener onClickNegative = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			soundCancel();
			dismiss();
			if (listener != null) {
				listener.onClickNegative();
			}
		}
	};

	/**
	 * リスナーを設定します。
	 *
	 * @param listener リスナー
	 */
	public void setDialogListener( final ConfirmDialogListener listener) {
		this.listener = listener;
	}
	
	/**
	 * リスナーを削除します。
	 */
	public void removeDialogLisener () {
		this.listener = null;
	}

}
