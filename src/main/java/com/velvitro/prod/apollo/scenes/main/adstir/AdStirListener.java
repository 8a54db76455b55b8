/*
 * Callback through which AdStir reports that a reward video granted its reward.
 */
package com.velvitro.prod.apollo.scenes.main.adstir;

public interface AdStirListener {
	public void onReward();
}
