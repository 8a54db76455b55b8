package product;

import com.android.billingclient.api.SkuDetails;

import java.util.function.Function;

/**
 * Maps a SkuDetails to its sku, the key of BillingActivity's map of SKU details.
 */
public final class SkuDetailsKeyMapper implements Function<SkuDetails, String> {

    @Override
    public String apply(SkuDetails skuDetails) {
        // A null SkuDetails throws here. Equal skus map to the same key.
        return skuDetails.getSku();
    }
}
