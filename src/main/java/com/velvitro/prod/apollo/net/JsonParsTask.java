/*
 * Converts a JSON string into the response class fixed at construction, using Gson on a background
 * thread. Parse exceptions are logged and replaced by a new ErrorData, so callers detect failure
 * by the result's type.
 */
package com.velvitro.prod.apollo.net;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.velvitro.prod.apollo.core.util.LogUtil;
import com.velvitro.prod.apollo.net.data.ErrorData;
import com.velvitro.prod.apollo.net.data.ResponseBase;

public class JsonParsTask extends AsyncTask<String, Void, ResponseBase> {

	/** レスポンス用クラス */
	private Class<? extends ResponseBase> clazz = null;

	/**
	 * コンストラクタ
	 *
	 * @param clazz
	 */
	public JsonParsTask(Class<? extends ResponseBase> clazz) {
		this.clazz = clazz;
	}

	@Override
	protected ResponseBase doInBackground(String... strings) {

		ResponseBase data = null;

		Gson gson = new Gson();
		// Only the first argument is read, so execute needs at least one string.
		String jsonString = strings[0];

		LogUtil.d(this.clazz.getName(), jsonString);
		try {
			data = gson.fromJson(jsonString, this.clazz);
		} catch (Exception e) {

			// JSON解析失敗
			LogUtil.e("JSON解析失敗", e);

			data = new ErrorData();
		}

		return data;
	}
}
