/*
 * Holds the fields Gson fills from every API response: result code, token and message; a resultCd
 * missing from the JSON stays 0. toString prints one field per CRLF-separated line and writes null
 * for absent strings.
 */
package com.velvitro.prod.apollo.net.data;

import com.google.gson.annotations.SerializedName;

public class ResponseBase {

	/** レスポンスパラメータ(コード) */
	@SerializedName("resultCd")
	public int resultCd;

	/** セキュリティトークン */
	@SerializedName("token")
	public String token;

	/** エラーメッセージ */
	@SerializedName("message")
	public String message;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Class =" + getClass().getName());
		sb.append("\r\n");
		sb.append("resultCd=" + resultCd);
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
