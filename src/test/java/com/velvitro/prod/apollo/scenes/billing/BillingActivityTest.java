/*
 * Drives BillingActivity opened from Main, with the store pricing three coin products. The first
 * test checks the list order and prices, the owned amount, the limited-product and first-purchase
 * notices, and a failed and then a successful purchase that reloads the screen. The second test
 * checks where the campaign banner, the grade panel and the footer links send the screen's web
 * view, and that the countdown timer ticks.
 */
package com.velvitro.prod.apollo.scenes.billing;

import static com.velvitro.prod.apollo.scenes.billing.BillingScreens.BASE;
import static com.velvitro.prod.apollo.scenes.billing.BillingScreens.ID;
import static com.velvitro.prod.apollo.scenes.billing.BillingScreens.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.billingclient.api.BillingStore;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.scenes.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GameServer;
import testsupport.Harness;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    /** The listed products as "id-suffix price". */
    private static List<String> products(BillingActivity b) {
        // Rows that are not ProductItemData are skipped, so headers and the footer do not appear
        // in the result. Each product id loses the shared ID prefix; for example
        // "com.velvitro.android.cocoppaplay.021" at ¥1200 becomes "021 ¥1200".
        List<String> out = new ArrayList<>();
        for (int i = 0; i < b.productListView.getCount(); i++) {
            Object item = b.productListView.getItemAtPosition(i);
            if (item instanceof ProductItemData) {
                ProductItemData p = (ProductItemData) item;
                out.add(p.productId.substring(ID.length()) + " " + p.price);
            }
        }
        return out;
    }

    private static BillingActivity openLoaded() throws Exception {
        // The store is given products 002, 003 and 021 at 120, 360 and 1200 yen, in that order.
        MainActivity main = BillingScreens.openMain("002", 120, "003", 360, "021", 1200);
        BillingActivity b = BillingScreens.open(main, "billing");
        // The list fills only after the server's products and the store's prices have been loaded.
        assertTrue(Harness.pump(() -> !products(b).isEmpty(), 8000));
        return b;
    }

    @Test
    public void listsTheServersProductsAtStorePricesAndBuysOne() throws Exception {
        BillingActivity b = openLoaded();
        // 021 comes first even though the store was given it last, so the order follows the server
        // rather than the store.
        assertEquals(Arrays.asList("021 ¥1200", "002 ¥120", "003 ¥360"), products(b));
        TextView own = b.findViewById(R.id.Billing_ownAmount);
        View limited = b.findViewById(R.id.Billing_limitedProductLayout);
        View firstNotice = b.findViewById(R.id.Billing_firstPur_layout);
        assertEquals("0", own.getText().toString());
        assertEquals(View.VISIBLE, limited.getVisibility());
        assertEquals(View.VISIBLE, firstNotice.getVisibility());

        // the store's flow ends unpaid: nothing is registered, nothing completes
        b.productListView.performItemClick(null, 1, 1);
        // The condition is never true, so this only lets 300 ms of background work run before the
        // test checks that nothing happened.
        Harness.pump(() -> false, 300);
        assertTrue(GameServer.purchases().isEmpty());
        assertNull(Harness.dialog(b, "billingComplete"));

        BillingStore.succeedNextPurchase();
        // Position 0 is 021, the limited product, which is listed first.
        b.productListView.performItemClick(null, 0, 0);
        assertTrue(Harness.pump(() -> Harness.dialog(b, "billingComplete") != null, 8000));
        assertEquals(1, GameServer.purchases().size());
        assertEquals(ID + "021 coins", GameServer.purchases().get(0).productId + " " + GameServer.purchases().get(0).kind);
        assertTrue(BillingStore.getOwnedPurchases().isEmpty());
        // reloaded: the once-only limited product is gone, its banner and the first-purchase notice too
        assertTrue(Harness.pump(() -> products(b).size() == 2, 8000));
        assertEquals("1500", own.getText().toString());
        assertEquals(View.GONE, limited.getVisibility());
        assertEquals(View.GONE, firstNotice.getVisibility());
        // After the purchase the web view shows the grade popup page.
        assertEquals(BASE + "billing/grade/popup", loaded(b.webView));
    }

    @Test
    public void countdownBannerGradePanelAndFooterPagesOpenWhatTheyName() throws Exception {
        BillingActivity b = openLoaded();
        ListAdapter list = b.productListView.getAdapter();
        // The footer is the adapter's last row. Its banner becomes visible only after loading, so
        // the test waits for it.
        View footer = list.getView(list.getCount() - 1, null, b.productListView);
        View banner = footer.findViewById(R.id.Billing_banner_image);
        assertTrue(Harness.pump(() -> banner.getVisibility() == View.VISIBLE, 8000));
        banner.performClick();
        assertEquals(BASE + "billing/coin/campaign", loaded(b.webView));
        TextView timer = b.findViewById(R.id.Billing_timerLimit);
        String start = timer.getText().toString();
        // The countdown starts in the 47th hour. Waiting up to 5 s for the text to change shows
        // that the timer updates.
        assertTrue(start, start.matches("47:\\d\\d:\\d\\d"));
        assertTrue(Harness.pump(() -> !timer.getText().toString().equals(start), 5000));

        assertEquals(View.VISIBLE, b.findViewById(R.id.Billing_gradeCp_layout).getVisibility());
        // The grade panel is shown, and it names the next grade as "Gr.2".
        assertEquals("Gr.2", ((TextView) b.findViewById(R.id.Billing_next_grade_text)).getText().toString());
        b.findViewById(R.id.Billing_termBill_button).performClick();
        assertEquals(BASE + "billing/grade/detail", loaded(b.webView));
        b.findViewById(R.id.Billing_question_btn).performClick();
        assertEquals(BASE + "billing/grade/info", loaded(b.webView));

        // Each footer link loads a different page: the status link loads the billing detail info
        // page, and the other two load pages whose html parameter is asf or asct.
        footer.findViewById(R.id.Billing_status).performClick();
        assertTrue(loaded(b.webView), loaded(b.webView).startsWith(BASE + "billing/detail/info?"));
        footer.findViewById(R.id.Billing_fund).performClick();
        assertTrue(loaded(b.webView), loaded(b.webView).contains("html=asf"));
        footer.findViewById(R.id.Billing_asct).performClick();
        assertTrue(loaded(b.webView), loaded(b.webView).contains("html=asct"));
    }
}
