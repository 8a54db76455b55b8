/*
 * Binds one SkuDetails into a Predicate that delegates to TermBillingActivity.isMatchingProduct,
 * so TermProductData elements can be filtered for the entry matching that listing. Arguments are
 * cast to TermProductData.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;
import com.velvitro.prod.apollo.net.response.TermProductData;
import com.velvitro.prod.apollo.scenes.billing.TermBillingActivity;

import java.util.function.Predicate;

public final class SkuDetailsTermPredicate implements Predicate {
    public final SkuDetails skuDetails;

    public SkuDetailsTermPredicate(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    @Override
    public final boolean test(Object product) {
        return TermBillingActivity.isMatchingProduct(this.skuDetails, (TermProductData) product);
    }
}
