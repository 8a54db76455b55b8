/*
 * Sends a form-encoded POST to the endpoint's URL on a background task, then parses the JSON reply
 * on a second background task and reports the result to the calling screen. send builds the form
 * body and a cookie list copied from the WebView cookies for the configured domain, and can show a
 * loading view. PostTask runs the HTTP call with configured timeouts and optional basic auth. A
 * non-empty body goes to executeJson, and an empty one goes to handleFault. The parsed result goes
 * to onSuccess, or to handleError if it is a ValueResponse; progressShown links send to these
 * callbacks.
 */
package api.request;

import app.api.ApiEndpoint;
import app.config.PreferenceKey;
import com.velvitro.prod.apollo.core.constant.ResultCode;
import app.config.SettingKey;
import app.base.ui.BaseActivity;

import api.response.BaseResponse;
import api.response.ValueResponse;

import com.velvitro.prod.apollo.core.annotation.NoErrorDialog;

import app.util.CertStore;
import app.util.CookieParser;
import app.util.CookieStore;
import app.util.Logger;
import app.util.Settings;

import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.core.AppDelegate;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * レスポンスがJsonのAPIへのリクエストパラメータをラップします。
 *
 */
public abstract class ApiRequest {

    /**
     * Loaded once when the class is initialised and shared by all requests; supplies timeouts,
     * basic auth settings, the domain and the domain index.
     */
    private static final Settings config = AppDelegate.getEnvConfig();

    /**
     * ページ制御イベントリスナー
     */
    private BaseActivity listener;

    /**
     * Supplies both the target URL used by send and the response class that executeJson
     * deserializes into.
     */
    private ApiEndpoint endpoint;

    /**
     * プログレスバーを表示するかどうか
     */
    private boolean progressShown;

    /**
     * 接続タイムアウト
     */
    protected int connectTimeout = config.getIntProperty(SettingKey.CONNECTION_TIMEOUT.getKey());

    /**
     * タイムアウト
     */
    protected int socketTimeout = config.getIntProperty(SettingKey.SO_TIMEOUT.getKey());

    /**
     * コンストラクタ。
     *
     * @param listener 呼び出しもとの画面イベントを受け取るリスナー
     * @param endpoint 呼び出し先のアドレス
     */
    public ApiRequest(BaseActivity listener, ApiEndpoint endpoint) {
        this.listener = listener;
        this.endpoint = endpoint;
    }

    /**
     * Jsonレスポンスを非同期で解析します。
     *
     */
    private void executeJson(String str) {
        // Parsing runs on the background thread and onPostExecute runs on the UI thread, so
        // handleResponse can safely touch the listener.
        JsonParseTask task = new JsonParseTask(this.endpoint.getResponseType()) {
            protected void handleResponse(BaseResponse response) {

                Logger.logDebug("JSON解析完了", response);

                // Loading is hidden here only if send showed it.
                if (progressShown && listener != null) {
                    listener.hideLoading();
                }
                // Any ValueResponse is treated as an error, including the empty one JsonParseTask
                // returns when parsing fails; every other type is a success.
                if (response instanceof ValueResponse) {
                    Logger.logDebug("エラー");
                    handleError((ValueResponse) response);
                } else {
                    Logger.logDebug("正常終了");
                    onSuccess(response);
                }
            }

            @Override
            protected void onPostExecute(Object response) {
                handleResponse((BaseResponse) response);
            }
        };
        // parseResponse reads only args[0], so exactly one string is passed.
        task.execute(new String[]{str});
    }

    /**
     * ApacheのPOSTリクエスト非同期タスククラス
     *
     */
    private class PostTask extends AsyncTask {

        private String url;

        private HttpEntity body;

        private List cookies;

        /**
         * Stays ERR_REQUEST_FAULT for a non-200 status, and also for a 200 with an empty body,
         * because onResult treats an empty body as a failure.
         */
        private ResultCode errorCode = ResultCode.ERR_REQUEST_FAULT;

        public PostTask(String url, HttpEntity entity, List cookies) {
            this.url = url;
            this.body = entity;
            this.cookies = cookies;
        }

