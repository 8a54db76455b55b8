package app.config;

public enum AlertType {

	CONFIRM(2131427372),
	ERROR(2131427375);
	
	/** メッセージリソースID */
	private final int messageResId;
	
	/** コンストラクタ 
	 * @param messageResId メッセージリソースID
	 */
	private AlertType(int messageResId) {
		this.messageResId = messageResId;
	}
	

	
}
