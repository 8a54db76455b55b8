/*
 * Asks the user to update the app, either forced or optional, and opens the store page when they
 * agree. newInstance keeps the flag in the arguments and makes the dialog non-cancelable.
 * setLayout reads the flag, picks the message text and, when the update is forced, hides the No
 * button. Yes builds a market URI and starts a view intent before dismissing. No dismisses the
 * dialog and calls the optional UpdateDialogListener.
 */
package com.velvitro.prod.apollo.common.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.core.constant.NativeLink;

public class UpdateDialog extends AbstractCustomDialog {
	/* キー */
	private static final String FORCE_UPDATE_KEY = "forceUpdate";
	/** UIコンポーネント */
	protected TextView txtMessage;
	protected Button btnYes;
	protected Button btnNo;
	/** 強制更新フラグ */
	protected boolean forceUpdate;
	/** リスナ */
	private UpdateDialogListener listener;

	// --------------------------------------------------------------------------
	// ファクトリメソッド
	// --------------------------------------------------------------------------
	public static UpdateDialog newInstance( final boolean forceUpdate) {
		final UpdateDialog dialog = new UpdateDialog();
		// The flag is kept in the arguments, so it survives the fragment being recreated.
		final Bundle bundle = new Bundle();
		bundle.putBoolean(FORCE_UPDATE_KEY, forceUpdate);
		dialog.setArguments(bundle);
		// Back and outside touch are disabled, so a forced update, which hides No, can only be
		// left through Yes.
		dialog.setCancelable(false);
		return dialog;
	}

	// --------------------------------------------------------------------------
	// インスタンスメソッド
	// --------------------------------------------------------------------------
	/**
	 * ダイアログのビューを設定します。
	 *
	 * @param dialog ダイアログ
	 */
	@Override
	protected void setLayout( final Dialog dialog) {
		// View設定
		dialog.setContentView(R.layout.dialog_update_check);
		// クリックリスナ設定
		txtMessage = (TextView)dialog.findViewById(R.id.UpdateCheckDialog_txtMessage);
		btnYes = (Button)dialog.findViewById(R.id.UpdateCheckDialog_btnYes);
		btnYes.setOnClickListener(onClick_btnYes);
		btnNo = (Button)dialog.findViewById(R.id.UpdateCheckDialog_btnNo);
		btnNo.setOnClickListener(onClick_btnNo);
		// 強制/任意によってUIを制御
		forceUpdate = getArguments().getBoolean(FORCE_UPDATE_KEY);
		// When forced, the No button is GONE, so it takes no space and onClick_btnNo cannot fire.
		// When optional, both buttons stay.
		if (forceUpdate) {
			txtMessage.setText(getString(R.string.UpdateCheckDialog_forceUpdateMessage));
			btnNo.setVisibility(View.GONE);
		}
		else {
			txtMessage.setText(getString(R.string.UpdateCheckDialog_optionalUpdateMessage));
		}
	}

	/**
	 * [はい]選択時リスナ
	 */
	protected View.OnClickListener onClick_btnYes = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			soundOk();
			// マーケットを起動します
			final Uri uri = Uri.parse(NativeLink.MARKET.getUrl()+"?id="+getActivity().getPackageName());
			final Intent intent = new Intent( Intent.ACTION_VIEW, uri);
			// Yes never calls the listener, so callers hear only about No.
			startActivity(intent);
			// ダイアログクローズ
			dismiss();
		}
	};

	/**
	 * [いいえ]選択時リスナ
	 */
	protected View.OnClickListener onClick_btnNo = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			soundCancel();
			// ダイアログクローズ
			dismiss();
			// A recreated dialog has no listener; No then only closes it.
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
	public void setCloseListener( final UpdateDialogListener listener) {
		// Only No reaches this listener; passing null clears it.
		this.listener = listener;
	}

}
