/*
 * Plays a two-stage crown animation on a loading layout and reports its start and end to a
 * callback supplied by the caller. onCreateView inflates the layout, loads both animations, reads
 * the callback from the arguments and starts the sequence. When the first animation ends, its
 * listener starts the second on the same image. When the second ends, both images are hidden and
 * onAnimationEnd fires. onDestroyView cancels both animations and drops the callback.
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

public class AuditionTransitionEndFragment extends Fragment {
	private ImageView imgCrown;
	private ImageView imgBg;
	
	private AnimationCallback callback;
	
	private Animation anim1;
	private Animation anim2;
	
	/**
	 * Extends Serializable because the instance travels in the fragment's arguments Bundle and is
	 * read back with getSerializable.
	 */
	public interface AnimationCallback extends Serializable {
		abstract void onAnimationStart();
		abstract void onAnimationEnd();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_audition_loading, container, false);
		imgCrown = (ImageView)rootView.findViewById(R.id.loading_audtition);
		imgBg = (ImageView)rootView.findViewById(R.id.loading_audtition2);
		imgBg.setVisibility(View.INVISIBLE);
		
		anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_audition_animation2);
		anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_audition_animation4);
		
		// getArguments() must be non-null here, so the fragment has to be given an arguments
		// Bundle before its view is built; a missing "callback" entry just yields null.
		callback = (AnimationCallback)getArguments().getSerializable("callback");
		startLoadingAnimation();
		
		return rootView;
	}
	
	private void startLoadingAnimation() {
		anim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (callback != null) {
					callback.onAnimationStart();
				}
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
				imgBg.setVisibility(View.INVISIBLE);
				imgCrown.setVisibility(View.INVISIBLE);
				if (callback != null) {
					callback.onAnimationEnd();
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
		// Cleared so that any listener firing after this point skips its notification.
		callback = null;
	}
	
	@Override
	public void onDestroyView() {
		stopLoadingAnimation();
		super.onDestroyView();
	}
}
