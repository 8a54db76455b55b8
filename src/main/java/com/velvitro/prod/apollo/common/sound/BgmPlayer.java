/*
 * Plays one background track at a time through a single MediaPlayer and can fade it out in steps.
 * play loads a raw resource by ID, remembers it in mPlayingId, and skips reloading when that same
 * track is already playing. fadeOut posts FadeOutRunnable on mHandler, which lowers mVolume every
 * FADE_INTERVAL ms until it reaches zero. resetVolume restores full volume and stops that chain.
 * After close releases the player, each public method does nothing.
 */
package com.velvitro.prod.apollo.common.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Handler;

import com.velvitro.prod.apollo.core.util.LogUtil;

import java.io.IOException;

/**
 * BGMを再生するクラスです。
 *
 */
public class BgmPlayer {
	private Context mContext;
	private MediaPlayer mMediaPlayer;
	/**
	 * Created on the constructing thread, so fade steps run on that thread's Looper, and the
	 * constructor needs a thread that has one.
	 */
	private Handler mHandler;
	
	private final int ID_NO_PLAY = -1;
	private final float DEFAULT_VOLUME = 1.0f;
	private final float VOLUME_ONCE = 0.2f;
	private final int FADE_INTERVAL = 400;
	
	/**
	 * Shared by play, the fade steps and resetVolume. play applies it as is, so after a fade a new
	 * track stays silent until resetVolume is called.
	 */
	private float mVolume; // 小数点1桁まで
	private int mPlayingId;
	private boolean isVolumeChanging;
	
	
	/**
	 * コンストラクタです。
	 * @param context 現在のcontextです。
	 */
	public BgmPlayer(Context context) {
		mContext = context;
		mVolume = DEFAULT_VOLUME;
		mHandler = new Handler();
		mPlayingId = ID_NO_PLAY;
		
		if(mMediaPlayer == null) {
			LogUtil.d("mediaPlayer作成");
			mMediaPlayer = new MediaPlayer();
		}
	}

	/**
	 * bgmを再生します。
	 * 同じbgmが再生中の場合は、再生しません。
	 * 別のbgmが再生中の場合は、再生中のものを停止してから再生します。
	 * @param resId 再生するbgmのリソースIDです。
	 * @param isLooping 繰り返しの有無です。true:あり, false:なし
	 */
	public void play(int resId, boolean isLooping) {
		if(mMediaPlayer == null) {
			return;
		}
		
		try {
			// 同じ音楽を再生していた場合は何もしない
			if (mMediaPlayer.isPlaying() && mPlayingId == resId) {
				// looping有無が違う場合に変更する
				if(mMediaPlayer.isLooping() != isLooping) {
					mMediaPlayer.setLooping(isLooping);
				}
				return;
			}
						
			// Any other case, including the same ID after stop, reloads from scratch. mPlayingId
			// is cleared first, so a failed load leaves no ID that a later call would match.
			mMediaPlayer.reset();
			mPlayingId = ID_NO_PLAY;
			AssetFileDescriptor afd = getAFD(resId);
			if(afd == null) {
				LogUtil.d("リソースファイルが見つかりません");
				return;
			}

			// The player holds its own copy of the descriptor, so it is closed once set, on every
			// path.
			try {
				mMediaPlayer.setDataSource(
						afd.getFileDescriptor(),
						afd.getStartOffset(),
						afd.getLength());
			} finally {
				afd.close();
			}
			mMediaPlayer.prepare();
			mMediaPlayer.setVolume(mVolume, mVolume);
			mMediaPlayer.setLooping(isLooping);
			mMediaPlayer.start();
			// Set only after start succeeds; any caught exception above leaves it at ID_NO_PLAY.
			mPlayingId = resId;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * bgmのボリュームを徐々に下げます。
	 */
	public void fadeOut() {
		if(mMediaPlayer == null
				|| !mMediaPlayer.isPlaying()
				|| mVolume == 0.0f
				|| isVolumeChanging) {
			return;
		}
		
		// The flag stops a second fadeOut from starting a parallel chain of steps.
		isVolumeChanging = true;
		mHandler.postDelayed(new FadeOutRunnable(), FADE_INTERVAL);
	}
	
	/**
	 * ボリュームをリセットします。
	 */
	public void resetVolume() {
		if(mMediaPlayer == null) {
			return;
		}
		
		// A step that is already posted then takes its else branch and ends without touching the
		// volume.
		isVolumeChanging = false;
		if(mVolume != DEFAULT_VOLUME) {
			mVolume = DEFAULT_VOLUME;
			mMediaPlayer.setVolume(mVolume, mVolume);
		}
	}
	
	/**
	 * bgmを停止します。
	 */
	public void stop() {
		if(mMediaPlayer == null) {
			return;
		}
		
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}
	
	/**
	 * mediaPlayerをreleaseします。
	 */
	public void close() {
		if(mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	/**
	 * リソースIDからAssetFileDescriptorを取得します。
	 * @param resId リソースID
	 * @return AssetFileDescriptor
	 */
	private AssetFileDescriptor getAFD(int resId) {
		AssetFileDescriptor afd = null;
		try {
			afd = mContext.getResources().openRawResourceFd(resId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return afd;
	}
	
	/**
	 * フェードアウトを実装するクラスです。
	 *
	 */
	private class FadeOutRunnable implements Runnable {
		public FadeOutRunnable() {}

		@Override
		public void run() {
			if(mMediaPlayer == null) {
				return;
			}
			
			if(mVolume > 0 && isVolumeChanging) {
				// Starting from 1.0, each step subtracts 0.2, and Math.max keeps the value from
				// going negative. A full fade therefore takes about five steps of 400 ms, roughly
				// two seconds.
				mVolume = Math.max(0, mVolume - VOLUME_ONCE);
				mMediaPlayer.setVolume(mVolume, mVolume);
				if(mVolume > 0) {
					mHandler.postDelayed(new FadeOutRunnable(), FADE_INTERVAL);
				}
			} else {
				isVolumeChanging = false;
			}
		}
	}
}
