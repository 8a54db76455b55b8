// The store behind the Play Billing stand-in.
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Only tests call its public methods (to give it
 * products, make the next purchase flow succeed, give owned purchases, reset it); the app never
 * does. Left alone it knows no product, owns no purchase and no flow succeeds. State is static so
 * a test can arrange it before a screen creates its client.
 */
public final class BillingStore {
    private static final Map<String, SkuDetails> skuDetails = new LinkedHashMap<>();
    private static final Map<String, ProductDetails> productDetails = new LinkedHashMap<>();
    private static final List<Owned> owned = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();
    private static boolean nextPurchaseSucceeds;

    private BillingStore() {
    }

    /** Makes the store know a SKU, read from its store JSON; returns it. */
    public static synchronized SkuDetails addSkuDetails(String json) throws JSONException {
        SkuDetails details = new SkuDetails(json);
        skuDetails.put(details.getSku(), details);
        return details;
    }

    /** Makes the store know a product (ProductDetails JSON); returns it. */
    public static synchronized ProductDetails addProductDetails(String json) throws JSONException {
        ProductDetails details = new ProductDetails(json);
        productDetails.put(details.getProductId(), details);
        return details;
    }

    /** Makes the next purchase flow of a known product succeed (once). */
    public static synchronized void succeedNextPurchase() {
        nextPurchaseSucceeds = true;
    }

    /** Gives an owned, unacknowledged purchase of productId ("inapp" or "subs"); returns it. */
    public static synchronized Purchase addOwnedPurchase(String packageName, String productId, String productType) {
        Purchase purchase = newPurchase(packageName, productId);
        owned.add(new Owned(productType, purchase));
        return purchase;
    }

    /** The purchases owned now, of every type. */
    public static synchronized List<Purchase> getOwnedPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (Owned o : owned) {
            purchases.add(o.purchase);
        }
        return purchases;
    }

    /** Forgets every product and purchase and the pending success. */
    public static synchronized void reset() {
        skuDetails.clear();
        productDetails.clear();
        owned.clear();
        nextPurchaseSucceeds = false;
    }

    static synchronized List<SkuDetails> findSkuDetails(List<String> skus, String type) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : new LinkedHashSet<>(skus)) {
            SkuDetails details = skuDetails.get(sku);
            if (details != null && details.getType().equals(type)) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized List<ProductDetails> findProductDetails(List<QueryProductDetailsParams.Product> products) {
        List<ProductDetails> found = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (QueryProductDetailsParams.Product product : products) {
            ProductDetails details = productDetails.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType) && seen.add(product.productId)) {
                found.add(details);
            }
        }
        return found;
    }

    /** The type of a known product, or null when the store does not know it. */
    static synchronized String typeOf(String productId) {
        if (skuDetails.containsKey(productId)) {
            return skuDetails.get(productId).getType();
        }
        if (productDetails.containsKey(productId)) {
            return productDetails.get(productId).getProductType();
        }
        return null;
    }

    static synchronized List<Purchase> ownedPurchases(String productType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Owned o : owned) {
            if (o.productType.equals(productType)) {
                purchases.add(o.purchase);
            }
        }
        return purchases;
    }

    /**
     * Ends a flow of a known product: a new owned purchase when a success was arranged (replacing
     * the subscription of oldPurchaseToken, if any), else null.
     */
    static synchronized Purchase purchase(String packageName, String productId, String productType, String oldPurchaseToken) {
        if (!nextPurchaseSucceeds) {
            return null;
        }
        nextPurchaseSucceeds = false;
        if (oldPurchaseToken != null) {
            remove(oldPurchaseToken);
        }
        Purchase purchase = newPurchase(packageName, productId);
        owned.add(new Owned(productType, purchase));
        return purchase;
    }

    /** Removes the owned purchase of the token; false when none is owned. */
    static synchronized boolean consume(String purchaseToken) {
        return remove(purchaseToken);
    }

    /** Marks the owned purchase of the token acknowledged; false when none is owned. */
    static synchronized boolean acknowledge(String purchaseToken) {
        for (Owned o : owned) {
            if (o.purchase.getPurchaseToken().equals(purchaseToken)) {
                try {
                    o.purchase = signed(new JSONObject(o.purchase.getOriginalJson()).put("acknowledged", true));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }
        }
        return false;
    }

    private static boolean remove(String purchaseToken) {
        for (Iterator<Owned> it = owned.iterator(); it.hasNext(); ) {
            if (it.next().purchase.getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** A purchase with a fresh order id and token, its JSON and a signature made up for it. */
    private static Purchase newPurchase(String packageName, String productId) {
        byte[] token = new byte[48];
        random.nextBytes(token);
        String orderId = String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d",
                random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
        try {
            return signed(new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", Base64.encodeToString(token, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING))
                    .put("quantity", 1)
                    .put("acknowledged", false));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The purchase of the JSON, signed with a digest of it. */
    private static Purchase signed(JSONObject json) throws JSONException {
        String text = json.toString();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            // Play signs purchase JSON with the app's RSA key. This Base64 SHA-256 digest matches
            // no public key, so an RSA signature check of these purchases fails.
            return new Purchase(text, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An owned purchase and its product type. */
    private static final class Owned {
        final String productType;
        Purchase purchase;

        Owned(String productType, Purchase purchase) {
            this.productType = productType;
            this.purchase = purchase;
        }
    }
}
