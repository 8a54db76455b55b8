/*
 * Deserializes one JSON string into the given response class with Gson on a background thread;
 * subclasses handle the result in onPostExecute.
 */
package api.request;

import api.response.BaseResponse;
import api.response.ValueResponse;

import app.util.Logger;

import android.os.AsyncTask;

import com.google.gson.Gson;

/**
 * jsonのレスポンスをデシリアライズする非同期タスククラス
 *
 */
public abstract class JsonParseTask extends AsyncTask {

    private Class responseType;

    /**
     * コンストラクタ。
     *
     * @param responseType 返却値の型
     */
    public JsonParseTask(Class responseType) {
        this.responseType = responseType;
    }

    protected BaseResponse parseResponse(String... args) {
        Gson gson = new Gson();
        String json = args[0];

        Logger.logDebug(responseType.getName(), json);

        BaseResponse ret;
        try {
            // Any parse failure is logged and replaced by an empty ValueResponse, so callers never
            // receive null from an exception.
            ret = (BaseResponse) gson.fromJson(json, responseType);
        } catch (Exception e) {
            Logger.logErrorWithException("JSON解析失敗", e);
            ret = new ValueResponse();
        }
        return ret;
    }

    @Override
    protected Object doInBackground(Object... args) {
        return parseResponse((String[]) args);
    }
}
