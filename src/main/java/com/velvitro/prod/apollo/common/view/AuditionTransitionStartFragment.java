/*
 * Plays a two-stage crown animation on a loading layout. When it finishes, it reveals the
 * background image and notifies a callback supplied by the caller. When the first animation ends,
 * its listener starts the second on the same crown image. When the second ends, the background
 * becomes visible and animationEnd is called. No start notification is sent, and the final state
 * leaves the background shown. Teardown happens in onDestroy, so the sequence keeps running until
 * the fragment itself is destroyed, not just its view.
 */
package com.velvitro.prod.apollo.common.view;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.velvitro.prod.apollo.R;

import java.io.Serializable;

/**
 * オーディション用トランジッションダイアログ
 *
 */
public class AuditionTransitionStartFragment extends Fragment {
	private ImageView imgCrown;
	private ImageView imgBg;
	
	private AnimationCallback callback;
	
	private Animation anim1;
	private Animation anim2;
	
	public interface AnimationCallback extends Serializable{
		abstract void animationEnd();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_audition_loading, container, false);
		imgCrown = (ImageView)rootView.findViewById(R.id.loading_audtition);
		imgBg = (ImageView)rootView.findViewById(R.id.loading_audtition2);
		// Hidden at first so that it appears only after the second animation ends.
		imgBg.setVisibility(View.INVISIBLE);
		
		anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_audition_animation);
		anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_audition_animation3);
		
		// Requires an arguments Bundle; a missing or null "callback" entry only means no end
		// notification is sent.
		callback = (AnimationCallback)getArguments().getSerializable("callback");
		startLoadingAnimation();
		
		return rootView;
	}
	
	private void startLoadingAnimation() {
		anim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				imgCrown.startAnimation(anim2);
			}
		});
		
		anim2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				imgBg.setVisibility(View.VISIBLE);
				if (callback != null) {
					callback.animationEnd();
				}
			}
		});
		imgCrown.startAnimation(anim1);
	}
	
	private void stopLoadingAnimation() {
		if (anim1 != null) {
			anim1.cancel();
			anim1 = null;
		}
		if (anim2 != null) {
			anim2.cancel();
			anim2 = null;
		}
		callback = null;
	}
	
	@Override
	public void onDestroy() {
		stopLoadingAnimation();
		super.onDestroy();
	}
}
