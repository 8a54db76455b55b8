/*
 * Maps each of the two alert kinds to a layout resource id, which the constructor stores in
 * messageResId.
 */
package app.config;

import com.velvitro.prod.apollo.R;

public enum AlertType {

	CONFIRM(R.layout.alert_confirm),
	ERROR(R.layout.alert_message2);
	
	/** メッセージリソースID */
	private final int messageResId;
	
	/** コンストラクタ 
	 * @param messageResId メッセージリソースID
	 */
	private AlertType(int messageResId) {
		this.messageResId = messageResId;
	}
	

	
}
