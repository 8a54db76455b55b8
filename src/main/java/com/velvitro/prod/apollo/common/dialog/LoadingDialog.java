/*
 * Shows a blocking loading indicator. setLayout turns off cancelling by the back key and by
 * touching outside, inflates dialog_loading and starts the icon's frame animation.
 */
package com.velvitro.prod.apollo.common.dialog;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.velvitro.prod.apollo.R;

/**
 * ロードダイアログクラス
 */
public class LoadingDialog extends AbstractCustomDialog {

	/**
	 * 初期処理
	 * 
	 * @param dialog ダイアログ
	 */
	@Override
	protected void setLayout( final Dialog dialog) {
		setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_loading);
		final ImageView loadingIcon = (ImageView)dialog.findViewById(R.id.loading_icon);
        // If the icon's drawable is missing or is not an AnimationDrawable, the exception is
        // swallowed and the icon stays still.
        try {
		     final AnimationDrawable ad = (AnimationDrawable)loadingIcon.getDrawable();
		     ad.start();
        } catch (final Exception e) {
        	// nothing to do
        }
	}
}