        private void saveCookies(List cookies) {
            // Only RegistRequest and TransferRequest persist credentials; other requests ignore
            // the received cookies.
            if (ApiRequest.this instanceof RegistRequest || ApiRequest.this instanceof TransferRequest) {
                String uuid = null;
                String cert = null;
                Iterator iterator = cookies.iterator();
                // Scans every cookie, and a later match overwrites an earlier one; continue skips
                // the uuid check once a cookie matched the cert name.
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    org.apache.http.cookie.Cookie cookie = (org.apache.http.cookie.Cookie) iterator.next();
                    if (cookie.getName().equals(PreferenceKey.CERT.getValue())) {
                        cert = cookie.getValue();
                        continue;
                    }
                    if (cookie.getName().equals(PreferenceKey.UUID.getValue())) {
                        uuid = cookie.getValue();
                    }
                } while (true);

                // Both values must be non-empty, otherwise nothing is stored.
                if (!StringUtils.isEmpty(uuid) && !StringUtils.isEmpty(cert)) {
                    int id = config.getDomainIndex();
                    // Index 0 stores under the plain keys; any other index n stores under the
                    // suffix "_n", e.g. index 2 gives "_2", keeping separate credentials per
                    // domain.
                    if (id == 0) {
                        CertStore.setUuid(uuid);
                        CookieStore.setStringPref(PreferenceKey.CERT, cert);
                    } else {
                        CertStore.setUuidForKey(uuid, String.format("_%d", Integer.valueOf(id)));
                        CookieStore.setStringPrefWithSuffix(PreferenceKey.CERT, String.format("_%d", Integer.valueOf(id)), cert);
                    }
                }
            }
        }

        protected String sendRequest(Void... args) {
            String ret = null;

            // A fresh client per request; it is shut down in finally, so no connections are
            // reused.
            DefaultHttpClient client = new DefaultHttpClient();

            HttpParams httpParams = client.getParams();
            httpParams.setParameter(CoreProtocolPNames.USER_AGENT, AppDelegate.getUserAgent());

            // Read from the instance fields, so a subclass can change them before send.
            HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

            //basic認証が必要な場合
            if (config.getBooleanProperty(SettingKey.IS_AUTHENTICATED.getKey())) {
                String id = config.getProperty(SettingKey.BASIC_AUTH_ID.getKey());
                String pw = config.getProperty(SettingKey.BASIC_AUTH_PW.getKey());
                String host = config.getDomain();

                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(id, pw);
                // Credentials apply to the configured domain on any port.
                AuthScope scope = new AuthScope(host, AuthScope.ANY_PORT);
                client.getCredentialsProvider().setCredentials(scope, credentials);
            }

            HttpPost httpPost = new HttpPost(url);

            httpPost.setEntity(body);

            //クライアントのCookieStoreを空にした上でセット
            client.getCookieStore().clear();
            // The client's store is cleared and cookies are sent only through this header, as
            // "name=value;" pairs, e.g. "a=1;b=2;"; an empty list gives an empty header value.
            StringBuilder sb = new StringBuilder();
            for (Object cookie : cookies) {
                sb.append(((org.apache.http.cookie.Cookie)cookie).getName());
                sb.append("=");
                sb.append(((org.apache.http.cookie.Cookie)cookie).getValue());
                sb.append(";");
            }
            httpPost.setHeader("Cookie", sb.toString());

            try {
                HttpResponse response = client.execute(httpPost);

                int statusCode = response.getStatusLine().getStatusCode();

                // Only 200 counts as success; otherwise ret stays null and onResult reports the
                // fault.
                if (statusCode == HttpStatus.SC_OK) {//レスポンスが返ってきた
                    ret = EntityUtils.toString(response.getEntity());
                    // The client's store now holds only cookies set by this response.
                    List cookieList = client.getCookieStore().getCookies();
                    saveCookies(cookieList);
                } else {//レスポンスが異常終了
                    Logger.logDebug("サーバからのレスポンス異常:", "statusCode", statusCode, "URL:", url);

                    this.errorCode = ResultCode.ERR_REQUEST_FAULT;
                }
            } catch (Exception e) {//リクエスト側で失敗
                Logger.logWarning("リクエストタイムアウトなどの例外");
                Logger.logErrorWithException(e.getMessage(), e);

                // Any exception, from the call, from reading the body or from saving cookies, is
                // reported as a timeout.
                this.errorCode = ResultCode.ERR_REQUEST_TIMEOUT;
            } finally {
                client.getConnectionManager().shutdown();
            }

            return ret;
        }

