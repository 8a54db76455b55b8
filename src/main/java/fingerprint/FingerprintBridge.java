package fingerprint;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.commons.lang.StringUtils;

/**
 * JavaScript Bridge - Connects WebView for collecting fingerprint 
 * and Android Code that requested fingerprint.
 *
 */
public class FingerprintBridge {
	
	private String fingerprintId;
	private FingerprintListener listener; 
	private FingerprintConfig config;
	private String timestamp = "";
	private String baseUrl = "";
	
	public FingerprintBridge() {
		super();
		fingerprintId = "";
		timestamp = "";
		baseUrl = "";
	}

	public final void setListener(final FingerprintListener listener) {
		this.listener = listener;
	}
	
	public final void setConfig(final FingerprintConfig config) {
		this.config = config;
	}
	
	/**
	 * Creates a WebView that runs the collector page with this object exposed as the "droid" JavaScript bridge.
	 */
	public final void loadCollector(Context ctx) {	
		final WebView webView = new WebView(ctx);
		
		webView.getSettings().setJavaScriptEnabled(true);
		// Only methods marked @JavascriptInterface, such as setFingerprintId, are callable from
		// the page.
		webView.addJavascriptInterface(this, "droid");
		// Nothing is loaded until setBaseUrl gives a non-empty value, so call it before this
		// method.
		if (!StringUtils.isEmpty(baseUrl)) {
			webView.loadUrl(baseUrl + "/view/collect.html");
		}
	}
	
	public final void setBaseUrl(final String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	/**
	 * Called by the collector page; stores the id and, when positive, the timestamp,
	 * then passes both on to the listener together with the config.
	 * @param fingerprint id
	 * @param timestamp
	 */
	@JavascriptInterface
	public void setFingerprintId(String fingerprint, long timestamp) {
		fingerprintId = fingerprint;
		// A zero or negative timestamp keeps the previous value, which starts as an empty string.
		if (timestamp > 0) this.timestamp = Long.toString(timestamp);
		// The listener must be set before the page calls back; this call does not check for null.
		// Config may still be null if never set.
		listener.onFingerprintResult(config, fingerprintId, this.timestamp);
	}
}
