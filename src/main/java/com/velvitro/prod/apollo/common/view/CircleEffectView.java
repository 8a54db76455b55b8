/*
 * Plays a looping circle effect at a point given in unscaled layout coordinates. showCircleEffect
 * converts the point to screen pixels with ScreenMetrics, picks the image by type, and starts a
 * set of scale, fixed-position translate and fade animations. These repeat until hide clears them
 * and makes the view invisible.
 */
package com.velvitro.prod.apollo.common.view;

import com.velvitro.prod.apollo.R;

import app.util.Logger;
import app.util.ScreenMetrics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class CircleEffectView extends ImageView {
	
	public CircleEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void hide() {
		if (this.getVisibility() != View.VISIBLE) {
			return;
		}
		this.clearAnimation();
		this.setVisibility(View.INVISIBLE);
		this.invalidate();
	}

	public void showCircleEffect(int circle_type, float original_x, float original_y) {

		Logger.logDebug("[showCircleEffect] original_x: " + original_x + ", original_y: " + original_y);
		
		// Centres the view on the scaled point, halving the width with integer division: x 100,
		// scaleX 2 and width 80 give 200 - 40 = 160. The y value also adds offsetY and a fixed 70
		// pixels. Because each from value equals its to value, the translation holds the view in
		// place rather than moving it.
		float from_x = (original_x * ScreenMetrics.scaleX) - (this.getWidth() / 2);
		float to_x = from_x;
		float from_y = ( (original_y * ScreenMetrics.scaleY) + ScreenMetrics.offsetY) - (this.getHeight() / 2) + 70;
		float to_y = from_y;
		
		ScaleAnimation scale_anime =
				new ScaleAnimation(
						0.1f, 1.4f, 0.1f, 1.4f,
						Animation.RELATIVE_TO_SELF,0.5f,
						Animation.RELATIVE_TO_SELF,0.5f);
		scale_anime.setDuration(1000);
		scale_anime.setInterpolator(new DecelerateInterpolator(1.4f));
		scale_anime.setRepeatCount(Animation.INFINITE);
		
		TranslateAnimation trans_anime = new TranslateAnimation(from_x, to_x, from_y, to_y);
		trans_anime.setDuration(1000);
		trans_anime.setStartOffset(0);
		trans_anime.setRepeatCount(Animation.INFINITE);
		
		// The fade starts 800 ms in and lasts 200 ms, so it fills the last fifth of the one-second
		// cycle shared with the scale and translate animations.
		AlphaAnimation alpha_anime = new AlphaAnimation(1,0);
		alpha_anime.setDuration(200);
		alpha_anime.setStartOffset(800);
		alpha_anime.setRepeatCount(Animation.INFINITE);
		
		// Any type other than 2 falls back to the first image.
		switch (circle_type) {
			case 1:
				this.setImageResource(R.drawable.circle_effect_1);
				break;
			case 2:
				this.setImageResource(R.drawable.circle_effect_2);
				break;
			default:
				this.setImageResource(R.drawable.circle_effect_1);
				break;
		}
		
		// Passing false lets each child animation keep its own interpolator and timing.
		AnimationSet anime_set = new AnimationSet(false);
		anime_set.addAnimation(scale_anime);
		anime_set.addAnimation(trans_anime);
		anime_set.addAnimation(alpha_anime);
	
		this.startAnimation(anime_set);
		this.setVisibility(View.VISIBLE);
	}

}
