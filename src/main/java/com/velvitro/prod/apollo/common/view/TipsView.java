/*
 * Inflates a tip bubble made of an icon, message text and a blinking arrow, and places it
 * horizontally centred at a scaled top offset. show fills in the text, font and icon, positions
 * the view through the shared tipParams, and starts or stops the arrow blink. hide makes the
 * bubble invisible and cancels the blink. setSize resizes the icon, text and arrow from their
 * current size and stores the scale that show later applies to the top margin.
 */
package com.velvitro.prod.apollo.common.view;

import com.velvitro.prod.apollo.R;

import app.util.ScreenMetrics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class TipsView extends RelativeLayout {

	private TextView messageView;
	private ImageView iconView;
	private ImageView arrowView;

	private Animation blinkAnimation;
	private String locale;

	public float scale = 1.0f;
	/**
	 * Maps icon numbers 1 to 10 to drawables. Any other number yields -1, and show then keeps
	 * whatever icon is already displayed.
	 */
	private int getIconResource(int number) {
		switch (number) {
			case 1:
				return R.drawable.tips_icon_1;
			case 2:
				return R.drawable.tips_icon_2;
			case 3:
				return R.drawable.tips_icon_3;
			case 4:
				return R.drawable.tips_icon_4;
			case 5:
				return R.drawable.tips_icon_5;
			case 6:
				return R.drawable.tips_icon_6;
			case 7:
				return R.drawable.tips_icon_7;
			case 8:
				return R.drawable.tips_icon_8;
			case 9:
				return R.drawable.tips_icon_9;
			case 10:
				return R.drawable.tips_icon_10;
			default:
				return -1;
		}
	}

	public TipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tips_view, this);
		messageView = (TextView) findViewById(R.id.tips_message);
		iconView = (ImageView) findViewById(R.id.tips_icon);
		arrowView = (ImageView) findViewById(R.id.tips_arrow);

		// Fades the arrow in over 600 ms and back out again, repeating until it is cancelled or
		// reset.
		blinkAnimation = new AlphaAnimation(0f, 1f);
		blinkAnimation.setDuration(600);
		blinkAnimation.setRepeatMode(Animation.REVERSE);
		blinkAnimation.setRepeatCount(Animation.INFINITE);

		// Created once and reused by every show call, so only topMargin changes from one tip to
		// the next.
		tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	}

	public void hide() {
		if (this.getVisibility() != View.VISIBLE) {
			return;
		}
		this.setVisibility(View.INVISIBLE);
		if(blinkAnimation != null){
			blinkAnimation.cancel();
		}
	}

	RelativeLayout.LayoutParams tipParams;

	public void show(int iconId, String message, int top, boolean blink) {
		messageView.setText(Html.fromHtml(message));
		messageView.setTextColor(Color.rgb(0xff,0xff,0xff));

		// Takes the language part of the default locale, so ja_JP gives ja.
		locale = Locale.getDefault().toString().split("_")[0];

		if ("ja".equals(locale)) {
			messageView.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			// Every other language loads arial.ttf from the app assets on each show call.
			messageView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "arial.ttf"), Typeface.BOLD);	
		}

		if(this.getIconResource(iconId) != -1){
			iconView.setImageResource(this.getIconResource(iconId));
		}

		// The offset is added before scaling, so it is scaled too: top 100, offsetY 20 and scale
		// 1.5 give a topMargin of 180.
		top += ScreenMetrics.offsetY;

		tipParams.topMargin = (int)(top*scale);
		this.setLayoutParams(tipParams);

		this.setVisibility(View.VISIBLE);

		if (blink) {
			arrowView.setVisibility(View.VISIBLE);
			arrowView.startAnimation(blinkAnimation);
		} else {
			arrowView.setVisibility(View.INVISIBLE);
			blinkAnimation.reset();
		}
	}

	public void setSize(float newScale){
		if(scale == newScale){
			return;
		}else{
			this.scale = newScale;
		}

		// Unlike ArrowView, the new scale multiplies the icon's current size directly instead of
		// using the ratio to the old scale.
		int width = (int)(iconView.getWidth()*newScale);
		int height = (int)(iconView.getHeight()*newScale);

		RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams)iconView.getLayoutParams(); 
		r.width = width;
		r.height = height;

		// Text size is one eighth of the scaled icon height in pixels, so an icon 160 pixels high
		// gives 20-pixel text. The right padding is a third of the scaled icon width.
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (height / 8));
		messageView.setPadding((int)(40*newScale), (int)(20*newScale), width/3, (int)(20*newScale));

		r = (RelativeLayout.LayoutParams)arrowView.getLayoutParams(); 
		r.width = (int)(arrowView.getWidth() * newScale);
		r.height = (int)(arrowView.getHeight() * newScale);
		r.rightMargin = (int)(width/3.5);
		r.bottomMargin = (int)(30*newScale);

	}

}
