/*
 * Custom RelativeLayout button that swaps its main image between on and off resources and shows a
 * badge only while on. The constructor reads the two image resource IDs from styled attributes and
 * calls init. init inflates the layout named by getLayoutResouceId, looks up the image views and
 * switches the button on. Subclasses can pick another layout by overriding getLayoutResouceId and
 * extend init, setOn and setOff. The wrapped click listener passes clicks on only while isOn is
 * true.
 */
package com.velvitro.prod.apollo.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvitro.prod.apollo.R;

/**
 * 画像操作のカスタムボタン
 *
 */
public class NavigationView extends RelativeLayout{

	protected ImageView navi;
	protected ImageView badge;
	
	protected int onImageResId;
	protected int offImageResId;
	
	protected boolean isOn;
	protected boolean isShowBadge;
	
	/**
	 * NavigationViewのコンストラクタ
	 * 
	 * @param context
	 * @param attrs
	 */
	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigationView);
		// Indexes 0 and 1 follow the attribute order of the NavigationView styleable: the on image
		// comes first and the off image second. A missing attribute yields 0.
		init(context, typedArray.getResourceId(0, 0), typedArray.getResourceId(1, 0));
		typedArray.recycle();
	}
	
	/**
	 * 初期化処理
	 * 
	 * @param context
	 * @param mainOn  mainアイコンのOn時のリソースID
	 * @param mainOff mainアイコンのOff時のリソースID
	 */
	protected void init(Context context, int mainOn, int mainOff) {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(getLayoutResouceId(), this);
		
		navi = (ImageView)findViewById(R.id.navi_main);
		badge = (ImageView)findViewById(R.id.navi_badge);
		badge.setVisibility(View.INVISIBLE);
		onImageResId = mainOn;
		offImageResId = mainOff;
		// isOn starts false, so this call applies the on image; the badge stays hidden because
		// isShowBadge is still false.
		setOn();
	}
	
	/**
	 * オンオフ時のクリックイベント設定用
	 */
	@Override
	public void setOnClickListener(final OnClickListener l) {
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offになっているときは処理しない
				if (isOn) {
					l.onClick(v);
				}
			}
		});
	}
	
	/**
	 * ボタンの選択時動作(mainアイコンをOn時の画像にする)
	 * 
	 */
	public void setOn() {
		// Only the change from off to on updates the image and badge; calling it again while on
		// does nothing.
		if (!isOn) {
			this.isOn = true;
			navi.setImageResource(onImageResId);
			// バッチが表示設定になっているときのみオンにする
			if(isShowBadge){
				badge.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * ボタンの非選択時動作(mainアイコンがOff時の画像になります)
	 * 
	 */
	public void setOff() {
		if (isOn) {
			this.isOn = false;
			navi.setImageResource(offImageResId);
			badge.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * バッチを表示する
	 * 
	 */
	public void setBadgeOn() {
		this.isShowBadge = true;
		if(isOn){
			badge.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * バッチを消す
	 * 
	 */
	public void setBadgeOff() {
		this.isShowBadge = false;
		badge.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * リソースIDを取得する
	 * 
	 * @return XMLのリソースID
	 */
	protected int getLayoutResouceId() {
		return R.layout.view_navigation;
	}
	
	/**
	 * サイズの指定
	 * 
	 * @param naviSize
	 * @param scale
	 */
	public void setSize(int naviSize, float scale) {

		//メイン画像表示位置設定
		RelativeLayout.LayoutParams naviParams = (RelativeLayout.LayoutParams) navi.getLayoutParams();
		naviParams.width = naviSize;
		naviParams.height = naviSize;
		naviParams.leftMargin = (int)(10 * scale);
		naviParams.topMargin = (int)(10 * scale);
		naviParams.rightMargin = (int)(10 * scale);
		naviParams.bottomMargin = (int)(10 * scale);
		
		//バッチ位置設定
		RelativeLayout.LayoutParams badgeParams = (RelativeLayout.LayoutParams) badge.getLayoutParams();
		// With naviSize 100 and scale 2.0, the main image is 100 by 100 with 20-pixel margins, and
		// the badge is 25 by 25 with 20-pixel top and right margins.
		badgeParams.width = naviSize / 4;
		badgeParams.height = naviSize / 4;
		badgeParams.topMargin = (int)(10 * scale);
		badgeParams.rightMargin = (int)(10 * scale);
	}
}