        @Override
        protected Object doInBackground(Object... args) {
            return sendRequest((Void[]) args);
        }

        protected void onResult(String response) {
            // Null or empty means failure and is reported with errorCode.
            if (!StringUtils.isEmpty(response)) {
                // レスポンスのjson文字列を解析する
                ApiRequest.this.executeJson(response);
            } else {
                // タイムアウトなどの時はエラーハンドル
                ApiRequest.this.handleFault(errorCode);
            }
        }

        @Override
        protected void onPostExecute(Object response) {
            // Runs on the UI thread after sendRequest returns.
            this.onResult((String) response);
        }
    }

    /**
     * リクエスト用のクッキーを構築
     *
     * @return Cookieのリスト
     */
    protected List buildCookies() {

        // Only name and value are copied from each WebView cookie; other attributes are dropped.
        List ret = new ArrayList();

        String domain = config.getDomain();
        // クッキーを取得
        String cookieString = CookieManager.getInstance().getCookie(domain);

        List cs = CookieParser.parseCookies(cookieString);
        for (Object c : cs) {
            Cookie cookie = new BasicClientCookie(((Cookie)c).getName(), ((Cookie)c).getValue());
            ret.add(cookie);
        }

        return ret;
    }

    /**
     * リクエストパラメータを構築。
     *
     * @return NameValuePairのリスト
     */
    protected List buildFormParams() {
        // No form fields by default; subclasses override this to add NameValuePair entries.
        return new ArrayList();
    }

    /**
     * リクエストを送信
     * @param showProgress プログレスダイアログの表示有無
     */
    public void send(boolean showProgress) {
        // Read later by handleResponse to decide whether to hide loading.
        this.progressShown = showProgress;

        if (showProgress && listener != null) {
            listener.showLoading();
        }

        try {
            // If building the body, cookies or URL throws, the error is logged, loading is hidden,
            // and neither onSuccess nor handleError is called.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(buildFormParams(), "utf-8");
            List cookies = buildCookies();

            String url = endpoint.getUrl();

            // Returns at once; results arrive through PostTask callbacks.
            new PostTask(url, entity, cookies).execute(new Void[0]);
        } catch (Exception e) {
            Logger.logErrorWithException(e.getMessage(), e);

            if (listener != null) {
                listener.hideLoading();
            }
        }
    }

    /**
     * 正常終了時の処理
     * @param response  レスポンスモデル
     */
    protected abstract void onSuccess(BaseResponse response);

    /**
     * エラー発生時の処理。
     * サブクラスで変更可能。
     *
     * <ul>
     *   <li>@SilentErrorアノテーションが定義されているリクエストクラスの場合、エラーダイアログを出しません。</li>
     *   <li>表示詳細メッセージがnullの場合、エラーダイアログを出しません。</li>
     * </ul>
     *
     * @param response エラーのレスポンスモデル
     */
    protected void handleError(ValueResponse response) {
        // The @NoErrorDialog check only suppresses the dialog; the loading view is still hidden
        // below.
        if (getClass().getAnnotation(NoErrorDialog.class) == null && listener != null) {
            String msg = response.value;
            // A null message shows no dialog, as with the empty ValueResponse from a parse
            // failure.
            if (msg != null) {
                listener.showErrorDialog(msg);
            }
        }

        // Called whenever a listener exists, even when send did not show loading.
        if (listener != null) {
            listener.hideLoading();
        }
    }

    /**
     * IO周り例外時の処理
     */
    protected void handleFault(ResultCode errCode) {
        // Builds an error response: value is the localized network error text when a listener
        // exists, otherwise null, so no dialog; resultCd comes from errCode.
        ValueResponse errRes = new ValueResponse();

        if (listener != null) {
            errRes.value = listener.getString(R.string.network_error);
        }
        errRes.resultCd = errCode.getCode();

        handleError(errRes);
    }
}
