/*
 * Checks for an app update by posting the current versionName to the UPDATE_CHECK endpoint.
 * setVersionName fills the value that buildFormParams sends.
 */
package api.request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

/**
 * アプリアップデートチェック API.
 * @see ApiEndpoint#UPDATE_CHECK
 */
public abstract class UpdateCheckRequest extends ApiRequest {

    private String versionName;

    public UpdateCheckRequest(BaseActivity activity) {
        super(activity, ApiEndpoint.UPDATE_CHECK);
    }


    /**
     * Sends a single pair, whose value is null if setVersionName was never called.
     */
    @Override
    protected List buildFormParams() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("versionName", this.versionName));
        return params;
    }


    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
