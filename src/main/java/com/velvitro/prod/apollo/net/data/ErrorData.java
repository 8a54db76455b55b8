/*
 * Response type that RequestBase routes to onRequestError, carrying an error message.
 */
package com.velvitro.prod.apollo.net.data;

import com.google.gson.annotations.SerializedName;

public class ErrorData extends ResponseBase {

	/** サーバからのエラーメッセージ */
	@SerializedName("message")
	public String message;
}
