/*
 * Renders each coin product row from ProductItemData and recycles row views. Two int flags decide
 * whether the sub display name is struck through. The item's eventFlg picks which badge shows, and
 * its productId picks the coin icon. isEnabled lets only available items respond to selection.
 */
package app.billing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.net.response.LimitedProductData;
import com.velvitro.prod.apollo.scenes.billing.ProductItemData;

import java.util.List;

/**
 * List adapter showing the purchasable coin products.
 */
public class ProductListAdapter extends ArrayAdapter {

    // Strikethrough display flags
    private int firstPurchaseFlag;
    /**
     * Like firstPurchaseFlag, only the value 1 has an effect. Either flag equal to 1 turns on the
     * strikethrough for rows that have a sub display name.
     */
    private int gradeCpCoinUpFlag;

    // Limited product data
    private LimitedProductData limitedProduct;
    private Context context;

    /**
     * Starts with no limited product. The two flags can be replaced later through the setters.
     */
    public ProductListAdapter(Context context, int res, List products, int firstPurchaseFlag, int gradeCpCoinUpFlag) {
        super(context, res, products);
        this.firstPurchaseFlag  = firstPurchaseFlag;
        this.gradeCpCoinUpFlag  = gradeCpCoinUpFlag;
        this.limitedProduct = null;
        this.context = context;
    }

    /**
     * The new value affects rows only when getView next runs for them, for example after
     * notifyDataSetChanged.
     */
    public void setFirstPurchaseFlag(int flag) {
        this.firstPurchaseFlag = flag;
    }
    public void setGradeCpCoinUpFlag(int flag) {
        this.gradeCpCoinUpFlag = flag;
    }
    public void setLimitedProduct(LimitedProductData data) {
        this.limitedProduct = data;
    }
    /**
     * Inflates a row only when no recycled view is passed in. It then resets every visual property
     * on each call, so a reused row does not keep state from an earlier item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductItemData item = (ProductItemData)getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.product_list_item, null);
        }
        // These views are looked up by id on every call; no holder caches them.
        TextView tv                                 = (TextView) convertView.findViewById(R.id.product_name);
        TextView sd                                 = (TextView) convertView.findViewById(R.id.product_subdisplay);
        TextView td                                 = (TextView) convertView.findViewById(R.id.product_desc);
        TextView pr                                 = (TextView) convertView.findViewById(R.id.product_price);
        ImageView icon                              = (ImageView) convertView.findViewById(R.id.coin_icon);
        ImageView product_item_flag_discount        = (ImageView) convertView.findViewById(R.id.product_item_flag_discount);
        ImageView product_item_flag_free            = (ImageView) convertView.findViewById(R.id.product_item_flag_free);

        tv.setText(item.title);
        td.setText(item.description);
        pr.setText(item.price);

        // Show the sub display name only when one is set
        if (!TextUtils.isEmpty(item.subDisplayName)) {
            // A row with a sub display name shows it, gives the title the "#e42d78" colour and
            // mutes the description. Without one, the colours swap and the sub view is GONE, which
            // frees its space.
            sd.setVisibility(View.VISIBLE);
            sd.setText(item.subDisplayName);
            td.setTextColor(Color.parseColor("#afaca7"));
            tv.setTextColor(Color.parseColor("#e42d78"));
        } else {
            sd.setVisibility(View.GONE);
            td.setTextColor(Color.parseColor("#e42d78"));
            tv.setTextColor(Color.parseColor("#000000"));
        }

         // Strike through by flag.
        Paint paintSd = sd.getPaint();
        // Example: subDisplayName "X", firstPurchaseFlag 0 and gradeCpCoinUpFlag 1 give a
        // strikethrough. An empty subDisplayName, or both flags set to something other than 1,
        // clears it.
        if(!item.subDisplayName.equals("") && (this.firstPurchaseFlag == 1 || this.gradeCpCoinUpFlag == 1)){
            paintSd.setFlags(sd.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            paintSd.setAntiAlias(true);
        } else {
            // Clearing the bit explicitly is needed because a recycled row may still carry the
            // strikethrough from a previous item.
            paintSd.setFlags(sd.getPaintFlags() &~ Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // eventFlg "2" shows the discount badge and "1" shows the free badge; any other value
        // hides both. INVISIBLE keeps each badge's space in the layout.
        if (item.eventFlg.equals("2")){
            product_item_flag_discount.setVisibility(View.VISIBLE);
            product_item_flag_free.setVisibility(View.INVISIBLE);
        } else if(item.eventFlg.equals("1")){
            product_item_flag_discount.setVisibility(View.INVISIBLE);
            product_item_flag_free.setVisibility(View.VISIBLE);
        } else {
            product_item_flag_discount.setVisibility(View.INVISIBLE);
            product_item_flag_free.setVisibility(View.INVISIBLE);
        }

        // Coin icon by product id
        switch (item.productId) {
            case "com.velvitro.android.cocoppaplay.002":
                icon.setImageResource(R.drawable.coin_icon_002);
                break;
            case "com.velvitro.android.cocoppaplay.003":
                icon.setImageResource(R.drawable.coin_icon_003);
                break;
            case "com.velvitro.android.cocoppaplay.004":
                icon.setImageResource(R.drawable.coin_icon_004);
                break;
            case "com.velvitro.android.cocoppaplay.005":
                icon.setImageResource(R.drawable.coin_icon_005);
                break;
            case "com.velvitro.android.cocoppaplay.006":
                icon.setImageResource(R.drawable.coin_icon_006);
                break;
            case "com.velvitro.android.cocoppaplay.007":
                icon.setImageResource(R.drawable.coin_icon_007);
                break;

            case "com.velvitro.android.cocoppaplay.021":
                icon.setImageResource(R.drawable.coin_icon_021);
                break;
            case "com.velvitro.android.cocoppaplay.022":
                icon.setImageResource(R.drawable.coin_icon_022);
                break;
            case "com.velvitro.android.cocoppaplay.023":
                icon.setImageResource(R.drawable.coin_icon_023);
                break;
        }

        return convertView;
    }

    /**
     * Rows whose item is not available report as disabled, so the list does not treat them as
     * clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        ProductItemData item = (ProductItemData)getItem(position);
        return item.isAvailable;
    }
}
