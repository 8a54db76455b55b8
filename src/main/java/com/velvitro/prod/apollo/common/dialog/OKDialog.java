/*
 * Reuses ErrorDialog's message key, listener and close handler but inflates dialog_ok instead of
 * dialog_error. Its own factory must be used so the instance is an OKDialog;
 * ErrorDialog.newInstanace would return the parent type with the error layout.
 */
package com.velvitro.prod.apollo.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.core.constant.DialogType;

/**
 * 表示のみのダイアログクラス
 */
public class OKDialog extends ErrorDialog {

	/**
	 * インスタンスを取得します。<br>
	 * メッセージあり版です。
	 *
	 * @param type  ダイアログ種別
	 * @param message 表示文字列
	 * @return インスタンス
	 */
    public static OKDialog newInstanace( final DialogType type, final String message) {
        final OKDialog dialog = new OKDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_KEY, message);
        dialog.setArguments(bundle);
        return dialog;
    }

	/**
	 * ダイアログのビューを設定します。
	 *
	 * @param dialog ダイアログ
	 */
	@Override
    protected void setLayout( final Dialog dialog) {
		final Bundle bundle = getArguments();
		// ビュー設定
		dialog.setContentView(R.layout.dialog_ok);
		// The view IDs are the ErrorDialog ones, so dialog_ok must define ErrorDialog_btnClose and
		// ErrorDialog_txtMessage, or findViewById returns null.
		final Button btnClose = (Button)dialog.findViewById(R.id.ErrorDialog_btnClose);
		btnClose.setOnClickListener( onClick_btnClose);
		final TextView txtMessage = (TextView)dialog.findViewById(R.id.ErrorDialog_txtMessage);
		txtMessage.setText(bundle.getString(MESSAGE_KEY));
	}
}
