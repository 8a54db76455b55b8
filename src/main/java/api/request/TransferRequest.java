/*
 * Calls the TRANSFER endpoint. It adds a UUID cookie to the inherited cookies and posts a single
 * form token that setToken must supply before the request is built.
 */
package api.request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;
import app.config.PreferenceKey;
import app.util.CertStore;

public abstract class TransferRequest extends ApiRequest {

    private String token;

    public TransferRequest(BaseActivity activity) {
        super(activity, ApiEndpoint.TRANSFER);
    }

    /**
     * Extends the superclass cookie list rather than replacing it. The cookie's name comes from
     * the UUID preference key and its value from CertStore.getUuid().
     */
    @Override
    protected List buildCookies() {
        List cookies = super.buildCookies();
        BasicClientCookie cookie = new BasicClientCookie(
                PreferenceKey.UUID.getValue(), CertStore.getUuid());
        cookies.add(cookie);
        return cookies;
    }

    /**
     * The token goes under the Struts transaction-token parameter name, so the value set through
     * setToken is echoed back under that exact key.
     */
    @Override
    protected List buildFormParams() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("org.apache.struts.taglib.html.TOKEN", this.token));
        return params;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
