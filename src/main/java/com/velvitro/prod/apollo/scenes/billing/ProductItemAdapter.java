/*
 * Binds a list of ProductItemData rows into the billing product list, inflating
 * R.layout.row_billing_product or reusing a recycled row. Two integer flags, given in the
 * constructor and replaceable through the setters, change every row. A value of 1 in gradeCpCoinUp
 * strikes through the subtitle and, together with firstPurchaseFlg, decides whether the sale badge
 * shows. Items whose isAvailable is false produce rows that cannot be clicked.
 */
package com.velvitro.prod.apollo.scenes.billing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitro.prod.apollo.R;

import java.util.List;

public class ProductItemAdapter extends ArrayAdapter<ProductItemData> {
	/**
	 * Only the value 1 counts as on for either flag; any other value is treated as off.
	 */
	private int gradeCpCoinUp;
	private int firstPurchaseFlg;
	private Context mContext;

	public ProductItemAdapter(final Context context, final int textViewResourceId, final List<ProductItemData> objects, int firstPurchaseFlg, int gradeCpCoinUp) {
		super(context, textViewResourceId, objects);
		this.firstPurchaseFlg = firstPurchaseFlg;
		this.gradeCpCoinUp = gradeCpCoinUp;
		this.mContext = context;
	}
	/**
	 * A new value is used only when getView next binds a row, so rows already on screen keep their
	 * old look until they are redrawn.
	 */
	public void setFirstPurchaseCompFlg(int firstPurchaseFlagToBeSet)  {
		this.firstPurchaseFlg = firstPurchaseFlagToBeSet;
	}
	public void setGradeCpCoinUp(int flagToBeSet){
		this.gradeCpCoinUp = flagToBeSet;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		ProductItemData itemData = this.getItem(position);

		// A recycled row keeps the colours, visibility and paint flags of its previous item, so
		// every branch below sets each of them again rather than only setting what differs from
		// the default.
		View v;
		// 自分でViewを生成することもできる
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_billing_product, null);
		} else {
			v = convertView;
		}
		TextView txtTitle = (TextView) v.findViewById(R.id.ProductListItem_title);
		TextView txtSubTitle = (TextView) v.findViewById(R.id.ProductListItem_subTitle);
		TextView txtDescription = (TextView) v.findViewById(R.id.ProductListItem_txtDescription);
		TextView txtAmount = (TextView) v.findViewById(R.id.ProductListItem_amount);


		ImageView coinIcon = (ImageView)v.findViewById(R.id.coin);
		ImageView sale = (ImageView)v.findViewById(R.id.sale);

		txtTitle.setText(itemData.title);
		txtDescription.setText(itemData.description);
		txtAmount.setText(itemData.price);

		// TextUtils.isEmpty is true for both null and an empty string, so either one hides the
		// subtitle; a non-empty subDisplayName shows it and swaps the colour roles of the title
		// and description.
		if(!TextUtils.isEmpty(itemData.subDisplayName)){
			txtSubTitle.setVisibility(View.VISIBLE);
			txtSubTitle.setText(itemData.subDisplayName);
			txtDescription.setTextColor(Color.parseColor("#afaca7"));
			txtTitle.setTextColor(Color.parseColor("#e42d78"));
		}else{
			txtSubTitle.setVisibility(View.GONE);
			txtDescription.setTextColor(Color.parseColor("#e42d78"));
			txtTitle.setTextColor(Color.parseColor("#000000"));
		}
		
		// The paint belongs to the TextView itself, so the strike-through flag must be cleared in
		// the else branch, or a recycled row would keep the line from an earlier item.
		TextPaint textPaint = txtSubTitle.getPaint();
		if(gradeCpCoinUp == 1){
			//取消線をつける
			textPaint.setFlags(txtSubTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			textPaint.setAntiAlias(true);
		}else{
			textPaint.setFlags(txtSubTitle.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG));
		}
		

		
		// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
		// between sale and non-sale states.
		if(firstPurchaseFlg == 1 || gradeCpCoinUp == 1){
			sale.setVisibility(View.VISIBLE);
		}else{
			sale.setVisibility(View.INVISIBLE);
		}


		// The icon depends on the row position, not on the item data; every position from 5 upward
		// gets the same last icon, so position 7 falls through to default and shows the same image
		// as position 5.
		switch(position) {
			case 0:
				coinIcon.setImageResource(R.drawable.thum_8c);
				break;
			case 1:
				coinIcon.setImageResource(R.drawable.thum_42c);
				break;
			case 2:
				coinIcon.setImageResource(R.drawable.thum_88c);
				break;
			case 3:
				coinIcon.setImageResource(R.drawable.thum_196c);
				break;
			case 4:
				coinIcon.setImageResource(R.drawable.thum_500c);
				break;
			case 5:
				coinIcon.setImageResource(R.drawable.thum_900c);
				break;
			default:
				coinIcon.setImageResource(R.drawable.thum_900c);
				break;
		}


		return v;
	}


	/**
	 * The ListView asks this per row, so a row whose item has isAvailable false cannot be selected
	 * or clicked.
	 */
	@Override
	public boolean isEnabled(final int position) {
		ProductItemData data = this.getItem(position);
		return (data.isAvailable);
	}
}
