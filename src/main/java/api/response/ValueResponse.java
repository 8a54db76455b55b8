package api.response;

/**
 *
 * 1つのvalueのみを返却用クラス
 *
 */
public class ValueResponse extends BaseResponse {
	/**
	 * 返却値
	 */
	public String value;
}
