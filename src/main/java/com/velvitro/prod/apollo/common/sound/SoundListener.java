package com.velvitro.prod.apollo.common.sound;

/**
 * Callbacks that UI parts use to ask their host to play or stop BGM and sound effects.
 */
public interface SoundListener {
	/**
	 * bgm再生時のクリックリスナーです。
	 * @param resId bgmのリソースID
	 * @param isLooping 繰り返し有無
	 */
	public void playBgm(int resId, boolean isLooping);
	
	/**
	 * se再生時のクリックリスナーです。
	 * @param seId seのリソースID
	 * @param interval 再生間隔(ms)
	 */
	public void playSE(int seId, int interval);
	
	/**
	 * bgm停止時のクリックリスナーです。
	 */
	public void stopBgm();
	
	/**
	 * OKボタンのクリック音再生時のクリックリスナーです。
	 */
	public void playSeOk();
	
	/**
	 * キャンセルボタンのクリック音再生時のクリックリスナーです。
	 */
	public void playSeCancel();
}
