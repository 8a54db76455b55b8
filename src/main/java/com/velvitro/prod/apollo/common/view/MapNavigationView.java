/*
 * Navigation button that adds a sale icon, shown only while the button is on and sale display is
 * enabled. isShowSale records the request, and the on/off and sale on/off methods combine it with
 * the inherited isOn state to set the icon's visibility.
 */
package com.velvitro.prod.apollo.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvitro.prod.apollo.R;

/**
 * マップ画面下部の共通メニュー表示用クラス
 *
 */
public class MapNavigationView extends NavigationView {

	private ImageView saleIcon;
	
	private boolean isShowSale;
	
	 public MapNavigationView(Context context, AttributeSet attrs) {
		 super(context, attrs);
	 }
	
	/**
	 * Runs from the NavigationView constructor. saleIcon is looked up only after super.init
	 * returns, and the setOn call made inside super.init never touches it because isShowSale is
	 * still false then.
	 */
	protected void init(Context context, int mainOn, int mainOff) {
		super.init(context, mainOn, mainOff);
		saleIcon = (ImageView) findViewById(R.id.sale_icon);
	}

	/**
	 * Onにする(SALE表示設定時はアイコンも表示)
	 * 
	 */
	public void setOn() {
		super.setOn();
		if (isShowSale) {
			saleIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Offにする(SALEアイコンは消す)
	 * 
	 */
	public void setOff() {
		super.setOff();
		saleIcon.setVisibility(View.GONE);
	}
	
	/**
	 * 「お宝特典/SALE」アイコンを表示
	 * 
	 */
	public void setSaleOn() {
		isShowSale = true;
		if (isOn) {
			saleIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 「お宝特典/SALE」アイコンを消す
	 * 
	 */
	public void setSaleOff() {
		isShowSale = false;
		saleIcon.setVisibility(View.GONE);
	}

	/**
	 * 子クラス用レイアウトIdの取得
	 * 
	 * @return レイアウトId
	 */
	protected int getLayoutResouceId() {
		return R.layout.view_map_navigation;
	}

	/**
	 * サイズの指定
	 * 
	 * @param naviSize
	 * @param scale
	 */
	public void setSize(int naviSize, float scale) {
		super.setSize(naviSize, scale);

		//お宝特典/SALE表示
		RelativeLayout.LayoutParams saleParams = (RelativeLayout.LayoutParams) saleIcon.getLayoutParams();
		saleParams.width = naviSize;
		// With naviSize 100 the icon is 100 wide and 20 high; scale 2.0 gives 20-pixel side
		// margins.
		saleParams.height = naviSize / 5;
		saleParams.leftMargin = (int)(10 * scale);
		saleParams.rightMargin = (int)(10 * scale);
	}
	
}
