/*
 * Adapts BillingActivity.matchesProduct into a Predicate bound to one SkuDetails, so ProductData
 * elements can be filtered for the one matching that store listing. Each tested element is cast to
 * ProductData.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;
import com.velvitro.prod.apollo.net.response.ProductData;
import com.velvitro.prod.apollo.scenes.billing.BillingActivity;

import java.util.function.Predicate;

public final class SkuDetailsProductPredicate implements Predicate {
    public final SkuDetails skuDetails;

    public SkuDetailsProductPredicate(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    @Override
    public final boolean test(Object product) {
        return BillingActivity.matchesProduct(this.skuDetails, (ProductData) product);
    }
}
