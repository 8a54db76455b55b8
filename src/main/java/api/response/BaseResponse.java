/*
 * Holds the fields shared by API responses, mapped from the JSON keys resultCd, token and message
 * by Gson's @SerializedName, and renders them as a multi-line debug string.
 */
package api.response;

import com.google.gson.annotations.SerializedName;

/**
 * API実行で返却されるレスポンスのベースクラス
 *
 */
public class BaseResponse {
	/**
	 * 結果コード
	 */
	@SerializedName("resultCd")
	public int resultCd;

	/**
	 * セッショントークン
	 */
	@SerializedName("token")
	public String token;

	/**
	 * メッセージ
	 */
	@SerializedName("message")
	public String message;

	/**
	 * Each line ends with CRLF, and a null token or message prints as the text null.
	 */
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();

		sb.append("Class =");
		sb.append(this.getClass().getName());
		sb.append("\r\n");

		sb.append("resultCd=");
		sb.append(resultCd);
		sb.append("\r\n");

		sb.append("token=");
		if (token == null) {
			sb.append("null");
		} else {
			sb.append(token);
		}
		sb.append("\r\n");

		sb.append("message=");
		if (message == null) {
			sb.append("null");
		} else {
			sb.append(message);
		}

		sb.append("\r\n");

		return sb.toString();
	}
}
