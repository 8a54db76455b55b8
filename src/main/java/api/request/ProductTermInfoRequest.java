/*
 * Asks the PRODUCT_TERM_INFO endpoint for term product information, sending only nonageFlg. Call
 * setNonageFlg before the request is built, or the pair carries a null value.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public abstract class ProductTermInfoRequest extends ApiRequest {

    private String nonageFlg;

    public ProductTermInfoRequest(BaseActivity activity) {
        super(activity, ApiEndpoint.PRODUCT_TERM_INFO);
    }

    @Override
    protected List buildFormParams() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("nonageFlg", this.nonageFlg));
        return params;
    }

    public void setNonageFlg(String nonageFlg) {
        this.nonageFlg = nonageFlg;
    }
}
